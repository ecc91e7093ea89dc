package unnamed;
import javax.microedition.lcdui.Image;

public final class Game extends GameBase {

    public static int state = 1;
    private byte mapType;
    private byte blinkFlag;
    public BattleUnit playerUnit;
    public StringBuffer[] textLines;
    public short[][] expTable;
    public BattleUnit enemyUnit;
    private Image background;
    private short[][] bannerStats;
    public byte targetSlot;
    public BattleUnit attacker;
    public BattleUnit activeUnit;
    public short cursorIndex2;
    public byte[] activeList;
    public byte[][] skillTable;
    public byte actionCost;
    public byte[] requiredLevels;
    private StringBuffer[] equipNames;
    private StringBuffer[] descTexts;
    private byte[][] itemIds;
    private byte[][] iconRects;
    private byte[][] boxTable;
    private StringBuffer[] descriptions;
    private byte[][] qData;
    private byte[][] materialIds;
    public byte skillSlot;
    public byte subMode = 0;
    public int gold = 1000;
    public byte menuMode = 1;
    public byte cursor = -1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    public byte confirmStep = 0;
    private byte visibleRows = 8;
    public int itemValue = 0;
    private byte blinkCounter = 0;
    private byte[] barWidths = new byte[]{100, 120};
    public byte[] expTable2 = new byte[]{-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};
    public SpriteData[] actors = new SpriteData[2];
    public SpriteData[] battleSprites = new SpriteData[6];
    public WorldMap battleSystem;

    private void paintDetails(int index) {
        Renderer.getInstance().clear();
        Renderer.getInstance();
        Renderer.drawOutlinedBox(1, 2, 318, 238, 0);
        Renderer.getInstance();
        Renderer.drawSelectedFrame(64, 6, 184, 24, 4);
        Renderer.getInstance();
        Renderer.drawSelectedFrame(12, 35, 100, 90, 1);
        Renderer.getInstance();
        Renderer.drawSelectedFrame(43, 129, 267, 78, 1);
        Renderer.getInstance();
        Renderer.drawSelectedFrame(12, 129, 23, 78, 3);

        Renderer.getInstance().drawCornerIcons(false, true);
        Renderer.getInstance().drawIcon(visible + 5, 14, 37, 0, 0);
        Renderer.getInstance();
        Renderer.drawStyledText(getMonsterName(index) + "(" + ((progress[index] == 2) ? "Đoạt được" : "Không bắt được") + ")", 160, 6, 17, 0, 0);

        // ─── Rating (skillTable[index][1] * 3), blinkFlag drives the blink ──
        int starCount = skillTable[index][1] * 3;
        if (drawRating(1, 1, blinkFlag + starCount, 62, 115, blinkFlag != 1, 0)) {
            blinkFlag = 0;
        }

        // ─── Discovery info ───────────────────────────────
        Renderer.getInstance();
        Renderer.drawStyledText("Phát hiện địa điểm", 117, 35, 0, 1, 1);
        // A first entry of -1 marks an unknown location, so the fallback text is drawn.
        if (qData[index][0] > -1) {
            for (byte k = 0; k < qData[index].length; k++) {
                Renderer.getInstance();
                Renderer.drawStyledText(equipNames[qData[index][k]].toString(), 117, 35 + (k + 1) * 20, 0, 1, 0);
            }
        } else {
            Renderer.getInstance();
            Renderer.drawStyledText("Không biết", 117, 55, 0, 1, 0);
        }

        Renderer.getInstance();
        Renderer.drawStyledText("Tiến", 23, 145, 17, 3, 1);
        Renderer.getInstance();
        Renderer.drawStyledText("Của", 23, 169, 17, 3, 1);

        Renderer.getInstance().drawGrid(3, 43, 131, 267, 3, 24, 0, -1, 4, 2);

        byte row = 0;
        // materialIds[index] is read as (itemId, count) pairs starting at position 2. So col takes
        // 2, 4 and 6, giving three fixed rows. A row beyond the data is drawn with an empty label.
        for (byte col = 2; col < 7; col += 2) {
            Renderer.getInstance();
            Renderer.drawStyledText("Tài liệu: " + (materialIds[index].length != 0 && col < materialIds[index].length ? getItemName(materialIds[index][col]) + " x" + materialIds[index][col + 1] : ""), 49, 134 + 24 * row, 0, 3, 0);
            row++;
        }
        drawTitle(getDescription(index), 214, 23, 0, 1, 2);

        // After more than 50 frames, blinkFlag is set to 1. This offsets the rating by one and
        // redraws it blinking until drawRating returns true, which clears the flag.
        if (++blinkCounter > 50) {
            blinkCounter = 0;
            blinkFlag = 1;
        }

    }

