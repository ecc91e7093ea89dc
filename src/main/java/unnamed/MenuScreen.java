/*
 * Holds shared drawing state (an offscreen image, the current Graphics and its Nokia
 * DirectGraphics) and one player's data: party slots, storage, inventory counts, level progress,
 * player state, bonus data and a slot table. Loaders read numbered records through
 * GameContext.accessRecord with mode 1 and writers store them with mode 2. When a record's first
 * byte is -1, loaders fill in defaults. Drawing helpers render menus, wrapped, paged and scrolling
 * text and wipe effects through UiDrawer, clipping on the static graphics. loadState must run
 * before loadBonus, which sets a bit in playerState.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// menu/game screens based on direct graphics
public class MenuScreen {
  public static Image offscreenImage;
  public static Graphics offscreenGraphics;
  /**
   * Target of the clip calls in drawTitle and drawScrollingText, so setGraphics must have run
   * before those are called.
   */
  public static Graphics graphics;
  public static DirectGraphics directGraphics;
  public static GameCanvas resourceLoader;

  public byte flagA;
  public byte flagB;
  /**
   * When 0, drawMainMenu highlights the "Menu" tab; when 1, it also draws the volume bars.
   */
  public byte tabMode;
  /**
   * Row highlighted by drawMainMenu; with tabMode 1, index 2 also highlights the volume bars.
   */
  public byte selectedIndex;
  /**
   * slotCount is the number of filled entries in slots (5 places), and storedCount the number in
   * storage (95 places).
   */
  public byte slotCount;
  public byte storedCount;
  public Character currentSlot;
  public Character[] slots;
  /**
   * Indexed as [group][entry][0..1]; loadCounts sizes the four groups at 16, 19, 23 and 12
   * entries, and counts[group] tells how many are used.
   */
  public byte[][][] inventory;
  public String[] labels;
  public StringBuffer[] tabLines0;
  public Character[] storage;
  public String title;
  public StringBuffer[] tabLines1;
  public StringBuffer[] tabLines2;
  public StringBuffer[] tabLines3;
  public StringBuffer[] tabLines4;
  public short offset;
  /**
   * Rows 0 and 1 are indexed by a slot's type byte in getPrimaryStat and getSecondaryStat.
   */
  public byte[][] statTable;
  public short width;
  /**
   * buffer and scratch hold a record only while it is being loaded or saved, and are set to null
   * after most uses.
   */
  public byte[] buffer;
  public byte[] scratch;
  public byte[] counts;
  /**
   * 105 bytes per loadLevels; nextThreshold compares entry 103 with the level thresholds.
   */
  public byte[] progress;
  /**
   * 12 bytes; entry 3 is the level (1 to 5) read by nextThreshold and updateLimits, and loadBonus
   * sets bit 8 of entry 2.
   */
  public byte[] playerState;
  public byte[] bonusData;
  /**
   * Five 5-byte entries: byte 0 is the type (-2 marks an empty entry), bytes 1-2 a short current
   * value, and bytes 3-4 a short cap.
   */
  public byte[] slotTable;
  public byte[] eggActors;
  public byte visible;
  /**
   * Keeps drawScrollingText's x position between frames, so the text moves one step per call.
   */
  public int textScrollX;
  public String message;
  public int titleScrollX;
  /**
   * Drives the bob in drawBobbingIcon and restarts at 0 once it has passed 100.
   */
  private byte tickCounter;
  public byte pageCount;
  /**
   * The caller sets pageIndex; drawPagedText sets pageCount so that pageIndex can be kept below
   * it.
   */
  public byte pageIndex;
  /**
   * Entries 0 and 1 are the wipe levels, 0 to 12, for drawWipe's top-down and bottom-up modes.
   */
  public byte[] animLevels;
  public byte[] cooldowns;
  public byte[] delays;
  public byte[][] grid;
  /**
   * updateLimits keeps both values in step with the level in playerState[3].
   */
  public byte partyLimit;
  public byte storageLimit;

  public MenuScreen() {
    byte[] bytes = { 20, 36, 40, 24, 24, 40, 36, 20 };
    short[] shorts = { 0, 90, 180, 270, 8192, 8282, 8372, 8462 };
    textScrollX = 160;
    message = "";
    titleScrollX = 320;
    tickCounter = 0;
    pageCount = 0;
    pageIndex = 0;
    animLevels = new byte[] { 0, 0, 0, 0 };
    cooldowns = new byte[4];
    delays = new byte[4];
    int[] dims = { 2, 2 };
    // Array.newInstance with dims {2, 2} builds the same byte[2][2] that new byte[2][2] would.
    grid = (byte[][]) Array.newInstance(byte.class, dims);
    partyLimit = 3;
    storageLimit = 10;
  }

  /**
   * GameContext.readPos is reset to 0 before parsing, so the parse reads the string's bytes from the
   * start and not from wherever an earlier read stopped.
   */
  public static String firstLineOf(String name) {
    GameContext.readPos = 0;
    return GameContext.getInstance().readStrings(GameContext.getInstance().loadData(name, -1))[0].toString();
  }

  // width taken up by the '#' markers in the string
  public static short markerWidth(String text) {
    // Counts the '#' characters and returns that count times the width of "#1". For "a#b#c" the
    // first find is 1, the next search from 2 finds 3, and the one from 4 finds none, so the count
    // is 2.
    byte from = 0;
    byte marker = (byte) text.indexOf("#", 0);
    int count;

    // A '#' at index 0 is counted by moving the marker to 1, so the loop's first pass counts it
    // and then searches on from index 2.
    if (marker == 0) {
      count = 0;
      marker = 1;
    } else {
      count = 0;
    }

    while (marker != -1) {
      from = (byte) (marker + 1);
      marker = (byte) text.indexOf("#", from);
      count++;
      count = (byte) count;
    }

    return (short) (GameContext.stringWidth("#1") * count);
  }

  private void drawBobbingIcon(int x, int y) {
    // Draws icon 40 one pixel lower on every third tick, which makes it bob up and down.
    UiDrawer.getInstance().drawIcon(
        40,
        x,
        y + (tickCounter % 3 == 0 ? 1 : 0),
        0,
        0);

    if (tickCounter++ > 100) {
      tickCounter = 0;
    }
  }

  public static void writeCharacter(ByteArrayOutputStream stream,
      Character character) throws IOException {
    // Writes the attribute bytes (18 when made by readCharacter) and then only the first five
    // stats, low byte first, for 28 bytes per character.
    stream.write(character.attributes);

    for (int index = 0; index < 5; index++) {
      short stat = character.stats[index];
      stream.write((byte) (stat & 255));
      stream.write((byte) (stat >> 8 & 255));
    }

  }

  public static void drawWrapped(String text, int x, int y, int cols, int color) {
    // Text is wrapped at (cols + 2) * 13 px; with cols 10 that is 156 px, and the lines are placed
    // 15 px apart.
    String[] lines =
        TextRenderer.wrap(text, (cols + 2) * 13);

    int length = lines.length;

    for (int index = 0; index < length; index++) {
      UiDrawer.drawStyledText(
          lines[index],
          x,
          y + index * 15,
          17,
          color,
          0);
    }

  }

  public static void drawMenuItems(Object[] menuItems,
      int x,
      int y,
      int width,
      int spacing,
      int normalColor,
      int selected) {

    // Each item is a 28 px box and rows are 28 + spacing apart; the selected row uses box style 1
    // and text style 0, and other rows use normalColor and style 3.
    for (byte index = 0; index < menuItems.length; index++) {

      UiDrawer.getInstance().drawInsetBox(
          x,
          y + (spacing + 28) * index,
          width,
          28,
          index == selected ? 1 : normalColor);



      UiDrawer.drawStyledText(
          menuItems[index].toString(),
          (width >> 1) + x,
          y + 2 + (spacing + 28) * index,
          17,
          index == selected ? 0 : 3,
          1);
    }

  }

  public static byte[] loadRecord(int id) {
    return GameContext.getInstance().loadData("4", id);
  }

  public static void drawHint(String suffix, int y) {
    // Puts the fixed prompt "Press key 0" before suffix, centred on x 160 of the 320 px screen.
    UiDrawer.drawStyledText(
        new StringBuffer().append("Nhấn nút 0").append(suffix).toString(),
        160,
        y,
        33,
        0,
        0);
  }

  public static void setGraphics(Graphics graphics) {
    MenuScreen.graphics = graphics;
    // directGraphics comes from the same Graphics, so the two stay paired; call this again
    // whenever the Graphics changes.
    directGraphics = DirectUtils.getDirectGraphics(graphics);
  }

  public static void drawContinueHint(int x, int y, int anchor, int style) {
    UiDrawer.drawStyledText(
        "Nhấn nút 0 để tiếp tục",
        x,
        y,
        anchor,
        style,
        0);
  }

  public static void createBuffer() {
    // The buffer is 340x260, 20 px wider and taller than the 320x240 area that the clip resets
    // use.
    offscreenImage = Image.createImage(340, 260);
    offscreenGraphics = offscreenImage.getGraphics();
  }

  public final byte nextThreshold(boolean check) {
    int threshold = 5;

    // Levels 1 to 4 have thresholds of 5, 10, 15 and 30 for progress[103]. Without check, or below
    // the threshold, the threshold is returned. With check and progress at or above it, the level
    // goes up and the switch breaks to return -1. At level 5 or any other level, -1 is returned.
    // At level 2, progress 10 moves to level 3, while progress 7 returns 10.
    switch (playerState[3]) {
      case 1:
        if (check && progress[103] > 4) {
          playerState[3] = 2;
          break;
        }
        return (byte) threshold;
      case 2:
        if (check && progress[103] > 9) {
          playerState[3] = 3;
          break;
        }
        return 10;
      case 3:
        if (check && progress[103] > 14) {
          playerState[3] = 4;
          break;
        }
        return 15;
      case 4:
        if (check && progress[103] > 29) {
          playerState[3] = 5;
          break;
        }
        return 30;
    }

    return -1;
  }

  public final short getSlotValue(int slot, int field) {
    // field is a byte offset inside the 5-byte entry, so 1 reads the current value and 3 reads the
    // cap.
    return GameContext.readShort(slotTable, slot * 5 + field);
  }

  public final void loadSlots(int block, byte[][] table) {
    // Block 0 reads record 8 into a new 95-place storage array; any other block reads record block
    // + 8 into a new 5-place slots array, so earlier contents are dropped. Both use a count byte
    // followed by characters.
    buffer = GameContext.getInstance().accessRecord(block + 8, null, 1);
    int index = 0;

    try {
      ByteArrayInputStream byteArrayInputStream;
      if (block == 0) {
        storage = new Character[95];
        if (buffer[0] == -1) {
          storedCount = 0;
          return;
        }

        byteArrayInputStream = new ByteArrayInputStream(buffer);

        for (storedCount = (byte) byteArrayInputStream.read(); index < storedCount; index++) {
          storage[index] = new Character();
          readCharacter(byteArrayInputStream, storage[index], table);
        }
      } else {
        slots = new Character[5];
        if (buffer[0] == -1) {
          slotCount = 0;
          return;
        }

        byteArrayInputStream = new ByteArrayInputStream(buffer);

        for (slotCount = (byte) byteArrayInputStream.read(); index < slotCount; index++) {
          slots[index] = new Character();
          readCharacter(byteArrayInputStream, slots[index], table);
        }
      }

      byteArrayInputStream.close();
      buffer = null;
    } catch (Exception e) {
      // Read errors are only printed, so the count set at the start of the loop may exceed the
      // number of characters actually filled.
      e.printStackTrace();
    }

  }

  public final void readCharacter(ByteArrayInputStream stream,
      Character character,
      byte[][] table)
      throws IOException {
    character.attributes = new byte[18];
    character.stats = new short[8];
    // The 28-byte layout written by writeCharacter is read back here: 18 attribute bytes, then
    // five little-endian shorts. For example, bytes 44 and 1 become 1*256 + 44 = 300.
    stream.read(character.attributes);
    scratch = new byte[10];
    stream.read(scratch);

    for (int index = 0; index < 5; index++) {
      character.stats[index] =
          (short) ((scratch[index * 2 + 1] & 255) << 8
              | scratch[index * 2 + 0] & 255);
    }

    // stats holds 8 entries but only 5 are read; updateStats then gets the table row chosen by
    // attribute byte 0.
    character.updateStats(table[character.attributes[0]]);
    scratch = null;
  }

  /**
   * Only tabs 0..3 are stored. Any other tab is ignored, and tabLines4 is never set here.
   */
  public final void setTextLines(String text, int wrapWidth, int tab) {
    if (tab == 0) {
      tabLines0 = GameContext.getInstance().splitLines(text, wrapWidth);
      return;
    }
    if (tab == 1) {
      tabLines1 = GameContext.getInstance().splitLines(text, wrapWidth);
      return;
    }
    if (tab == 2) {
      tabLines2 = GameContext.getInstance().splitLines(text, wrapWidth);
      return;
    }
    if (tab == 3) {
      tabLines3 = GameContext.getInstance().splitLines(text, wrapWidth);
    }
  }

  /**
   * Text moves left by scrollStep each call. Once its right edge passes 2*margin, it starts again at
   * 321, just off the right of the 320 px screen.
   */
  public final void drawTitle(String text, int y, int margin, int color, int mode, int scrollStep) {
    short textWidth = (short) GameContext.stringWidth(text);
    titleScrollX -= scrollStep;
    // With a 100 px text and margin 10, the text restarts once titleScrollX drops below 20 - 100 =
    // -80.
    if (textWidth + titleScrollX < margin << 1) {
      titleScrollX = 321;
    }

    // Drawing is clipped to a 25 px band with margins on both sides. The clip is then reset to
    // the full screen.
    graphics.clipRect(margin, y, 320 - (margin << 1), 25);

    UiDrawer.drawStyledText(text, titleScrollX, y, 0, color, mode);
    graphics.setClip(0, 0, 320, 240);
  }

  public final void drawScrollingText(String text, int x, int y, int rightPad, int color, int mode, int scrollStep) {
    // '#' markers are left out of the width, so only the visible text decides whether it scrolls.
    short textWidth = (short) (GameContext.stringWidth(text) - markerWidth(text));

    // If the text fits between x and 320 - rightPad, it is pinned at x. Otherwise it moves left,
    // and once its right edge passes x it restarts 57 px inside the right edge. With x 10 and
    // rightPad 20, 290 px fit, so a 300 px text scrolls.
    if (textWidth > 320 - x - rightPad) {
      textScrollX -= scrollStep;
      if (textWidth + textScrollX < x) {
        textScrollX = 320 - rightPad - 57;
      }
    } else {
      textScrollX = x;
    }

    graphics.clipRect(x, y, 320 - rightPad - x, 25);

    UiDrawer.getInstance().drawMarkupText(
        text,
        textScrollX,
        y,
        color,
        mode);

    graphics.setClip(0, 0, 320, 240);
  }

  public final void drawWipe(Graphics graphics, int top, int total, int count, boolean bottomUp, boolean grow) {
    // The wipe splits total into count bands of height cell. With total 240 and count 8, cell is
    // 30.
    byte cell = (byte) (total / count);

    graphics.setColor(0);

    if (!bottomUp) {
      // Top-down mode goes from the last band to the first, halving span at each band. Each band
      // is filled from span px below its top. At level 3, the last band starts at 16 px and is 14
      // px tall, the next starts at 8 px and is 22 px tall, and bands reached once span is below 2
      // are filled whole. Higher levels leave more of the area unfilled.
      short span = (short) (2 << animLevels[0]);

      for (byte index = (byte) (count - 1); index > -1; index--) {
        if (cell - span > 0) {
          graphics.fillRect(0,
              top + index * cell + (span < 2 ? 0 : span),
              320,
              cell - (span < 2 ? 0 : span));
        }

        span /= 2;
      }

      if (grow && animLevels[0] < 12) {
        animLevels[0]++;
      } else if (!grow && animLevels[0] > 0) {
        animLevels[0]--;
      }
    } else {
      // Bottom-up mode goes from the first band, fills from each band's top, and leaves span px
      // open at the bottom.
      short span = (short) (2 << animLevels[1]);

      for (byte index = 0; bottomUp && index < count; index++) {
        if (cell - span > 0) {
          graphics.fillRect(0,
              top + index * cell,
              320,
              cell - (span < 2 ? 0 : span));
        }

        span /= 2;
      }

      // The level moves one step per call toward 12 when grow is true and toward 0 otherwise, then
      // stops.
      if (grow && animLevels[1] < 12) {
        animLevels[1]++;
      } else if (!grow && animLevels[1] > 0) {
        animLevels[1]--;
      }
    }

  }

  public final void drawPagedText(Graphics graphics,
      StringBuffer[] buffers,
      int lineCount,
      int x,
      int y,
      int anchor) {
    // Shows lineCount lines, 22 px apart, starting at pageIndex * lineCount. lineCount must be
    // above 0, because the page count divides by it.
    byte start = (byte) (pageIndex * lineCount);

    for (byte line = start; line < start + lineCount && line < buffers.length; line++) {
      UiDrawer.drawStyledText(
          buffers[line].toString(),
          x,
          y + (line - start) * 22,
          anchor,
          3,
          0);
    }

    if (buffers.length > lineCount) {
      pageCount =
          (byte) (buffers.length
              / lineCount
              + (buffers.length % lineCount != 0 ? 1 : 0));

      UiDrawer.drawStyledText(
          new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(),
          160,
          238,
          33,
          3,
          0);

      UiDrawer.getInstance().drawScrollArrows(
          160,
          228,
          57,
          true,
          true);
    } else {
      pageCount = 1;
    }

  }

  public final void drawList(StringBuffer[] buffers, int y, int x, int style) {
    // Style 0 draws only the text; any other style adds a frame 20 px per row plus 12 px tall, and
    // style 2 also draws the bobbing icon under the last row.
    if (style != 0) {
      UiDrawer.getInstance().drawFrame(x - 5, y, 330, buffers.length * 20 + 12);

      if (style == 2) {
        drawBobbingIcon(
            x + 160,
            buffers.length * 20 + y + 4);
      }
    }

    for (byte index = 0; index < buffers.length; index++) {
      UiDrawer.getInstance().drawMarkupText(
          buffers[index].toString(),
          x + 19,
          y + 4 + index * 20,
          -1,
          1);
    }

  }

  public final byte getSlotType(int slot) {
    return slotTable[slot * 5];
  }

  public final void drawDialog(String text, int y, int x) {
    // Text is wrapped at 240 px, and the box is (lines + 1) * 20 + 8 px tall, which leaves one row
    // to spare below the text.
    String[] lines = TextRenderer.wrap(text, 240);
    int length = lines.length;

    UiDrawer.getInstance().drawInsetBox(x - 5, y, 330, (length + 1) * 20 + 8, 3);

    for (int index = 0; index < length; index++) {
      UiDrawer.drawStyledText(
          lines[index],
          x + 160,
          y + 5 + index * 20,
          17,
          17,
          0);
    }

  }

  /**
   * Takes the first entry whose type is -2 and gives it the type, a current value of 0 and a cap
   * of 200. Returns false when all entries are in use.
   */
  public final boolean addSlot(int type) {
    boolean added = false;
    int index = 0;

    while (index < slotTable.length) {
      if (slotTable[index] != -2) {
        index += 5;
        index = (byte) index;
      } else {
        slotTable[index] = (byte) type;
        GameContext.writeShort(0, slotTable, index + 1);

        // index + 3 points at the entry's cap field, which the next write fills.
        index += 3;
        GameContext.writeShort(200, slotTable, index);

        added = true;
        break;
      }
    }

    return added;
  }

  public final byte getPrimaryStat(int slot) {
    return statTable[0][getSlotType(slot)];
  }

  public final void updateLimits(boolean reset) {
    // reset gives the level-1 limits of 3 and 10. Levels 2 to 5 raise them, so level 3 gives 5 and
    // 40. Level 1 without reset, or any other level, leaves the current limits as they are.
    if (reset) {
      partyLimit = 3;
      storageLimit = 10;
    } else if (playerState[3] == 2) {
      partyLimit = 4;
      storageLimit = 20;
    } else if (playerState[3] == 3) {
      partyLimit = 5;
      storageLimit = 40;
    } else if (playerState[3] == 4) {
      partyLimit = 5;
      storageLimit = 80;
    } else if (playerState[3] == 5) {
      partyLimit = 5;
      storageLimit = 95;
    }
  }

  public final byte getSecondaryStat(int slot) {
    return statTable[1][getSlotType(slot)];
  }

  public final void drawMainMenu(int x, int y, int width, int height) {
    // The frame behind the tab titles moves 40 px left when tabMode is 0, so it sits under "Menu";
    // the second tab's title means "System". labels must be set before this is called.
    UiDrawer.drawOutlinedBox(x, y, width, height, 1);

    UiDrawer.drawSelectedFrame(
        x + 9,
        y + 20 + 11,
        width - 18,
        height - 20 - labels.length * 3 - 5,
        0);

    UiDrawer.getInstance().drawGrid(
        labels.length,
        x + 8,
        y + 20 + 13,
        width - 16,
        1,
        27,
        -1,
        selectedIndex,
        4,
        2);

    UiDrawer.getInstance().drawOptionList(
        labels,
        x + 8,
        y + 20 + 13,
        width - 16,
        26,
        selectedIndex,
        0,
        3,
        0);

    if (tabMode == 1) {
      UiDrawer.drawSignalBars(
          (width >> 1) + x + 19 - 8,
          y + 20 + 16 + 56,
          MusicPlayer.getInstance().volume,
          selectedIndex == 2);
    }

    UiDrawer.drawSelectedFrame(
        (tabMode == 0 ? -40 : 0) + (x + (width >> 1)),
        y + 4,
        40,
        24,
        4);

    UiDrawer.drawStyledText(
        "Menu",
        (width >> 1) + x - 19,
        y + 3,
        17,
        tabMode == 0 ? 0 : 1,
        0);

    UiDrawer.drawStyledText(
        "Hệ thống",
        (width >> 1) + x + 19,
        y + 3,
        17,
        tabMode == 0 ? 1 : 0,
        0);

    UiDrawer.getInstance().drawScrollArrows(
        (width >> 1) + x - 3,
        y + 12,
        59,
        true,
        true);
  }

  public final void saveSlots(int block) {
    // Uses the same layout that loadSlots reads: a count byte, then 28 bytes per character. Block
    // 0 is saved to record 8 and any other block to record 9.
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try {
      int index = 0;

      if (block == 0) {
        stream.write(storedCount);

        for (; index < storedCount; index++) {
          writeCharacter(stream, storage[index]);
        }

        GameContext.getInstance().accessRecord(8, stream.toByteArray(), 2);
      } else {
        stream.write(slotCount);

        for (; index < slotCount; index++) {
          writeCharacter(stream, slots[index]);
        }

        GameContext.getInstance().accessRecord(9, stream.toByteArray(), 2);
      }

      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void clearSlot(int slot) {
    // Only the type byte is marked empty; the value bytes stay until addSlot writes over them.
    slotTable[slot * 5] = -2;
  }

  public final void upgradeSlots(int level) {
    // step is level / 10, but at least 1. At level 25 the step is 2, so a current value of 199
    // with a cap of 200 rises to 201 and is then clamped to 200.
    int step = level / 10 < 1 ? 1 : level / 10;

    for (int index = 0; index < 5; index++, index = (byte) index) {
      if (getSlotType(index) != -2) {
        GameContext.writeShort(getSlotValue(index, 1) + step, slotTable, index * 5 + 1);
        if (getSlotValue(index, 1) > getSlotValue(index, 3)) {
          GameContext.writeShort(getSlotValue(index, 3), slotTable, index * 5 + 1);
        }
      }
    }

  }

  public final void saveLevels() {
    // progress is stored whole as record 6.
    GameContext.getInstance().accessRecord(6, progress, 2);
  }

  public final void loadLevels() {
    buffer = GameContext.getInstance().accessRecord(6, null, 1);
    int index;

    // With no saved record, the levels start as 105 zero bytes; otherwise progress shares the
    // loaded array.
    if (buffer[0] == -1) {
      progress = new byte[105];

      for (index = 0; index < progress.length; index++) {
        progress[index] = 0;
      }
    } else {
      progress = buffer;
    }

    buffer = null;
  }

  public final void loadState() {
    buffer = GameContext.getInstance().accessRecord(10, null, 1);
    // With no saved record, the limits and state are reset; otherwise the loaded bytes become
    // playerState and the limits follow its level.
    if (buffer[0] == -1) {
      updateLimits(true);
      resetState();
    } else {
      playerState = buffer;
      updateLimits(false);
    }

    buffer = null;
  }

  public final void saveCounts() {
    int total = 0;

    for (int index = 0; index < 4; index++) {
      total += counts[index];
    }

    // The layout is 4 count bytes followed by one byte pair per used entry, group by group. Counts
    // of {2, 0, 1, 0} give 4 + 3 * 2 = 10 bytes, with the pairs at 4 to 9. loadCounts must have
    // built inventory first.
    buffer = new byte[total * 2 + inventory.length];

    for (int index = 0; index < 4; index++) {
      buffer[index] = counts[index];
    }

    int pos = 0;

    for (int group = 0; group < inventory.length; group++) {
      int entry = 0;
      while (entry < counts[group]) {
        buffer[pos * 2 + 4] = inventory[group][entry][0];
        buffer[pos * 2 + 4 + 1] = inventory[group][entry][1];
        entry++;
        pos++;
      }
    }

    GameContext.getInstance().accessRecord(4, buffer, 2);
    buffer = null;
  }

  public final void loadCounts() {
    buffer = GameContext.getInstance().accessRecord(4, null, 1);
    scratch = new byte[] { 16, 19, 23, 12 };
    counts = new byte[4];

    // With no saved record, every count stays 0, so no pairs are read and the groups are left
    // empty at full size.
    if (buffer[0] != -1) {
      for (int index = 0; index < 4; index++) {
        counts[index] = buffer[index];
      }
    }

    inventory = new byte[counts.length][][];
    int pos = 0;

    for (int group = 0; group < inventory.length; group++) {
      int[] dims = { scratch[group], 2 };
      inventory[group] = (byte[][]) Array.newInstance(byte.class, dims);
      int entry = 0;
      while (entry < counts[group]) {
        inventory[group][entry][0] = buffer[pos * 2 + 4];
        inventory[group][entry][1] = buffer[pos * 2 + 4 + 1];
        entry++;
        pos++;
      }
    }

    buffer = null;
    scratch = null;
  }

  public final void resetState() {
    playerState = null;
    // Byte 0 starts at -1 and the level byte 3 starts at 1; the other ten bytes start at 0.
    playerState = new byte[] {
        -1,
        0,
        0,
        1,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };
  }

  public final void loadBonus() {
    bonusData = GameContext.getInstance().accessRecord(5, null, 1);
    // With no saved record, a 7-byte default is used, starting with -3.
    if (bonusData[0] == -1) {
      bonusData = null;
      bonusData = new byte[] {
          -3,
          0,
          0,
          0,
          0,
          0,
          0
      };
    }

    // A first bonus byte of 10 sets bit 8 of playerState[2], so playerState must already be
    // loaded.
    if (bonusData[0] == 10) {
      playerState[2] |= 8;
    }

  }

  public final void loadSlotTable() {
    slotTable = GameContext.getInstance().accessRecord(3, null, 1);
    // With no saved record, the table starts as five empty entries: type -2, bytes 1-2 set to 0
    // and bytes 3-4 set to 10.
    if (slotTable[0] == -1) {
      slotTable = null;
      slotTable = new byte[] {
          -2,
          0,
          0,
          10,
          10,
          -2,
          0,
          0,
          10,
          10,
          -2,
          0,
          0,
          10,
          10,
          -2,
          0,
          0,
          10,
          10,
          -2,
          0,
          0,
          10,
          10
      };
    }

  }

}
