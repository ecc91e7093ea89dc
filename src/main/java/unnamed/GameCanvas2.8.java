package unnamed;

import java.lang.reflect.Array;
import javax.microedition.lcdui.Image;

/**
 * Menu screen that drives several game modes from the shared static state code; updateState runs
 * per-tick logic and handleInput2 runs key handling for the same codes.
 */
public final class GameCanvas2 extends MenuScreen {
    /**
     * State codes are compared against literal values in updateState and handleInput2, so changing
     * a code here means changing every case label that uses it.
     */
    public static int state = 1;
    private StringBuffer[] descTexts;
    private StringBuffer[] descriptions;
    private StringBuffer[] dialogs;

    private byte[][] pendingData;
    private byte[][] levelSkillIds;

    private byte[][] actionParams;
    public byte[][] skillTable;
    private byte[][] materialIds;

    public byte[] musicIds;
    public byte[] allowedNpcs;
    public byte[] requiredLevels;
    public byte[] bonusPercents;

    public byte[][] itemData;

    private StringBuffer[] skillNames;
    private StringBuffer[] itemNames;
    private StringBuffer[] abilityNames;

    private StringBuffer[] levelNames;

    public short[][] expTable;
    public byte[] activeList;
    public byte subState;
    public byte msgMode;
    public byte actionCost;
    public byte[][] animFrames;

    public byte align;
    public byte escapeFlag;

    private StringBuffer[] nextNames;
    private StringBuffer[] equipNames;
    public StringBuffer[] evolveNames;

    /**
     * Unused in the code shown; two widths held as bytes, so each must stay within -128..127.
     */
    private byte[] barWidths = {100, 120};

    public short baseValue;
    public byte hasStat = 0;
    public byte scrollArr = 0;
    public byte flagA = 0;

    public Image[] bannerImages;
    private Image background;
    private Image[] emoteImages;
    private Image[] sprites;
    public SpriteData[] actors = new SpriteData[2];

    private short[] frameIndex = new short[6];
    private short[] frameTicks = new short[6];

    public SlotTable enemy;
    public SlotTable playerUnit;// con dang danh
    public short attackStep;

    private byte hatchStep;
    private byte mode;
    private byte blinkFlag;
    public byte direction = 1;

    private boolean battleEnded;

    public short itemCount2;
    private boolean[] activeFlags = {true, true, true, true, true};

    public byte[][] growthTable;

    public byte evolveStep;
    public short bannerX;
    public byte bannerY;
    public byte cursor = -1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    public byte confirmFlag = 0;
    public byte cancelFlag = 0;
    private byte maxSlots = 8;
    private int counter = 0;
    private byte blinkCounter = 0;
    /**
     * Banner images slide between -124 (hidden) and 0 (shown); animateFrame eases this value
     * toward one of those two ends.
     */
    public byte skillDefault = -124;

    public MapScene battleSystem;

