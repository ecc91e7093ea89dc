package unnamed;

import java.lang.reflect.Array;
import javax.microedition.lcdui.Image;

/**
 * Battle and menu screen logic built on MenuScreen: skill learning, evolution requirements, party
 * slot management and battle power calculation.
 */
public final class GameCanvas2 extends MenuScreen {
    public static int state = 1;
    private byte blinkFlag;
    public SlotTable playerUnit;
    private boolean battleEnded;
    public short[][] expTable;
    public SlotTable enemy;
    private Image background;
    public byte escapeFlag;
    public SlotTable activeUnit;
    public byte[] activeList;
    public byte[][] skillTable;
    public byte[] bonusPercents;
    public byte[][] growthTable;
    public byte actionCost;
    public short baseValue;
    public byte[] requiredLevels;
    public byte[] musicIds;
    private StringBuffer[] descTexts;
    public byte subState;
    private StringBuffer[] hintTexts;
    private StringBuffer[] abilityNames;
    private byte[][] actionTable;
    private StringBuffer[] levelNames;
    private StringBuffer[] dialogs;
    private byte[][] levelSkillIds;
    public byte currentType;
    private byte[][] materialIds;
    public byte bufferByte;
    public int interval = 1000;
    public byte direction = 1;
    public byte cursor = -1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    private byte maxSlots = 8;
    private byte addToParty = 0;
    public int itemValue = 0;
    private boolean[] activeFlags = {true, true, true, true, true};
    private byte[] animIndex = new byte[2];
    private byte[] critCounts = new byte[2];
    private byte[] skillCooldowns = new byte[9];
    public MapScene battleSystem;

    private void showSkillMenu(int targetType, int index) {
        String text = "Quay lại";
        byte skillId = coordTable[targetType][index][0];

        // Type 0 entries, and skills 32 or 33 of any type, offer "use" only if canUseItem allows
        // them in the current direction.
        if ((targetType == 0 || skillId == 32 || skillId == 33) && this.canUseItem(skillId)) {
            text = "Sử dụng#nQuay lại";
        } else if (targetType == 2) {
            text = "Học#nQuay lại";
        } else if (direction == 2 && targetType == 3) {
            text = "Ấp trứng#nQuay lại";
        }

        this.setTextLines(text, 320, 0);
        this.cursor = 0;
    }

    private void applyBleed(SlotTable actor) {
        if (actor.currentChannel().stats[0] >= 1 && actor.currentChannel().hasTrait(4)) {
            // Damage is negative: the unit loses bonusPercents[4] percent of its stats[2]. It only
            // applies to a unit that is alive and has trait 4.
            int damage = (-actor.currentChannel().stats[2] * bonusPercents[4]) / 100;
            actor.applyDamage(damage, 1, 1);
        }
    }

    private boolean canUseItem(int skillId) {
        boolean canUse = true;

        // With direction -1, only ids 14 and 15 are blocked; in every other direction, ids 8 to 11
        // are blocked.
        if (direction == -1) {
            if (skillId == 14 || skillId == 15) {
                canUse = false;
            }
        } else if (skillId == 9 || skillId == 10 || skillId == 11 || skillId == 8) {
            canUse = false;
        }

        return canUse;
    }


    private void showStats(int monsterId, int stars) {
        StringBuffer buffer = new StringBuffer();
        final String SEP = "#n";

        // Each stat is the base value plus the growth column times stars / 10, using integer
        // division. Example: base 50, growth 15 and 3 stars give 50 + 4 = 54.
        buffer.append("Sinh mệnh: ").append(growthTable[monsterId][0] + growthTable[monsterId][7] * stars / 10).append(SEP);
        buffer.append("Năng lượng: ").append(growthTable[monsterId][1] + growthTable[monsterId][8] * stars / 10).append(SEP);
        buffer.append("Tiến hóa: ").append(growthTable[monsterId][12]);
        this.setTextLines(buffer.toString(), 320, 0);

        buffer.delete(0, buffer.length());
        buffer.append("Sức mạnh: ").append(growthTable[monsterId][3] + growthTable[monsterId][10] * stars / 10).append(SEP);
        buffer.append("Phòng ngự: ").append(growthTable[monsterId][4] + growthTable[monsterId][11] * stars / 10).append(SEP);
        buffer.append("Nhanh nhẹn: ").append(growthTable[monsterId][2] + growthTable[monsterId][9] * stars / 10);
        this.setTextLines(buffer.toString(), 320, 1);
    }

