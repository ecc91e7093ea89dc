package unnamed;
import javax.microedition.lcdui.Image;

// Battle screen, phase flow, turn handling, and combat formulas.
public final class GameCanvas2 extends MenuScreen {
    private byte evolveStep;
    private byte blinkFlag;
    public Turn playerUnit;
    public String titleText;
    public short selectedValue;
    private boolean pendingFlag;
    public StringBuffer[] evolutionNames;
    public short[][] expTable;
    private Image[] bannerImages;
    public byte[] itemBytes;
    private Image[] ballImages;
    public byte[][] itemData;
    public byte[] orderBytes;
    public byte[][] skillTable;
    public byte[] bonusPercents;
    public byte unitCount;
    public short baseValue;
    private byte[][] shopItems;
    private StringBuffer[] textBuffers;
    private byte[][] actionParams;
    public byte abilityBuffer;
    public int gold = 1000;
    public int badges = 10;
    public byte cursor = -1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    public byte compareMode = 0;
    private byte maxSlots = 8;
    private int descScroll = 0;
    private int descTimer = 0;
    public int itemCost = 0;
    public byte[] offsetTable = {-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};
    public SpriteData[] actors = new SpriteData[2];
    public SpriteData[] battleSprites = new SpriteData[6];
    private short[] frameIndex = new short[6];
    private short[] frameTicks = new short[6];
    private byte[] animFrames = new byte[2];

    // Draws a scrolling list: shop entries with their price, or owned items with count or sell price.
    private void drawRows(int x, int y, int width, int visibleRows, byte[] selection, int listId, int itemCount, int mode) {
        byte row = selection[1];
        int left = x - 2;
        int textY = y + 2;
        Renderer.getInstance().drawGrid(visibleRows, left - 4, y, width, 4, 26, -1, selection[0] - selection[1], 4, 2);
        for (; row < selection[1] + visibleRows; row++) {
            if (row < itemCount) {
                if (mode != 0 && mode != 2) {
                    drawIcon(shopItems[listId][row], left + 2, y + 4 + (row - selection[1]) * 25, 0);
                    byte color = (byte) (selection[0] == row ? 0 : 3);
                    Renderer.getInstance().drawStyledText(getItemName(shopItems[listId][row]), left + 20, (row - selection[1]) * 25 + textY, 0, color, 0);
                    String currency = listId == 2 ? "Huy chương" : "Kim";
                    Renderer.getInstance().drawStyledText(new StringBuffer().append(getPrice(listId, row, true)).append(currency).toString(), left + width - 12,
                            textY + 1 + (row - selection[1]) * 25, 24, color, 0);
                } else {
                    drawIcon(inventory[listId][row][0], left + 3, y + 4 + (row - selection[1]) * 25, 0);
                    Renderer.getInstance().drawStyledText(getItemName(inventory[listId][row][0]), left + 21, textY + 1 + (row - selection[1]) * 25, 0, selection[0] == row ? 0 : 3, 0);
                    String amount = mode == 2
                            ? new StringBuffer().append("").append(getPrice(listId, inventory[listId][row][0], false)).append("Kim")
                            .toString() : new StringBuffer().append("x").append(inventory[listId][row][1]).toString();
                    Renderer.getInstance().drawStyledText(amount, left + width - 12, textY + 1 + (row - selection[1]) * 25, 24, selection[0] == row ? 0 : 3, 0);
                }
            }
        }
    }

    private static void healUnit(int amount, Character unit) {
        int hp = unit.stats[1] + amount;
        // Healing is capped at stats[3]. The sum is computed in int, so it cannot wrap before the
        // check.
        if (hp > unit.stats[3]) {
            unit.stats[1] = unit.stats[3];
        } else {
            unit.stats[1] = (short) hp;
        }
    }