    /**
     * Per-tick update; the work done depends on state, and subState tracks the step within that
     * state.
     */
    public final void updateState() {
        switch (state) {
            case 35:
                // About every 51 ticks blinkFlag is set; the counter is a byte, so resetting at 51
                // keeps it from overflowing past 127.
                if (++blinkCounter > 50) {
                    blinkCounter = 0;
                    blinkFlag = 1;
                }
                // Hatching advances only on flagB 2, with no sub-step pending and the banner fully
                // slid in (bannerX 0).
                if (flagB == 2 && subState == -1 && bannerX == 0) {
                    advanceHatch();
                }
                return;
            case 69:
                SceneManager.getInstance().update();
                return;
            case 100:
                if (subState == 1 && !battleEnded) {
                    saveProgress();
                    battleEnded = true;
                    return;
                }
                // One tick saves, then confirmFlag counts to 11 ticks before the battle resets,
                // giving the save message time on screen.
                if (subState == 1 && battleEnded && ++confirmFlag > 10) {
                    subState = 0;
                    confirmFlag = 0;
                    resetBattle(true);
                    return;
                }
                return;
            case -31:
                updateBattle();
                return;
            case -50:
                checkRoundEnd();
                return;
            case -86:
            case -15:
                // subState 0 walks playerUnit.index through the slots one per tick; a slot whose
                // itemData flag is 1 shows its gains and pauses in subState 1.
                if (subState == 0) {
                    if (this.itemData[playerUnit.currentChannel().attributes[1]][0] == 1) {
                        // The flag is cleared before the banner shows, so the same slot is never
                        // reported twice; the index does not advance, and the next pass sees 0 and
                        // moves on.
                        this.itemData[playerUnit.currentChannel().attributes[1]][0] = 0;
                        subState = 1;
                        this.bannerX = 52;

                        applyEvolution(this.playerUnit.index, true);
                        //Sinh mệnh, sức mạnh
                        showMessage("Sinh mệnh: +" + this.expTable[this.playerUnit.index][0] + "#n" + "pow" + ": +" + this.expTable[this.playerUnit.index][1], 320, 0);
                        showMessage("Sức mạnh: +" + this.expTable[this.playerUnit.index][3] + "#n" + "Phòng ngự" + ": +" + this.expTable[this.playerUnit.index][4] + "#n" + "Nhanh nhẹn" + ": +" + this.expTable[this.playerUnit.index][5], 320, 1);


                        loadNpcSprite(2, this.skillTable[this.playerUnit.currentChannel().attributes[0]][0], 1);
                    } else {
                        playerUnit.index++;
                    }
                    // Every slot has been checked, so the evolve and hatch summaries are built
                    // once and the battle data is cleared.
                    if (this.playerUnit.index >= slotCount) {
                        boolean flag = false;
                        StringBuffer s = new StringBuffer("");
                        for (byte i = 0; i < slotCount; i++) {
                            // activeFlags is cleared after a slot is reported, so each slot is
                            // named at most once per session; it has 5 entries, so slotCount must
                            // not exceed 5.
                            if (this.slots[i].attributes[5] > 0 && this.activeFlags[i] && getPrimaryStat(this.slots[i].attributes[4], this.slots[i].attributes[2]) == -1) {
                                flag = true;
                                GameContext.getInstance();
                                if (!GameContext.textEquals(s, "")) {
                                    s.append(", ");
                                }
                                s.append(getMonsterName(slots[i].attributes[0]));
                                activeFlags[i] = false;
                            }
                        }
                        if (flag) {
                            s.append("Có thể tiến hóa");
                        }

                        flag = false;
                        StringBuffer s2 = new StringBuffer("");
                        for (byte k = 0; k < 5; k++) {
                            // -2 from getSlotLevel marks an empty egg slot, which is skipped.
                            if (getSlotLevel(k) == -2) {
                                continue;
                            }

                            // An egg is ready when value 1 equals value 3, meaning its experience
                            // is full.
                            if (getSlotValue(k, 1) != getSlotValue(k, 3)) {
                                continue;
                            }
                            GameContext.getInstance();
                            if (!GameContext.textEquals(s2, "")) {
                                s2.append(", ");
                            }
                            s2.append(evolveNames[growthTable[getSlotRow(k)][6]] + "Trứng Sủng Vật");
                            flag = true;
                        }
                        if (flag) {
                            // append returns s2 itself, so s3 and s2 are the same buffer.
                            StringBuffer s3 = s2.append("Kinh nghiệm đã đủ, có thể ấp trứng.");
                            GameContext.getInstance();
                            if (!GameContext.textEquals(s, "")) {
                                s.append("#n");
                            }
                            s.append(s3.toString());
                        }
                        GameContext.getInstance();
                        if (!GameContext.textEquals(s, "")) {
                            showMessage(s.toString(), -1);
                        }
                        clearBattleData();
                        clearFlags();

                    }
                    return;
                }
                if (subState == 1) {
                    GameContext.getInstance();
                    // Slides the banner in by decay steps; handleInput2 for state -15 returns
                    // subState to 0 only after bannerX reaches 0.
                    this.bannerX = GameContext.decay(this.bannerX, 4, true);
                    return;
                }
                return;
            case -21:
                PurchaseMenu.getInstance(this).runTurn();
                return;
            case -20:
                PurchaseMenu.getInstance(this).update();
                return;
            case -19:
                if (itemCount2 == 0 && subState == 0) {
                    // The selected item id; the capture items are assumed to be ids 9..11, which
                    // index arr at 0..2.
                    byte idx = coordTable[tabMode][grid[0][0]][0];
                    consumeItem(idx, 1);

                    byte[] arr = new byte[]{1, 3, 14};

                    // Tỉ lệ bắt thành công
                    short sc = (short) (50 + 30 * arr[idx - ((byte) 9)] - enemy.currentChannel().attributes[2] + 60 / enemy.currentChannel().attributes[2] - 100 * enemy.currentChannel().stats[0] / enemy.currentChannel().stats[2]);
                    // Scaled by the factor (7 - 2*(rank-1))/10, so rank 1 keeps 70%, rank 2 keeps
                    // 50% and rank 4 goes negative. Negative chances can never succeed.
                    sc = ((short) (sc * (7 - (enemy.currentChannel().attributes[5] - 1) * 2) / 10));

                    if (enemy.currentChannel().isState(3)) {
                        // State 3 on the enemy adds a flat 30 points after the scaling.
                        sc = ((short) (sc + 30));
                    }

                    // When both the carry storage and the party are full, the capture fails before
                    // the roll, the item is already spent and the turn passes to the enemy.
                    if (itemCount == limit && slotCount == rowsLimit) {
                        showMessage("Có thể mang theo Sủng Vật đã đạt tới hạn mức cao nhất!", -1);
                        enemy.speed = 1;
                        playerUnit.speed = 0;
                        state = -31;
                        activeTurn = 9;
                        return;
                    }
                    GameContext.getInstance();
                    // random(100) is taken to yield 0..99, so sc at 100 or above always catches.
                    if (GameContext.random(100) < sc) {
                        enemy.level = 2;
                        enemy.phase = 1;

                        // Bắt quái thành công
                        showMessage(new StringBuffer().append("Tóm được").append(getMonsterName(this.enemy.currentChannel().attributes[0])).append("Thành công!").toString(), 0);

                        // A 0 result is taken to mean it went into the party, so its slot-position
                        // attribute is set to the last party index.
                        if (addToSlot(enemy.currentChannel(), -1, false) == 0) {
                            slots[slotCount - 1].attributes[1] = ((byte) (slotCount - 1));
                        }
                        state = -31;
                        beginBattlePhase(false);
                        return;
                    }
                    subState = 1;
                    StringBuffer s;
                    s = new StringBuffer("Không bị bắt").append(getMonsterName(enemy.currentChannel().attributes[0]));
                    boolean equipped = playerUnit.currentChannel().hasEquipped(41);
                    // Without item 41 equipped and without enemy states 3 or 4, the monster flees.
                    // Otherwise the battle goes on with the enemy acting first.
                    if (!equipped && !enemy.currentChannel().isState(4) && !enemy.currentChannel().isState(3)) {
                        String s2[] = {"Khóc, chạy trốn!", "Liều mạng chạy trốn!", "Nhìn chằm chằm... đào tẩu!"};
                        StringBuffer s3 = new StringBuffer().append("#n").append(getMonsterName(this.enemy.currentChannel().attributes[0]));
                        GameContext.getInstance();
                        s.append(s3.append(s2[GameContext.random(3)]).toString());
                    } else {
                        enemy.speed = 1;
                        playerUnit.speed = 0;
                        state = -31;
                        activeTurn = 9;
                    }
                    // thong bao ket qua bat quai
                    showMessage(s.toString(), -1);
                    return;
                }
                // Waits until the fail message has been dismissed (msgMode 0) before closing the
                // capture.
                if (subState == 1 && msgMode == 0) {
                    endCapture();
                    clearBattleData();
                    clearFlags();
                }
                return;
            case -11:
                resetBattle(false);
                return;
            case -10:
                battleSystem.update();
                return;
            case -30:
                // Counts 8 ticks of transition once escapeFlag is -1, then finishes.
                if (escapeFlag == -1 && ++this.subState >= 8) {
                    finishTransition();
                }
                return;
            default:
                return;
        }
    }