    private void startTurn(SlotTable unit) {
        unit.level = 1;
        animIndex[battleMode] = 0;
        critCounts[battleMode] = 0;
        activeTurn = -1;
        clearSlot2(unit.mode / 5);
    }

    private static void tickStatus(Character unit) {
        if (unit.active > 0) {
            unit.active--;
        }

        // A unit whose counter reaches zero, or was already zero, is put into state 7.
        if (unit.active == 0) {
            unit.state = 7;
        }
    }

    private void loadBook(boolean isVisible) {
        this.state = 68;

        // The table is parsed only once; readPos is reset first so parsing starts at the beginning
        // of the freshly read data.
        if (this.actionTable == null) {
            byte[] data = GameContext.getInstance().readResource("data/book.d", -1);
            GameContext.getInstance();
            GameContext.readPos = 0;
            this.actionTable = GameContext.getInstance().parseTable(data);
        }

        if (isVisible) {
            this.addToParty = 0;
            this.visible = 0;
            this.flagA = 0;
            this.offset = 6;
            this.width = 0;

            this.actionCost = (byte) this.actionTable[this.visible].length;
            grid[0][0] = 5;
            // Stores how many rows lie past the first 5 in the current book section.
            grid[0][1] = (byte)(this.actionCost - grid[0][0]);
        }

        this.maxSlots = 9;
    }

    private static boolean isSpecialId(int i) {
        return i == 27 || i == 28;
    }

    private byte findSkill(int monsterId) {
        int i = 2;
        byte egg = this.materialIds[monsterId][0];
        byte result;

        // Entries from index 2 on are pairs of {item id, required count}; every pair must be in stock
        while (this.getItemCount(-2, this.materialIds[monsterId][i], true) >= this.materialIds[monsterId][i + 1]) {
            i += 2;
            // The index is narrowed to byte after each step, so material rows must stay short
            // enough for a byte index.
            i = (byte) i;
            if (i >= this.materialIds[monsterId].length - 1) {
                // A positive egg id in entry 0 also needs at least one of item 34 in stock;
                // without it the result is 0, and with it the egg id is returned. A zero or
                // negative entry 0 is returned as is.
                result = egg > 0 && this.getItemCount(-2, 34, true) < 1 ? (byte) 0 : egg;
                return result;
            }
        }

        result = -1;
        return result;
    }


    private static String getTypeName(int monsterId) {
        return monsterId == -1
                ? "Nhiệm vụ"
                : (monsterId == -2
                ? "Tiến hóa"
                : (monsterId == -3
                ? "Dị hoá"
                : (monsterId == -4 ? "Đấu trường" : (monsterId == -5 ? "Ấp trứng" : "Tóm được"))));
    }

    private static void drawPanel(int x, int y) {
        UiDrawer.getInstance();
        UiDrawer.fillColorRect(0, 0, y, x, 240 - y * 2);
        graphics.fillRect(0, 0, 320, y);
        graphics.fillRect(0, 240 - y, 320, y);
        graphics.fillRect(0, y - 2, 320, y);

        UiDrawer.getInstance();
        UiDrawer.fillColorRect(15400191, 2, y - 2 + 2, x - 2 * 2, 240 - y * 2);
        graphics.fillRect(0, 2, 320, y - 2 * 2);
        graphics.fillRect(0, 240 - y + 2, 320, y - 2 * 2);
        graphics.fillRect(x, y, 320, y - 2 * 2);

        UiDrawer.getInstance();
        UiDrawer.fillColoredArc(5422575, -25, 101, 50, 70, 270, 180);

        UiDrawer.getInstance().drawIcon(31, -1, 136, 36, 0);
        UiDrawer.getInstance().drawIcon(31, -1, 136, 0, 6);
        UiDrawer.getInstance().drawIcon(68, -3, 0, 0, 0);
        UiDrawer.getInstance().drawIcon(68, -3, 240, 36, 6);

    }