    private void castSkill(Turn turn) {
        if (turn.status == 0) {
            byte row = (byte) (turn.actionId / 5);
            byte column = (byte) (turn.actionId % 5);
            if (row > 5) {
                row = 5;
            }
            // actionIds 0–24 map to a row and column (id / 5, id % 5). Ids 25 and up all use row
            // 5, with column id - 25. The attack targets the opposite side (battleMode ^ 1).
            if (stepAttack(row, row, row == 5 ? (byte) (turn.actionId - 25) : column, getOffsetFor(this.battleMode, turn.actionId, true), getOffsetFor(this.battleMode, turn.actionId, false), this.battleMode ^ 1)) {
                if (this.battleMode == 1) {
                    // Only on side 1 does casting cost stats[1], by the bonus value. It is clamped
                    // afterwards so the stat stays in range.
                    turn.getUnit().stats[1] -= getBonusValue(turn.getUnit(), turn.actionId);
                    clampStats(turn.getUnit());
                }
                endRound();
            }
        }
    }

    private void beginAttack(Turn turn, Turn turn2) {
        turn2.reset();
        // A negative amount passed to takeDamage, based on stats[2] and actionParams[38][0]
        // percent, is applied as hit type 1.
        turn2.takeDamage(-(turn2.getUnit().stats[2] * this.actionParams[38][0]) / 100, 1, 1);
        turn2.actionId = (byte) 28;
        turn2.stepCount = (byte) 0;
        turn2.status = (byte) 0;
        turn2.attacking = true;
        turn2.animFrame = 0;
        // -1 leaves no turn active while the attack plays out. Control then moves to the opposite
        // side.
        this.activeTurn = (byte) -1;
        clearSlot2(5);
        adjustBonus(turn2, turn2.getUnit(), turn.getUnit());
        setActiveSide(this.battleMode ^ 1);
    }

    private void dealDamage(Turn attackerTurn, Turn defenderTurn, Character attacker, Character defender, int actionIndex) {
        byte attackerLevel = attacker.attributes[2];
        byte defenderLevel = defender.attributes[2];
        short power = attacker.stats[6];
        short defense = defender.stats[7];
        byte multiplier = this.actionParams[actionIndex][0];
        int levelDiff = attackerLevel - defenderLevel;
        byte percent = 100;
        // Raw damage before scaling: scales with attacker power times the action multiplier, falls
        // with defender stat 7, and subtracts small level-based terms. For example, power 50,
        // multiplier 10, defense 20, level 1 gives 50*10*900/10000 - 2 - 0 + 6 - 0 = 49.
        int base = power * multiplier * (1000 - defense * 5) / 10000 - defense / 10 - attackerLevel / (multiplier * 2) + 6 - (attackerLevel - 1) / 10;
        // The level gap is clamped to ±10, so the level scaling below stays between 60% and 140%.
        if (levelDiff > 10) {
            levelDiff = 10;
        } else if (levelDiff < -10) {
            levelDiff = -10;
        }
        int scaled = (levelDiff * 4 + 100) * base / 100;
        // A defender in state 0 takes 30 percentage points less. modifiers[1] from adjustBonus
        // adds or removes points on top of 100.
        int damage = ((defender.state == 0 ? -30 : 0) + attackerTurn.modifiers[1] + 100) * scaled / 100;
        int hitType = 1;
        // A halving roll that succeeds skips the remaining rolls.
        rolls: {
            if (attacker.hasTrait(9)) {
                Util.getInstance();
                if (Util.nextInt(100) < this.bonusPercents[9]) {
                    damage >>= 1;
                    break rolls;
                }
            }
            if (defender.hasEquipped(48)) {
                Util.getInstance();
                if (Util.nextInt(100) < this.actionParams[48][0]) {
                    damage >>= 1;
                    break rolls;
                }
            }
            if (attacker.hasTrait(10)) {
                Util.getInstance();
                if (Util.nextInt(100) < this.bonusPercents[10]) {
                    damage = damage * 15 / 10;
                    hitType = 2;
                }
            }
        }
        // A defender with attributes[3] == 1 that has item 33 equipped is scaled by
        // actionParams[33][0] percent. Any other defender keeps 100%.
        int finalDamage = damage * (defender.attributes[3] == 1 && defender.hasEquipped(33) ? this.actionParams[33][0] : percent) / 100;
        // Every hit deals at least 1 damage, even when the formula reaches zero or goes negative.
        defenderTurn.takeDamage(finalDamage < 1 ? 1 : finalDamage, hitType, 0);
    }