    /**
     * action 0 clears all reserved actor links to -1. Any other value syncs each linked map actor
     * with its egg slot: visible, with frame row+17, when the slot holds an egg, hidden when it is
     * empty.
     */
    public final void updateSlots(int action) {
        if (reserved == null) {
            reserved = new byte[5];
        }

        if (action == 0) {
            for (byte slot = 0; slot < reserved.length; slot++) {
                reserved[slot] = -1;
            }
        } else {
            for (byte slot = 0; slot < reserved.length; slot++) {
                if (reserved[slot] != -1) {
                    if (getSlotLevel(slot) != -2) {
                        battleSystem.actorGroups[0][reserved[slot]].frameData[4] = 1;
                        battleSystem.actorGroups[0][reserved[slot]].frameData[7] = (byte) (growthTable[getSlotRow(slot)][6] + 17);
                    } else {
                        battleSystem.actorGroups[0][reserved[slot]].frameData[4] = 0;
                    }
                }
            }
        }
    }

    /**
     * Opens the pet status view (state 35). battleMode 6 shows the stored items instead of the
     * party.
     */
    public final void resetBattle3() {
        state = 35;
        flagB = selectedIndex = tabMode = 0;
        evolveStep = battleMode == 6 ? itemCount : slotCount;
        byte[] row = grid[0];
        grid[0][1] = 0;
        row[0] = 0;
        cursor = -1;
        maxSlots = 5;
        counter = 0;
        blinkFlag = 0;

        showMessage("Sinh mệnh#nNăng lượng#nĐẳng cấp", 320, 0);
        showMessage("Sức mạnh#nPhòng ngự#nNhanh nhẹn", 320, 1);

        currentSlot = battleMode == 6 ? this.items[grid[0][0]] : this.slots[grid[0][0]];

        // With no entries, no details or sprite are loaded, since index 0 would point at an empty
        // entry.
        if (evolveStep != 0) {
            showDetails(currentSlot);
            loadNpcSprite(2, skillTable[currentSlot.attributes[0]][0], 1);
        }
    }