    private void drawBattleMenu(int x, int y, int width, int height) {
        byte tabIndex = (byte)(this.labels.length - 1);
        UiDrawer.getInstance().clearScreen();

        UiDrawer.getInstance();
        UiDrawer.drawOutlinedBox(x + 1, y + 3, width - 2, height - 3, 0);

        UiDrawer.getInstance();
        UiDrawer.drawBattleFrame(
                x + 5, y + 20 + 14,
                width - 23, this.maxSlots * 26, 1
        );
        UiDrawer.getInstance();
        UiDrawer.drawBattleFrame(
                x + 5, y + 20 + 20 + this.maxSlots * 26,
                width - 10, 50, 2
        );

        if (tabIndex == 0) {
            UiDrawer.getInstance();
            UiDrawer.drawBattleFrame(
                    x + (width >> 1) - 19 - 9, y + 8,
                    54, 23, 4
            );
            UiDrawer.getInstance();
            UiDrawer.drawStyledText(
                    labels[tabIndex],
                    x + (width >> 1), y + 7,
                    17, 0, 0
            );
        } else {
            UiDrawer.getInstance();
            UiDrawer.drawBattleFrame(
                    x + (tabMode + 1) * width / 5 - 22, y + 8,
                    46, 23, 4
            );

            // Labels are drawn from the last tab down to the first, and the selected tab gets a
            // different style.
            for (; tabIndex > -1; tabIndex--) {
                UiDrawer.getInstance();
                UiDrawer.drawStyledText(
                        labels[tabIndex],
                        x + (tabIndex + 1) * width / 5 - 14, y + 7,
                        0, tabMode != tabIndex ? 1 : 0, 0
                );
            }
            UiDrawer.getInstance().drawScrollArrows(x + (width >> 1), y + 14, 137, true, true);
        }

        this.drawItemList(
                x + 9, y + 20 + 17,
                width - 23, this.maxSlots,
                grid[0], tabMode,
                counts[tabMode], 0
        );

        UiDrawer.getInstance().drawWindowFrame(
                x + width - 15, y + 20 + 17,
                this.maxSlots * 26 - 6, grid[0][0], counts[tabMode],
                true
        );

        if (counts[tabMode] > 0) {
            this.drawCenteredText(
                    this.descTexts[coordTable[tabMode][grid[0][0]][0]].toString(),
                    x + (width >> 1),
                    y + 20 + 22 + this.maxSlots * 26,
                    16,
                    3
            );
        }

        this.drawCurrencyBadge(x + (width >> 1), y + height - 2, 0, tabMode == 2);
        UiDrawer.getInstance().drawCornerIcons(counts[tabMode] > 0, true);

        if (this.cursor != -1) {

            this.drawPopupMenu(this.tabLines0, (x + (width >> 1)) - 19 - 8, 50, 57, 2, 0, this.cursor);

        }

    }

