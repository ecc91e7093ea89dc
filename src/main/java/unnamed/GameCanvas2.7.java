package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen handling menus, the shop, pet evolution and the inventory.
 */
public final class GameCanvas2 extends MenuScreen {

   /** Current screen state. */
   public static int state = 1;

   private boolean battleEnded;

   public Image[] sprites;

   public short[][] statBonus;

   public SlotTable enemy;

   private Image background;

   public short bannerX;

   public byte[] bannerBytes;

   public byte[][] bannerData;

   private short[][] bannerStats;

   public byte stage;

   public SlotTable otherUnit;

   public short itemCount2;

   public byte[] itemBytes;

   private Image[] ballImages;

   public byte[][] itemData;

   public SlotTable activeUnit;

   public short cursorIndex2;

   public byte[] requiredLevels;

   public byte[][] skillTable;

   public short panelHeight;

   public byte[][] growthTable;

   public byte[] iconIndexes;

   public byte pendingPage;

   private StringBuffer[] equipNames;

   public byte[] allowedNpcs;

   private byte[][] itemIds;

   public byte subState;

   private StringBuffer[] skillNames;

   private byte[][] iconRects;

   private StringBuffer[] itemNames;

   public byte msgMode;

   public byte align;

   public byte menuCounter;

   public byte currentType;

   public byte newSkillId;

   public int gold;

   public int badges;

   public byte cursor;

   public byte battleMode;

   private byte activeTurn;

   public byte cancelFlag;

   private byte maxSlots;

   public SpriteData[] actors;

   public SpriteData[] battleSprites;

   private short[] frames;

   private short[] frameTimers;

   private boolean[] activeFlags;

   private byte[] skillOrder;

   public MapScene battleSystem;

   /**
    * Constructs a GameCanvas instance.
    */
   public GameCanvas2() {
      // A new game starts with 1000 gold, 10 badges and no cursor selection (-1).
      gold = 1000;
      badges = 10;
      cursor = ((byte) (-1));
      battleMode = 0;
      activeTurn = 0;
      cancelFlag = 0;
      maxSlots = 8;
      actors = new SpriteData[2];
      battleSprites = new SpriteData[6];
      frames = new short[6];
      frameTimers = new short[6];
      activeFlags = new boolean[] {
         true, true, true, true, true
      };
      skillOrder = new byte[9];
   }

   /** Sets the sub state, or returns to the map state when the value is 0 */
   public final void setPhase(int value) {
      // A value of 0 leaves the sub state unchanged and switches to map state -10. Either way the
      // loader refreshes.
      if (value != 0) {
         subState = (byte) value;
      } else {
         state = -10;
      }
      resourceLoader.refresh();
   }

   /** Create the shop interface */
   public final void initShop(int kind, int variant) {
      if (variant != 1) {
         labels = new String[] {
            "Đạo cụ", "Khoáng thạch", "Huy chương"
         };
      } else {
         labels = new String[] {
            "Đạo cụ", "Trợ giúp", "Vòng"
         };
      }
      visible = (byte) kind;
      flagA = (byte) variant;
      // The first two cells of the first grid row are cleared to reset the shop selection.
      byte[] row = grid[0];
      grid[0][0] = 0;
      row[1] = 0;
      state = 18;
      maxSlots = 5;
      cancelFlag = 0;
      cursor = -1;
      byte[] data = GameContext.getInstance().loadData("data/shop.d", -1);
      // The data offset must be zeroed before parsing, because parseItemTable and parseStats read
      // sequentially from it.
      GameContext.getInstance().dataOffset = 0;
      itemIds = GameContext.getInstance().parseItemTable(data);
      bannerStats = GameContext.getInstance().parseStats(data, 0);
   }

   /** Loads or reloads the sprite of an NPC into the given actor slot */
   public final void loadNpcSprite(int npcType, int npcId, int slot) {
      String path = new StringBuffer().append("data/npc").append(npcType).append("/").append(npcId).toString();
      boolean flag = true;
      if (npcType == 2) {
         // Only type 2 NPCs are checked against the list. Every other type loads with the flag
         // set.
         flag = isAllowedNpc(npcId);
      }
      // An existing actor object is reloaded in place rather than replaced, so references held
      // elsewhere stay valid.
      if (actors[slot] == null) {
         actors[slot] = GameContext.getInstance().loadSprite(path, flag);
      } else {
         GameContext.getInstance().reloadSprite(actors[slot], path, flag);
      }
   }