    /**
     * Opens the pause menu (state 97) on tab 0 with the given row selected, and stops the music.
     */
    public final void enterMenu(int index) {
        state = 97;
        tabMode = 0;
        selectedIndex = (byte) index;
        setMenuItems(0);
        SoundPlayer.getInstance().stop();
        msgMode = 0;
        direction = 1;
        battleMode = 3;
        cancelFlag = 0;

        message = "Kim Loại khắc Dã Thú, Dã Thú khắc Thực Vật, Thực Vật khắc Phi Hành, Phi Hành khắc Hải Dương, Hải Dương khắc Kim Loại";
    }

    // Xử lý phím
    public final void handleInput2() {
        boolean flag;
        if (state == 98) {
            GameContext.getInstance();
            flag = GameContext.isAnyKey();

            if (flag) {
                setPhase(0);
                state = resourceLoader.returnState;
                SoundPlayer.getInstance().setPlaying(true);
            }

            GameContext.getInstance();
            GameContext.clearKeys();
            return;
        }
        // A timed message (msgMode > 0) swallows all keys until scrollMessage counts it down.
        if (msgMode > 0) {
            GameContext.getInstance();
            GameContext.clearKeys();
            return;
        }
        // A modal message closes only on OK, and only after its banner has finished sliding.
        if (msgMode < 0) {
            if (this.bannerX == 0) {
                GameContext.getInstance();
                flag = GameContext.isOkPressed();
                if (flag) {
                    msgMode = 0;
                }
            }

            GameContext.getInstance();
            GameContext.clearKeys();
            return;
        }

        switch (state) {
            case -31:
                updateBattleState();
                break;
            case -21:
                PurchaseMenu.getInstance(this).resetTurnState();
                break;
            case -20:
                PurchaseMenu.getInstance(this).handleInput();
                break;
            case -15:
                GameContext.getInstance();
                flag = GameContext.isKeyLocked();
                if (!flag) {
                    if (this.subState == 1) {
                        if (this.bannerX == 0) {
                            this.subState = 0;
                        }
                    }
                } else {
                    return;
                }
                break;
            case -10:
                battleSystem.handleInput();
                break;
            case 18:
                updateInput();
                break;
            case 25:
                processSelection();
                break;
            case 35:
                GameContext.getInstance();
                flag = GameContext.isKeyLocked();
                if (!flag) {
                    if (flagB == 0) {
                        handleMenuInput(battleMode == 6 ? items : slots);
                    } else if (flagB == 1) {
                        handleSkillSwap();
                    } else if (flagB == 2) {
                        advanceTurn();
                    }
                } else {
                    return;
                }
                break;
            case 51:
                GameContext.getInstance();
                flag = GameContext.isAnyKey();
                if (flag) {
                    this.battleSystem.player.stepCount = 0;
                    this.battleSystem.inputMode = 2;
                    GameContext.getInstance();
                    GameContext.clearKeys();
                    this.battleSystem.selection = -1;
                    clearFlags();
                }
                break;
            case 60:
                GameContext.getInstance();
                GameContext.clearKeys();

                state = 61;
                this.labels = new String[]{"Tiếp tục", "Buông tha"};
                cursor = 0;
                break;
            case 61:
                handleConfirm();
                break;
            case 65:
                GameContext.getInstance();
                flag = GameContext.isKeyLocked();
                if (!flag) {
                    handleInput();
                } else {
                    return;
                }
                break;
            case 66:
                handleHatchInput();
                break;
            case 67:
                GameContext.getInstance();
                flag = GameContext.isBackPressed();
                if (flag) {
                    loadBook(false);
                    GameContext.getInstance();
                    GameContext.clearKeys();
                }
                break;
            case 68:
                handleEvolveInput();
                break;
            case 69:
                SceneManager.getInstance().handleInput(this);
                break;
            case 97:
                GameContext.getInstance();
                flag = GameContext.isKeyLocked();
                if (!flag) {
                    GameContext.getInstance();
                    if (GameContext.isOkPressed()) {
                        // Tab 0 opens the submenus directly. Tab 1 items 0, 1 and 4 need a second
                        // OK press, with cancelFlag recording which one is awaiting confirmation.
                        if (tabMode == 0) {
                            if (selectedIndex == 0) {
                                resetBattle3();
                                break;
                            } else if (selectedIndex == 1) {
                                initSelection(0);
                                break;
                            } else if (selectedIndex == 2) {
                                loadBook(true);
                                break;
                            } else if (selectedIndex == 3) {
                                battleSystem.startMission(0, true);
                                break;
                            } else if (selectedIndex == 4) {
                                resetBattle(true);
                                this.labels = null;
                                break;
                            }
                            break;
                        }
                        if (selectedIndex == 0) {
                            if (this.cancelFlag == 1) {
                                this.state = 100;
                                subState = 0;
                                this.cancelFlag = 0;
                            } else {
                                this.cancelFlag = 1;
                            }
                            break;
                        }
                        if (selectedIndex == 1) {
                            if (this.cancelFlag == 2) {
                                continueGame();
                                break;
                            } else {
                                this.cancelFlag = 2;
                            }
                            break;
                        } else if (selectedIndex == 2) {
                            SoundPlayer.getInstance().adjustVolume(0);
                            break;
                        } else if (selectedIndex == 3) {
                            resourceLoader.open(1);
                            break;
                        } else if (selectedIndex == 4) {
                            if (cancelFlag == 3) {
                                state = 0;
                                labels = null;
                                this.releaseResources();
                                cancelFlag = 0;
                                break;
                            }
                            this.cancelFlag = 3;
                            break;
                        }
                        break;
                    }
                    GameContext.getInstance();
                    flag = GameContext.isBackPressed();
                    // Back on tab 0 with nothing pending returns to the game; back with a
                    // confirmation pending only cancels the confirmation.
                    if (flag) {
                        if (cancelFlag == 0) {
                            this.labels = null;
                            resetBattle(true);
                            break;
                        }
                        setPhase(0);
                        state = 97;
                        cancelFlag = 0;
                        break;
                    }
                    // Tab and selection moves are ignored while a confirmation is pending.
                    if (cancelFlag == 0) {
                        // Chuyển menu
                        GameContext.getInstance();
                        if (GameContext.isTabPressed()) {
                            tabMode ^= 1;
                            selectedIndex = 0;
                            setMenuItems(tabMode);
                            break;
                        }
                        // Chuyển chọn
                        GameContext.getInstance();
                        if (GameContext.isUpDownPressed()) {
                            GameContext.getInstance();
                            selectedIndex = GameContext.moveSelection(selectedIndex, 0, labels.length - 1);
                        }
                    }
                    break;
                }
                return;
            default:
                break;
        }

        // Keys are cleared only after an OK or back press, so held direction keys carry over to
        // the next frame.
        GameContext.getInstance();
        if (!GameContext.isOkPressed()) {
            GameContext.getInstance();
            if (!GameContext.isBackPressed()) {
                return;
            }
        }

        GameContext.getInstance();
        GameContext.clearKeys();
    }

