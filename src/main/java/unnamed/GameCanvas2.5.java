package unnamed;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends MenuScreen {
    public static int state = 1;

    public MapScene battleSystem;
    public byte direction = 1;
    public byte menuSel = 0;
    public SlotTable playerUnit;
    public SlotTable enemy;

    public SlotTable activeUnit;
    public byte[] activeList;
    public byte actionCost;
    public byte bufferByte;

    public byte cursor = -1;
    public byte battleMode = 0;
    private byte activeTurn = 0;
    private byte maxSlots = 8;
    private byte subPhase = 0;
    private byte[][] actionParams;
    private int counter = 0;
    public Image[] sprites;
    private byte evolveStep;

    private byte[] barWidths = {100, 120};
    private int gridIndex = 0;
    public SpriteData[] actors = new SpriteData[2];

    private short[] frameIndex = new short[6];
    private boolean[] activeFlags = {true, true, true, true, true};

    private byte[] animIndex = new byte[2];
    private byte[] critCounts = new byte[2];

    public byte[] bonusPercents;
    public byte[][] skillTable;
    public byte[][] animFrames;
    private byte[][] actionTable;
    public byte cursorIndex3 = 0;

    private byte[] skillCooldowns = new byte[9];

    private void updateBattleState() {
        if (!GameContext.getInstance().isInputLocked()) {
            switch (activeTurn) {
                case 2:
                    if (GameContext.getInstance().isNavigatePressed()) {
                        selected = GameContext.getInstance().wrapValue(selected, 0, labels.length - 1);
                    } else if (GameContext.getInstance().isConfirmPressed()) {
                        if (selected == 0) {
                            // attributes[6] is the value shown in the loyalty message. Attacking
                            // is refused while it is 0.
                            if (playerUnit.currentChannel().attributes[6] == 0) {
                                showMessage("Độ trung thành của Sủng Vật 0, cần bổ sung ngay!", -1);
                            } else {
                                activeTurn = 3;
                                // Values above 30 mark passive skills, so the cursor skips past
                                // them to the first usable slot. This loop has no upper bound, so
                                // at least one entry of skillCooldowns must be 30 or less.
                                while (skillCooldowns[cursorIndex3] > 30) {
                                    ++cursorIndex3;
                                }

                                grid[0][0] = cursorIndex3;
                                // grid[0][1] is the top row of the visible window, three above the
                                // cursor and clamped at 0. For example, a cursor of 5 gives a top
                                // of 2, and a cursor of 1 gives 0.
                                grid[0][1] = (byte) (grid[0][0] - 3);

                                if (grid[0][1] < 1) {
                                    grid[0][1] = 0;
                                }
                            }
                        } else if (selected == 1) {
                            if (playerUnit.currentChannel().state == 4) {
                                showMessage("Phạm vi giam cầm không thể sử dụng đạo cụ!", -1);
                            } else {
                                initSelection(0);
                            }
                        } else if (selected == 2) {
                            if (playerUnit.currentChannel().state == 4) {
                                showMessage("Phạm vi giam cầm không thể đổi Sủng Vật!", -1);
                            } else {
                                direction = -2;
                                resetBattle3();
                            }
                        } else if (selected == 3) {
                            initShop(0, 0);
                        } else if (selected == 4) {
                            // Escape is only possible when evolveStep is 4; every other value only
                            // shows the refusal message.
                            if (evolveStep == 4) {
                                // Escape chance in percent: player's attributes[2] minus the
                                // enemy's, plus 60. Equal values give a 60% chance; a lead of 40
                                // or more always succeeds, a deficit of 60 or more never does.
                                short escapeBonus = (short) (playerUnit.currentChannel().attributes[2] - enemy.currentChannel().attributes[2] + 60);
                                int escapeRoll;
                                // random(100) is compared with a strict less-than, so an
                                // escapeBonus of 0 or below can never succeed.
                                if (GameContext.getInstance().random(100) < escapeBonus) {
                                    escapeRoll = 0;
                                } else {
                                    escapeRoll = 1;
                                }

                                // Outcome codes: 0 escapes, 1 fails and hands the turn to the
                                // enemy, 2 is blocked outright. Equipment 42 forces success and is
                                // checked before states 3 and 4, so it wins even when a blocking
                                // state is active.
                                if (playerUnit.currentChannel().hasEquipped(42)) {
                                    escapeRoll = 0;
                                } else if (playerUnit.currentChannel().isState(3) || playerUnit.currentChannel().isState(4)) {
                                    escapeRoll = 2;
                                }

                                if (escapeRoll == 0) {
                                    sortPartyBySpeed();
                                    clearBattleData();
                                    resetBlink();
                                } else if (escapeRoll == 1) {
                                    showMessage("Chạy trốn thất bại!", 1);
                                    // On a failed escape the speeds are set to 0 and 1 so the
                                    // enemy acts first once activeTurn moves on to 9.
                                    playerUnit.speed = 0;
                                    enemy.speed = 1;
                                    activeTurn = 9;
                                } else {
                                    showMessage(new StringBuffer()
                                            .append("Gặp quái")
                                            .append(playerUnit.currentChannel().isState(4)
                                                    ? "Phạm vi giam cầm"
                                                    : "Điện ma")
                                            .append(", ")
                                            .append("Không thể chạy trốn!")
                                            .toString(), 1);
                                }
                            } else {
                                showMessage("Không thể chạy trốn!", 0);
                            }
                        }
                    }
                    break;
                case 3:
                    if (GameContext.getInstance().isDirectionPressed()) {
                        // skillCooldowns[8] holds the number of entries the cursor may reach, so
                        // only indices 0 to 7 are skill slots.
                        GameContext.getInstance().moveCursor(grid[0], 0, skillCooldowns[8], 4);
                        cursorIndex3 = grid[0][0];
                    } else if (GameContext.getInstance().isConfirmPressed()) {
                        if (skillCooldowns[grid[0][0]] > 30) {
                            showMessage("Kỹ năng bị động không thể sử dụng!", -1);
                        } else if (playerUnit.currentChannel().state == 6 && getIndexValue(skillCooldowns[grid[0][0]]) > 3) {
                            showMessage("Đã đóng băng, không thể sử dụng hơn 4 kỹ năng", -1);
                        } else if (playerUnit.currentChannel().stats[1] >= getBonusValue(playerUnit.currentChannel(), skillCooldowns[grid[0][0]])) {
                            playerUnit.mode = skillCooldowns[grid[0][0]];
                            activeTurn = 9;
                        } else {
                            showMessage("Giá trị kỹ năng cần chưa đủ!", -1);
                        }
                    } else if (GameContext.getInstance().isBackPressed()) {
                        activeTurn = 2;
                    }
                    break;
                case 4:
                    if (GameContext.getInstance().isDirectionPressed()) {
                        GameContext.getInstance().moveCursor(grid[0], 0, 6, skillCooldowns[8]);
                    } else if (!GameContext.getInstance().isConfirmPressed()) {
                        if (GameContext.getInstance().isBackPressed()) {
                            activeTurn = 2;
                        }
                    }
                    break;
                case 5:
                    if (GameContext.getInstance().isDirectionPressed()) {
                        GameContext.getInstance().moveCursor(grid[0], 0, 6, skillCooldowns[8]);
                    } else if (!GameContext.getInstance().isConfirmPressed()) {
                        if (GameContext.getInstance().isBackPressed()) {
                            activeTurn = 2;
                        }
                    }
                    break;
            }
        }
    }

    private void updateEnemyMove() {
        drawUnitIcon(enemy.currentChannel(), 315, 21);
        // Once the enemy's stats[0] has reached 0 and phase is 1, the enemy is no longer drawn or
        // updated.
        if (enemy.currentChannel().stats[0] < 1 && enemy.phase == 1) {
            // dead, do nothing
        } else {
            // Animation row = skill-table row times 3 plus level, so each species has three rows
            // (level 0, 1, 2). A nonzero slots[0] shifts the sprite 3 pixels as a hit shake.
            if (drawAnimation(0, 0, (skillTable[enemy.currentChannel().attributes[0]][1] * 3 + enemy.level), 257 + (enemy.slots[0] != 0 ? 3 : 0),
                    64 + (enemy.slots[0] != 0 ? -3 : 0), enemy.level == 0, 0)) {
                // When the animation finishes, a unit with no stats[0] left switches to row 2 and
                // phase 1. Otherwise it returns to row 0, unless it is already in phase 1.
                if (enemy.currentChannel().stats[0] < 1) {
                    enemy.level = 2;
                    enemy.phase = 1;
                } else if (enemy.phase != 1) {
                    enemy.level = 0;
                }
            }
            // slots[0] counts down by one per frame to 0, so the shake offset lasts as many frames
            // as its starting value.
            enemy.slots[0] = (byte) GameContext.getInstance().stepToward(enemy.slots[0], 0, 1, true);
            drawStatBar(enemy.currentChannel(), 232, 64, 50, 0, 1, enemy.lastValue);
            // The displayed bar value lastValue moves toward the real stats[0], rising by 20 per
            // frame but falling by only 6, so damage drains visibly.
            enemy.lastValue = GameContext.getInstance().stepToward(enemy.lastValue, enemy.currentChannel().stats[0],
                    (enemy.lastValue < enemy.currentChannel().stats[0] ? 20 : 6), true);
        }
    }

    private void updatePlayerMove() {
        drawUnitIcon(playerUnit.currentChannel(), 21, 105);
        if (drawAnimation(1, 1, (skillTable[playerUnit.currentChannel().attributes[0]][1] * 3 + playerUnit.level),
                56 + (playerUnit.slots[0] != 0 ? -3 : 0), 140 + (playerUnit.slots[0] != 0 ? 3 : 0),
                (playerUnit.level == 0), 1)) {
            if (playerUnit.currentChannel().stats[0] < 1) {
                playerUnit.level = 2;
                playerUnit.phase = 1;
            } else {
                playerUnit.level = 0;
            }
        }

        playerUnit.slots[0] = (byte) GameContext.getInstance().stepToward(playerUnit.slots[0], 0, 1, true);
        drawStatBar(playerUnit.currentChannel(), 31, 141, 50, 0, 1, playerUnit.lastValue);
        drawStatBar(playerUnit.currentChannel(), 31, 146, 50, 1,
                2, playerUnit.currentChannel().stats[1]);
        // Same bar easing as the enemy: it rises by 20 per frame and falls by 6. Unlike the enemy,
        // the player is always drawn, even at 0.
        playerUnit.lastValue = GameContext.getInstance().stepToward(playerUnit.lastValue, playerUnit.currentChannel().stats[0],
                (playerUnit.lastValue < playerUnit.currentChannel().stats[0] ? 20 : 6), true);
    }

    private void drawEnemyStatus() {
        UiDrawer.getInstance().drawFrame(0, 0, 103, 28);
        if (enemy.currentChannel().attributes[3] != -1) {
            UiDrawer.getInstance().drawIcon(5 + enemy.currentChannel().attributes[3], 11, 14, 3, 0);
        }
        UiDrawer.getInstance().drawStyledText(getMonsterName(enemy.currentChannel().attributes[0]).toString(), 61, 1, 17, 4, 2);
        UiDrawer.getInstance().drawStyledText(new StringBuffer().append(enemy.currentChannel().attributes[2]).append("Đẳng cấp").toString(), 105, 1, 0, 0, 2);
        UiDrawer.getInstance().box(2, 29, 62, 14, 4);
        UiDrawer.getInstance().drawIcon(34, 4, 30, 0, 0);
        // historyValue[0] is shown as an offset from 100%, so a value of -10 prints as 90%.
        UiDrawer.getInstance().drawText(new StringBuffer().append(enemy.historyValue[0] + 100).append("%").toString(), 60, 42, 1, 1);
        UiDrawer.getInstance().drawIcon(progress[enemy.currentChannel().attributes[0]] == 2 ? 25 : 26, 66, 29, 0, 0);
    }

    private void drawPlayerStatus() {
        UiDrawer.getInstance().drawFrame(217, 127, 103, 28);
        UiDrawer.getInstance().drawIcon(5 + playerUnit.currentChannel().attributes[3], 228, 141, 3, 0);
        UiDrawer.getInstance().drawStyledText(getMonsterName(playerUnit.currentChannel().attributes[0]).toString(), 278, 128, 17, 4, 2);
        UiDrawer.getInstance().box(256, 112, 62, 14, 4);
        UiDrawer.getInstance().drawIcon(34, 258, 113, 0, 0);
        UiDrawer.getInstance().drawText(new StringBuffer().append(playerUnit.historyValue[0] + 100).append("%").toString(), 314, 125, 1, 1);
    }

    private void initMenuItems() {
        labels = new String[]{"Công kích", "Đạo cụ", "Sủng Vật", "Cửa hàng", "Chạy trốn"};
        state = -31;
        // battleMode 1 skips straight to the command menu in turn 2; other modes start in turn 1.
        activeTurn = (byte) (battleMode == 1 ? 2 : 1);

    }

    private void createUnits() {
        Character[] units = new Character[animFrames.length];

        for (int i = 0; i < animFrames.length; i++) {
            // Equipment 39 on the first party slot passes flag 1 to every created enemy unit.
            units[i] = new Character(this, animFrames[i][0], animFrames[i][1], slots[0].hasEquipped(39) ? 1 : 0);
            // When evolveStep is 0 or 3, units get a tier or level from animFrames columns 2 to 4
            // and then bonuses. For any other step, setRank(-1) is used instead.
            if (evolveStep != 3 && evolveStep != 0) {
                units[i].setRank(this, -1);
            } else {
                if (units[i].attributes[3] == -1) {
                    units[i].setLevel(animFrames[i][4]);
                } else {
                    units[i].setTier(animFrames[i][2], animFrames[i][3], animFrames[i][4]);
                }
                units[i].applyBonus(this);
            }
        }
        // animFrames is released after use, so createUnits can run only once per load of that
        // table.
        animFrames = (byte[][]) null;
        enemy = new SlotTable(units);
    }

    private void chooseEnemyAction() {
        byte count;
        int i = 5;
        byte roll = (byte) GameContext.getInstance().random(100);
        // count the filled skill slots (attributes 8..13)
        while (i > -1 && enemy.currentChannel().attributes[i + 8] == -1) {
            --i;
        }
        count = (byte) (i + 1);

        // With evolveStep 4, later slots are favoured. With count 4 or more, the last slot gets
        // 45%, the one before 30%, then 20% and 5%.
        if (evolveStep == 4) {
            switch (count) {
                case 1:
                    enemy.mode = 0;
                    break;
                case 2:
                    enemy.mode = (roll < 65 ? (byte) 1 : 0);
                    break;
                case 3:
                    enemy.mode = (roll < 45 ? (byte) (2) : (roll > 75 ? (byte) (1) : (byte) (0)));
                    break;
                default:
                    // count - 4 is only reached for roll 95 to 99. With count 4 it picks slot 0.
                    enemy.mode = (roll < 45 ? (byte) (count - 1) : (roll < 75 ? (byte) (count - 2) : (roll < 95 ? (byte) (count - 3) : (byte) (count - 4))));
                    break;
            }
        } else {
            byte hpRand = (byte) GameContext.getInstance().random(100);
            byte ii;
            for (ii = 0; ii < 2; ++ii) {
                // Attributes 14 and 15 may hold the reactive skills 27 and 28. These trigger with
                // a 30% chance once the unit's stats[0] is below 50% or 30%. The chosen mode (6 or
                // 7) then indexes attributes 14 or 15 through the +8 below.
                switch (enemy.currentChannel().attributes[ii + 14]) {
                    case 27:
                        if (isHpBelowPercent(enemy.currentChannel(), 50) && hpRand < 30) {
                            break;
                        }
                        continue;
                    case 28:
                        if (isHpBelowPercent(enemy.currentChannel(), 30) && hpRand < 30) {
                            break;
                        }
                        continue;
                    default:
                        continue;
                }
                enemy.mode = (byte) (ii + 6);
                break;
            }
            // ii only passes 1 when neither reactive skill fired, so the normal weighted pick is
            // used.
            if (ii > 1) {
                switch (count) {
                    case 1:
                        enemy.mode = 0;
                        break;
                    case 2:
                        enemy.mode = (roll < 20 ? (byte) (0) : (byte) (1));
                        break;
                    case 3:
                        enemy.mode = (roll < 5 ? (byte) (0) : (roll > 40 ? (byte) (2) : (byte) (1)));
                        break;
                    case 4:
                        enemy.mode = (roll < 15 ? (byte) (1) : (roll < 40 ? (byte) (2) : (byte) (3)));
                        break;
                    default:
                        enemy.mode = (roll < 60 ? (byte) (count - 1) : (roll < 85 ? (byte) (count - 2) : (roll < 95 ? (byte) (count - 3) : (byte) (count - 4))));
                        break;
                }
            }
        }
        // mode holds a slot index until here. This line turns it into the actual skill id stored
        // in that slot. A count of 0 would give mode 0 and read attributes[8] as -1.
        enemy.mode = enemy.currentChannel().attributes[enemy.mode + 8];
    }

    private void loadBrowImages() {
        if (sprites == null) {
            sprites = GameContext.getInstance().loadImages(2, "data/brow/i");
        }
    }

    private byte getSkillLevel() {
        return actionTable[selected][firstLine()];
    }

    private int getOffsetFor(int i, int skillId, boolean skipFirst) {
        int x = 56, y = 140; // player side
        // Offensive skills on the player's turn (i == 1) and special skills on the enemy's turn (i
        // == 0) target the enemy's position. All other cases target the player's position.
        if ((i == 1 && !isSpecialId(skillId)) || (i == 0 && isSpecialId(skillId))) {
            x = 257;
            y = 64; // enemy side
        }
        return !skipFirst ? y : x;
    }

    public static void drawSlots(int count, int split, int x, int y) {
        for (byte i = 0; i < count; ++i) {
            // Icons up to index split use 21 and later ones use 22, so split + 1 icons are drawn
            // as filled.
            UiDrawer.getInstance().drawIcon((i > split ? 22 : 21), i * 14 + x, y, 0, 0);
        }
    }

    private static void healUnit2(int amount, Character unit) {
        // The sum is taken in int before narrowing to short, then capped at the maximum in
        // stats[2].
        int clamped = unit.stats[0] + amount;
        if (clamped >= unit.stats[2]) {
            unit.stats[0] = unit.stats[2];
        } else {
            unit.stats[0] = (short) clamped;
        }
    }

    private void applyRegen(SlotTable owner) {
        short heal;
        if (owner.currentChannel().isActiveState(2)) {
            // Regen under active state 2 is a tenth of the current stats[0]. Under state 5 it is
            // lives squared plus 4, so 3 lives heals 13.
            heal = (short) (owner.currentChannel().stats[0] / 10);
        } else if (owner.currentChannel().isActiveState(5)) {
            heal = (short) (owner.lives * owner.lives + 4);
        } else {
            heal = 0;
        }

        if (owner.currentChannel().hasEquipped(3)) {
            // Equipment 3 raises the heal by bonusPercents[3] percent. For example, 20% on 13
            // gives 13 + 2 = 15 with integer division.
            heal = (short) (heal + bonusPercents[3] * heal / 100);
        }

        if (heal != 0) {
            owner.applyEffect(heal, 1, 0);
        }
    }

    private void resolveAttack(SlotTable attacker, SlotTable target,
                               Character attackerUnit, Character targetUnit,
                               int skill) {
        attacker.resetCounters();
        target.resetCounters();
        gridIndex = attackerUnit.stats[5] - targetUnit.stats[5];
        // Hit chance in percent: half the stats[5] difference, plus 92, plus any stage carried
        // from a previous miss. For example, a difference of -10 gives 87.
        gridIndex = gridIndex / 2 + 92 + attacker.stage;

        byte roll = (byte) GameContext.getInstance().random(100);
        // stage is cleared after it has been used, so a miss bonus applies to only one attack.
        attacker.stage = 0;

        if (skill <= 26 || skill >= 30) {
            // In battleMode 1, attackers whose attributes[2] is below 11 always hit.
            if (roll < gridIndex || (battleMode == 1 && attackerUnit.attributes[2] < 11)) {
                dealDamage(attacker, target, attackerUnit, targetUnit, skill);

                // Skill 26 takes the drain branch with a chance of actionParams[26][2] percent,
                // unless the target has equipment 40. Otherwise skills below 25, and skill 30, try
                // a status effect.
                if (skill != 26 || target.currentChannel().hasEquipped(40)
                        || GameContext.getInstance().random(100) >= actionParams[skill][2]) {
                    if (skill >= 25 && skill != 30) {
                        // no extra status
                    } else {
                        tryInflictStatus(target, attackerUnit, targetUnit, skill);
                    }
                } else {
                    target.applyEffect(actionParams[skill][3]
                                    * target.currentChannel().attributes[6] / 100,
                            -2, 2);
                }

                if (attackerUnit.attributes[3] == 2
                        && attackerUnit.hasEquipped(34)) {
                    target.applyEffect(targetUnit.stats[3] * actionParams[34][0] / 100, 4, 2);
                }
            } else {
                target.applyEffect(0, -1, 2);
                // A miss sets stage to 20, which adds 20 percentage points to this side's next hit
                // roll.
                attacker.stage = 20;
            }
        } else {
            switch (skill) {
                case 27:
                case 28:
                    // Skills 27 and 28 act on the attacker itself and never roll to hit.
                    attacker.applyEffect(-actionParams[skill][0] * 10, 1, 1);
                    break;
                case 29:
                    target.applyEffect(actionParams[skill][0]
                                    * attackerUnit.stats[6] + attackerUnit.stats[1],
                            1, 0);
                    attacker.applyEffect(attackerUnit.stats[1], 4, 2);
            }
        }
    }

    private void updateCooldown(SlotTable owner, Character unit, int index) {
        if (animLevels[index + 2] == 0
                && owner.selected == -1 && animLevels[index] == 12) {
            owner.selected = 0;
        } else if (animLevels[index + 2] == 1 && animLevels[index] == 0) {
            animLevels[index + 2] = 0;
            chooseEquipment(owner, unit);
        }

        if (owner.selected == 0) {
            owner.flags[0] = (byte) GameContext.getInstance().stepToward(owner.flags[0], 0, 6, false);
            owner.flags[1] = (byte) GameContext.getInstance().approach(owner.flags[1], 62, 2);
            // Selection goes 0 to 1 once both flags settle at 0, then to 2 after flags[2] has
            // counted up to 12.
            if (owner.flags[0] == 0 && owner.flags[1] == 0) {
                owner.selected = (byte) 1;
            }
        } else if (owner.selected == 1) {
            if (owner.flags[2] < 12) {
                ++owner.flags[2];
            } else {
                owner.selected = (byte) 2;
            }
        }
    }

    private void drawUnitBar(Character unit, int x, int y) {
        byte tier = unit.attributes[4];
        // A tier below 4 gets a bar width of 100, otherwise 120. Dividing by 20 gives 5 or 6 slot
        // icons, and the fill level is attributes[6] / 20.
        int width = barWidths[tier < 4 ? 0 : 1] / 20;
        drawSlots(
                (byte) width,
                (byte) (unit.attributes[6] / 20),
                x, y);
    }

    private void handleMenuInput(Character[] units) {
        if (cursor == -1) {
            if (GameContext.getInstance().isConfirmPressed() && actionCost != 0) {
                if (direction == 1) {
                    if (battleMode == 15) {
                        dispatchUnitAction();
                    } else if (battleMode == 13) {
                        handleLevelUp(units[grid[0][0]]);
                    } else {
                        StringBuffer buffer = new StringBuffer("Năng lực#nKỹ năng");
                        if (battleMode == 4) {
                            if (units[grid[0][0]].attributes[5] > 0) {
                                buffer.append("#nTiến hóa");
                            }
                            if (actionCost > 1) {
                                buffer.append("#nLưu trữ#nBán thú");
                            }
                        } else if (battleMode == 6) {
                            if (!battleSystem.subMenuActive) {
                                buffer.append("#nChọn#nBán thú");
                            } else {
                                buffer.append("#nBán thú");
                            }
                        } else {
                            if (grid[0][0] != 0) {
                                buffer.append("#nTham chiến");
                            }
                            if (units[grid[0][0]].attributes[5] > 0) {
                                buffer.append("#nTiến hóa");
                            }
                            if (actionCost > 1) {
                                buffer.append("#nPhóng sinh");
                            }
                        }

                        showMessage(buffer.toString(), 320, 3);
                        cursor = 0;
                    }
                } else if (direction < 0) {
                    if (battleMode == 15) {
                        dispatchUnitAction();
                    } else {
                        if (grid[0][0] != 0) {
                            showMessage("Tham chiến#nKỹ năng", 320, 3);
                        } else {
                            showMessage("Kỹ năng", 320, 3);
                        }
                        cursor = 0;
                    }
                }
            } else if (GameContext.getInstance().isBackPressed()) {
                if (battleMode == 13) {
                    initSelection(2);
                } else if (direction == 1) {
                    if (battleMode == 15) {
                        initSelection(0);
                        battleMode = 3;
                    } else if (battleMode == 6 || battleMode == 4) {
                        if (!battleSystem.subMenuActive) {
                            setPhase(0);
                            openStorageMenu((battleMode == 6) ? 1 : 0);
                        } else {
                            battleSystem.closeSubMenu();
                        }
                    } else {
                        setPhase(0);
                        enterMenu(1);
                    }
                } else if (direction == -2) {
                    // The lead slot must have stats[0] above 0 before the battle can return to the
                    // command menu.
                    if (units[0].stats[0] > 0) {
                        if (grid[0][0] != 0) {
                            loadNpcSprite(2, skillTable[units[0].attributes[0]][0], 1);
                        }
                        initMenuItems();
                    } else {
                        showMessage("Sủng Vật phía trước không thể tham chiến",
                                0);
                    }
                    direction = -1;
                } else if (direction == -1) {
                    if (battleMode == 15) {
                        initSelection(0);
                    } else {
                        showMessage("Sủng Vật phía trước không thể tham chiến",
                                0);
                    }
                }
            } else if (GameContext.getInstance().isDirectionPressed() && actionCost != 0) {
                counter = 0;
                GameContext.getInstance().moveCursor(grid[0], 0, actionCost, maxSlots);
                loadNpcSprite(2, skillTable[units[grid[0][0]].attributes[0]][0], 1);
                showDetails(units[grid[0][0]]);
                scrollPosB = 160;
            }
        } else {
            handleInput2();
        }

    }

    private boolean hasAliveUnit() {
        // Slot 0 is skipped. The first living reserve unit brings the battle back to side 1.
        for (int i = 1; i < slotCount; ++i) {
            if (slots[i].stats[0] > 0) {
                setActiveSide(1);
                resetBattle3();
                return true;
            }
        }

        return false;
    }

    private boolean advanceStep(int i, int slot, int animId, boolean loop) {
        // Moves to the next frame once critCounts reaches that frame's duration. A non-looping
        // animation stays on its last row and returns true a single time.
        if (++critCounts[i] >= actors[slot].getFrameCell(animId, animIndex[i], 1)) {
            animIndex[i]++;
            critCounts[i] = 0;
            if (!loop && animIndex[i] >= actors[slot].getRowCount(animId)) {
                animIndex[i]--;
                return true;
            }
        }
        return false;
    }

}