   /** Draws an item icon; ids from 35 and from 58 are mapped to other icon rows */
   public final void drawItemIcon(int icon, int x, int y, int anchor) {
      // The check for 58 must come first, because every id of 58 or more also passes the test for
      // 35.
      if (icon >= 58) {
         // Ids from 58 are looked up through storageTable and the growth table's column 6, offset
         // by 40; ids 35 to 57 use iconIndexes offset by 34. Both must land inside iconRects.
         icon = growthTable[storageTable[0][icon - 58]][6] + 40;
      } else if (icon >= 35) {
         icon = iconIndexes[icon - 35] + 34;
      }
      UiDrawer.getInstance().drawRegion(background, iconRects[icon][0], iconRects[icon][1], iconRects[icon][2], iconRects[icon][3], x, y, anchor, 0, graphics);
   }

   /** Draws the gold or badge amount centred on the given position */
   public final void drawCurrency(int x, int y, int color, boolean isBadges) {
      String text = new StringBuffer().append(isBadges ? badges : gold).append(isBadges ? "Huy chương" : "Kim").toString();
      UiDrawer drawer = UiDrawer.getInstance();
      int icon = isBadges ? 53 : 52;
      drawer.drawIcon(icon, x - (GameContext.getInstance().textWidth(text) >> 1) - 1, y, 40, 0);
      UiDrawer.getInstance().drawTitle(text, x + 4, y - 1, 33, color, 1);
   }

   /** Paint the evolution interface */
   public final void drawEvolutionPanel(int mode, int slot, boolean flag) {
      UiDrawer.getInstance().clearScreen();
      drawHeader(currentType, 1, 75, 5, 303);
      if (mode == 1 && subState > 0) {
         // The evolution sequence runs one step per paint. Sub state 1 plays the attack effect,
         // then loads the evolved sprite into actor slot 1. States 2 to 13 play twelve frames,
         // then -1 shows the result message.
         if (subState == 1 && stepAttack(5, 5, 6, 257, 64, 0)) {
            loadNpcSprite(2, skillTable[slots[slot].attributes[0]][0], 1);
            subState = 2;
         } else if (subState > 1 && subState < 14) {
            drawAnimation(skillTable[slots[slot].attributes[0]][1], 1, 257, 64, 80, 77, 15, subState - 2, 0);
            // After the twelfth frame the sub state becomes -1, which fails the "> 0" test, so the
            // sequence does not restart.
            if (++subState == 14) {
               subState = -1;
               showMessage(new StringBuffer().append("Tiến hóa thành ").append(getMonsterName(slots[slot].attributes[0])).toString(), 0);
            }
         }
      } else {
         drawLoopingAnimation(1, 1, skillTable[slots[slot].attributes[0]][1] * 3, 257 - offset, 64 - width, true, 0);
      }
      if (mode == 1 && cursor == 1) {
         drawRequirements(slots[slot].attributes[0], 26, 117, 23);
      } else {
         UiDrawer.getInstance().drawOptionList(tabLines1, 26, 117, 0, 3, 25, 3, 0);
         UiDrawer.getInstance().drawOptionList(tabLines0, 126, 117, 0, 3, 25, 3, 0);
      }
      if (mode == 0) {
         width = 0;
         offset = 0;
         UiDrawer.getInstance().drawTitle(new StringBuffer().append(getMonsterName(slots[slot].attributes[0])).append("Lên tới").append(slots[slot].attributes[2]).append("Đẳng cấp").toString(), 312, 79, 24, 1, 0);
         UiDrawer.getInstance().drawImage(ballImages[1], 1 - bannerX, 71, 36);
         // When flag is set, slot indexes itemData directly. Otherwise the unit's second attribute
         // does. A skill id of -1 in column 1 means nothing is learned.
         if (itemData[flag ? slot : slots[slot].attributes[1]][1] != -1) {
            UiDrawer.getInstance().drawTitle(new StringBuffer().append("Tập được kỹ năng: ").append(getTypeName(itemData[!flag ? slots[slot].attributes[1] : slot][1])).toString(), 160, 200, 17, 9, 0);
         }
      } else if (mode == 1) {
         UiDrawer.getInstance().drawSelectedFrame(160 + (cursor == 0 ? -92 : 15), 81, 76, 22, 4);
         UiDrawer.getInstance().drawTitle("Thuộc tính cơ bản", 107, 80, 17, cursor == 0 ? 0 : 1, 0);
         UiDrawer.getInstance().drawTitle("Tiến hóa tư liệu sống", 213, 80, 17, cursor == 0 ? 1 : 0, 0);
         UiDrawer.getInstance().drawScrollArrows(160, 90, 114, true, true);
         // The shake values decay offset and width, which shift the sprite drawn in the other
         // branch. Mode 0 zeroes them at once.
         offset = GameContext.getInstance().shakeValue(offset, 3, false);
         width = GameContext.getInstance().shakeValue(width, 3, false);
         UiDrawer.getInstance().drawTitle("Bạn có muốn xác định sự tiến hóa của các Sủng Vật không?", 160, 198, 17, 0, 1);
      }
      UiDrawer.getInstance().drawCornerIcons(true, true);
   }