    private void chooseEquipment(Turn turn, Character unit) {
        if (this.itemBytes.length != 0) {
            turn.equipIndex = this.itemBytes[0];
        }
        // An equipped item 43–47 overrides the default from itemBytes[0]. The first match wins, so
        // the lowest slot takes priority.
        for (byte slot = 0; slot < 5; slot = (byte) (slot + 1)) {
            if (unit.hasEquipped(slot + 43)) {
                turn.equipIndex = slot;
                return;
            }
        }
    }

    private void initUnit(Turn turn, Character unit, int side) {
        turn.drawType = -1;
        loadNpcSprite(2, this.skillTable[unit.attributes[0]][0], side);
        // The flag is raised when the equipped item 43 + attributes[3] does not match equipIndex,
        // or, without it, when equipIndex differs from itemBytes[0].
        if (unit.hasEquipped(unit.attributes[3] + 43)) {
            if (turn.equipIndex != unit.attributes[3]) {
                animLevels[side + 2] = 1;
            }
        } else if (this.itemBytes.length != 0 && turn.equipIndex != this.itemBytes[0]) {
            animLevels[side + 2] = 1;
        }
        turn.status = (byte) 0;
        turn.stepCount = (byte) 0;
        turn.currentHp = unit.stats[0];
    }

    private void drawUnitEffect(Turn turn, Character unit, int side, int x, int y) {
        if (turn.drawType == 0) {
            Renderer.getInstance().drawImage(this.ballImages[0], turn.coords[0] + x, y - turn.coords[1], 33);
        } else if (turn.drawType == 1) {
            drawGauge(this.skillTable[unit.attributes[0]][1], side, x, y, 80, 77, 15, turn.coords[2], side);
        } else if (turn.drawType == 2) {
            drawAnimation(side, side, this.skillTable[unit.attributes[0]][1] * 3, x, y, true, side);
        }
        updateCooldown(turn, unit, side);
    }

    private void adjustBonus(Turn turn, Character unit, Character opponent) {
        turn.modifiers[1] = 0;
        // Only attribute 6 values above 100 give +20. Values of 100 or less give 0 down to 81, and
        // negative multiples of 20 below that, because of integer division.
        byte b = (byte) (unit.attributes[6] - 99);
        turn.modifiers[1] = (byte) (turn.modifiers[1] + (b > 1 ? 20 : (b / 20) * 20));
        // The inner test always sees a mismatch here, so this always adds -20.
        if (unit.attributes[3] != -1 && turn.equipIndex != unit.attributes[3]) {
            turn.modifiers[1] = (byte) (turn.modifiers[1] + (turn.equipIndex == unit.attributes[3] ? 0 : -20));
        }
        turn.modifiers[1] = (byte) (turn.modifiers[1] + typeMatchup(unit, opponent));
    }

    public static void resetUnit(Character unit) {
        unit.state = (byte) 7;
        unit.stats[1] = unit.stats[3];
        unit.stats[0] = unit.stats[2];
    }

    private void drawUnitHeader(Character unit, int top) {
        Renderer.getInstance().drawInsetBox(-2, top, 324, 10, 0);
        drawHpBar(unit, 37, top + 3, 275, 2, 2, this.activeTurn != -5 ? unit.stats[4] : this.playerUnit.previousValue);
        Renderer.getInstance().drawGlyphText(new StringBuffer().append(unit.attributes[2]).append("Đẳng cấp").toString(), 6, top + 9, 0, 0);
    }

    private void drawUnitIcon(Character unit, int x, int y) {
        // Nothing is drawn for states outside 0–6 or for units whose active value is 0 or less.
        // State 7 is the value resetUnit sets.
        if (unit.state <= -1 || unit.state >= 7 || unit.active <= 0) {
            return;
        }
        Renderer.getInstance().drawImage(this.bannerImages[unit.state], x, y, 40);
        Renderer.getInstance().drawGlyphText(new StringBuffer().append("").append(unit.active).toString(), x, y, 40, 0);
    }