    public final void setMenuItems(int tab) {
        if (tab == 0) {
            this.labels = new String[]{"Tra xét Sủng Vật", "Hành trang của nhân vật", "Sủng Vật minh họa", "Tra xét nhiệm vụ", "Quay lại trò chơi"};
        } else {
            this.labels = new String[]{"Lưu trữ trò chơi", "Chơi tiếp", "Âm lượng     ", "Trợ giúp trò chơi", "Về menu chính"};
        }

    }

    /**
     * Index 103 counts collected pets; reaching exactly 102 shows the completion message once.
     */
    public final void checkCollection() {
        progress[104]++;
        progress[103]++;

        if (progress[103] == 102) {
            showMessage("Chúc mừng bạn đã thu thập đủ tất cả các Sủng Vật", 0);
            resourceLoader.refresh();
            GameContext.getInstance().timer = 600;
        }

    }

    public final void clearSlot2(int index) {
        // Indexes above 5 are clamped so the 6-entry frame arrays stay in range.
        if (index > 5) {
            index = 5;
        }

        loadBattleSprite(index);
        frameIndex[index] = frameTicks[index] = 0;
    }

    // Vẽ thoại
    public final void scrollMessage() {
        if (msgMode > 0 && state != 98) {
            // align 0 centres the box vertically on 120 based on the line count, for example 3
            // lines gives 120-20-12 = 88; any other align pins it at 182.
            drawMenu(this.lines, (this.align == 0 ? 120 - (this.lines.length >> 1) * 20 - 12 : 182), bannerX, 1);

            // A timed message loses one tick of msgMode only after its slide-in has finished.
            if (bannerX == 0) {
                msgMode--;
            } else {
                GameContext.getInstance();
                bannerX = GameContext.decay(bannerX, 3, true);
            }
        } else {
            if (msgMode < 0 && state != 98) {
                drawMenu(lines, 120 - (lines.length >> 1) * 20 - 12, bannerX, 2);
                if (bannerX != 0) {
                    GameContext.getInstance();
                    bannerX = GameContext.decay(bannerX, 3, true);
                }
                return;
            }
            return;
        }
    }