   /**
    * Records the unit's stat bonuses over its base growth, or raises its level
    * and recomputes its stats from the growth table.
    */
   public final void applyEvolution(int index, boolean apply) {
      if (apply) {
         byte level = (byte) statBonus[index][6];
         byte[] bs = growthTable[slots[index].attributes[0]];
         // Base stat grows by a tenth of the growth rate per level, with integer division applied
         // after the multiply: base 20, rate 15, level 7 gives 20 + 105/10 = 30.
         short s = (short) (bs[0] + bs[7] * level / 10);
         // The first stat passes through applyStatBonus before the subtraction, so its recorded
         // bonus is measured against the adjusted value rather than the raw growth.
         short bonus = applyStatBonus(slots[index], s);
         // Each bonus is the current stat minus the growth value for the level held in
         // statBonus[index][6], so a later recompute from growth plus these bonuses can restore
         // the stats.
         statBonus[index][0] = (short) (slots[index].stats[2] - bonus);
         short s1 = (short) (bs[1] + bs[8] * level / 10);
         statBonus[index][1] = (short) (slots[index].stats[3] - s1);
         short s2 = (short) (bs[3] + bs[10] * level / 10);
         statBonus[index][3] = (short) (slots[index].stats[6] - s2);
         short s3 = (short) (bs[4] + bs[11] * level / 10);
         statBonus[index][4] = (short) (slots[index].stats[7] - s3);
         byte b2 = bs[2];
         short s4 = (short) (level * bs[9] / 10 + b2);
         statBonus[index][5] = (short) (slots[index].stats[5] - s4);
      } else {
         byte[] attrs = slots[index].attributes;
         // The level is stored as a byte, so a level of 127 wraps to -128 on the next increment.
         byte level = (byte) (attrs[2] + 1);
         attrs[2] = level;
         byte[] bs = growthTable[slots[index].attributes[0]];
         slots[index].stats[2] = (short) (bs[0] + bs[7] * level / 10);
         slots[index].stats[3] = (short) (bs[1] + bs[8] * level / 10);
         // The cast to byte keeps only the low 8 bits, so these stats wrap if growth exceeds 127,
         // unlike stats[2] and stats[3], which keep the full short.
         slots[index].stats[6] = (short) (byte) (bs[3] + bs[10] * level / 10);
         slots[index].stats[7] = (short) (byte) (bs[4] + bs[11] * level / 10);
         short[] stats = slots[index].stats;
         byte b2 = bs[2];
         stats[5] = (short) (byte) (bs[9] * level / 10 + b2);
         // Bonuses are reapplied only after every base stat has been rewritten, and resetUnit runs
         // last so the unit is restored against the new maxima.
         slots[index].applyBonus(this);
         resetUnit(slots[index]);
      }
   }