    // Modes 0 and 1 show stats[mode] of stats[mode + 2]; mode 2 shows experience toward the next level.
    private void drawHpBar(Character unit, int x, int y, int width, int mode, int labelMode, int value) {
        short current;
        short max;
        if (mode < 2) {
            current = unit.stats[mode + 0];
            max = unit.stats[mode + 2];
        } else {
            // In experience mode a value of 0 falls back to the current experience in stats[4].
            // Any other value is drawn as the earlier level against the current one.
            if (value == 0) {
                value = unit.stats[4];
            }
            current = (short) value;
            max = getExpToNextLevel(unit);
        }
        Renderer.getInstance().drawProgressBar(x, y, width, Util.getInstance().scaleValue(value, width - 2, max), Util.getInstance().scaleValue(current, width - 2, max), mode);
        if (labelMode != 2) {
            String label = new StringBuffer().append(current).append("/").append(max).toString();
            Renderer.getInstance().drawGlyphText(label, (width - label.length() * 8 >> 1) + x, (labelMode == 1 ? 5 : 0) + y, 0, 0);
        }
    }

    private void drawSkillList(Character unit, int x, int y, int width, int rowHeight, int visibleRows, byte[] selection) {
        Renderer.getInstance().drawGrid(visibleRows, x, y, width, 3, rowHeight, 0, selection[0] - selection[1], 4, 2);
        for (byte slot = 0; slot < 2; slot = (byte) (slot + 1)) {
            // Slot 0 is always listed. Slot 1 is listed only when attributes[17] is set.
            if (slot <= 0 || unit.attributes[slot + 16] >= 1) {
                Renderer.getInstance().drawIcon(49, x + 8, y + 8 + (slot - this.grid[0][1]) * rowHeight, 0, 0);
                Renderer.getInstance().drawStyledText(getName(unit.attributes[slot + 16]), x + 21, y + 1 + (slot - this.grid[0][1]) * rowHeight, 0, selection[0] == slot ? 0 : 3, 0);
            }
        }
    }

    private static void swapUnits(Character first, Character second) {
        Character temp = new Character();
        // Only attributes, state and stats are swapped. Other fields stay with their objects. The
        // arrays are swapped by reference, not copied.
        temp.attributes = first.attributes;
        temp.state = first.state;
        temp.stats = first.stats;
        first.attributes = second.attributes;
        first.state = second.state;
        first.stats = second.stats;
        second.attributes = temp.attributes;
        second.state = temp.state;
        second.stats = temp.stats;
    }

    private void drawMenu(boolean optionsHidden, int top) {
        Renderer.getInstance().drawOutlinedBox(1, top + 15, 318, 240 - top - 19, 0);
        drawUnitHeader(this.playerUnit.getUnit(), top);
        if (!optionsHidden) {
            Renderer.getInstance().drawStyledText("Muốn làm gì?", 6, top + 20, 0, 0, 0);
            for (byte option = 0; option < this.labels.length; option = (byte) (option + 1)) {
                Renderer.getInstance().drawSelectedFrame(option * 45 + 5, top + 23 + 20 + 3, 43, 22, this.visible == option ? 4 : 1);
                Renderer.getInstance().drawStyledText(this.labels[option], option * 45 + 11, top + 23 + 20 + 2, 0, this.visible == option ? 0 : 3, 0);
            }
        }
    }

    // A rangeId of -1 picks a random entry and offset from itemBytes.
    private void rollRange(byte[] result, int rangeId, int offset) {
        int chosen = 6;
        if (rangeId == -1) {
            Util.getInstance();
            // With a 5% chance, and only when itemBytes is longer than 6, chosen stays 6.
            // Otherwise it is drawn from itemBytes[3..5], or from the available entries when the
            // array is shorter. result[1] is then a random value from itemBytes[1] to itemBytes[1]
            // + itemBytes[2].
            if (Util.nextInt(100) >= 5 || this.itemBytes.length <= 6) {
                Util.getInstance();
                chosen = this.itemBytes[Util.nextInt(this.itemBytes.length > 6 ? 3 : this.itemBytes.length - 3) + 3];
            }
            Util.getInstance();
            result[1] = (byte) (Util.nextInt(this.itemBytes[2] + 1) + this.itemBytes[1]);
        } else {
            result[1] = (byte) offset;
            chosen = rangeId;
        }
        result[0] = (byte) chosen;
    }

