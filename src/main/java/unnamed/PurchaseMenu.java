/*
 * Runs an in-game shop that sells items by text message. open picks a group from menuGroups, paint
 * draws its list and wrapped description, and handleInput, update and paint together move
 * purchaseStep through confirm, send, result, reward and save. The DialogScreen built on a fire
 * press is put on the display and reports back through setPurchaseResult. Rewards go to the game's
 * gold, badges or bonusData counters, and products 4 and 7 start a level-up sequence that runTurn,
 * resetTurnState and finishTurn step through pet by pet. Closing returns to the state saved by
 * open, or to state -10.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class PurchaseMenu {
    /**
     * Single shared menu, set by the constructor and returned by getInstance.
     */
    private static PurchaseMenu instance;
    private GameCanvas2 game;
    /**
     * Game state saved by open when keepState is true, and -1 when none was saved. With -1,
     * closing goes to state -10 and a finished level-up goes to -20.
     */
    private int savedState;
    private byte savedDirection;
    /**
     * Number of list rows shown at once; open sets it to 3.
     */
    private byte visibleRows;
    /**
     * Index into menuGroups of the group being shown.
     */
    private byte selectedIndex;
    /**
     * Row for productTable and the parallel arrays below. It is always one less than the
     * productTexts row of the selected entry, because productTexts row 0 holds only a heading.
     */
    private byte productIndex;
    /**
     * Rows pair a title with a description. Row 0 has no description and is only drawn as the
     * title of group 0.
     */
    private String[][] productTexts = {{"Tin nhắn"}, {"Mua 30000 kim", "Là công tử của một trong Tứ Đại Gia Tộc, sao có thể thiếu tiền! Đầu tư một lần duy nhất giá trị càng lớn. Chỉ cần nhắn 1 tin nhắn 15000đ, lập tức có ngay 30000 kim."}, {"Mua 5000 kim", "Là công tử của một trong Tứ Đại Gia Tộc, sao có thể thiếu tiền! Chỉ cần nhắn 1 tin nhắn 5000đ, lập tức có được 5000 kim."}, {"Mua 50 huy chương", "Huy chương có thể mua sắm gấp đôi kinh nghiệm, kỹ năng Sủng Vật, Sủng Vật mạnh bắt được cần các loại đạo cụ thần kỳ. Chỉ cần nhắn 1 tin nhắn 15000đ, lập tức có được 50 huy chương"}, {"Mua 10 huy chương", "Huy chương có thể mua sắm gấp đôi kinh nghiệm, kỹ năng Sủng Vật, Sủng Vật mạnh bắt được cần các loại đạo cụ thần kỳ. Chỉ cần nhắn 1 tin nhắn 5000đ, lập tức có được 10 huy chương"}, {"Sủng Vật thăng cấp", "Bạn có thể tùy ý chọn mang theo, Sủng Vật lập tức tăng lên 5 cấp (không thể tăng quá cấp 70). Chỉ cần nhắn 1 tin nhắn 10000đ."}, {"Mua Dị thú", "Dị thú cưỡi rất đáng yêu, tốc độ di chuyển có thể tăng gấp đôi, lại không gặp bất cứ kẻ địch nào! Chỉ cần nhắn 1 tin nhắn 10000đ, bạn sẽ có ngay dị thú."}, {"Bản chính", "Muốn vượt qua thử thách để trở thành Hoàng Kim Huấn luyện sư, cứu Vương quốc Cầu vồng thoát khỏi kế hoạch đen tối? Chỉ cần nhắn 1 tin nhắn 15000đ, bạn sẽ được chơi với số lần chơi không giới hạn. Đồng thời bạn sẽ được tặng ngay 5 huy chương (để mua sắm đạo cụ mạnh)"}, {"Hồi sinh", "Trong chiến đấu khó tránh khỏi cái chết, chỉ cần nhắn 1 tin 10000đ có thể hồi phục toàn bộ số Sủng Vật bạn mang theo. Đồng thời Sủng Vật của bạn sẽ ngay lập tức tăng lên 5 cấp (qua 70 cấp Sủng Vật không thể tăng cấp), cuộc chiến kế tiếp sẽ dễ dàng hơn."}};
    /**
     * The selected description, wrapped by splitLines to a width of 301, one buffer per drawn
     * line.
     */
    private StringBuffer[] itemLines;
    /**
     * Set false only when restoreState returns to state -31.
     */
    public boolean running = true;
    /**
     * Set only by the reward of product 6, and cleared by open.
     */
    public boolean rewardGranted = false;
    /**
     * Each group lists productTexts rows. Group 0 starts with heading row 0, so its selectable
     * entries are 1 to 3; the other groups hold a single product.
     */
    private byte[][] menuGroups = {{0, 2, 4, 5}, {6}, {7}, {8}};
    /**
     * cursor[0] is the selected entry in the group and cursor[1] is the first entry in view;
     * moveCursor updates both.
     */
    private byte[] cursor = new byte[2];
    // -1 idle, 0 confirm, 1-2 sending, 3 failed, 4-14 and 24-33 success, 15-22 saving, 23 done
    private byte purchaseStep = -1;
    /**
     * Each row is one product, indexed by productIndex. Column 1 is how many messages the product
     * needs and column 2 is its slot in game.bonusData.
     */
    private byte[][] productTable = {{1, 2, 1}, {1, 1, 2}, {1, 2, 3}, {1, 1, 4}, {1, 1, 5}, {1, 1, 0}, {1, 1, 6}, {1, 1, 5}};
    /**
     * This array and the three after it are indexed by productIndex and passed to the DialogScreen
     * built in handleInput.
     */
    public String[][] confirmTexts = {{"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 5000 kim. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 5000 kim. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 50 huy chương. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được 10 huy chương. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ có Sủng Vật thăng cấp. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được Dị thú. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ kích hoạt trò chơi. Bạn có muốn nhắn tin không?"}, {"Chỉ cần nhắn 1 tin nhắn, bạn sẽ nhận được hồi sinh. Bạn có muốn nhắn tin không?"}};
    public int[] productTypes = {2, 2, 2, 2, 2, 2, 2, 2};
    public String[] productNames = {"30000 kim", "5000 kim", "50 huy chương", "10 huy chương", "Sủng Vật thăng cấp", "Dị thú", "Bản chính", "Hồi sinh"};
    public String[] productCodes = {"01", "02", "03", "04", "05", "06", "07", "08"};
    /**
     * Pet slot whose level-up gains runTurn is showing.
     */
    public byte playerIndex;
    /**
     * Built anew on each fire press and handed to the display in update.
     */
    public DialogScreen dialog;

    private PurchaseMenu(GameCanvas2 game) {
        this.game = game;
        instance = this;
    }

    /**
     * Returns the same question whatever counts showResult passes in.
     */
    private static String confirmPrompt(int purchasedCount, int remainingCount) {
        return "Bạn có muốn thực hiện chức năng này không?";
    }

    /**
     * The game argument is used only when the menu is first created; later calls return the
     * existing menu unchanged.
     */
    public static PurchaseMenu getInstance(GameCanvas2 game) {
        if (instance == null) {
            instance = new PurchaseMenu(game);
        }

        return instance;
    }

    /**
     * Returns true if any carried pet has attributes[2] below 70, the level cap the level-up purchase
     * respects.
     */
    private boolean hasLowLevelPlayer() {
        boolean found = false;
        // Scans from the last slot down and stops at the first pet under the cap. With slotCount 0
        // the loop doesn't run and the result is false.
        for (byte index = (byte) (this.game.slotCount - 1); index > -1; --index) {
            if (this.game.slots[index].attributes[2] < 70) {
                found = true;
                break;
            }
        }

        return found;
    }

    private void drawMenu() {
        UiDrawer.getInstance().clearScreen();
        UiDrawer.drawOutlinedBox(1, 1, 318, 239, 0);
        // A group whose first entry is productTexts row 6 gets a wider title frame.
        if (this.menuGroups[this.selectedIndex][0] == 6) {
            UiDrawer.drawSelectedFrame(103, 4, 114, 23, 4);
        } else {
            UiDrawer.drawSelectedFrame(122, 4, 76, 19, 4);
        }

        UiDrawer.drawStyledText(this.productTexts[this.menuGroups[this.selectedIndex][0]][0], 160, 2, 17, 0, 1);
        int contentTop = 25;
        // Only group 0 has more than one entry, so only it draws a list.
        if (this.menuGroups[this.selectedIndex].length > 1) {
            UiDrawer.drawSelectedFrame(6, 25, 293, this.visibleRows * 23, 1);
            // Position and count leave out the heading entry, so with 4 entries the bar spans 3
            // selectable ones at positions 0 to 2.
            UiDrawer.getInstance().drawScrollBar(301, 25, this.visibleRows * 23, this.cursor[0] - 1, this.menuGroups[this.selectedIndex].length - 1, true);
            // The highlight sits at cursor[0] - cursor[1], the selected entry's row within the
            // visible window.
            UiDrawer.getInstance().drawGrid(this.visibleRows, 6, 27, 293, 2, 23, -1, this.cursor[0] - this.cursor[1], 4, 2);

            // Draws from the first visible entry for at most visibleRows rows and stops early at
            // the end of the group.
            for (int row = this.cursor[1]; row < this.cursor[1] + this.visibleRows && row < this.menuGroups[this.selectedIndex].length; ++row) {
                UiDrawer.drawStyledText(this.productTexts[this.menuGroups[this.selectedIndex][row]][0], 160, (row - this.cursor[1]) * 23 + 27, 17, this.cursor[0] == row ? 0 : 3, 0);
            }

            // With 3 rows the list ends at 25 + 69, and a 5-pixel gap puts the description at 99.
            // That leaves 239 - 109 = 130 pixels for it; without a list it starts at 25 and gets
            // 204 pixels.
            contentTop = this.visibleRows * 23 + 5 + 25;
        }

        int contentHeight = 239 - (contentTop + 10);
        UiDrawer.drawSelectedFrame(6, contentTop, 308, contentHeight, 2);

        for (int line = 0; line < this.itemLines.length; ++line) {
            UiDrawer.getInstance().drawMarkupText(this.itemLines[line].toString(), 15, line * 23 + contentTop, 12, 0);
        }

        // The status dialog and corner icons are drawn last, so they sit over the menu.
        this.showResult();
    }

    public final void paint() {
        this.drawMenu();
    }

    /**
     * Picks the message for the current purchaseStep and the corner icons. The left icon shows
     * when idle, at confirm and from step 23; the right icon is hidden while sending, during
     * success and while saving.
     */
    private void showResult() {
        boolean showLeftIcon = false;
        boolean showRightIcon = true;
        if (this.purchaseStep > -1) {
            String message = "";
            if (this.purchaseStep == 0) {
                showLeftIcon = true;
                // A negative slot means the product keeps no counter, so purchased stays 0.
                byte counterSlot = this.productTable[this.productIndex][2];
                int purchased = 0;
                if (counterSlot >= 0) {
                    purchased = this.game.bonusData[counterSlot];
                }

                message = confirmPrompt(purchased, this.productTable[this.productIndex][1] - purchased);
            } else if (this.purchaseStep == 1 || this.purchaseStep == 2) {
                message = "Gửi...";
                showRightIcon = false;
            } else if (this.purchaseStep == 3) {
                message = "Gửi đi thất bại!";
            } else if (this.purchaseStep > 3 && this.purchaseStep < 15 || this.purchaseStep > 23 && this.purchaseStep < 34) {
                message = "Mua thành công!";
                // Steps 24 to 33 advance here, one per paint, and update turns 34 back to idle.
                // Steps 4 to 14 are advanced by update instead.
                if (this.purchaseStep > 23 && this.purchaseStep < 34) {
                    ++this.purchaseStep;
                }
                showRightIcon = false;
            } else if (this.purchaseStep == 15) {
                message = "Tự động Lưu trữ trò chơi.";
                showRightIcon = false;
            } else if (this.purchaseStep >= 23) {
                showLeftIcon = true;
            } else {
                message = "Lưu trữ trò chơi thành công.";
                ++this.purchaseStep;
                if (this.productIndex == 5) {
                    this.game.showMessage("Mua thành công! Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", -1);
                } else if (this.productIndex == 6) {
                    this.game.showMessage("Mua thành công! Đạt được 5 huy chương (Có thể xem tại menu Hành trang). Trò chơi đã Lưu trữ.#nSau này mỗi lần chơi mới lại bạn không phải trả tiền.", 0);
                }
                showRightIcon = false;
            }

            this.game.drawDialog(message, 80, 0);
        } else {
            showLeftIcon = true;
        }

        UiDrawer.getInstance().drawCornerIcons(showLeftIcon, showRightIcon);
    }

    /**
     * Shows the given group and resets the flow. The cursor starts on entry 1 in a list group,
     * skipping the heading, or on entry 0 in a single-product group. For group 1, {6}, that gives
     * productIndex 5 and the description from productTexts row 6.
     */
    public final void open(int groupIndex, boolean keepState) {
        if (keepState) {
            this.savedState = GameCanvas2.state;
            this.savedDirection = this.game.mapScene.player.direction;
        } else {
            this.savedState = -1;
        }

        this.running = true;
        this.rewardGranted = false;
        // State -20 is also the one runTurn returns to after a level-up when no state was saved.
        GameCanvas2.state = -20;
        this.selectedIndex = (byte) groupIndex;
        this.visibleRows = 3;
        this.purchaseStep = -1;
        this.cursor[0] = this.cursor[1] = (byte) (this.menuGroups[this.selectedIndex].length > 1 ? 1 : 0);
        this.productIndex = (byte) (this.menuGroups[this.selectedIndex][this.cursor[0]] - 1);
        this.itemLines = GameContext.getInstance().splitLines(this.productTexts[this.menuGroups[this.selectedIndex][this.cursor[0]]][1], 301);
    }

    /**
     * The menu is handed to the dialog in update before the dialog is shown. Success starts the
     * result count at 4. Failure shows step 3, where back returns to idle.
     */
    public final void setPurchaseResult(boolean success) {
        if (success) {
            this.purchaseStep = 4;
        } else {
            this.purchaseStep = 3;
        }

    }

    public final void update() {
        // Step 1 lasts one tick, so the sending message is painted before the dialog takes the
        // display.
        if (this.purchaseStep == 1) {
            this.purchaseStep = 2;
        } else if (this.purchaseStep == 2) {
            this.dialog.purchaseMenu = this;
            Display.getDisplay(GameCanvas2.resourceLoader.midlet).setCurrent(this.dialog);
            // For a product that needs more than one message, each success raises its slot
            // counter. Until the counter reaches the need, the flow returns to confirm and the
            // counter is stored. On reaching it, the counter goes back to 0 and the reward
            // follows. With a need of 3, successes 1 and 2 ask again and the third grants.
            if (this.purchaseStep == 4 && this.productTable[this.productIndex][1] > 1) {
                if (++this.game.bonusData[this.productTable[this.productIndex][2]] != this.productTable[this.productIndex][1]) {
                    this.purchaseStep = 0;
                    GameContext.getInstance().accessRecord(5, this.game.bonusData, 2);
                    GameContext.getInstance().accessRecord(5, null, 4);
                } else {
                    this.game.bonusData[this.productTable[this.productIndex][2]] = 0;
                }
            }
        }

        if (this.purchaseStep > 3 && this.purchaseStep < 15) {
            // This is a post-increment, so the reward is granted on the tick that moves 14 to 15.
            // That comes after 11 ticks of the success message, and the next tick saves.
            if (this.purchaseStep++ == 14) {
                switch (this.productIndex) {
                    case 0:
                        this.game.gold += 30000;
                        break;
                    case 1:
                        this.game.gold += 5000;
                        break;
                    case 2:
                        this.game.badges += 50;
                        break;
                    case 3:
                        this.game.badges += 10;
                        break;
                    case 4:
                        // Clearing the saved state makes initBattleData allocate fresh arrays and
                        // makes runTurn end in state -20.
                        this.savedState = -1;
                        this.initBattleData();
                        break;
                    case 5:
                        // Slot 0 is the counter productTable gives product 5.
                        this.game.bonusData[0] = 10;
                        break;
                    case 6:
                        // The slot is the one taken from productTable, so for this row it is
                        // bonusData[6].
                        this.game.bonusData[this.productTable[this.productIndex][2]] = 10;
                        this.game.badges += 5;
                        this.rewardGranted = true;
                        break;
                    case 7:
                        // Product 7 keeps the saved state. So a purchase made from state -31
                        // reuses the existing level-up arrays, and runTurn returns to that battle.
                        this.initBattleData();
                }
            }
        } else if (this.purchaseStep == 15) {
            // The purchases (record 5, which a new game keeps) are saved with the game.
            GameContext.getInstance().accessRecord(5, this.game.bonusData, 2);
            this.game.saveProgress();
            // Steps 16 to 22 are then advanced by paint in showResult.
            this.purchaseStep = 16;
        } else if (this.purchaseStep == 23) {
            // A single-product group closes once game.msgMode is 0; group 0 goes back to its list
            // instead.
            if (this.selectedIndex != 0) {
                if (this.game.msgMode == 0) {
                    this.restoreState();
                }
            } else {
                this.purchaseStep = -1;
            }
        } else if (this.purchaseStep == 34) {
            this.purchaseStep = -1;
        }

    }

    /**
     * Handles keys for one tick. The vertical and fire branches return, so at most one of
     * vertical, fire or back acts.
     */
    public final void handleInput() {
        // When idle, left or right ends input for this tick if noKeyPressed reports true;
        // otherwise it falls through to the checks below.
        sideKeys:
        {
            if (this.purchaseStep == -1 && GameContext.getInstance().isLeftPressed()) {
                if (GameContext.getInstance().noKeyPressed()) {
                    return;
                }
                break sideKeys;
            }

            if (this.purchaseStep == -1 && GameContext.getInstance().isRightPressed()) {
                if (GameContext.getInstance().noKeyPressed()) {
                    return;
                }
            }
        }

        // This branch returns even when the group has one entry, so up and down never reach the
        // fire or back checks.
        if (this.purchaseStep == -1 && GameContext.getInstance().isVertical()) {
            if (!GameContext.getInstance().noKeyPressed() && this.menuGroups[this.selectedIndex].length > 1) {
                // Moves within entries 1 to the group length, keeping heading entry 0 out of
                // reach, then reloads the product and its wrapped description.
                GameContext.getInstance().moveCursor(this.cursor, 1, this.menuGroups[this.selectedIndex].length, this.visibleRows);
                this.productIndex = (byte) (this.menuGroups[this.selectedIndex][this.cursor[0]] - 1);
                this.itemLines = GameContext.getInstance().splitLines(this.productTexts[this.menuGroups[this.selectedIndex][this.cursor[0]]][1], 301);
            }
            return;
        }

        if ((this.purchaseStep == -1 || this.purchaseStep == 0) && GameContext.getInstance().isFirePressed()) {
            GameContext.getInstance().clearKeys();
            // Pet level-up needs at least one carried pet under level 70. Otherwise the flow stays
            // idle and shows a message.
            if (this.productIndex == 4 && this.cursor[0] != 7 && (this.game.slotCount < 1 || !this.hasLowLevelPlayer())) {
                this.purchaseStep = -1;
                this.game.showMessage("Hiện tại không thể thăng cấp Sủng Vật!", 0);
                return;
            }

            // From idle, a product partly paid over several messages goes straight to confirm
            // without a new dialog. This happens when its counter is from 1 up to one less than
            // the need.
            if (this.purchaseStep != 0 && this.productTable[this.productIndex][1] > 1 && this.game.bonusData[this.productTable[this.productIndex][2]] > 0 && this.game.bonusData[this.productTable[this.productIndex][2]] != this.productTable[this.productIndex][1]) {
                this.purchaseStep = 0;
                return;
            }

            // The first press moves idle to confirm and the second moves confirm to sending. Each
            // press builds a new dialog for the current product.
            if (this.purchaseStep != 0) {
                this.purchaseStep = 0;
            } else {
                this.purchaseStep = 1;
            }

            this.dialog = new DialogScreen(GameCanvas2.resourceLoader.midlet, GameCanvas2.resourceLoader, "406", "085", this.productCodes[this.productIndex], null, this.productTypes[this.productIndex], this.productNames[this.productIndex], this.confirmTexts[this.productIndex][0], "000-55501234");
            return;
        }

        // Back works when idle, at confirm, after a failure and at step 24. When idle it closes
        // the menu; otherwise it cancels to idle.
        if ((this.purchaseStep == -1 || this.purchaseStep == 0 || this.purchaseStep == 3 || this.purchaseStep == 24) && GameContext.getInstance().isBackPressed()) {
            GameContext.getInstance().clearKeys();
            if (this.purchaseStep == -1) {
                this.restoreState();
                if (this.productIndex == 6) {
                }
            } else {
                this.purchaseStep = -1;
            }
        }
    }

    /**
     * Returns to the state saved by open and restores the player's facing, or goes to -10 when
     * none was saved. Returning to -31 also stops the menu by clearing running.
     */
    private void restoreState() {
        if (this.savedState != -1) {
            GameCanvas2.state = this.savedState;
            this.game.mapScene.player.direction = this.savedDirection;
            if (GameCanvas2.state == -31) {
                this.running = false;
            }
            return;
        }
        GameCanvas2.state = -10;
    }

    /**
     * While one pet's gains are on show (subState 1), draws its evolution panel.
     */
    public final void finishTurn() {
        if (this.game.subState == 1) {
            this.game.drawEvolutionPanel(0, this.playerIndex, true);
        }
    }

    /**
     * Sets up the level-up sequence in state -21. Each pet under 70 gets five evolution steps and
     * a flag in levelUpData[pet][0] for runTurn. levelUpData[pet][1] keeps the last pending skill
     * found, or -1. Pets at 70 or more go to GameCanvas2.resetUnit instead.
     */
    private void initBattleData() {
        GameCanvas2.state = -21;
        this.playerIndex = 0;
        this.game.subState = 0;
        // In battle state -31 the arrays are kept, so they must already exist there. Otherwise
        // they are reallocated, sized by partyLimit and the slot array.
        if (this.savedState != -31) {
            this.game.levelUpData = (byte[][]) null;
            this.game.levelUpData = new byte[this.game.partyLimit][2];
            this.game.expTable = (short[][]) null;
            this.game.expTable = new short[this.game.slots.length][7];
        }

        // This loop reads levelUpData and expTable by pet index, so those arrays must already be
        // allocated before it runs.
        for (byte pet = 0; pet < this.game.slotCount; ++pet) {
            if (this.game.slots[pet].attributes[2] >= 70) {
                GameCanvas2.resetUnit(this.game.slots[pet]);
            } else {
                // The level before the five steps is kept in entry 6.
                this.game.expTable[pet][6] = (short) this.game.slots[pet].attributes[2];
                this.game.levelUpData[pet][0] = 1;
                this.game.levelUpData[pet][1] = -1;

                // five levels per purchase
                for (byte level = 0; level < 5; ++level) {
                    this.game.applyEvolution(pet, false);
                    this.game.assignSkills(this.game.slots[pet]);
                    if (this.game.pendingSkill != -1) {
                        this.game.levelUpData[pet][1] = this.game.pendingSkill;
                    }
                }
            }
        }

    }

    /**
     * A key press ends one pet's display only after the banner timer has reached 0. runTurn then
     * moves on.
     */
    public final void resetTurnState() {
        if (!GameContext.getInstance().noKeyPressed() && this.game.subState == 1 && this.game.bannerX == 0) {
            this.game.subState = 0;
        }
    }

    /**
     * Steps the level-up display one tick at a time. In subState 0 a flagged pet has its flag
     * cleared, its gains set as text and subState set to 1, while an unflagged pet just moves
     * playerIndex on. A flagged pet therefore takes two passes, one to show and one to advance.
     */
    public final void runTurn() {
        if (this.game.subState == 0) {
            if (this.game.levelUpData[this.playerIndex][0] == 1) {
                this.game.levelUpData[this.playerIndex][0] = 0;
                this.game.subState = 1;
                // The timer loses a quarter (at least 1) each tick, so 52 lasts 15 ticks before resetTurnState
                // can clear the phase.
                this.game.bannerX = 52;
                this.game.applyEvolution(this.playerIndex, true);
                // Entries 0, 1, 3, 4 and 5 are shown as gains; entry 6 holds the level kept by
                // initBattleData.
                this.game.setTextLines("Sinh mệnh: +" + this.game.expTable[this.playerIndex][0] + "#n" + "pow" + ": +" + this.game.expTable[this.playerIndex][1], 320, 0);
                this.game.setTextLines("Sức mạnh: +" + this.game.expTable[this.playerIndex][3] + "#n" + "Phòng ngự" + ": +" + this.game.expTable[this.playerIndex][4] + "#n" + "Nhanh nhẹn" + ": +" + this.game.expTable[this.playerIndex][5], 320, 1);
                this.game.loadNpcSprite(2, this.game.speciesSprites[this.game.slots[this.playerIndex].attributes[0]][0], 1);
            } else {
                ++this.playerIndex;
            }

            // After the last pet the sequence ends. It goes back to the menu (-20) when no state
            // was saved, or else to the saved state.
            if (this.playerIndex >= this.game.slotCount) {
                if (this.savedState == -1) {
                    GameCanvas2.state = -20;
                    // The level-up arrays are released only when returning to the menu. A saved
                    // state keeps them, and battle state -31 writes into expTable again below.
                    this.game.levelUpData = (byte[][]) null;
                    this.game.expTable = (short[][]) null;
                } else {
                    GameCanvas2.state = this.savedState;
                    if (this.savedState == -31) {
                        // Returning to battle -31 reloads the current member's sprite, resets its
                        // phase and reorders the slots around it.
                        this.game.loadNpcSprite(2, this.game.speciesSprites[this.game.playerUnit.currentMember().attributes[0]][0], 1);
                        this.game.playerUnit.phase = 0;
                        this.game.sortSlots(this.game.playerUnit.currentMember());

                        for (int pet = 0; pet < this.game.slotCount; ++pet) {
                            // This is indexed by attributes[1], not by the loop position.
                            this.game.expTable[this.game.slots[pet].attributes[1]][6] = (short) this.game.slots[pet].attributes[2];
                        }
                    }
                }
            }
        } else if (this.game.subState == 1) {
            this.game.bannerX = (short) (byte) GameContext.getInstance().decay(this.game.bannerX, 4, true);
        }

    }

    public int getProductIndex() {
        return productIndex;
    }
}