    private void initSelection(int category) {
        battleMode = 15;
        visibleRows = 5;
        state = 25;
        cursor = -1;
        if (menuMode == 1) {
            menuLabels = new String[]{"Đạo cụ", "Trợ giúp", "Vòng", "Ấp trứng"};
        } else if (menuMode == -1) {
            menuLabels = new String[]{"Đạo cụ"};
        } else if (menuMode == 2) {
            menuLabels = new String[]{"Ấp trứng"};
        }
        performerIdx = (byte) category;
        subIndex = 0;
        grid[0][1] = delays[performerIdx];
        grid[0][0] = cooldowns[performerIdx];
        Utils.getInstance();
        // The saved cursor and scroll for this category are restored, then fitted to the current
        // item count.
        Utils.fitCursor(grid[0], itemCount[performerIdx], visibleRows);
        boxTable = null;
        Utils.getInstance();
        // The read position is reset so that parseTable starts at the beginning of the freshly
        // loaded data.
        Utils.readPos = 0;
        boxTable = Utils.getInstance().parseTable(Utils.getInstance().loadData("data/box.d", -1));
    }

    private void useHealing(int heal_pre) {
        // Healing is applied only when stats[1] is below its maximum stats[3] and the target is
        // alive. The amount is a percentage of the maximum. For example, 30% of 200 gives 60.
        if (slots[grid[0][0]].stats[1] < slots[grid[0][0]].stats[3] && slots[targetSlot].stats[0] > 0) {
            healUnit(slots[grid[0][0]].stats[3] * heal_pre / 100, slots[grid[0][0]]);
            beginAction(0, cooldowns[0]);
        } else if (slots[grid[0][0]].stats[1] < 1) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Đã chết, không thể sử dụng!", 0);
        } else {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không cần sử dụng đạo cụ này", 0);
        }
    }

    private void useRestore(int str) {
        boolean restoredPrimary = true;
        // A dead unit (stats[0] < 1) cannot be restored. Each pool is restored only if it is below
        // its maximum. The turn is spent only if at least one pool changed.
        if (slots[grid[0][0]].stats[0] < 1) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Đã chết, không thể sử dụng!", 0);
            return;
        }
        boolean restoredSecondary;
        if (slots[grid[0][0]].stats[1] < slots[grid[0][0]].stats[3] && slots[grid[0][0]].stats[0] > 0) {
            healUnit(slots[grid[0][0]].stats[3] * str / 100, slots[grid[0][0]]);
            restoredSecondary = true;
        } else {
            restoredSecondary = false;
        }
        if (slots[grid[0][0]].stats[0] < slots[grid[0][0]].stats[2] && slots[grid[0][0]].stats[0] > 0) {
            healUnit2(slots[grid[0][0]].stats[2] * str / 100, slots[grid[0][0]]);
        } else {
            restoredPrimary = false;
        }
        if (!restoredPrimary && !restoredSecondary) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không cần sử dụng đạo cụ này", 0);
        } else {
            beginAction(0, cooldowns[0]);
        }
    }

    private void reviveHero(int str) {
        // Only a unit with stats[0] below 1 can be revived. Both pools are refilled by the same
        // percentage of their maximum, and its state is set to 7.
        if (slots[grid[0][0]].stats[0] >= 1) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không chết!", 0);
            return;
        }
        healUnit(slots[grid[0][0]].stats[3] * str / 100, slots[grid[0][0]]);
        healUnit2(slots[grid[0][0]].stats[2] * str / 100, slots[grid[0][0]]);
        slots[grid[0][0]].state = 7;
        beginAction(0, cooldowns[0]);
    }

    private void useEnhancer(int enhancer) {
        // attributes[4] / 4 indexes the two-entry barWidths, so attributes[4] must be 0–7. The
        // result is the cap, 100 or 120.
        byte totalPower = barWidths[slots[grid[0][0]].attributes[4] / 4];
        if (slots[grid[0][0]].attributes[6] >= totalPower ||
                slots[grid[0][0]].stats[0] <= 0) {
            if (slots[grid[0][0]].stats[0] > 0) {
                showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Độ hưng phấn đã đủ", 0);
            }
            return;
        }
        // An enhancer of -1 fills to the cap. Any other amount is added and clamped to the cap.
        if (enhancer == -1) {
            slots[grid[0][0]].attributes[6] = totalPower;
        } else if (slots[grid[0][0]].attributes[6] + enhancer > totalPower) {
            slots[grid[0][0]].attributes[6] = totalPower;
        } else {
            slots[grid[0][0]].attributes[6] += enhancer;
        }
        beginAction(0, cooldowns[0]);
        // In battle (menuMode -1), using the item also spends the player's turn.
        if (menuMode == -1) {
            actTurn(playerUnit, playerUnit.getActive(), enemyUnit.getActive());
        }
    }

    private void loadBattleSprite(int idx) {
        if (battleSprites[idx] == null) {
            String spriteFile = "data/battle/s" + idx;
            battleSprites[idx] = Utils.getInstance().loadSprite(spriteFile, false);
        }
    }

    private void startBattle(int choice) {
        state = -31;
        // Choice 1 makes the player side act, gives activeTurn 2 and applies regeneration first.
        // Any other choice gives the enemy side the action.
        activeTurn = choice == 1 ? (byte) 2 : 1;
        setActiveSide(choice);
        if (choice == 1) {
            applyRegen(playerUnit.getActive());
        }
        actTurn(playerUnit, playerUnit.getActive(), enemyUnit.getActive());
        actTurn(enemyUnit, enemyUnit.getActive(), playerUnit.getActive());
    }

    private void setActiveSide(int side) {
        battleMode = (byte) side;
        // attacker is the player's unit when battleMode is 1 and the enemy otherwise. activeUnit
        // is always the opposite unit.
        attacker = battleMode == 1 ? playerUnit : enemyUnit;
        activeUnit = battleMode == 1 ? enemyUnit : playerUnit;
    }

    private void paintMenu() {
        Renderer.getInstance().clear();
        Renderer.getInstance();
        Renderer.drawOutlinedBox(1, 2, 318, 238, 0);
        if (flagA == 0) {
            Renderer.getInstance();
            Renderer.drawSelectedFrame(137, 6, 46, 23, 4);
            Renderer.getInstance();
            Renderer.drawStyledText(menuLabels[visible], 160, 5, 17, 0, 0);
        } else {
            Renderer.getInstance();
            Renderer.drawSelectedFrame(26 + visible * 67, 6, 50, 23, 4);

            for (byte k = 0; k < 3; k++) {
                Renderer.getInstance();
                Renderer.drawStyledText(menuLabels[k], 36 + k * 67, 5, 0, visible == k ? 0 : 4, 0);
            }

            Renderer.getInstance().drawScrollArrows(160, 15, 118, true, true);
        }
        Renderer.getInstance();
        Renderer.drawSelectedFrame(6, 32, 294, visibleRows * 25 + 6, 1);
        Renderer.getInstance();
        Renderer.drawSelectedFrame(6, visibleRows * 25 + 32 + 16, 308, 45, 2);

        // In selling mode (flagA 1) the rows come from the held-item counts. Otherwise they come
        // from the shop's itemIds list.
        byte counts = (byte) (flagA == 1 ? itemCount[visible] : itemIds[visible].length);
        drawRows(10, 35, 294, visibleRows, grid[0], visible, counts, flagA == 1 ? 2 : 1);

        Renderer.getInstance().drawWindowFrame(305, 37, visibleRows * 25 - 6, grid[0][0], counts, true);

        if (counts > 0) {
            if (flagA == 1) {
                // counts is reused here as the item id that indexes descTexts.
                counts = coordTable[visible][grid[0][0]][0];
            } else {
                counts = itemIds[visible][grid[0][0]];
            }
            drawWrapped(descTexts[counts].toString(), 160, visibleRows * 25 + 32
                    + 18, 16, 3);
        }
        drawCurrencyBadge(160, 238, 0, flagA != 1 && visible == 2);

        if (cursor != -1) {
            // Bought items with id 35 or higher have a trainer level requirement at
            // requiredLevels[id - 35]. If that level is higher than playerState[3], a warning is
            // drawn instead of the item info.
            if ((confirmStep == 1 && flagA != 1 && itemIds[visible][grid[0][0]] >= 35) && requiredLevels[itemIds[visible][grid[0][0]] - 35] > playerState[3]) {
                Renderer.getInstance().drawColoredLine(-5, 80, 330, 88);
                drawWrapped("Yêu cầu huấn luyện sư" + requiredLevels[itemIds[visible][grid[0][0]] - 35] + "Tìm hiểu về đẳng cấp mới!", 160, 100, 12, 3);
                drawDialog("Bạn có muốn mua sắm không?", 140, 0);
            } else {
                drawItemInfo(counts, 160, 120, 76, 40, flagA == 1 ? 1 : (visible == 2 ? 16
                        : 17));
            }
        }
        Renderer.getInstance().drawCornerIcons(true, true);
    }

    private void updateInput() {
        Utils.getInstance();
        if (!Utils.isBusy()) {
            if (cursor == -1) {
                Utils.getInstance();
                if (Utils.isHorizontalKey() && flagA != 0) {
                    Utils.getInstance();
                    visible = Utils.cycle(visible, 0, 2);
                    grid[0][0] = (byte) (grid[0][1] = 0);
                } else {
                    Utils.getInstance();
                    if (Utils.isVerticalKey()) {
                        Utils.getInstance().scrollList(grid[0], 0, flagA == 1 ? (int) itemCount[visible] : itemIds[visible].length, visibleRows);
                    } else {
                        Utils.getInstance();
                        if (Utils.isConfirmKey()) {
                            cursor = 1;
                            // In sell mode the cursor row is mapped to the held item id through
                            // coordTable. The shop list uses the row directly.
                            itemValue = getDamage(visible, flagA != 1 ? (int) grid[0][0] : (int) coordTable[visible][grid[0][0]][0], flagA != 1);
                            actionCost = (byte) getPowerValue(visible, grid[0][0], flagA == 1 ? false : true);
                        } else {
                            Utils.getInstance();
                            if (Utils.isBackKey()) {

                                // The shop tables are released on leaving. They must be rebuilt
                                // before this menu is painted again.
                                itemIds = null;
                                bannerStats = null;
                                if (menuMode == -1) {
                                    initMenuItems();
                                } else {
                                    clearFace();
                                }
                            }
                        }
                    }
                }
            } else {
                if (confirmStep == 0) {
                    Utils.getInstance();
                    if (Utils.isHorizontalKey()) {
                        Utils.getInstance();
                        // While confirmStep is 0, left and right change the quantity between 1 and
                        // actionCost. Confirm moves to step 1, and a second confirm performs the
                        // trade.
                        cursor = Utils.cycle(cursor, 1, actionCost);
                        return;
                    }
                }
                Utils.getInstance();
                if (Utils.isConfirmKey()) {
                    if (confirmStep == 1) {
                        if (flagA == 1) {
                            // The sale adds itemValue per unit times the chosen quantity. For
                            // example, 15 × 3 gives 45 gold.
                            gold += itemValue * cursor;
                            consumeItem(coordTable[visible][grid[0][0]][0], cursor);
                            // Selling can empty the last row of the list. The cursor and scroll
                            // offset then step back one, but never below 0.
                            if (grid[0][0] >= itemCount[visible]) {
                                if (--grid[0][0] < 0) {
                                    grid[0][0] = 0;
                                }
                                if (--grid[0][1] < 0) {
                                    grid[0][1] = 0;
                                }
                            }
                            showMessage("Đạt được kim tiền: " + (itemValue * cursor), -1);
                        } else {
                            if (spendCurrency(itemIds[visible][grid[0][0]], cursor, visible == 2 ? false : true)) {
                                if (addItem(itemIds[visible][grid[0][0]], cursor) != -1) {
                                    showMessage("Mua thành công", -1);
                                }
                            }
                        }
                        confirmStep = 0;
                        cursor = -1;
                    } else {
                        confirmStep = 1;
                    }
                } else {
                    Utils.getInstance();
                    if (Utils.isBackKey()) {
                        // Back first leaves the confirmation step and only then closes the
                        // quantity prompt.
                        if (confirmStep == 0) {
                            cursor = -1;
                        } else {
                            confirmStep = 0;
                        }
                    }
                }
            }
        }
    }

    private void loadItemData() {
        Utils.getInstance();
        background = Utils.loadImage("data/item");
        Utils.getInstance().readPos = 0;
        iconRects = Utils.getInstance().parseTable(Utils.getInstance().loadData("data/item_m.d", -1));
    }

    private void updateItemMenu() {
        Utils.getInstance();
        if (Utils.isVerticalKey()) {
            Utils.getInstance();
            cursor = Utils.cycle(cursor, 0, actionLabels.length - 1);
        }
        Utils.getInstance();
        if (Utils.isConfirmKey()) {
            byte itemId = coordTable[performerIdx][grid[0][0]][0];
            Utils.getInstance();
            if (Utils.textEquals(actionLabels[cursor], "Sử dụng")) {
                switch (itemId) {
                    case 9:
                    case 10:
                    case 11:
                        // The capture items 9–11 work only on map types 1 and 4.
                        if (mapType != 4 && mapType != 1) {
                            showMessage("Trường hợp đặc biệt, không thể bắt được!", 1);
                            Utils.getInstance().timer = 400;
                        } else {
                            resetDefaults();
                        }
                        break;
                    case 14:
                    case 15:
                        cursor = -1;
                        // A repel item is consumed only when no repel is running (repelStatus 0).
                        if (battleSystem.repelStatus == 0) {
                            battleSystem.setRepel(1, itemId);
                            showMessage("Sử dụng" + getItemName(itemId) + ", " + "Đã lấy được" + "Tránh né quái vật có hiệu quả", 1);
                            consumeItem(itemId, 1);
                        } else if (battleSystem.repelStatus == 1) {
                            showMessage("Có được tránh né quái vật hiệu quả", 0);
                        }
                        break;
                    case 32:
                    case 33: {
                        // Opening needs both the key (32) and the chest (33). The partner item is
                        // looked up by count, and both are consumed only when it is held.
                        if (findItemSlot(-2, itemId == 32 ? 33 : 32, true) > 0) {
                            consumeItem(32, 1);
                            consumeItem(33, 1);
                            int index = 3;
                            Utils.getInstance();
                            // The first roll picks the boxTable row. Below 70 gives row 0 (70%),
                            // 70–84 gives row 1 (15%), 85–94 gives row 2 (10%), and 95–99 keeps
                            // row 3 (5%). For example, a roll of 80 uses row 1.
                            byte random = (byte) Utils.random(100);
                            if (random < 70) {
                                index = 0;
                            } else if (random < 85) {
                                index = 1;
                            } else if (random < 95) {
                                index = 2;
                            }
                            Utils.getInstance();
                            random = (byte) Utils.random(100);
                            byte itemBelonging = -1;
                            // table rows hold (itemId, threshold) pairs
                            for (byte j = 1; j < boxTable[index].length; j += 2) {
                                if (random < boxTable[index][j]) {
                                    itemBelonging = boxTable[index][j - 1];
                                    break;
                                }
                            }
                            // A rolled item is dropped in three cases. It is item 34 and one is
                            // already owned, the roll matched nothing, or the stack already holds
                            // 99 or more.
                            if ((itemBelonging == 34 && findItemSlot(-2, itemBelonging, true) > 0) || itemBelonging == -1 || findItemSlot(-2, itemBelonging, true) >= 99) {
                                itemBelonging = -1;
                            }
                            if (itemBelonging == -1) {
                                showMessage("Bảo rương này trống không.", 0);
                            } else {
                                addItem(itemBelonging, 1);
                                showMessage("Đạt được: " + getItemName(itemBelonging) + "x1", 0);
                            }
                        } else {
                            showMessage("Không có" + (itemId == 32 ? "Chìa nút, có thể mua được ở cửa hàng." : "Bảo rương, sau trận chiến sẽ có cơ hội đạt được bảo rương."), 0);
                        }
                        cursor = -1;
                    }
                    break;
                    default:
                        enterSubScreen();
                        battleMode = 15;
                        break;
                }
            } else if (Utils.getInstance().textEquals(actionLabels[cursor], "Học")) {
                battleMode = 13;
                // Skill items map to skill slots by id minus 9.
                skillSlot = (byte) (itemId - 9);
                enterSubScreen();
            } else if (Utils.getInstance().textEquals(actionLabels[cursor], "Ấp trứng")) {
                // An egg's id minus 58 gives the species to add. The list position is saved
                // afterwards because hatching changes the list.
                if (addSlot(itemId - 58)) {
                    consumeItem(itemId, 1);
                    cooldowns[performerIdx] = grid[0][0];
                    delays[performerIdx] = grid[0][1];
                } else {
                    showMessage("Không có nơi thích hợp để ấp trứng", 0);
                }
                cursor = -1;
            } else {
                cursor = -1;
            }
            Utils.getInstance();
            Utils.fitCursor(grid[0], itemCount[performerIdx], visibleRows);
        } else {
            Utils.getInstance();
            if (Utils.isBackKey()) {
                cursor = -1;
            }
        }
    }

    public final byte releasePet(int slotIndex) {
        byte result = -1;
        // The species is read before removeMember, because the slot may be gone once the member is
        // removed.
        byte species = slots[slotIndex].attributes[0];
        byte removeIdx = removeMember(slotIndex);
        if (removeIdx != -1) {
            showMessage("Mất Sủng Vật: " + getMonsterName(species), 0);
            result = 1;
        } else {
            showMessage("Phải mang theo một Sủng Vật có thể tham chiến!", 0);
        }

        return result;
    }

    public final byte findPet(int species, int minLevel) {
        // This returns the first carried slot that matches the species with at least minLevel, or
        // -1.
        for (byte i = 0; i < slotCount; i++) {
            if (slots[i].attributes[0] == species
                    && slots[i].attributes[2] >= minLevel) {
                return i;
            }
        }
        return -1;
    }

    public final byte addPet(int id, int index, int index2, int state) {
        byte result = 1;
        Pet q1 = new Pet(this, id, index, state);
        // The addition is refused only when storage and the carried party are both full. If
        // addToSlot returns 1, the pet went to storage instead of the party.
        if (storageCount == limit && slotCount == rowsLimit) {
            showMessage("Sủng Vật đã đầy", 0);
            result = -1;
        } else if (addToSlot(q1, index2, true) == 1) {
            showMessage("Mang theo đã đủ, " + getMonsterName(q1.attributes[0]) + "Đã chuyển", 0);
        } else {
            showMessage("Có được Sủng Vật: " + getMonsterName((byte) id), 0);
        }
        return result;
    }

    // Returns the item's position in its category, or its count when returnCount is set.
    public final byte findItemSlot(int index, int itemId, boolean returnCount) {
        byte innerIndex;
        if (index == -2) {
            index = getRank(itemId);
        }
        for (innerIndex = 0; innerIndex < itemCount[index]; innerIndex++) {
            if (coordTable[index][innerIndex][0] == itemId) {
                if (returnCount) {
                    // In count mode innerIndex is overwritten with the stack size, so the return
                    // value is no longer a position.
                    innerIndex = coordTable[index][innerIndex][1];
                }
                return innerIndex;
            }
        }
        return (byte) (returnCount ? 0 : -1);
    }

    public final String getDescription(int state) {
        return descriptions[state].toString();
    }

    public final void returnToTitle() {
        // The screen is dropped and resources freed before the garbage collection call, so that
        // the title screen loads with the memory released.
        owner.screen = null;
        releaseResources(true);
        slots = null;
        items = null;
        System.gc();
        owner.reset();
        menuLabels = new String[]{"Chơi tiếp", "Chơi mới", "Âm lượng     ", "Trợ giúp trò chơi", "Giới thiệu", "Thoát"};
        // With no save (playerState[0] is -1), the cursor starts on "Chơi mới" instead of "Chơi
        // tiếp".
        performerIdx = subIndex = (byte) (playerState[0] != -1 ? 0 : 1);
    }
}