    private void drawScreen(Character[] units) {
        Renderer.getInstance().clearScreen();
        Renderer.getInstance().drawOutlinedBox(1, 2, 318, 238, 0);
        Renderer.getInstance().drawSelectedFrame(6, 11, 118, 116, 1);
        if (this.unitCount != 0) {
            drawHpBar(units[this.grid[0][0]], 36, 5, 74, 2, 2, units[this.grid[0][0]].stats[4]);
            Renderer.getInstance().drawGlyphText(new StringBuffer().append(units[this.grid[0][0]].attributes[2]).append("Đẳng cấp").toString(), 8, 15, 0, 0);
            Renderer.getInstance().drawIcon(units[this.grid[0][0]].attributes[3] + 5, 15, 16, 17, 0);
            int spriteRow = this.skillTable[units[this.grid[0][0]].attributes[0]][1] * 3;
            // blinkFlag selects an offset within the sprite's 3-row block. It returns to 0 once a
            // non-looping play finishes.
            if (drawAnimation(1, 1, blinkFlag + spriteRow, 61, 111, blinkFlag != 1, 0)) {
                blinkFlag = 0;
            }
        }
        Renderer.getInstance().drawSelectedFrame(6, 143, 308, 92, 1);
        Renderer.getInstance().drawTabButton(14, 153, 292, 28, 3);
        Renderer.getInstance().drawTabButton(14, 269, 292, 28, 3);
        if (this.unitCount != 0) {
            Renderer.getInstance().drawSelectedFrame(126, 11, 86, 116, 3);
            String[] lines = splitText(getDescription(units[this.grid[0][0]].attributes[0]), (byte) 4);
            // Long descriptions scroll by one line every 20 frames.
            if (lines.length > 5) {
                descTimer++;
                if (descTimer > 20) {
                    descTimer = 0;
                    // The list goes back to the top once the 5-line window would run past the end.
                    if (descScroll + 5 > lines.length) {
                        descScroll = 0;
                    } else {
                        descScroll++;
                    }
                }
            }
            Renderer.getInstance().drawOptionList(lines, 135, 16, descScroll, descScroll + 5, 20, 0, 0);
            drawUnitBar(units[this.grid[0][0]], 8, 129);
            Renderer.getInstance().drawStyledText(evolutionNames[units[this.grid[0][0]].attributes[3]].toString(), 16, 155, 0, 0, 1);
            if (units[this.grid[0][0]].attributes[5] == 0) {
                Renderer.getInstance().drawStyledText("Không thể tiến hóa", 76, 155, 0, 0, 1);
            } else {
                Renderer.getInstance().drawStyledText(new StringBuffer().append("Có thể tiến hóa").append(units[this.grid[0][0]].attributes[5]).append("Lần").toString(), 76, 155, 0, 0, 1);
            }
        }
        drawLabels(units, (short) 6, (short) 143);
        if (this.unitCount != 0) {
            drawUnitList(units, 265, 13, this.maxSlots, this.unitCount, this.grid[0]);
        }
        Renderer.getInstance().drawWindowFrame(303, 12, 122, this.grid[0][0], this.unitCount, true);
        Renderer.getInstance().drawGlyphText(new StringBuffer().append(this.unitCount).append("/").append(this.battleMode == 6 ? this.specialCapacity : this.normalCapacity).toString(), 280, 12, 0, 0);
        if (this.cursor != -1) {
            drawHpBar(this.previewUnit, 141, 30, 57, 2, 0, this.cursor);
            if (this.compareMode == 1) {
                drawUnitBar(this.compareUnit, 100, 0);
            }
        }
        Renderer.getInstance().drawCornerIcons(this.unitCount != 0, true);
    }

    private void drawUnitList(Character[] units, int x, int y, int visibleRows, int count, byte[] selection) {
        byte row = selection[1];
        if (this.battleMode != 6) {
            Renderer.getInstance().drawIcon(34, (x - 38) - 5, y + 2, 24, 0);
        }
        for (; row < selection[1] + visibleRows && row < count; row++) {
            if (selection[0] == row) {
                Renderer.getInstance().drawTabButton(x - 38, (row - selection[1]) * 24 + y, 76, 21, 1);
            }
            Renderer.getInstance().drawStyledText(getMonsterName(units[row].attributes[0]).toString(), x, y + (row - selection[1]) * 24, 17, selection[0] == row ? 0 : 1, 1);
        }
    }