    private void drawSkills(Character unit) {
        UiDrawer.getInstance().clearScreen();
        this.drawHeader(this.currentType,
                1,
                75, 0,
                296);


        UiDrawer.getInstance();
        UiDrawer.drawBattleFrame(
                160 + (cursor == 0 ? -92 : 15), 78,
                76, 22,
                4
        );
        UiDrawer.getInstance();
        UiDrawer.drawStyledText(
                "Kỹ năng bình thường",
                141, 76,
                24, cursor != 0 ? 1 : 0,
                0
        );
        UiDrawer.getInstance();
        UiDrawer.drawStyledText(
                "Năng lực kỹ năng",
                179, 76,
                0, cursor == 0 ? 1 : 0,
                0
        );

        int listWidth = skillTable[unit.attributes[0]][1] * 3;

        if (this.drawPortrait(
                1, 1,
                listWidth + this.blinkFlag,
                257 - this.offset, 64 - this.width, this.blinkFlag != 1,
                0
        )) {
            this.blinkFlag = 0;
        }

        GameContext.getInstance();
        this.offset = GameContext.ease(this.offset, 3, false);
        GameContext.getInstance();
        this.width = GameContext.ease(this.width, 3, false);

        if (cursor == 0) {
            drawSkillRows(8, 107, 291, 26, 3, grid[0]);
            // A cooldown value of -1 means there is no dialog text to show for that row.
            if (skillCooldowns[grid[0][0]] != -1) {
                this.drawScrollingText(dialogs[skillCooldowns[grid[0][0]]].toString(), 11, 198, 23, 0, 1, 2);
            }
        } else {
            drawSkillList(unit, 8, 107, 291, 26, 3, grid[0]);

            // Ability indices start at attributes[16]; a non-positive value means no ability is
            // set, so no text is shown.
            if (unit.attributes[grid[0][0] + 16] > 0) {
                this.drawScrollingText(levelNames[unit.attributes[grid[0][0] + 16]].toString(), 11, 198, 23, 0, 1, 2);
            }
        }

        byte selColor;
        if (cursor == 0) {
            selColor = skillCooldowns[8];
        } else {
            // With this list shown, the selection colour is 2 when an ability is set and 1
            // otherwise.
            selColor = unit.attributes[grid[0][0] + 16] > 0 ? (byte)2 : (byte)1;
        }

        UiDrawer.getInstance().drawWindowFrame(
                305, 108,
                111, grid[0][0], selColor,
                true
        );

        if (battleMode != 13) {
            UiDrawer.getInstance().drawScrollArrows(160, 87, 114, true, true);
        }

        UiDrawer.getInstance().drawCornerIcons(battleMode == 13, true);

    }

    private void resetBattle(boolean requiresAction) {
        this.selectedIndex = 0;
        this.tabMode = 0;
        grid[0][1] = 0;

        this.battleMode = 0;
        this.direction = 0;


        resourceLoader.loadStep = 30;
        this.battleSystem.player.moveState = 0;
        SoundManager.getInstance().loadTrack(this.musicIds[this.battleSystem.currentMap]);
        SoundManager.getInstance().play(requiresAction);
        state = -10;
        this.escapeFlag = 0;
        this.battleEnded = false;

    }

    private boolean hasOtherAlive(int dead) {
        boolean hasEnemyAlive = false;

        for (byte i = 0; i < this.slotCount; i++) {
            if (i != dead && slots[i].stats[0] > 0) {
                hasEnemyAlive = true;
                break;
            }
        }
        return hasEnemyAlive;
    }