   /** Shows a scrolling message; kind selects how it is displayed */
   public final void showMessage(String text, int kind) {
      messageLines = GameContext.getInstance().loadText(text, 282);
      // The message starts at x 320, the right edge of the 320-wide screen, so it scrolls in from
      // off-screen.
      bannerX = 320;
      align = 0;
      // Kind 0 and kind 1 both use mode 15, and kind 1 also sets alignment. Kind -1 uses mode -1.
      // Any other kind leaves msgMode unchanged.
      if (kind == 0) {
         msgMode = 15;
      } else if (kind == -1) {
         msgMode = -1;
      } else if (kind == 1) {
         msgMode = (byte) 15;
         align = (byte) 1;
      }
   }

   /** Paint the current frame */
   public final void paint(Graphics graphics) {
      switch (state) {
      case -50:
         drawBattleField();
         drawMenu(true, 155);
         drawWipe(graphics, 0, 91, 10, false, visibleMenu[2] == 0);
         drawWipe(graphics, 83, 91, 10, true, visibleMenu[3] == 0);
         updatePhaseZero();
         break;
      case -31:
         drawBattleField();
         drawAll();
         drawMenu(activeTurn != 2, 155);
         drawPhaseOverlay();
         break;
      case -30:
         drawStorage();
         break;
      case -21:
         PurchaseMenu.getInstance(this).finishTurn();
         break;
      case -20:
         PurchaseMenu.getInstance(this).paint();
         break;
      case -19:
         drawBattleField();
         drawMenu(true, 155);
         updatePlayerMove();
         updateEnemyMove();
         // The panel slides by a step that grows until it reaches 17. The ball's x offset is
         // clamped toward 8 each frame.
         if (cursorIndex2 < 17) {
            panelHeight += cursorIndex2;
            cursorIndex2 = GameContext.getInstance().clampValue(cursorIndex2, 17, 2, false);
         }
         itemCount2 = GameContext.getInstance().clampValue(itemCount2, 0, 8, false);
         UiDrawer.getInstance().drawImage(ballImages[0], 257 - itemCount2, panelHeight, 33);
         break;
      case -15:
         refreshEnemy();
         break;
      case -10:
         battleSystem.paint(graphics);
         break;
      case 18:
         drawShop();
         break;
      case 25:
         drawBattleMenu(0, 0, 320, 240);
         break;
      case 35:
         if (flagB == 0) {
            drawScreen(battleMode == 6 ? items : slots);
         } else if (flagB == 1) {
            drawSkills(battleMode == 6 ? items[selectedIndex] : slots[selectedIndex]);
         } else if (flagB == 2) {
            drawEvolutionPanel(1, selectedIndex, false);
         }
         break;
      case 51:
         battleSystem.drawMissionRows(graphics, 30, true);
         drawHint("Kết thúc", 230);
         break;
      case 60:
         Backdrop.draw();
         drawDialog("Thất bại, giấc mộng huấn luyện sư không thể thực hiện!", 120, 0);
         break;
      case 61:
         Backdrop.draw();
         drawDialog("Bạn muốn tiếp tục trò chơi không?", 200, 0);
         drawMenuItems(labels, 122, 80, 76, 2, 0, cursor);
         break;
      case 65:
         drawSaveMenu();
         break;
      case 66:
         drawHatching();
         break;
      case 67:
         drawPanel(getSkillLevel());
         break;
      case 68:
         drawResult();
         break;
      case 69:
         BattleScene.getInstance().paint();
         break;
      case 97:
         UiDrawer.getInstance().fillPanel(-2, 0, 324, 28, 0);
         UiDrawer.getInstance().drawTitle(new StringBuffer().append("Đẳng cấp huấn luyện sư: ").append(playerState[3]).toString(), 160, 2, 17, 1, 2);
         drawMainMenu(94, 30, 133, 170);
         UiDrawer.getInstance().fillPanel(-2, 212, 324, 28, 0);
         drawHintBar(menuHints, 214, 16, 3, 0, 2);
         if (cancelFlag != 0) {
            String s = "Bạn có muốn lưu trữ trò chơi không?";
            if (cancelFlag == 2) {
               s = "Bạn có muốn chơi tiếp không?";
            } else if (cancelFlag == 3) {
               s = "Nếu không lưu trữ sẽ mất dữ liệu, bạn có muốn tiếp tục không?";
            }
            drawDialog(s, 60, 0);
         }
         UiDrawer.getInstance().drawCornerIcons(true, true);
         break;
      case 98:
         Backdrop.draw();
         UiDrawer.getInstance().drawSelectedFrame(-5, 180, 330, 60, 3);
         drawWrapped("Trò chơi tạm dừng, Nhấn nút 0 để quay lại.", 160, 198, 15, 3);
         break;
      case 100:
         subState = 1;
         // The save dialog's wording depends on battleEnded. Painting this state also forces the
         // sub state to 1.
         if (!battleEnded) {
            drawDialog("Lưu trữ trong trò chơi", 20, 0);
         } else if (battleEnded) {
            drawDialog("Lưu trữ trò chơi thành công!", 20, 0);
         }
         break;
      default:
         break;
      }
      // A pending message scrolls over whatever screen the state drew.
      if (msgMode != 0) {
         scrollMessage();
      }
   }