    public final void setMode(int value) {
        mode = (byte) value;
    }

    public final void scrollBanner() {
        // The banner moves up 1px per frame and stops at -20. Positive values hold it at the top
        // edge, which acts as a display delay.
        if (this.bannerY != -20) {
            GameContext.getInstance();
            short width = (short) (GameContext.stringWidth(this.equipNames[this.battleSystem.bannerIndex].toString()) + 8);
            UiDrawer.getInstance().fillBox(160 - (width >> 1), this.bannerY > 0 ? 0 : this.bannerY, width, 26);
            UiDrawer.getInstance();
            UiDrawer.drawString(this.equipNames[this.battleSystem.bannerIndex].toString(), 160, 1 + (this.bannerY > 0 ? 0 : this.bannerY), 17, 4, 2);
            --this.bannerY;
        }
    }

    public final void animateFrame(int style) {
        boolean shown = true;
        UiDrawer.getInstance();
        UiDrawer.drawImage(bannerImages[0], skillDefault, 240, 36);
        UiDrawer.getInstance();
        UiDrawer.drawImage(bannerImages[1], 320 - skillDefault, 240, 40);
        if (style == 0) {
            GameContext.getInstance();
            // Soft-key banners hide while soft keys are hidden or a message is up. They show at
            // 4px per step and hide at 10px.
            if (GameContext.softKeysHidden || this.msgMode != 0) {
                shown = false;
            }
        } else {
            shown = false;
        }
        GameContext.getInstance();
        skillDefault = ((byte) GameContext.approach(skillDefault, shown ? 0 : -124, shown ? 4 : 10, false));
    }

