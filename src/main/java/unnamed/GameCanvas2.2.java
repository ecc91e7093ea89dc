package unnamed;

import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends MenuScreen {
    public static int state = 1;
    private byte evolveStep;
    private byte blinkFlag;

    public Turn playerUnit;
    public short attackStep;
    public short[][] expTable;
    public Turn enemy;
    private Image background;
    private short[][] bannerStats;
    public short itemCount2;
    private Image[] ballImages;
    public short cursorIndex2;
    public byte[] activeList;
    private Image[] battleImages;
    public byte[][] skillTable;
    public short panelHeight;
    public byte[] bonusPercents;
    public byte[][] growthTable;
    public byte actionCost;
    public byte[] requiredLevels;
    private StringBuffer[] equipNames;
    private StringBuffer[] descTexts;
    private byte[][] itemIds;
    public byte subState;
    private StringBuffer[] skillNames;
    private StringBuffer[] itemNames;
    private byte[][] actionTable;
    private StringBuffer[] dialogs;
    private StringBuffer[] nextNames;
    private byte[][] actionParams;
    private byte[][] levelSkillIds;
    private byte[][] pendingData;
    public byte currentType;
    private byte[][] materialIds;
    public byte bufferByte;

    public int gold = 1000;
    public int badges = 10;
    public byte direction = 1;
    public byte cursor = -1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    public byte cancelFlag = 0;
    private byte maxSlots = 8;
    private byte addToParty = 0;
    public int itemValue = 0;
    private byte[][] gridTable = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
    public Summon[] actors = new Summon[2];
    public byte actionFlag = 0;
    public byte cursorIndex3 = 0;
    private byte[] skillCooldowns = new byte[9];
    public World battleSystem;


    /**
     * Navigation only moves the cursor while no yes/no question is pending (cancelFlag 0). Confirm
     * and back are still checked on the same frame when no navigation key was pressed.
     */
    private void handleInput() {
        if (cancelFlag == 0) {
            Input.getInstance();
            if (Input.isNavigatePressed()) {
                Input.getInstance();
                // Keeps the cursor within the tab labels, from 0 to tabLines3.length - 1.
                cursor = Input.navigate(cursor, 0, tabLines3.length - 1);
                return;
            }
        }
        Input.getInstance();
        if (Input.isConfirmPressed()) {
            Input.getInstance();
            // Actions are chosen by the text of the selected tab label, so these strings must
            // match the labels in tabLines3 exactly.
            if (!Input.matches(tabLines3[cursor], "Kỹ năng")) {
                Input.getInstance();
                if (!Input.matches(tabLines3[cursor], "Năng lực")) {
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Tham chiến")) {
                        // stats[0] must be above zero for the selected pet to be sent in.
                        // Otherwise only a message is shown.
                        if (slots[selection[0][0]].stats[0] > 0) {
                            if (direction < 0) {
                                // activeList[0] holds the count and entries start at index 1. The
                                // pet's id is appended only when the scan reaches the last entry
                                // without finding it, so ids are never listed twice.
                                for (byte slot = 1; slot <= activeList[0]; slot = (byte) (slot + 1)) {
                                    if (activeList[slot] == slots[selection[0][0]].attributes[1]) {
                                        break;
                                    }
                                    if (slot == activeList[0]) {
                                        activeList[++activeList[0]] = slots[selection[0][0]].attributes[1];
                                    }
                                }
                                applyRegen(slots[selection[0][0]]);
                            }
                            // The selected pet is swapped into slot 0 before its sprite and
                            // details are loaded, so those calls use the new front pet.
                            swapUnits(slots[selection[0][0]], slots[0]);
                            loadNpcSprite(2, skillTable[slots[selection[0][0]].attributes[0]][0], 1);
                            showDetails(slots[selection[0][0]]);
                            // A negative direction means the swap happens inside a battle. The
                            // turn state is reset to -50 so the battle resumes with the new unit,
                            // and direction -1 also resets both speeds to 1.
                            if (direction < 0) {
                                resetActors();
                                state = -50;
                                activeTurn = 0;
                                if (direction == -1) {
                                    playerUnit.speed = 1;
                                    enemy.speed = 1;
                                }
                                playerUnit.phase = 0;
                                actionFlag = 0;
                            }
                            cursorIndex3 = 0;
                        } else {
                            showMessage("Sủng Vật phía trước không thể tham chiến", 0);
                        }
                        cursor = -1;
                        return;
                    }
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Tiến hóa")) {
                        showStatBonus(slots[selection[0][0]]);
                        currentType = slots[selection[0][0]].attributes[3];
                        subState = 0;
                        setSelection(2, 0);
                        return;
                    }
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Phóng sinh")) {
                        if (!hasOtherAlive(selection[0][0])) {
                            showMessage("Phải mang theo một Sủng Vật có thể tham chiến!", 0);
                            return;
                        }
                        // Releasing takes two confirms. The first sets cancelFlag to 1 and shows
                        // the question. The second performs the release.
                        if (cancelFlag == 1) {
                            cancelFlag = 0;
                            requireWeapon(selection[0][0]);
                            // After removal the selection may point one past the last pet, so it
                            // steps back to stay in range.
                            if (selection[0][0] == slotCount) {
                                selection[0][0]--;
                            }
                            loadNpcSprite(2, skillTable[slots[selection[0][0]].attributes[0]][0], 1);
                            showDetails(slots[selection[0][0]]);
                            scrollPosB = 160;
                            // actionCost holds the row count here, and the list drawing wraps at
                            // it.
                            actionCost = slotCount;
                            cursor = -1;
                            return;
                        }
                        cancelFlag = 1;
                        message = "Phóng sinh Sủng Vật sẽ biến mất, bạn có muốn tiếp tục không?";
                        return;
                    }
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Lưu trữ")) {
                        if (state == 35) {
                            openEvolveMenu();
                            return;
                        }
                        battleMode = 4;
                        direction = 1;
                        resetBattle3();
                        return;
                    }
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Chọn")) {
                        if (state == 35) {
                            openPartyMenu();
                            return;
                        }
                        battleMode = 6;
                        direction = 1;
                        resetBattle3();
                        return;
                    }
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Bán thú")) {
                        // Selling is also two-step. The first confirm computes itemValue and asks;
                        // the second adds itemValue to gold.
                        if (cancelFlag == 1) {
                            cancelFlag = 0;
                            gold += itemValue;
                            showMessage(new StringBuffer().append("Đạt được kim tiền: ").append(itemValue).toString(), 0);
                            if (battleMode == 6) {
                                afterBuy();
                                return;
                            }
                            afterSell();
                            return;
                        }
                        // Selling from the party (battleMode 4) must leave at least one pet able
                        // to fight. Stored pets (battleMode 6) are not checked.
                        if (battleMode == 4 && !hasOtherAlive(selection[0][0])) {
                            showMessage("Phải mang theo một Sủng Vật có thể tham chiến!", 0);
                            return;
                        }
                        cancelFlag = 1;
                        computeMaxHp(battleMode == 4 ? slots[selection[0][0]] : items[selection[0][0]]);
                        message = new StringBuffer().append("Đạt được kim tiền: ").append(itemValue).append(", Bạn có muốn bán đi không?").toString();
                        return;
                    }
                    Input.getInstance();
                    if (Input.matches(tabLines3[cursor], "Bỏ")) {
                        resetBattle(false);
                        return;
                    }
                    return;
                }
            }
            // battleMode 6 reads from storage (items), and every other mode reads from the party
            // (slots).
            applyRegen(battleMode == 6 ? items[selection[0][0]] : slots[selection[0][0]]);
            if (direction > 0) {
                currentType = battleMode == 6 ? items[selection[0][0]].attributes[3] : slots[selection[0][0]].attributes[3];
            } else if (direction < 0 && playerUnit != null) {
                currentType = playerUnit.turn;
            }
            Input.getInstance();
            setSelection(1, Input.matches(tabLines3[cursor], "Kỹ năng") ? 0 : 1);
            return;
        }
        Input.getInstance();
        if (!Input.isBackPressed()) {
            return;
        }
        // Back first cancels a pending yes/no question, and only on a later press leaves the menu.
        if (cancelFlag != 0) {
            cancelFlag = 0;
            return;
        }
        if (state == 65) {
            resetBattle(false);
            return;
        }
        cursor = -1;
    }

    private void handleConfirm() {
        Input.getInstance();
        if (Input.isConfirmPressed()) {
            if (cursor == 1) {
                state = 0;
                labels = null;
                releaseResources();
            } else if (cursor == 0) {
                resetToMain();
            }
            cursor = -1;
        } else {
            Input.getInstance();
            if (Input.isNavigatePressed()) {
                // XOR with 1 toggles the cursor between the two answers, 0 and 1.
                cursor ^= 1;
            }
        }
        Input.getInstance();
        // Keys are always cleared so one press is not handled again on the next frame.
        Input.clearKeys();
    }

    private void resetToMain() {
        battleSystem.mapReady = 0;
        cancelFlag = 0;
        // Tile images are dropped before System.gc() so their memory can be reclaimed before
        // restart reloads.
        battleSystem.tileImages = null;
        System.gc();
        resourceLoader.restart();
    }

    private void refreshEnemy() {
        if (subState == 1) {
            drawEvolutionPanel(0, playerUnit.index, false);
        }
    }

    /**
     * State 7 counts as "no abnormality". Any other state is reset to 7 and the item is consumed
     * through beginAction. Otherwise only a message is shown.
     */
    private void applyAbnormal() {
        if (slots[selection[0][0]].state != 7) {
            slots[selection[0][0]].state = 7;
            beginAction(0, cooldowns[0]);
        } else {
            showMessage(new StringBuffer().append(getMonsterName(slots[selection[0][0]].attributes[0])).append("Không có bất thường!").toString(), 0);
        }
    }

    private void dispatchUnitAction() {
        // Item kinds 9 to 11 and any other kinds fall to the default case and do nothing.
        switch (coordTable[0][cooldowns[0]][0]) {
            case 0:
                useItem(35, 30);
                break;
            case 1:
                useItem(65, 30);
                break;
            case 2:
                useItem(100, 0);
                break;
            case 3:
                useHealing(50);
                break;
            case 4:
                useHealing(100);
                break;
            case 5:
                useRestore(50);
                break;
            case 6:
                useRestore(100);
                break;
            case 7:
                reviveHero(30);
                break;
            case 8:
                applyAbnormal();
                break;
            case 12:
                useEnhancer(30);
                break;
            case 13:
                useEnhancer(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Images are loaded lazily, and once only while the arrays stay non-null. loadItemData runs
     * only on the first load of the ball images.
     */
    private void loadImages() {
        byte index = 0;
        if (ballImages == null) {
            ballImages = new Image[2];
            Image[] images = ballImages;
            Input.getInstance();
            images[0] = Input.loadImage("data/ball");
            Image[] images2 = ballImages;
            Input.getInstance();
            images2[1] = Input.loadImage("data/ll");
            loadItemData();
        }
        if (battleImages == null) {
            battleImages = new Image[5];
            while (index < battleImages.length) {
                Image[] battleImgs = battleImages;
                Input.getInstance();
                battleImgs[index] = Input.loadImage(new StringBuffer().append("data/battle/").append(index).toString());
                index = (byte) (index + 1);
            }
        }
        loadBrowImages();
    }

    private void releaseArrays() {
        levelSkillIds = (byte[][]) null;
        growthTable = (byte[][]) null;
        actionParams = (byte[][]) null;
        equipNames = null;
        dialogs = null;
        nextNames = null;
        itemNames = null;
        descTexts = null;
        skillNames = null;
    }

    private void resetDefaults() {
        state = -19;
        itemCount2 = 221;
        cursorIndex2 = -20;
        panelHeight = 80;
        subState = 0;
    }

    private void resetBattle() {
        state = -50;
        activeTurn = 0;
        attackStep = 63;
        setActiveSide(1);
    }

    private void resetUnits() {
        attackStep = 63;
        enemy.flags[0] = 83;
        enemy.flags[1] = 60;
        enemy.flags[2] = 0;
        // Order matters. The enemy is placed first, then the player relative to the enemy's
        // channel, then the enemy again relative to the player.
        placeTurn(enemy, enemy.currentChannel(), 0);
        placeTurn(playerUnit, playerUnit.currentChannel(), enemy.currentChannel());
        placeTurn(enemy, enemy.currentChannel(), playerUnit.currentChannel());
    }

    private byte firstLine() {
        // Wraps the sum around actionCost. For example, with selection 6 + 4 and actionCost 8, the
        // result is 2. It assumes the sum stays below 2 * actionCost.
        byte total = (byte) (selection[0][0] + selection[0][1]);
        return total >= actionCost ? (byte) (total - actionCost) : total;
    }

    /**
     * Returns -1 unless the level is under the threshold for its type. For example, type 2 at
     * level 20 gives -3, and at level 25 gives -1.
     */
    private static byte getLevelPenalty(byte type, byte level) {
        byte penalty = -1;
        if (type == 1 && level < 15) {
            penalty = -2;
        } else if (type == 2 && level < 25) {
            penalty = -3;
        } else if (type == 3 && level < 30) {
            penalty = -4;
        }
        return penalty;
    }

    // Returns 0 when added to the party, 1 when moved to storage, -1 when both are full.
    private byte addToSlot(Actor unit, int index, boolean apply) {
        byte result = 0;
        // The species is marked as owned (progress 2) even when both party and storage are full
        // and the unit is not kept.
        if (progress[unit.attributes[0]] != 2) {
            progress[unit.attributes[0]] = 2;
            checkCollection();
            battleSystem.markFlag(unit.attributes[0]);
        }
        if (slotCount < rowsLimit) {
            slots[slotCount] = unit;
            if (apply) {
                slots[slotCount].setRank(this, index);
            }
            slotCount++;
        } else if (itemCount < limit) {
            showMessage(new StringBuffer().append("Mang theo đã đủ, ").append(getMonsterName(unit.attributes[0])).append("Đã chuyển").toString(), 0);
            items[itemCount] = unit;
            if (apply) {
                items[itemCount].setRank(this, index);
            }
            itemCount++;
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * gridTable has one row per type from 0 to 4. The result is 30 when the attacker has no type
     * (-1) or the defender's type equals the row's first entry. Every other case yields 0.
     */
    private byte typeMatchup(Actor attacker, Actor defender) {
        return attacker.attributes[3] != -1 && gridTable[attacker.attributes[3]][0] != defender.attributes[3] ? gridTable[attacker.attributes[3]][1] == defender.attributes[3]
            ? (byte) 0
            : (byte) 0 : 30;
    }

    private int getIndexValue(int index) {
        // Indices below 25 cycle 1 to 5, so index 7 gives 3. Index 25 gives 0. Higher indices read
        // requiredLevels[index - 26].
        return index == 25 ? 0 : index < 25 ? index % 5 + 1 : requiredLevels[index - 25 - 1];
    }

    private int getPowerValue(int kind, int index, boolean scaled) {
        int result;
        // When scaled, this is how many units can be afforded with medals (kind 2) or gold, capped
        // so the holding stays at most 99. For example, gold 1000 at price 30 gives 33, but with
        // 80 held the cap is 19. itemValue must be non-zero.
        if (scaled) {
            if (kind == 2) {
                result = badges / itemValue;
            } else {
                result = gold / itemValue;
            }
            int cap = 99 - findItemSlot(-2, itemIds[this.visible][index], true);
            if (cap < 0) {
                cap = 0;
            }
            if (result > cap) {
                result = cap;
            }
        } else {
            result = coordTable[this.visible][index][1];
        }
        return result;
    }

    private int getBonusValue(Actor unit, int row) {
        int base = actionParams[row][1];
        // Only a type 4 unit with item 35 equipped has the base scaled by the row's percentage.
        // For example, a base of 40 at 150 gives 60.
        return unit.attributes[3] == 4 && unit.hasEquipped(35) ? base * actionParams[row][0] / 100 : base;
    }

    private String getTypeName(byte index) {
        return nextNames[index].toString();
    }

    private short getDamage(int kind, int index, boolean scaled) {
        short damage;
        if (scaled) {
            if (kind == 2) {
                damage = bannerStats[1][index];
            } else {
                damage = bannerStats[0][itemIds[this.visible][index]];
            }
            // With direction -1 the value rises by a fifth using integer math, so 50 becomes 60
            // and 7 becomes 8.
            if (direction == -1) {
                damage = (short) (damage * 12 / 10);
            }
        } else {
            damage = (short) (bannerStats[0][index] / 5);
        }
        return damage;
    }

    private static short getLevelHp(Actor unit) {
        // Works out to attributes[2] * 21 - 2. For example, 10 gives 208.
        return (short) (unit.attributes[2] * 210 / 10 - 2);
    }

    private short applyStatBonus(Actor unit, int value) {
        // Trait 2 takes precedence over trait 1 and the two bonuses never stack. For example, 200
        // with a 10 percent bonus gives 220.
        if (unit.hasTrait(2)) {
            value += (bonusPercents[2] * value) / 100;
        } else if (unit.hasTrait(1)) {
            value += (bonusPercents[1] * value) / 100;
        }
        return (short) value;
    }

    // Consumes the (item, amount) pairs listed from index 2 on.
    private void drawSkillList(byte slot) {
        // Pairs start at index 2. The loop body runs at least once, so each row needs at least
        // four entries. The loop condition stops before a trailing unpaired entry.
        byte index = 2;
        do {
            consumeItem(materialIds[slot][index], materialIds[slot][index + 1]);
            index += 2;
        } while (index < materialIds[slot].length - 1);
    }

    private static void drawOrbRow(byte filled, int startX, int y, int frame) {
        // Always draws five orbs 14 pixels apart. The first `filled` of them use the full icon.
        for (byte i = 0; i < 5; i = (byte) (i + 1)) {
            UiDrawer.getInstance().drawIcon(filled > i ? 23 : 24, i * 14 + startX, y, frame, 0);
        }
    }

    private void drawHeader(int slot, int x, int y, int offsetY, int innerW) {
        UiDrawer.getInstance();
        UiDrawer.drawImage(battleImages[slot], 0, 0, 0);
        UiDrawer.getInstance();
        // The box is centred horizontally on the 320 by 240 screen, leaving x pixels on each side.
        UiDrawer.drawOutlinedBox(x, y, 320 - (x << 1), 240 - y, 0);
        UiDrawer.getInstance();
        UiDrawer.drawSelectedFrame(x + 5, y + 20 + 7 + offsetY, innerW, 240 - y - 36 - offsetY, 1);
        UiDrawer.getInstance();
        UiDrawer.drawTabButton(x + 7, 198, innerW - 4, 24, 3);
    }

    // Bit 0x10 of flags selects buying, bit 1 selects gold instead of medals.
    private void drawItemInfo(int index, int x, int y, int halfW, int halfH, int flags) {
        UiDrawer.getInstance().drawFrame(x - halfW, y - halfH, halfW << 1, halfH << 1);
        int textY = y - halfH + ((flags & 0x10) != 0 ? 2 : 12);
        UiDrawer.getInstance();
        UiDrawer.drawStyledText(new StringBuffer().append("Số lượng: ").append(cursor).append("/").append(actionCost).toString(), x, textY, 17, 3, 0);
        StringBuffer buffer = new StringBuffer();
        if ((flags & 0x10) != 0) {
            buffer.append("Cần: ");
        } else {
            buffer.append("Đạt được: ");
        }
        // Shows the total for the chosen quantity, for example 3 units at 30 gives 90.
        buffer.append(itemValue * cursor);
        if ((flags & 1) != 0) {
            buffer.append("Kim");
        } else {
            buffer.append("Huy chương");
        }
        UiDrawer.getInstance();
        UiDrawer.drawStyledText(buffer.toString(), x, textY + 20 + 4, 17, 6, 0);
        if ((flags & 0x10) != 0) {
            UiDrawer.getInstance();
            String s = new StringBuffer().append("Hiện tại: ").append(findItemSlot(-2, index, true)).toString();
            textY += 48;
            UiDrawer.drawStyledText(s, x, textY, 17, 3, 0);
        }
        UiDrawer.getInstance().drawScrollArrows(x, y - 2, halfW, true, flagA != 2);
        if (cancelFlag == 1) {
            drawDialog(new StringBuffer().append("Có hay không").append((flags & 0x10) != 0 ? "Mua" : "Bán đi").append("?").toString(), 140, 0);
        }
    }

    private void drawGauge(int frame, int x, int left, int top, int length, int height, int steps, int shift, int color) {
        // stepWidth is cast to byte, so length / steps must stay within a byte. Each step clips
        // one slice on each side of `left`, and the slice width halves each step until a slice is
        // narrower than its step.
        byte stepWidth = (byte) (length / steps);
        short clipW = (short) (2 << shift);
        for (byte step = 1; step < steps; step = (byte) (step + 1)) {
            graphics.clipRect(left - step * stepWidth, top - height, stepWidth - clipW <= 0 ? (int) stepWidth : (int) clipW, height + 20);
            drawAnimation(x, x, frame * 3, left, top, true, color);
            graphics.setClip(0, 0, 320, 240);
            graphics.clipRect(left + (step - 1) * stepWidth, top - height, stepWidth - clipW <= 0 ? (int) stepWidth : (int) clipW, height + 20);
            drawAnimation(x, x, frame * 3, left, top, true, color);
            graphics.setClip(0, 0, 320, 240);
            clipW /= 2;
        }
    }

    // Fills stripes that shrink towards the bottom (mode 1) or the top (mode 2).
    private static void fillBar(int x, int y, int w, int h, int length, int count, int decrement, int mode, int bgColor, int color) {
        // The background is filled only when bgColor has bits above the low 24 colour bits set.
        if ((~0xffffff & bgColor) != 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, w, h);
        }
        graphics.setColor(color);
        if (mode == 1) {
            int end = y + h;
            int gap = 1;
            while (y < end) {
                graphics.fillRect(x, y, w, length);
                y = y + length + gap;
                length -= decrement;
                // Once a stripe shrinks to nothing, it is held at 1 pixel. Each further time,
                // count is decremented and the gap grows while it is below count. This keeps the
                // loop advancing until the area is covered.
                if (length <= 0) {
                    if (gap < --count) {
                        gap++;
                    }
                    length = 1;
                }
            }
        } else if (mode == 2) {
            int end = y + h;
            int gap = 1;
            while (end > y) {
                graphics.fillRect(x, end - length, w, length);
                end = end - length - gap;
                length -= decrement;
                if (length <= 0) {
                    if (gap < --count) {
                        gap++;
                    }
                    length = 1;
                }
            }
        }
    }

    private void drawPetList(int x, int y, int w, int rowH, int rows, int flag, byte[] info) {
        UiDrawer.getInstance();
        UiDrawer.drawSelectedFrame(x + 19 + 2, width / 8 + y + info[0] * rowH - 2, w - 19 - 2, rowH + 2, 4);
        graphics.setClip(0, rowH * 2 + y - 4, 320, (rows - 2) * rowH - 4);
        byte row = info[1];
        for (byte i = 0; i < rows; i = (byte) (i + 1)) {
            // Rows wrap at actionCost, so the list scrolls circularly.
            if (row >= actionCost) {
                row = 0;
            }
            // Rows around the selection are shifted right; while scrolling the shift is animated.
            int highlight = i == info[0] - 1 ? 15 : i == info[0] ? 23 : i == info[0] + 1 ? 15 : 0;
            byte xShift;
            if (offset < 6) {
                if (flagA == 0 && i > info[0] - 3 && i < info[0] + 2) {
                    // shadeTable rows 0 to 3 serve upward scrolling (flagA 0) and rows 3 to 6
                    // serve downward scrolling. Offsets from 0 to 5 are animation frames.
                    xShift = shadeTable[i - info[0] + 2][offset];
                } else if (flagA == 1 && i > info[0] - 2 && i < info[0] + 3) {
                    xShift = shadeTable[i - info[0] + 5][offset];
                } else {
                    xShift = (byte) highlight;
                }
            } else {
                xShift = (byte) highlight;
            }
            UiDrawer.getInstance().drawIcon(progress[actionTable[visible][row]] == 2 ? 25 : 48, x + xShift - 12, y - width + i * rowH + 4, 24, 0);
            // The selected row is drawn in colour 0 only once the slide (width) has finished.
            // Unseen species use colour -1.
            byte color = (byte) (info[0] == i && width == 0 ? 0 : progress[actionTable[visible][row]] != 0 ? 3 : -1);
            UiDrawer.getInstance();
            // The list number is padded to two digits, so 5 becomes "05".
            UiDrawer.drawStyledText(new StringBuffer().append(addToParty + row + 1 < 10 ? "0" : "").append(addToParty + row + 1).append(" ")
                .append(progress[actionTable[visible][row]] != 0 ? getMonsterName(actionTable[visible][row]) : "Loại thú chưa biết").toString(),
                x + xShift, y - width + i * rowH, 0, color, 0);
            UiDrawer.getInstance();
            UiDrawer.drawStyledText(getElementName(pendingData[actionTable[visible][row]][0]), x + xShift + 152, y - width + i * rowH, 24, color, 0);
            row = (byte) (row + 1);
        }
        UiDrawer.getInstance();
        UiDrawer.drawStyledText(new StringBuffer().append(addToParty + firstLine() + 1 < 10 ? "0" : "").append(addToParty + firstLine() + 1).toString(), 1, info[0] * rowH + y + 1, 0, 0, 2);
        Input.getInstance();
        // Both animation counters advance every frame, width towards 0 and offset towards 6.
        width = Input.step(width, 0, 4, false);
        Input.getInstance();
        offset = Input.step(offset, 6, 1, false);
        UiDrawer.getInstance().drawWindowFrame(x + w + 5, y + 20 + 6 + 19, (rows - 2) * 23 - 4, info[1], flag, false);
        graphics.setClip(0, 0, 320, 240);
    }

    private void drawSkillRows(int x, int y, int w, int rowH, int rows, byte[] info) {
        byte row = info[1];
        UiDrawer.getInstance().drawGrid(rows, x, y, w, 3, rowH, 0, info[0] - info[1], 4, 2);
        // The skill count is kept in the last slot.
        while (row < info[1] + rows && row < skillCooldowns[8]) {
            // Skill ids above 25 use the second icon. Ids above 30 are passive and show no power
            // value.
            UiDrawer.getInstance().drawIcon(skillCooldowns[row] > 25 ? 50 : 51, x + 4, y + 6 + (row - info[1]) * rowH, 0, 0);
            UiDrawer.getInstance();
            UiDrawer.drawStyledText(getTypeName(skillCooldowns[row]).toString(), x + 21, y + 1 + (row - info[1]) * rowH, 0, info[0] == row ? 0 : 3, 0);
            UiDrawer.getInstance();
            UiDrawer.drawStyledText(skillCooldowns[row] <= 30 ? new StringBuffer().append(actionParams[skillCooldowns[row]][1]).append("pow").toString() : "Bị động",
                x + w - 8, y + 1 + (row - info[1]) * rowH, 24, info[0] == row ? 0 : 3, 0);
            row = (byte) (row + 1);
        }
    }

}