    private byte removeMember(int index) {

        byte result;
        // The last remaining member is never removed; -1 tells the caller the party would become
        // empty.
        if (this.slotCount > 1) {
            slots[index] = null;
            // Shifts the later slots and their activeFlags down one place to close the gap,
            // keeping both arrays in step.
            for (byte i = (byte) index; i < this.slotCount - 1; i++) {
                slots[i] = slots[i + 1];
                activeFlags[i] = activeFlags[i + 1];
            }

            // Every flag from the old slotCount to the end is set back to true, so freed positions
            // start active.
            for (byte i2 = this.slotCount; i2 < slots.length; activeFlags[i2] = true, i2++) {
            }

            this.slotCount = (byte)(this.slotCount - 1);
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    private String getName(int id) {
        // Ids below 1 fall back to name entry 0.
        int safeId = id < 1 ? 0 : id;
        return abilityNames[safeId].toString();
    }

    private void setSelection(int type, int cursor) {
        this.tabMode = grid[0][1];
        this.selectedIndex = grid[0][0];
        this.flagB = (byte)type;

        // The current grid position is saved into tabMode and selectedIndex before the grid is
        // reset, so it can be restored later.
        grid[0][1] = grid[0][0] = 0;
        this.cursor = (byte)cursor;

        this.offset = 196;
        this.width = -47;
    }

    private void drawRequirements(int monsterId, int x, int y, int gap) {
        byte i = 0, index = 2;

        // The do-while always draws at least one requirement, so every material row needs at least
        // one pair after index 2.
        do {
            UiDrawer.getInstance();
            UiDrawer.drawStyledText(
                    getItemName(materialIds[monsterId][index])
                            + "("+ this.getItemCount(-2, materialIds[monsterId][index], true)
                            + "/" + materialIds[monsterId][index + 1] + ")",
                    (i % 2 == 1) ? x + 133 : x,
                    (i > 1 ? (i / 2) * gap + y : y), 0, 3, 0
            );

            index += 2;
            i++;
        } while (index < materialIds[monsterId].length - 1);

        if (materialIds[monsterId][0] > 0) {
            byte egg = this.getItemCount(-2, 34, true);
            if (egg > 0) {
                UiDrawer.getInstance();
                UiDrawer.drawStyledText(
                        getItemName(34) + "("+egg+"/" + 1 + ")", x, y + i * gap, 0, -1, 0);
            }
        }

    }

    private void handleLevelUp(Character unit) {
        // Skill ids from 26 upward map to requiredLevels starting at index 0, since bufferByte + 9
        // - 35 is 0 when bufferByte is 26. Lower ids need no training level.
        if (this.bufferByte + 9 >= 35) {
            if (this.requiredLevels[this.bufferByte + 9 - 35] > playerState[3]) {
                this.showMessage("Yêu cầu hu\u1ea5n luy\u1ec7n s\u01B0" + this.requiredLevels[this.bufferByte + 9 - 35] + "Tìm hiểu về đẳng cấp mới!", 0);
                return;
            }
        }

        if (unit.hasEquipped(this.bufferByte)) {
            this.showMessage(getMonsterName(unit.attributes[0]) + "Có được kỹ năng", 0);
            return;
        }

        // Both skill slots, attributes 14 and 15, are full, so the player must pick one to replace
        // instead of the skill being learned directly.
        if (unit.attributes[14] != -1 && unit.attributes[15] != -1) {
            this.sortSlots(unit);
            this.currentType = unit.attributes[3];
            this.setSelection(1, 0);
            this.showMessage("Vui lòng l\u1EF1a ch\u1ecdn k\u1EF9 n\u0103ng mu\u1ED1n thay \u0111\u1ED5i!", -1);
            return;
        }

        // Fills slot 14 first, then slot 15.
        if (unit.attributes[14] == -1) {
            unit.attributes[14] = this.bufferByte;
        } else {
            unit.attributes[15] = this.bufferByte;
        }

        this.learnSkill(unit);
    }

    private void computeTotalPower(boolean isEnemy) {
        this.baseValue = 0;
        GameContext.getInstance();
        // maxLevel is seeded from channel 0 before the loop so the running maximum starts from a
        // real value rather than zero.
        GameContext.maxLevel = enemy.channels[0].attributes[2];

        for (byte i = 0; i < this.enemy.channels.length; ++i) {
            // Each enemy channel adds three times its attributes[2] plus 80, so a level 10 channel
            // adds 110. The sum is a short, so a large party of high values can wrap.
            this.baseValue += enemy.channels[i].attributes[2] * 3 + 80;

            GameContext.getInstance();
            GameContext.maxLevel = enemy.channels[i].attributes[2] > GameContext.maxLevel
                    ? enemy.channels[i].attributes[2]
                    : GameContext.maxLevel;
        }

        // Scales the summed enemy power by party size in activeList[0]. With 1 member the factor
        // is 56/1 - 0 + 44 = 100, so the sum is unchanged; with 2 it is 28 - 2 + 44 = 70, giving
        // 70%. activeList[0] must never be zero or the division throws.
        this.baseValue = (short)(this.baseValue * ((56 / activeList[0] - (activeList[0] - 1) * 2) + 44) / 100);

        if (!isEnemy) {
            // When isEnemy is false, the scaled total is halved after the party scaling.
            this.baseValue /= 2;
        }
    }

    /**
     * Rank thresholds: below 16 is rank 0, below 35 rank 1, below 58 rank 2, and anything higher
     * is rank 3.
     */
    private static byte getRank(int totalCost) {
        if (totalCost < 16) {
            return 0;
        }
        if (totalCost < 35) {
            return 1;
        }
        if (totalCost < 58) {
            return 2;
        }
        return 3;
    }

    private void removeSkill(int tab, int index) {

        // Shifts later rows up over the removed index, then clears the freed last row with a fresh
        // 2-byte entry so it is not shared with the row moved before it.
        while (index < counts[tab] - 1) {
            coordTable[tab][index] = coordTable[tab][index + 1];
            ++index;
        }
        counts[tab]--;

        coordTable[tab][counts[tab]] = null;
        coordTable[tab][counts[tab]] = new byte[2];
    }

    private void learnSkill(Character unit) {
        this.showMessage(getMonsterName(unit.attributes[0]) + "Tập được kỹ năng: " + getSkillName(this.bufferByte), 0);
        this.initSelection(2);

        // The consumed item id is bufferByte + 9. With bufferByte 25, which setSelectedSlot sets
        // for tab 0, that is item 34.
        this.consumeItem(this.bufferByte + 35 - 25 - 1, 1);
        GameContext.getInstance();
        GameContext.clampSelection(grid[0], counts[tabMode], maxSlots);
    }

    private void beginBattlePhase(boolean isEnemy) {
        this.activeTurn = -5;
        this.flagB = 0;
        this.subState = 0;
        // The slot index is replaced by that slot's attributes[1] before it is used to index
        // expTable.
        playerUnit.index = slots[playerUnit.index].attributes[1];

        expTable[playerUnit.index][2] = -2;
        sortPartyBySpeed();

        this.computeTotalPower(isEnemy);
    }

    private void beginAction(int actionType, int actionIndex) {
        resourceLoader.reset();
        GameContext.getInstance().timer = 200;
        if (direction == -1) {
            playerUnit.speed = 0;
            this.initMenuItems();
            this.activeTurn = 9;
            this.loadNpcSprite(2, this.skillTable[slots[0].attributes[0]][0], 1);

        } else {
            this.initSelection(actionType);
        }

        this.consumeItem(coordTable[actionType][actionIndex][0], 1);
    }

    private void computeMaxHp(Character unit) {
        // Example: attributes[2] = 3 and attributes[4] = 4 give 3 * 20 + 100 = 160.
        itemValue = unit.attributes[2] * (unit.attributes[4] * 5) + 100;
    }

    private void useItem(int healPercent, int successRate) {
        // Only a living unit below maximum HP is healed and the item consumed; dead or full units
        // get a message instead.
        if (slots[grid[0][0]].stats[0] < slots[grid[0][0]].stats[2]
                && slots[grid[0][0]].stats[0] > 0) {

            // Heals healPercent percent of maximum HP plus a flat successRate. Example: max 200,
            // 25%, plus 10 gives 60.
            int healAmount = (slots[grid[0][0]].stats[2] * healPercent) / 100 + successRate;
            healUnit2(healAmount, slots[grid[0][0]]);

            this.beginAction(0, rowIndices[0]);

        } else if (slots[grid[0][0]].stats[0] < 1) {
            this.showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Đã ch\u1EBFt, không thể sử dụng!", 0);
        } else {
            this.showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không cần sử dụng đạo cụ này", 0);
        }
    }

    private void showDetails(Character unit) {
        String result = new StringBuffer()
                .append(unit.stats[6])
                .append("#n")
                .append(unit.stats[7])
                .append("#n")
                .append(unit.stats[5])
                .toString();

        this.setTextLines(result, 320, 2);
    }

    private void setSelectedSlot(int tab, int row) {
        this.bufferByte = (byte)(tab == 0 ? 25 : this.levelSkillIds[tab - 1][row]);
    }


    private void showStatBonus(Character unit) {
        // The default target is the next monster id; a positive egg entry together with item 34 in
        // stock switches it to the egg's monster.
        byte monsterId = (byte)(unit.attributes[0] + 1);
        byte starRating = unit.attributes[2];
        boolean hasEgg = false;

        if (materialIds[unit.attributes[0]][0] > 0 && this.getItemCount(-2, 34, true) > 0) {
            monsterId = materialIds[unit.attributes[0]][0];
            hasEgg = true;
        }

        expTable = null;
        int[] dimensions = new int[2];

        dimensions[0] = 1;
        dimensions[1] = 6;
        // expTable is replaced by a one-row scratch table here and set to null afterwards, so
        // callers cannot rely on its earlier contents.
        expTable = (short[][])Array.newInstance(Short.TYPE, dimensions);
        expTable[0][0] = (short)(this.applyStatBonus(unit, growthTable[monsterId][0] + growthTable[monsterId][7] * starRating / 10) - unit.stats[2]);
        expTable[0][1] = (short)(growthTable[monsterId][1] + growthTable[monsterId][8] * starRating / 10 - unit.stats[3]);
        // Evolution shows as a negative amount: the unit's attributes[5] when the egg path
        // applies, otherwise -1.
        expTable[0][2] = (short)-(hasEgg ? unit.attributes[5] : (byte)1);
        // The strength, defence and speed differences are cast to byte, so differences outside
        // -128 to 127 wrap.
        expTable[0][3] = (short)(byte)(growthTable[monsterId][3] + growthTable[monsterId][10] * starRating / 10 - unit.stats[6]);
        expTable[0][4] = (short)(byte)(growthTable[monsterId][4] + growthTable[monsterId][11] * starRating / 10 - unit.stats[7]);
        expTable[0][5] = (short)(byte)(growthTable[monsterId][2] + growthTable[monsterId][9] * starRating / 10 - unit.stats[5]);

        setTextLines(new StringBuffer()
                .append("Sinh mệnh: +")
                .append(expTable[0][0])
                .append("#n")
                .append("pow")
                .append(": +")
                .append(expTable[0][1])
                .append("#n")
                .append("Tiến hóa")
                .append(": ")
                .append(expTable[0][2])
                .toString(), 320, 0);

        setTextLines(new StringBuffer()
                .append("Sức mạnh: +")
                .append(expTable[0][3])
                .append("#n")
                .append("Phòng ngự")
                .append(": +")
                .append(expTable[0][4])
                .append("#n")
                .append("Nhanh nhẹn")
                .append(": +")
                .append(expTable[0][5])
                .toString(), 320, 1);

        expTable = null;
    }

    private static void clampStats(Character unit) {
        if (unit.stats[0] < 0) {
            unit.stats[0] = 0;
        } else if (unit.stats[0] > unit.stats[2]) {
            unit.stats[0] = unit.stats[2];
        }

        if (unit.stats[1] < 0) {
            unit.stats[1] = 0;
        } else if (unit.stats[1] > unit.stats[3]) {
            unit.stats[1] = unit.stats[3];
        }
    }

    private void beginSkillAnimation(int skillId) {
        this.state = 67;
        this.loadNpcSprite(2, this.skillTable[skillId][0], 1);
    }

}