    private void drawLabels(Character[] units, short x, short y) {
        Object[] leftColumn = {this.tabLines0[0], this.tabLines0[1]};
        Object[] middleColumn = {this.tabLines1[0], this.tabLines1[1]};
        Object[] middleValues = {this.tabLines2[0], this.tabLines2[1]};
        Object[] rightValues = {this.tabLines2[2]};
        Object[] rightColumn = {this.tabLines1[2]};
        Object[] topRight = {this.tabLines0[2]};
        Renderer.getInstance().drawTextLines(leftColumn, x + 18, y + 44, 0, 2, 23, 3, 0);
        Renderer.getInstance().drawTextLines(middleColumn, x + 120, y + 44, 0, 2, 23, 3, 0);
        Renderer.getInstance().drawTextLines(rightColumn, x + 190, y + 44, 0, 2, 23, 3, 0);
        Renderer.getInstance().drawTextLines(topRight, x + 170, y + 12, 0, 2, 23, 0, 0);
        if (this.unitCount != 0) {
            Renderer.getInstance().drawTextLines(middleValues, x + 120 + 38, y + 44, 0, 3, 23, -1, 0);
            Renderer.getInstance().drawTextLines(rightValues, x + 190 + 38, y + 44, 0, 3, 23, -1, 0);
            drawHpBar(units[this.grid[0][0]], x + 16 + 38, y + 56, 48, 0, 0, units[this.grid[0][0]].stats[0]);
            drawHpBar(units[this.grid[0][0]], x + 16 + 38, y + 56 + 20 + 3, 48, 1, 0, units[this.grid[0][0]].stats[1]);
            addWeapon(units[this.grid[0][0]].attributes[4], x + 200 + 19, y + 15, 0);
        }
    }

    // Experience award in three steps: 0 computes the gain, 1 adds it, 2 handles the level-up.
    private boolean applyAction(int slot, int step) {
        byte levelGap = 0;
        if (step == 0) {
            byte level = slots[slot].attributes[2];
            Util.getInstance();
            byte diff = (byte) (level - Util.offset);
            Util.getInstance();
            Util.value = this.baseValue;
            short bonus = (short) (slots[slot].hasEquipped(36) ? 100 : 0);
            if (slots[slot].hasEquipped(37)) {
                bonus += 200;
            }
            if (diff >= 0) {
                levelGap = diff > 4 ? 5 : diff;
            }
            Util.getInstance();
            // The gain shrinks by 2 units per level that the unit is above Util.offset, capped at
            // 5 levels. For example, a gap of 2 gives (9 - 4) * baseValue. Units at or below the
            // offset use the full factor of 9.
            int gain = (9 - levelGap * 2) * Util.value;
            bonus += 100;
            // The bonus is 100 base, plus 100 for item 36, plus 200 for item 37, read per mille.
            // With no items, 100 * gain / 1000 is a tenth of the gain.
            Util.value = (short) (bonus * gain / 1000);
            Util.getInstance();
            // A gain that rounds below 1 is replaced by a random value from 5 to 10.
            if (Util.value < 1) {
                Util.getInstance();
                Util.value = Util.nextInt(6) + 5;
            }
            // evolveStep 0 or 3 multiplies the award by 1.5.
            if (this.evolveStep == 3 || this.evolveStep == 0) {
                Util.value = (short) (Util.value * 3 / 2);
            }
            Util.getInstance();
            expTable[slot][2] = (short) Util.value;
        } else if (step == 1) {
            // Units at level 60 or above gain nothing. Util.value becomes -1 and the stored gain
            // is cleared.
            if (slots[slot].attributes[2] < 60) {
                Util.getInstance();
                if (Util.value > 0) {
                    short needed = getExpToNextLevel(slots[slot]);
                    short current = slots[slot].stats[4];
                    short total = (short) (current + Util.value);
                    // When the gain reaches the threshold, experience is filled exactly to the
                    // threshold and the overflow stays in Util.value. Step 2 then treats the
                    // non-negative value as a level-up.
                    if (total >= needed) {
                        // previousValue keeps the old experience so drawUnitHeader can show the
                        // bar before the gain while activeTurn is -5.
                        this.playerUnit.previousValue = slots[slot].stats[4];
                        slots[slot].stats[4] = needed;
                        Util.value = (short) (total - needed);
                        return true;
                    }
                    this.playerUnit.previousValue = slots[slot].stats[4];
                    slots[slot].stats[4] = (short) (slots[slot].stats[4] + Util.value);
                    // -1 marks that no level-up is pending, which makes step 2 return false.
                    Util.value = -1;
                    return true;
                }
            }
            Util.getInstance();
            Util.value = -1;
            expTable[slot][2] = 0;
        } else if (step == 2) {
            Util.getInstance();
            // With no pending overflow there is no level-up, so nothing evolves and experience is
            // not reset.
            if (Util.value <= -1) {
                return false;
            }
            applyEvolution(slot, false);
            assignSkills(slots[slot]);
            this.itemData[slots[slot].attributes[1]][0] = 1;
            this.itemData[slots[slot].attributes[1]][1] = abilityBuffer;
            slots[slot].stats[4] = 0;
        }
        return true;
    }