   /** Releases the map scene and actor sprites */
   public final void releaseResources(boolean flag) {
      if (battleSystem != null) {
         battleSystem.release();
      }
      if (actors[0] != null) {
         actors[0].reset();
      }
      if (actors[1] != null) {
         actors[1].reset();
      }
      if (flag) {
         releaseArrays();
      }
   }

   /** Draws a progress bar filled to value out of 60 */
   public final void drawHealthBar(boolean showAnim, int value, int x, int y, int width) {
      if (showAnim) {
         UiDrawer.getInstance().fillColorRect(0x52BDEF, 0, 0, 320, 240);
      }
      graphics.setColor(0x000000);
      graphics.fillRect(x, y + 1, width, 5);
      graphics.fillRect(x + 1, y, width - 2, 7);
      graphics.setColor(0xEAFCFF);
      // The fill is scaled linearly to 60: with width 100 and value 30, the inner rows are 48 and
      // 49 pixels wide. Values above 60 overdraw the border.
      graphics.fillRect(x + 2, y + 1, (width - 4) * value / 60, 5);
      graphics.fillRect(x + 1, y + 2, (width - 2) * value / 60, 3);
      // The actor is animated only once its first sprite image has loaded, and it follows the
      // bar's fill edge.
      if (showAnim && MapScene.sprites[1][0].image != null) {
         battleSystem.animateActor(battleSystem.player, 0, x + (width - 4) * value / 60, y + 10, 5);
      }
   }

   /** Returns true and shows a message if no unit needs healing */
   public final boolean allUnitsHealed() {
      boolean result = false;
      // A unit counts as needing healing if either current value is below its maximum: stats[1]
      // against stats[3], or stats[0] against stats[2].
      for (int i = 0; i < slotCount; i++, i = (byte) i) {
         if (slots[i].stats[1] < slots[i].stats[3] || slots[i].stats[0] < slots[i].stats[2]) {
            return result;
         }
      }
      showMessage("Sủng Vật không cần hồi phục!", -1);
      result = true;
      return result;
   }

   /** Returns true if the NPC id is not contained in the list */
   public final boolean isAllowedNpc(int npcId) {
      boolean result = false;
      // This is a deny list: the method returns true only when the id is absent, so an empty list
      // allows every NPC.
      for (int i = 0; i < allowedNpcs.length; i++, i = (byte) i) {
         if (allowedNpcs[i] == npcId) {
            return result;
         }
      }
      result = true;
      return result;
   }