    /**
     * The fields are read in sequence from one file through the shared readPos, so this order must
     * match the file layout exactly.
     */
    public final void loadData() {
        byte[] data = GameContext.getInstance().loadBytes("data/data.d", -1);
        GameContext.getInstance();
        GameContext.readPos = 0;
        levelSkillIds = GameContext.getInstance().readByteTable(data);
        growthTable = GameContext.getInstance().readByteTable(data);

        actionParams = GameContext.getInstance().readByteTable(data);
        dialogs = GameContext.getInstance().readStrings(data);
        nextNames = GameContext.getInstance().readStrings(data);

        evolveNames = GameContext.getInstance().readStrings(data);
        itemNames = GameContext.getInstance().readStrings(data);

        descTexts = GameContext.getInstance().readStrings(data);
        skillNames = GameContext.getInstance().readStrings(data);
        equipNames = GameContext.getInstance().readStrings(data);
        abilityNames = GameContext.getInstance().readStrings(data);
        levelNames = GameContext.getInstance().readStrings(data);


        pendingData = GameContext.getInstance().readByteTable(data);
        skillTable = GameContext.getInstance().readByteTable(data);

        materialIds = GameContext.getInstance().readByteTable(data);
        descriptions = GameContext.getInstance().readStrings(data);

        requiredLevels = GameContext.getInstance().readBytes(data);
        bonusPercents = GameContext.getInstance().readBytes(data);
        musicIds = GameContext.getInstance().readBytes(data);
        allowedNpcs = GameContext.getInstance().readBytes(data);


        battleSystem.mapTable = GameContext.getInstance().readByteTable(data);
        statTable = GameContext.getInstance().readByteTable(data);
    }

    public final void initBuffers() {
        animFrames = null;
        int[] dim = new int[]{1, 2};
        // Creates a 1x2 byte array; component type of byte[] is byte.
        animFrames = (byte[][]) Array.newInstance((new byte[0]).getClass().getComponentType(), dim);

        applyBonus(animFrames[0], -1, 0);
        SoundPlayer.getInstance().play(6);
        SoundPlayer.getInstance().setPlaying(true);

        initLevel();
    }

    public final void initLevel() {

        flagA = 0;
        scrollArr = 0;
        subState = 0;
        pageIndex = 0;
        activeList = null;
        activeList = new byte[rowsLimit + 1];

        itemData = null;
        {
            int[] arr = new int[]{rowsLimit, 2};
            this.itemData = (byte[][]) Array.newInstance(byte.class, arr);
        }

        expTable = null;
        {
            // expTable rows hold per-slot stat gains, with column 6 storing the level at the start
            // of battle.
            int[] arr = new int[]{this.slots.length, 7};
            this.expTable = (short[][]) Array.newInstance(short.class, arr);
        }

        this.playerUnit = new SlotTable(this.slots);

        createUnits();
        for (byte slot = 0; slot < slotCount; slot++) {
            this.slots[slot].state = 7;
            this.slots[slot].active = 0;
            this.slots[slot].attributes[1] = slot;
            this.expTable[slot][6] = (short) this.slots[slot].attributes[2];
        }


        // The first slot with hp above 0 is swapped to the front and recorded in activeList, where
        // entry 0 is the count.
        for (byte slot = 0; slot < slotCount; slot++) {
            if (this.slots[slot].stats[0] > 0) {
                this.activeList[++this.activeList[0]] = this.slots[slot].attributes[1];
                if (slot != 0) {
                    swapUnits(this.slots[slot], this.slots[0]);
                }
                break;
            }
        }


        if (this.emoteImages == null) {
            emoteImages = GameContext.getInstance().loadImages(7, "data/brow/e");
        }

        this.battleSystem.player.stepCount = 15;
        state = -30;
        direction = -1;
        new GameThread(this, 1);
    }

    public final void resetAll() {
        // Frees memory before the units are rebuilt.
        System.gc();
        this.animLevels[3] = this.animLevels[2] = this.animLevels[1] = this.animLevels[0] = 0;

        refreshUnit(enemy, enemy.currentChannel());
        refreshUnit(playerUnit, playerUnit.currentChannel());

        this.resetUnits();
        this.resetActors();
    }
}