    private boolean drawAnimation(int channel, int spriteIndex, int row, int x, int y, boolean loop, int anchor) {
        // Wraps a frame index that has run past the row length, including the overshoot left by
        // looping.
        if (animFrames[channel] >= this.actors[spriteIndex].getRowCount(row)) {
            animFrames[channel] = 0;
        }
        Renderer.getInstance().drawAnimationSprites(this.actors[spriteIndex], this.actors[spriteIndex].getFrameCell(row, animFrames[channel], 0), x, y, anchor);
        return stepFrame(channel, spriteIndex, row, loop);
    }

    // Returns true once a non-looping animation has shown its last frame.
    private boolean advanceFrame(int channel, int spriteIndex, int row, boolean loop) {
        boolean finished = true;
        // A frame advances once its tick count reaches the duration stored in cell 1 of the frame.
        if (++frameTicks[channel] >= this.battleSprites[spriteIndex].getFrameCell(row, frameIndex[channel], 1)) {
            frameIndex[channel]++;
            frameTicks[channel] = 0;
            // A non-looping animation holds on its last frame. A looping one goes past the end,
            // and the caller wraps it back to 0.
            if (!loop && frameIndex[channel] >= this.battleSprites[spriteIndex].getRowCount(row)) {
                frameIndex[channel]--;
                return finished;
            }
        }
        return false;
    }

    private boolean spendCurrency(int itemId, int quantity, boolean useGold) {
        boolean paid = false;
        // Owning more than 99 after the purchase is refused before any currency is checked.
        if (findItemSlot(-2, itemId, true) + quantity > 99) {
            showMessage("Số lượng đã đạt giới hạn tối đa", 0);
        } else if (useGold) {
            if (gold >= itemCost * quantity) {
                gold -= itemCost * quantity;
                paid = true;
            } else if (gold < itemCost * quantity) {
                showMessage("Kim tiền không đủ!", 0);
            } else {
                showMessage("Khoảng chiếm chỗ không đủ.", 0);
            }
        } else if (badges >= itemCost * quantity) {
            badges -= itemCost * quantity;
            paid = true;
        } else if (badges < itemCost * quantity) {
            showMessage("Huy chương không đủ!", 0);
        } else {
            showMessage("Khoảng chiếm chỗ không đủ.", 0);
        }
        return paid;
    }

    private static boolean nextActiveUnit(Turn turn, int count) {
        boolean found = false;
        byte start = turn.slotIndex;
        byte steps = 0;
        do {
            turn.slotIndex = (byte) (turn.slotIndex + 1);
            if (turn.slotIndex >= count) {
                turn.slotIndex = (byte) 0;
            }
            steps++;
        } while (steps <= count && (start == turn.slotIndex || turn.getUnit().stats[0] < 1));
        // No other living unit was found, so slotIndex goes back to where it started and the
        // method returns false.
        if (steps > count) {
            turn.slotIndex = start;
        }
        if (steps <= count) {
            found = true;
        }
        return found;
    }
}
