package unnamed;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends MenuScreen {
    public static int state = 1;
    private byte hatchStep;
    private byte evolveStep;
    public SlotTable playerUnit;
    public String caption;
    public short attackStep;
    private boolean battleEnded;
    public Image[] sprites;
    public byte[][] animFrames;
    public short[][] expTable;
    public SlotTable enemy;
    private Image[] bannerImages;
    public SlotTable attacker;
    public byte[][] itemData;
    public SlotTable activeUnit;
    public short cursorIndex2;
    public byte[] activeList;
    private Image[] battleImages;
    public byte[][] skillTable;
    public byte[] bonusPercents;
    public short baseValue;
    public byte subState;
    private StringBuffer[] abilityNames;
    private StringBuffer[] dialogs;
    public byte msgMode;
    private byte[][] actionParams;
    public byte currentType;
    public byte bufferByte;
    public int gold = 1000;
    public byte direction = 1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    private byte blinkCounter = 0;
    public byte[] expTable2 = {-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1};
    public SpriteData[] actors = new SpriteData[2];
    public byte actionType = 0;
    private byte[] animIndex = new byte[2];
    private byte[] critCounts = new byte[2];
    public byte actionFlag = 0;
    private byte[] skillCooldowns = new byte[9];
    public MapScene battleSystem;

    /**
     * Returns false when the defending unit's stats[0] has reached zero or below, so the caller
     * stops advancing the turn; true means the unit still stands.
     */
    private boolean handleKnockout(SlotTable playerActor, SlotTable enemyActor, int type) {
        boolean alive = true;
        if (enemyActor.getCharacter().stats[0] <= 0) {
            revive:
            {
                // Only a unit in phase 1 can be revived or end the battle; otherwise a first
                // knockout just sets level 2 and resets this side's animation and crit counters.
                if (enemyActor.phase == 1) {
                    if (enemyActor.getCharacter().hasEquipped(38)) {
                        // Item 38 gives a revive chance of actionParams[38][1] percent; on success
                        // the rest of the knockout handling is skipped.
                        if (GameContext.getInstance().random(100) < this.actionParams[38][1]) {
                            this.triggerRevive(playerActor, enemyActor);
                            break revive;
                        }
                    }

                    // Type 0 is the player side falling: the battle may end, or the purchase/menu
                    // flow opens.
                    if (type == 0) {
                        this.enemy.speed = 1;
                        if (this.checkBattleOver()) {
                            return false;
                        }

                        // A nonzero actionType ends the battle here and drops all battle data;
                        // actionType 2 also records result 1.
                        if (this.actionType != 0) {
                            if (this.actionType == 2) {
                                this.battleSystem.battleResult = 1;
                            }

                            this.actionType = 0;
                            this.sortSlots();
                            this.clearBattleData();
                            this.clearPending();
                            this.healAll(false);
                            return false;
                        }

                        if (PurchaseMenu.getInstance(this).running) {
                            PurchaseMenu.getInstance(this).open(3, true);
                        } else {
                            PurchaseMenu.getInstance(this).running = true;
                            switchToMenuState();
                        }
                    } else if (type == 1) {
                        // Type 1 is the enemy side falling: if another member exists it is brought
                        // in with state -50 and the current turn saved in hatchStep; otherwise an
                        // item reward follows.
                        if (this.loadNextMember(this.enemy, this.enemy.configs.length)) {
                            this.resetUnits();
                            this.enemy.speed = 0;
                            state = -50;
                            this.hatchStep = this.activeTurn;
                            this.activeTurn = 0;
                        } else {
                            this.rewardItem();
                            if (this.actionType == 2) {
                                this.battleSystem.battleResult = 0;
                            }

                            this.actionType = 0;
                        }
                    }
                } else if (enemyActor.level != 2) {
                    enemyActor.level = 2;
                    this.animIndex[this.battleMode] = 0;
                    this.critCounts[this.battleMode] = 0;
                    if (!enemyActor.getCharacter().hasEquipped(40)) {
                        // Without item 40, a knockout costs 10 points of attributes[6].
                        enemyActor.getCharacter().attributes[6] -= 10;
                    }
                }
            }

            alive = false;
        }

        return alive;
    }

    private boolean showEffects(SlotTable actor, SlotTable actor2, int slotPos, int horPos) {
        boolean finished = true;
        this.caption = "";

        for (byte index = 0; index < actor.counters.length; index++) {
            // An entry stays live while counters[index][4] can still index expTable2, so each
            // float-text lasts 16 frames; when every entry has run out, finished stays true.
            if (actor.counters[index][4] < this.expTable2.length) {
                if (actor.counters[index][0] == -1) {
                    this.caption = "Né tránh";
                } else if (actor.counters[index][0] == -2) {
                    this.caption = "Độ trung thành giảm bớt";
                } else {
                    // Sign is flipped for display: a value of 12 shows as "-12", a value of -5 as
                    // "+-5"-style text produced by formatNumber.
                    this.caption = (actor.counters[index][1] > -1 ? "-" : "+") + GameContext.getInstance().formatNumber(actor.counters[index][1]);
                }

                if (actor.counters[index][0] > 0 && actor.counters[index][0] < 4) {
                    if (actor.counters[index][0] == 2) {
                        // The icon sits just past the text: for a 6-character caption it is offset
                        // (6 >> 1) * 14 + 15 = 57 pixels from the text's x.
                        UiDrawer.getInstance().drawIcon(32, actor.counters[index][2] + slotPos + (this.caption.length() >> 1) * 14 + 15, actor.counters[index][3] + horPos + 8, 40, 0);
                        UiDrawer.getInstance().drawIcon(33, actor.counters[index][2] + slotPos + (this.caption.length() >> 1) * 14 + 15, actor.counters[index][3] + horPos + 8, 36, 0);
                    }

                    UiDrawer.getInstance().drawGlyphText(this.caption, actor.counters[index][2] + slotPos, actor.counters[index][3] + horPos, 0, actor.counters[index][0] == 2 ? 2 : 1);
                } else if (actor.counters[index][0] < 0 || actor.counters[index][0] == 4) {
                    UiDrawer.getInstance();
                    UiDrawer.drawStyledText(this.caption, actor.counters[index][2] + slotPos, actor.counters[index][3] + horPos, 0, actor.counters[index][0] == 4 ? 1 : 0, 2);
                }

                // The first two numbers drift sideways and bounce, the third rises
                if (index == 0) {
                    // Entries 0 and 1 move one pixel per frame toward the side given by battleMode
                    // and follow the expTable2 bounce curve vertically.
                    actor.counters[index][2] = (short) (actor.counters[index][2] + (this.battleMode == 1 ? 1 : -1));
                    actor.counters[index][3] += this.expTable2[actor.counters[index][4]];
                } else if (index == 1) {
                    actor.counters[index][2] = (short) (actor.counters[index][2] + (this.battleMode == 1 ? 1 : -1));
                    actor.counters[index][3] += this.expTable2[actor.counters[index][4]];
                } else if (index == 2) {
                    // Entry 2 rises faster each frame, by counters[index][4] / 3 pixels (0, 0, 0,
                    // 1, 1, 1, 2, ...).
                    actor.counters[index][3] -= actor.counters[index][4] / 3;
                }

                actor.counters[index][4]++;
                // Each effect is applied once, on the first frame of its float-text; later frames
                // only move and draw it.
                if (actor.counters[index][4] == 1) {
                    // Type 4 takes from stats[1] and skips the stats[0] damage below; the continue
                    // still leaves finished false, so the text keeps drawing.
                    if (actor.counters[index][0] == 4) {
                        actor.getCharacter().stats[1] -= actor.counters[index][1];
                        finished = false;
                        continue;
                    }

                    // Type -2 lowers attributes[6] only when battleMode is 0 and item 40 is not
                    // equipped, then recomputes the bonus with the new value.
                    if (actor.counters[index][0] == -2 && this.battleMode == 0 && !actor.getCharacter().hasEquipped(40)) {
                        actor.getCharacter().attributes[6] -= actor.counters[index][1];
                        this.adjustBonus(actor, actor.getCharacter(), actor2.getCharacter());
                        finished = false;
                        continue;
                    }

                    if (actor.counters[index][0] > 0) {
                        actor.getCharacter().stats[0] -= actor.counters[index][1];
                    }
                }

                finished = false;
            }
        }

        // Stats are normalized after every damage pass, even when nothing was applied this frame.
        normalizeStats(actor.getCharacter());
        return finished;
    }

    /**
     * Status is only tried on a target whose state is 7; a chance of 0 never lands.
     */
    private boolean tryInflictStatus(SlotTable actor, Character source, Character target, int skillId) {
        if (target.state != 7) {
            return false;
        } else {
            byte status = this.actionParams[skillId][3];
            byte chance = this.actionParams[skillId][2];
            if (chance == 0) {
                return false;
            } else {
                // Traits 5/6, 7/8 and 11/12 change the chance for statuses 0, 4 and 2/5; only the
                // first matching trait of a pair counts.
                if (status == 0) {
                    if (target.hasTrait(5)) {
                        // The sum is cast back to byte, so a chance above 127 wraps negative and
                        // then never succeeds.
                        chance = (byte) (chance + this.bonusPercents[5]);
                    } else if (target.hasTrait(6)) {
                        chance = (byte) (chance + this.bonusPercents[6]);
                    }
                } else if (status == 4) {
                    if (target.hasTrait(7)) {
                        chance = (byte) (chance + this.bonusPercents[7]);
                    } else if (target.hasTrait(8)) {
                        chance = (byte) (chance + this.bonusPercents[8]);
                    }
                } else if (status == 2 || status == 5) {
                    if (target.hasTrait(11)) {
                        chance = (byte) (chance + this.bonusPercents[11]);
                    } else if (target.hasTrait(12)) {
                        chance = (byte) (chance + this.bonusPercents[12]);
                    }
                }

                // random(100) is compared with the chance, so a chance of 30 succeeds about 30
                // times in 100.
                if (GameContext.getInstance().random(100) < chance) {
                    target.state = status;
                    if (status != 3 && status != 4 && status != 5) {
                        if (status == 2) {
                            target.active = (byte) (source.hasEquipped(32) ? 5 : 4);
                        } else if (status == 0) {
                            target.active = 2;
                        } else if (status == 6) {
                            // Status 6 does not stick on a target whose attributes[3] is -1; the
                            // state is put back to 7 and a message is shown.
                            if (target.attributes[3] == -1) {
                                target.state = 7;
                                showMessage("Đã đóng băng, tại Quỷ Vương Địa Phủ không có tác dụng", -1);
                            } else {
                                target.active = 4;
                            }
                        }
                    } else {
                        target.active = 4;
                    }

                    if (status == 5) {
                        // For status 5, lives is derived from skillId plus actionParams[31][0]
                        // when item 31 is equipped, or plus 1 otherwise.
                        actor.lives = (byte) (skillId + (source.hasEquipped(31) ? this.actionParams[31][0] : 1));
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private static boolean canAct(Character character) {
        return !character.isActiveState(0);
    }

    private static boolean isHpBelowPercent(Character character, int percent) {
        // Integer math: with attributes[2] = 250 and percent = 30 the limit is 75, and stats[0]
        // must be below it.
        return character.stats[0] < character.attributes[2] * percent / 100;
    }

    private static String[] splitText(String text, byte size) {
        // Part count rounds up: a 25-character text with size 10 gives 3 parts of 10, 10 and 5; an
        // empty text gives none.
        String[] parts = new String[text.length() / size + (text.length() % size == 0 ? 0 : 1)];

        for (int i = 0; i < parts.length; i++) {
            int start = i * size;
            int end = start + size;
            if (end > text.length()) {
                end = text.length();
            }

            parts[i] = text.substring(start, end);
        }

        return parts;
    }


    private void resetActors() {
        this.playerUnit.flags[0] = -76;
        this.playerUnit.flags[1] = 60;
        this.playerUnit.flags[2] = 0;
        this.initUnit(this.playerUnit, this.playerUnit.getCharacter(), 1);
        this.adjustBonus(this.playerUnit, this.playerUnit.getCharacter(), this.enemy.getCharacter());
        this.adjustBonus(this.enemy, this.enemy.getCharacter(), this.playerUnit.getCharacter());
    }

    private void updatePhaseZero() {
        switch (this.activeTurn) {
            case 0:
                if (this.evolveStep > 2) {
                    if (this.frameStates[2] == 0 && this.enemy.selected == -1 && this.frameStates[0] == 12) {
                        this.enemy.selected = 0;
                    } else if (this.enemy.selected == 0 || this.enemy.selected == 2) {
                        this.drawAnimation(0, 0, this.skillTable[this.enemy.getCharacter().attributes[0]][1] * 3 + this.enemy.level, this.attackStep + 257, 64, false, 0);
                        this.attackStep = GameContext.getInstance().approach(this.attackStep, 0, 4, false);
                        if (this.attackStep == 0) {
                            this.enemy.selected = 2;
                        }
                    }
                } else if (this.evolveStep < 2) {
                    this.drawUnitEffect(this.enemy, this.enemy.getCharacter(), 0, 257, 64);
                }

                this.drawUnitEffect(this.playerUnit, this.playerUnit.getCharacter(), 1, 56, 140);
            default:
        }
    }

    private void checkRoundEnd() {
        switch (this.activeTurn) {
            case 0:
                if (this.playerUnit.selected == 2 && this.playerUnit.selected == 2) {
                    if (this.direction == -2) {
                        this.setActiveSide(0);
                        this.playerUnit.phase = 0;
                        this.enemy.phase = 0;
                    }

                    this.direction = -1;
                    this.initMenuItems();
                    if (this.hatchStep == -3 || this.hatchStep == -2) {
                        this.activeTurn = this.hatchStep;
                        this.hatchStep = 0;
                        this.adjustBonus(this.enemy, this.enemy.getCharacter(), this.playerUnit.getCharacter());
                    } else {
                        this.startBattle(this.battleMode);
                    }

                    if (this.actionFlag == 0) {
                        this.actionFlag = 1;
                        // excitement is attributes[6] minus 99; any value of 2 or more gives
                        // penalty 20, and values from -19 to 1 give 0.
                        byte excitement = (byte) (this.playerUnit.getCharacter().attributes[6] - 99);
                        byte penalty = (byte) (excitement > 1 ? 20 : excitement / 20 * 20);
                        // The warning appears only when attributes[6] is 79 or less, giving a
                        // negative penalty, and only on the first round because actionFlag is set
                        // to 1.
                        if (penalty < 0) {
                            showMessage("Độ hưng phấn giảm, lực công kích giảm, cần bổ sung kịp thời!", -1);
                        }
                    }
                }
            default:
        }
    }

    private void endRound() {
        // If either side is still marked active, this round only clears the marks and the attack
        // is not resolved.
        if (this.attacker.active || this.activeUnit.active) {
            this.attacker.active = false;
            this.activeUnit.active = false;
        } else {
            this.resolveAttack(this.attacker, this.activeUnit, this.attacker.getCharacter(), this.activeUnit.getCharacter(), this.attacker.mode);
        }

        this.activeTurn = -2;
    }

    // Sorts the slots by attributes[1], ascending
    private void sortSlots() {
        // Sorting is skipped when there are fewer than two slots. Swapping moves unit contents,
        // not array positions.
        if (this.handleEvolveInput > 1) {
            for (byte i = 0; i < this.handleEvolveInput - 1; i++) {
                for (byte j = (byte) (i + 1); j < this.handleEvolveInput; j++) {
                    if (this.slots[i].attributes[1] > this.slots[j].attributes[1]) {
                        swapUnits(this.slots[i], this.slots[j]);
                    }
                }
            }
        }
    }

    private void rewardItem() {
        this.activeTurn = -4;
        this.processSelection = -1;
        StringBuffer text = new StringBuffer();
        // 50% chance of item 32, granted only if findItemSlot shows room (below 99).
        if (GameContext.getInstance().random(100) < 50 && this.findItemSlot(-2, 32, true) < 99) {
            this.addItem(32, 1);
            text.append("Đạt được: " + this.getItemName(32) + "x1");
        }

        this.setTextLines(text.toString(), 10000, 0);
    }

    private void resetBattle2() {
        state = -15;
        this.subState = 0;
        this.playerUnit.index = 0;
        this.battleMode = 3;
        this.direction = 1;
        this.currentType = this.playerUnit.turn;
        this.actors[0].reset();
    }


    private void clearBattleData() {
        this.expTable = (short[][]) null;
        this.bannerImages = null;
        this.itemData = (byte[][]) null;
        this.playerUnit = null;
        this.enemy = null;
    }

    private static void switchToMenuState() {
        state = 60;
    }

    private void drawBackground() {
        fillBar(0, 0, 320, 240, this.subState + 1, 6, 1, 2, 16777215, 4802889);
    }

    private void drawBattleField() {
        UiDrawer.getInstance().clearScreen();
        UiDrawer.getInstance().drawInsetBox(-2, 75, 324, 5, 0);
        UiDrawer.getInstance();
        UiDrawer.drawImage(this.battleImages[this.enemy.turn], 0, 0, 0);
        UiDrawer.getInstance();
        UiDrawer.drawImageTransformed(this.battleImages[this.playerUnit.turn], 0, 80, 0, 8192);
    }

    private void drawAll() {
        this.updatePlayerMove();
        this.drawPlayerStatus();
        this.updateEnemyMove();
        this.drawEnemyStatus();
    }

    private void updateBattle() {
        GameContext.getInstance();
        // Health bars ease toward their target by one unit per frame.
        this.playerUnit.history[0] = (byte) GameContext.approach(this.playerUnit.history[0], this.playerUnit.history[1], 1, false);

        GameContext.getInstance();
        this.enemy.history[0] = (byte) GameContext.approach(this.enemy.history[0], this.enemy.history[1], 1, false);

        switch (this.activeTurn) {
            case -5:
                // In the experience phase, once every listed slot is handled the battle is reset
                // and baseValue is applied.
                if (this.subState == 0 && this.selectedIndex >= this.activeList[0]) {
                    this.resetBattle2();
                    this.applyBaseValue(this.baseValue);
                } else {
                    byte slot = this.activeList[this.selectedIndex + 1];
                    if (this.subState == 0) {
                        // A knocked-out slot earns nothing and is skipped; a living one loses a
                        // point of attributes[6] unless item 40 is equipped.
                        if (this.slots[slot].stats[0] > 0) {
                            if (!this.slots[slot].hasEquipped(40)) {
                                this.slots[slot].attributes[6]--;
                            }

                            this.playerUnit.index = slot;
                            this.playerUnit.lastValue = this.slots[slot].stats[0];
                            this.playerUnit.bestScore = this.slots[slot].stats[4];
                            this.loadNpcSprite(2, this.skillTable[this.slots[slot].attributes[0]][0], 1);
                            if (this.applyAction(slot, 0)) {
                                this.subState = 1;
                            }
                        } else {
                            ++this.selectedIndex;
                        }
                    } else if (this.subState == 1) {
                        this.applyAction(slot, 1);
                        this.subState = 2;
                    } else if (this.subState == 2 && this.playerUnit.bestScore == this.slots[slot].stats[4]) {
                        if (!this.applyAction(slot, 2)) {
                            this.subState = 15;
                        } else {
                            this.subState = 1;
                        }
                    } else if (this.subState > 2 && ((this.subState < 21 ? 1 : 0) & (this.playerUnit.bestScore != this.slots[slot].stats[4] ? 0 : 1)) != 0) {
                        --this.subState;
                        if (this.subState == 3) {
                            this.subState = 0;
                            ++this.selectedIndex;
                        }
                    }

                    this.playerUnit.bestScore = GameContext.getInstance().approach(this.playerUnit.bestScore, this.slots[slot].stats[4], 8, false);
                }

                break;
            case -4:
                if (this.msgMode == 0) {
                    if (++this.processSelection >= this.tabLines0.length) {
                        this.tabLines0 = null;
                        this.beginBattlePhase(true);
                    } else {
                        this.showMessage(this.tabLines0[this.processSelection].toString(), 0);
                    }
                }
                break;

            case 1:
                if (canAct(this.enemy.getCharacter())) {
                    this.chooseEnemyAction();
                    // A frozen enemy (state 6) acts only when its chosen mode maps to an index
                    // value of 3 or less.
                    if (this.enemy.getCharacter().state != 6 || getIndexValue(this.enemy.mode) <= 3) {
                        this.startTurn(this.enemy);
                    }
                } else {
                    this.enemy.speed = 0;
                    this.activeTurn = -2;
                }
                break;
            case 9:
                if (this.playerUnit.speed == 0 && this.enemy.speed == 0) {
                    this.playerUnit.speed = 1;
                    this.enemy.speed = 1;
                    String message;
                    if (!this.playerUnit.getCharacter().isActiveState(0)) {
                        this.setActiveSide(1);
                        this.initMenuItems();
                        message = "";
                        if (this.playerUnit.getCharacter().isActiveState(2)) {
                            message = "Tê liệt có hiệu quả, máu giảm bớt 10%";
                        } else if (this.playerUnit.getCharacter().isActiveState(3)) {
                            message = "Mị Hoặc có hiệu quả, không thể trốn chạy, gia tăng tỷ lệ bắt được Sủng Vật";
                        } else if (this.playerUnit.getCharacter().isActiveState(4)) {
                            message = "Giam cầm hiệu quả, không thể trốn chạy, không thể đổi Sủng Vật, không thể sử dụng đạo cụ";
                        } else if (this.playerUnit.getCharacter().isActiveState(5)) {
                            message = "Hủ thực có hiệu quả, mỗi hiệp bị thương tổn nhất định";
                        }

                        if (!message.equals("")) {
                            this.showMessage(message, -1);
                        }
                        break;
                    } else {
                        this.playerUnit.speed = 0;
                        this.showMessage("Thạch Hóa có hiệu quả không thể hành động, thương tổn giảm bớt 30%", -1);
                    }
                }

                if (this.playerUnit.speed == 0 || this.enemy.speed == 0) {
                    this.setActiveSide(this.playerUnit.speed != 0 ? 1 : 0);
                } else {
                    // When both sides can act, the higher stats[5] goes first, and the player wins
                    // ties.
                    this.setActiveSide(this.playerUnit.getCharacter().stats[5] >= this.enemy.getCharacter().stats[5] ? 1 : 0);
                }

                if (this.battleMode == 1) {
                    this.playerUnit.speed = 0;
                    // Below 41 in attributes[6], the player's unit ignores the command one time in
                    // four.
                    if (this.playerUnit.getCharacter().attributes[6] < 41) {
                        if (GameContext.getInstance().random(100) < 25) {
                            this.showMessage("Độ trung thành qúa thấp, Sủng Vật không tuân theo mệnh lệnh chủ nhân", -1);
                            break;
                        }
                    }

                    if (this.playerUnit.getCharacter().isActiveState(0)) {
                        this.showMessage("Thạch Hóa có hiệu quả không thể hành động, thương tổn giảm bớt 30%", -1);
                    } else {
                        this.startTurn(this.playerUnit);
                    }
                } else if (this.msgMode == 0) {
                    this.enemy.speed = 0;
                    if (!this.enemy.getCharacter().isActiveState(0)) {
                        this.activeTurn = 1;
                    }
                }
            default:
        }
    }

    private void drawPhaseOverlay() {
        switch (this.activeTurn) {
            case -5:
                // An experience value of -1 means the unit cannot gain experience; values below -1
                // draw nothing.
                if (this.expTable[this.playerUnit.index][2] > -1) {
                    String label = this.getMonsterName(this.slots[this.playerUnit.index].attributes[0]) + "Lấy được kinh nghiệm: ";
                    UiDrawer.getInstance();
                    UiDrawer.drawStyledText(label, 4, 201, 36, 1, 0);
                    UiDrawer.getInstance().drawGlyphText("" + this.expTable[this.playerUnit.index][2], 4 + GameContext.getInstance().textWidth(label), 196, 0, 1);
                } else if (this.expTable[this.playerUnit.index][2] == -1) {
                    UiDrawer.getInstance();
                    UiDrawer.drawStyledText("Sủng Vật của bạn không thể có được kinh nghiệm", 4, 180, 36, 7, 0);
                    GameContext.getInstance().messageTimer = 600;
                }
            // The experience case falls through into the empty -4 case and breaks.
            case -4:
            default:
                break;
            case -3:
                // The roles are swapped for the counter phase: the attacker's list is drawn at the
                // opposite side's coordinates and the knockout check is made with the attacker as
                // the fallen unit.
                if (this.showEffects(this.attacker, this.activeUnit, this.actorCoord(this.battleMode ^ 1, 25, true) - 15, this.actorCoord(this.battleMode ^ 1, 25, false) - 34) && this.handleKnockout(this.activeUnit, this.attacker, this.battleMode ^ 1)) {
                    this.activeTurn = 9;
                    refreshStatus(this.activeUnit.getCharacter());
                }

                return;
            case -2:
                // Three checks chain with &&: the knockout check runs only once both float-text
                // lists have finished, and the attacker's list is not drawn at all while the
                // defender's is still playing.
                if (this.showEffects(this.activeUnit, this.attacker, this.actorCoord(this.battleMode, this.attacker.mode, true) - 15, this.actorCoord(this.battleMode, this.attacker.mode, false) - 34) && this.showEffects(this.attacker, this.activeUnit, this.actorCoord(this.battleMode ^ 1, 25, true) - 15, this.actorCoord(this.battleMode ^ 1, 25, false) - 34) && this.handleKnockout(this.attacker, this.activeUnit, this.battleMode)) {
                    this.activeTurn = -3;
                    this.attacker.resetCounters();
                    this.applyRegen(this.attacker);
                    this.applyBleed(this.attacker);
                }
                return;
            case -1:
                this.castSkill(this.attacker);
                return;
            case 3:
                UiDrawer.getInstance().drawInsetBox(46, 20, 228, 114, 0);
                UiDrawer.getInstance().drawWindowFrame(255, 30, 94, grid[0][0], this.skillCooldowns[8], false);
                this.drawSkillRows(56, 30, 190, 23, 4, grid[0]);
                this.drawWrapped(this.dialogs[this.skillCooldowns[grid[0][0]]].toString(), 160, 172, 16, 0);
                UiDrawer.getInstance().drawCornerIcons(true, true);
        }

    }
}