   /** Advances one frame of a sprite animation. Returns true if the animation ended */
   public final boolean stepAttack(int slot, int group, int frame, int x, int y, int speed) {
      if (frames[slot] < battleSprites[group].getRowCount(frame)) {
         short s;
         // Cells below 2 are control cells, not drawable frames: each one resets the timer and
         // skips ahead. A cell of 0 also marks the active unit's first slot as 2. The loop runs
         // only while activeUnit is non-null.
         for (s = (short) battleSprites[group].getFrameCell(frame, frames[slot], 0); activeUnit != null && s < 2; s = (short) battleSprites[group].getFrameCell(frame, frames[slot], 0)) {
            if (s == 0) {
               activeUnit.slots[0] = 2;
            }
            frameTimers[slot] = 0;
            // Running out of rows while skipping control cells ends the animation and rewinds it
            // to frame 0.
            if (++frames[slot] >= battleSprites[group].getRowCount(frame)) {
               frames[slot] = 0;
               return true;
            }
         }
         UiDrawer.getInstance().drawAnimationSprites(battleSprites[group], s, x, y, speed);
         return advanceFrame(slot, group, frame, true);
      } else {
         frames[slot] = 0;
         return true;
      }
   }

   /** Check currency and deduct if sufficient */
   public final boolean spendCurrency(int amount, boolean isGold) {
      boolean ok = true;
      if (isGold) {
         if (gold >= amount) {
            gold -= amount;
            return ok;
         }
         showMessage("Kim tiền không đủ!", 0);
      } else {
         if (badges >= amount) {
            badges -= amount;
            return ok;
         }
         showMessage("Huy chương không đủ!", 0);
      }
      return false;
   }

   /** Finds the lowest-level unit of the given type with at least the given level */
   public final byte findUnitSlot(int id, int minLevel) {
      // The scan runs from the last slot downward and replaces best only on a strictly lower
      // level. On a tie, the highest slot index wins. If nothing matches, the result is -1.
      int slot = (byte) (slotCount - 1);
      int best = -1;
      for (; slot > -1; slot--, slot = (byte) slot) {
         if (slots[slot].attributes[0] == id && slots[slot].attributes[2] >= minLevel && (best == -1 || slots[slot].attributes[2] < slots[best].attributes[2])) {
            best = slot;
         }
      }
      return (byte) best;
   }

   /** Get item name by index */
   public final String getItemName(int index) {
      return skillNames[index].toString();
   }

   /** Display save option */
   public final void openSaveMenu() {
      resetBattle(true);
      battleSystem.sortActors();
      pendingPage = 2;
      menuCounter = 25;
      // The value -2 marks that the terrain mode has already been taken from gold, so repeated
      // calls do not overwrite it.
      if (battleSystem.gold != -2) {
         battleSystem.terrainMode = battleSystem.gold;
         battleSystem.gold = -2;
         battleSystem.resetPlayerSprite();
      }
   }

   /** Open the storage menu */
   public final void openStorageMenu(int cursorValue) {
      state = 65;
      setTextLines("Lưu trữ#nChọn#nBỏ", 320, 3);
      cursor = (byte) cursorValue;
   }

   /** Consume an item */
   public final void consumeItem(int id, int amount) {
      byte group = getRank(id);
      byte itemSlot = findItemSlot(group, id, false);
      if (itemSlot != -1) {
         // When the stack holds fewer than the amount, nothing is deducted. The entry is still
         // removed if its count is already 0.
         if (coordTable[group][itemSlot][1] >= amount) {
            coordTable[group][itemSlot][1] -= amount;
         }
         if (coordTable[group][itemSlot][1] == 0) {
            removeSkill(group, itemSlot);
         }
      }
   }

   /** Load map data from file */
   public final void loadMap(int mapId, boolean isMap) {
      // The offset is reset first, since the three parse calls consume the buffer in order: item
      // bytes, banner bytes, then the banner table.
      GameContext.getInstance().dataOffset = 0;
      byte[] bs = GameContext.getInstance().loadData(new StringBuffer().append("data/map/").append(isMap ? "m" : "boss").append(mapId).append(".d").toString(), -1);
      itemBytes = GameContext.getInstance().parseMap(bs);
      bannerBytes = GameContext.getInstance().parseMap(bs);
      bannerData = GameContext.getInstance().parseItemTable(bs);
   }

   /** Copies the unit's skills, counts the filled ones and sorts them in descending order */
   public final void sortSlots(Character unit) {
      // Slot 8 holds the number of filled skill entries, meaning those other than -1. Slots 0 to 7
      // are copied from attributes 8 to 15.
      skillOrder[8] = 0;
      for (int i = 7; i > -1; i--, i = (byte) i) {
         skillOrder[i] = unit.attributes[i + 8];
         if (skillOrder[i] != -1) {
            skillOrder[8]++;
         }
      }
      // This is an insertion sort in descending order, so every -1 entry ends up after all filled
      // skills.
      for (byte pass = 1; pass < 8; pass++) {
         for (int i = pass; i > 0 && skillOrder[i] > skillOrder[i - 1]; i--, i = (byte) i) {
            byte tmp = skillOrder[i];
            skillOrder[i] = skillOrder[i - 1];
            skillOrder[i - 1] = tmp;
         }
      }
   }

   /** Heal all slots */
   public final void healAll(boolean showMessage) {
      for (int i = 0; i < slotCount; i++, i = (byte) i) {
         resetUnit(slots[i]);
      }
      if (showMessage) {
         showMessage("Sủng Vật bạn mang theo đã hồi phục.", 0);
      }
   }

   /** Try to add item to inventory */
   public final byte tryGainItem(int id, int amount) {
      int result = 1;
      // A return value of 1 means the add succeeded. A capped stack yields -1, and the limit
      // message from addItem takes the place of the gain message.
      if (addItem(id, amount) == 1) {
         showMessage("Đạt được: “" + getItemName((byte) id) + "”x" + amount, 0);
      } else {
         result = -1;
      }
      return (byte) result;
   }

   /** Get skill name by index */
   public final String getSkillName(int index) {
      return equipNames[index].toString();
   }

   /** Save game progress */
   public final void saveProgress() {
      battleSystem.saveAll();
      saveSlots(0);
      saveSlots(1);
      saveCounts();
      saveLevels();
      // The current map is copied into the player state before that record is written.
      playerState[0] = battleSystem.currentMap;
      GameContext.getInstance().saveRecord(10, playerState, 2);
      GameContext.getInstance().saveRecord(3, slotTable, 2);
      GameContext.getInstance().saveRecord(0, null, 4);
   }

   /** Display egg option */
   public final void openEggMenu(int cursorValue) {
      state = 66;
      battleMode = 16;
      setTextLines("Tra xét ấp trứng#nLựa chọn trứng#nBỏ", 320, 3);
      cursor = (byte) cursorValue;
      subState = -2;
   }

   /** Assign learned skills to the unit */
   public final void assignSkills(Character unit) {
      byte[] thresholds = new byte[] {
         0, 7, 14, 21, 28, 35
      };
      newSkillId = -1;
      for (int i = 0; i < thresholds.length; i++, i = (byte) i) {
         // Skill slot i unlocks at level 7*i, for i from 0 to 5. Only empty slots get filled.
         // setSelectedSlot is expected to set newSkillId, which otherwise stays -1.
         if (unit.attributes[i + 8] == -1 && unit.attributes[2] >= thresholds[i]) {
            setSelectedSlot(i, unit.attributes[3]);
            unit.attributes[i + 8] = newSkillId;
         }
      }
   }

   /** Add item to inventory; the stack is capped at 99 */
   public final byte addItem(int id, int amount) {
      int result = -1;
      byte group = getRank(id);
      byte itemSlot = findItemSlot(group, id, false);
      if (itemSlot != -1) {
         // The amount is added before the cap is checked. Overflow clamps the stack to 99 and
         // returns -1, so a partial add still reports failure.
         if ((coordTable[group][itemSlot][1] += amount) > 99) {
            coordTable[group][itemSlot][1] = 99;
            showMessage(new StringBuffer().append(getItemName(coordTable[group][itemSlot][0])).append("Số lượng đã đạt giới hạn tối đa").toString(), 0);
            return (byte) result;
         }
      } else {
         // A new entry is written at counts[group] without a bound check, so the group's row must
         // have room for it.
         coordTable[group][counts[group]][0] = (byte) id;
         coordTable[group][counts[group]][1] = (byte) amount;
         counts[group]++;
      }
      return 1;
   }

   /** Get monster name by type */
   public final String getMonsterName(int index) {
      return itemNames[index].toString();
   }
}
