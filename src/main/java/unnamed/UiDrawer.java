package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDrawer {
    private Image uiImage;
    private byte blinkCounter;
    
    private static UiDrawer instance;
    
    public static DirectGraphics directGraphics;
    public static Graphics graphics;
    
    private short[][] uiRegions;
    private byte[][] mirrorTable = {{0, 1, 2, 3, 4, 5, 6, 7}, {4, 5, 6, 7, 0, 1, 2, 3}};
    private byte[] directionSign = {1, -1};
    
    private final static short[] transformTable = {0, 5, 3, 6, 2, 4, 1, 7};
    private int[] rowSpacings = {20, 24};
    
    public byte bobOffset = 0;
    
    public UiDrawer() {
        instance = this;
    }
    
    public static UiDrawer getInstance() {
        if (instance == null) instance = new UiDrawer();
        return instance;
    }
    
    public static void drawBorderFrame(int i, int j, int k, int l) {
        graphics.setColor(0xffe92d);
        graphics.drawLine(i + 1, j, (i + k) - 2, j);
        graphics.drawLine(i + 1, (j + l) - 1, (i + k) - 2, (j + l) - 1);
        graphics.drawLine(i, j + 1, i, (j + l) - 2);
        graphics.drawLine((i + k) - 1, j + 1, (i + k) - 1, (j + l) - 2);
        graphics.drawLine(i, j + 1, i + 1, j + 1);
        graphics.drawLine((i + k) - 2, j + 1, (i + k) - 1, j + 1);
        graphics.drawLine(i, (j + l) - 2, i + 1, (j + l) - 2);
        graphics.drawLine((i + k) - 2, (j + l) - 2, (i + k) - 2, (j + l) - 2);
    }
    
    public static void fillColorRect(int j, int k, int l, int i1, int j1) {
        graphics.setColor(j);
        graphics.fillRect(k, l, i1, j1);
    }
    
    public static void fillColoredArc(int i, int j, int k, int l, int i1, int j1, int k1) {
        graphics.setColor(i);
        graphics.fillArc(j, k, l, i1, j1, k1);
    }
    
    public static void drawSignalBars(int i, int j, int k, boolean flag) {
        // flag picks the lit colour set; k fills bars only above 0, 30 and 60, so k = 45 fills two
        // of the three.
        graphics.setColor(flag ? 0x7004B : 0xB07038);
        graphics.drawRect(i - 1, j + 5, 5, 8);
        graphics.drawRect(i + 5, j + 2, 5, 11);
        graphics.drawRect(i + 11, j - 1, 6, 14);
        graphics.setColor(flag ? 0xf4e110 : 0x381808);
        graphics.drawRect(i, j + 6, 4, 6);
        graphics.drawRect(i + 6, j + 3, 4, 9);
        graphics.drawRect(i + 12, j, 4, 12);
        if (k > 0) graphics.fillRect(i + 1, j + 7, 3, 5);
        if (k > 30) graphics.fillRect(i + 7, j + 4, 3, 8);
        if (k > 60) graphics.fillRect(i + 13, j + 1, 3, 11);
    }
    
    public static void drawTextRange(Object aobj[], int k, int l, int i1, int j1, int k1, int l1, int i2) {
        // The loop index is a byte, so ranges past index 127 wrap negative and fail on the array.
        for (byte byte0 = (byte) i1; byte0 < j1 && byte0 < aobj.length; byte0++) {
            getInstance();
            drawStyledText(aobj[byte0].toString(), k, l + (byte0 - i1) * k1, 0, l1, i2);
        }
    }
    
    public static void drawStyledText(String s, int i, int j, int k, int l, int i1) {
        int j1 = 0x381808;
        int k1 = 0xcaa856;
        int l1 = j + 1;
        switch (l) {
            case 0:
                k1 = 0;
                j1 = 0xffffff;
                break;
            case 1:
                k1 = 0x535453;
                j1 = 0x75eaff;
                break;
            case 2:
                k1 = 0x2951d8;
                j1 = 0xa808;
                break;
            case 3:
                k1 = 0x1d1e35;
                j1 = 0x5ee7;
                break;
            case 4:
                k1 = 0x140e03;
                j1 = 0x4fc7ff;
                break;
            case 5:
                k1 = 0x221503;
                j1 = 0xff6c00;
                break;
            case 6:
                k1 = 0x7b3939;
                j1 = 0xf70808;
                break;
            case 7:
                k1 = 0x442b01;
                j1 = 0xffb400;
                break;
            case 8:
                k1 = 0x9a7604;
                j1 = 0xc000ff;
                break;
            case 9:
                k1 = 0xb07038;
                break;
            case 10:
                k1 = 0x140225;
                j1 = 0x868686;
                break;
            default:
                break;
        }
        // Mode 2 passes both colours to the renderer, presumably for an outlined draw; any other
        // mode draws in j1 alone. Style 9 keeps the default j1.
        if (i1 == 2) {
            TextRenderer.drawText(graphics, s, i, l1, k, j1, k1);
        } else {
            graphics.setColor(j1);
            TextRenderer.drawText(graphics, s, i, l1, k);
        }
    }
    
    /**
     * The DirectGraphics wrapper is rebuilt from each new Graphics so both statics always draw to
     * the same target.
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
    }
    
    public static void drawImage(Image image, int i, int j, int k) {
        graphics.drawImage(image, i, j, k);
    }
    
    public static void drawImageTransformed(Image image, int i, int j, int k, int t) {
        // Transform 0 goes through the plain Graphics call; anything else uses the Nokia
        // DirectGraphics, so setGraphics must run before either.
        if (t == 0) {
            graphics.drawImage(image, i, j, k);

        } else {
            directGraphics.drawImage(image, i, j, k, t);
        }
    }
    
    public static void drawImageRegion(Image image, int i, int j, int k, int l, int i1, int j1, int k1, int l1, Graphics g) {
            // The transform index l1 is mapped through transformTable before drawRegion, so
            // callers pass indices 0 to 7 and an index outside that range throws.
            g.drawRegion(image, i, j, k, l, transformTable[l1], i1, j1, k1);
    }
    
    public static void drawColoredLine(int i, int j, int k, int l, int i1) {
        graphics.setColor(i);
        graphics.drawLine(j, k, l, i1);
    }
    
    public static void drawTabButton(int i, int j, int k, int l, int i1) {
        int j1 = i1 == 0 ? 0xeafcff : i1 == 1 ? 0xbc7afc : i1 == 2 ? 0xbbe2ff : i1 == 3 ? 0x4fc7ff : i1 == 4 ? 0x78ff : 0xa9b4dc;
        graphics.setColor(j1);
        graphics.fillRect(i + 1, j, k - 2, l);
        graphics.fillRect(i, j + 1, k, l - 2);
    }
    
    public static void drawSelectedFrame(int i, int j, int k, int l, int i1) {
        graphics.setColor(i1 == 0 ? 0x535453 : 0x1d1e35);
        graphics.drawRect(i, j + 2, k, l - 3);
        graphics.drawLine(i + 1, j + l, (i + k) - 1, j + l);
        int j1 = i1 == 0 || i1 == 1 ? 0xeafcff : i1 == 2 ? 0xd3fbff : i1 == 3 ? 0x75eaff : 0xbc7afc;
        graphics.setColor(j1);
        graphics.fillRect(i + 1, j, k - 2, l);
        graphics.fillRect(i, j + 1, k, l - 2);
    }
    
    public static void drawOutlinedBox(int i, int j, int k, int l, int i1) {
        graphics.setColor(0);
        graphics.fillRect(i, j, k, l);
        graphics.setColor(0x78ff);
        graphics.fillRect(i + 2, j + 2, k - 4, l - 4);
    }
    
    public final void loadAssets() {
        uiImage = GameContext.loadImage("data/ui");
        GameContext.readPos = 0;
        // readPos is set to 0 before the region table is loaded; each row holds x, y, width,
        // height of one icon within uiImage.
        uiRegions = GameContext.getInstance().readShortTable(GameContext.getInstance().loadData("data/ui_m.d", -1), 0);
    }
    
    public final void drawProgressBar(int i, int j, int k, int l, int i1, int j1) {
        int k1 = 0xf60e1c;
        if (j1 == 1)
            k1 = 0xd8ff;
        else
        if (j1 == 2)
            k1 = 0xeb11;
        fillColorRect(0x3e1141, i + 1, j, k - 1, 5);
        graphics.drawRect(i, j + 1, k, 2);
        fillColorRect(0xff9f01, i + 1, j + 1, l, 3);
        // The coloured fill is limited to min(l, i1), so the orange layer of width l shows only
        // where l is larger than i1.
        fillColorRect(k1, i + 1, j + 1, l <= i1 ? l : i1, 3);
    }
    
    public final void drawGrid(int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2) {
        for (byte byte0 = 0; byte0 < i; byte0++)
            if (byte0 != l1)
                drawInsetBox(j + i1, k + (j1 + k1) * byte0, l - (i1 << 1), j1, j2);

        if (l1 != -1)
            drawSelectedFrame(j, (j1 + k1) * l1 + k, l, j1, i2);
    }
    
    public final void drawWindowFrame(int i, int j, int k, int l, int i1, boolean flag) {
        if (!flag)
            drawTabButton(i - 2, j - 2, 14, k + 4, 0);
        drawTabButton(i, j, 10, k, flag ? 0 : 3);
        drawTabButton(i, j, 10, 11, flag ? 2 : 4);
        drawTabButton(i, (j + k) - 11, 10, 11, flag ? 2 : 4);
        drawIcon(12, i + 1 - 3, j + 1, 0, 0);
        drawIcon(18, i + 1 - 3, (j + k) - 10, 0, 0);
        // 22 pixels are taken off for the two 11 pixel arrow caps drawn above, leaving the track
        // length.
        k -= 22;
        int l1 = i1 - 1;
        if (l1 < 1) {
            k -= 2;
            drawTabButton(i + 1, j + 12, 8, k, flag ? 3 : 0);
        } else {
            // thumb height proportional to the page count, at least 15 pixels
            byte byte0 = (byte) (k / (l1 + 1));
            if (byte0 < 15)
                byte0 = 15;
            k -= 2;
            // The thumb offset scales the free track (k minus thumb) by l / l1, so l = 0 puts it
            // at the top and l = l1 at the bottom.
            drawTabButton(i + 1, j + 12 + (short) (((k - byte0) * l) / l1), 8, byte0, flag ? 3 : 0);
        }
    }
    
    public final void drawScrollArrows(int i, int j, int k, boolean flag, boolean flag1) {
        if (flag) {
            drawIcon(30, (i - k) - GameContext.abs(bobOffset), j, 6, 4);
            drawIcon(14, (i + 6) - k - GameContext.abs(bobOffset), j, 6, 0);
            drawIcon(30, (i + k) + GameContext.abs(bobOffset), j, 10, 0);
            drawIcon(16, ((i - 6) + k) + GameContext.abs(bobOffset), j, 10, 0);
        } else {
            drawIcon(30, i, (j - k) - GameContext.abs(bobOffset), 17, 3);
            drawIcon(12, i, (j + 4) - k - GameContext.abs(bobOffset), 17, 0);
            drawIcon(30, i, j + k + GameContext.abs(bobOffset), 33, 1);
            drawIcon(18, i, (j - 4) + k + GameContext.abs(bobOffset), 33, 0);
        }
        // The bob offset runs from -3 up to 4 and then wraps, and only advances when flag1 is set,
        // so several calls per frame can share one phase.
        if (flag1 && ++bobOffset > 4)
            bobOffset = -3;
    }
    
    // "#" followed by a digit switches the style of the following text; "#0" restores the given style
    public final void drawWrappedText(String s, int i, int j, int k, int l) {
        short word0 = 0;
        byte byte0 = (byte) k;
        byte byte1 = 0;
        byte byte2;
        do {
            // Positions are held in bytes, so the markup scan is only correct for strings shorter
            // than 128 characters.
            byte2 = (byte) s.indexOf("#", byte1);
            if (byte2 != -1) {
                String s1 = s.substring(byte1, byte2);
                drawStyledText(s1, i + word0, j, 0, byte0, l);
                word0 = (short) (word0 + GameContext.stringWidth(s1));
                // The digit after "#" selects style digit minus one, so "#3" draws with style 2
                // and "#0" gives -1, which resets to the caller's style k; a "#" with no following
                // digit makes substring or parseInt throw.
                byte0 = (byte) (Integer.parseInt(s.substring(byte2 + 1, byte2 + 2)) - 1);
                byte1 = (byte) (byte2 + 2);
                if (byte0 == -1)
                    byte0 = (byte) k;
            } else {
                drawStyledText(s.substring(byte1, s.length()), i + word0, j, 0, byte0, l);
            }
        } while (byte2 != -1);
    }
    
    public final void drawAnimationSprites(SpriteData spritedata, int i, int j, int k, int l) {
        for (short word0 = 0; word0 < spritedata.getLayerLength(i); word0++)
            drawAnimationSprite(spritedata, spritedata.getCell(i, word0, 0), j + spritedata.getCell(i, word0, 1) * directionSign[l], k + spritedata.getCell(i, word0, 2), l, spritedata.getCell(i, word0, 3));
    }
    
    public final void drawAnimationSprite(SpriteData spritedata, int i, int j, int k, int l, int i1) {
        // Sprite cells are drawn through the mirror table with the facing index, so facing 1 swaps
        // the first four transform indices with the last four, and rowSpacings[facing] becomes the
        // anchor passed to drawRegion.
        drawImageRegion(spritedata.image, spritedata.getValue(i, 0), spritedata.getValue(i, 1), spritedata.getValue(i, 2), spritedata.getValue(i, 3), j, k, rowSpacings[l], mirrorTable[l][i1], graphics);
    }
    
    public final boolean drawAnimationStep(SpriteData spritedata, int i, int j, int k, byte abyte0[], int l, boolean flag) {
        drawAnimationSprites(spritedata, spritedata.getFrameCell(i, abyte0[0], 0), j, k, l);
        // abyte0 holds [current row, tick counter]; the row advances once the counter exceeds that
        // row's hold time, so a hold value of 3 shows the row for 4 calls.
        if (++abyte0[1] > spritedata.getFrameCell(i, abyte0[0], 1)) {
            abyte0[1] = 0;
            // When the last row ends, a non-looping animation stays on its final row and returns
            // true once per completion; a looping one wraps to row 0 and keeps returning false.
            if (++abyte0[0] >= spritedata.getRowCount(i))
                if (!flag) {
                    abyte0[0] = (byte) (spritedata.getRowCount(i) - 1);
                    return true;
                } else {
                    abyte0[0] = 0;
                }
        }
        return false;
    }
    
    public final void drawCornerIcons(boolean flag, boolean flag1) {
        if (flag)
            drawIcon(27, -4, 240, 36, 0);
        if (flag1)
            drawIcon(28, 316, 240, 40, 0);
    }
    
    public final void drawOptionList(Object aobj[], int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        for (byte byte0 = 0; byte0 < aobj.length; byte0++)
            drawStyledText(aobj[byte0].toString(), (k >> 1) + i, j + 2 + byte0 * l, 17, byte0 != i1 ? k1 : j1, l1);
    }
    
    public final void drawStringBlocks(StringBuffer astringbuffer[], int i, int j, int k, int l, int i1) {
        // Row pitch is k with a byte loop index, so more than 127 buffers would overflow the index.
        for (byte byte0 = 0; byte0 < astringbuffer.length; byte0++)
            drawWrappedText(astringbuffer[byte0].toString(), i, j + 4 + byte0 * k, l, i1);

    }
    
    public final void clearScreen() {
        fillColorRect(0x52bdef, 0, 0, 320, 240);
    }
    
    public final void drawFrame(int i, int j, int k, int l) {
        graphics.setColor(0x1d1e35);
        graphics.drawRect(i + 1, j, k - 4, l - 2);
        graphics.drawRect(i + 2, j + 1, k - 4, l - 2);
        graphics.drawLine(i, j + 1, i, (j + l) - 3);
        graphics.drawLine((i + k) - 1, j + 2, (i + k) - 1, (j + l) - 2);
        fillColorRect(0xeafcff, i + 1, j + 1, k - 3, l - 3);
    }

    public final void drawPulsingRect(int i, int j, int k, int l, int i1, int j1) {
        UiDrawer.graphics.setColor(i);
        Graphics graphics1 = UiDrawer.graphics;
        int k1 = j - GameContext.abs(blinkCounter);
        int l1 = k - GameContext.abs(blinkCounter);
        int i2 = l + (GameContext.abs(blinkCounter) << 1);
        graphics1.drawRect(k1, l1, i2, i1 + (GameContext.abs(blinkCounter) << 1));
        // blinkCounter sweeps from -j1 up to j1 and wraps, so the rectangle grows and shrinks by
        // the pulse offset on every side.
        if (++blinkCounter > j1)
            blinkCounter = (byte) -j1;
    }
    
    // draws digits and a few symbols from the UI sprite sheet, other characters as text;
    // k != 0 draws right-aligned from the last character backwards
    public final void drawGlyphText(String s, int i, int j, int k, int l) {
        if (s.length() == 0)
            return;
        short word0 = 0;
        // Right-aligned drawing walks the string backwards and anchors every glyph at its right
        // edge (anchor 40), so word0 grows leftwards from i.
        byte byte0 = (byte) (k != 0 ? s.length() - 1 : 0);
        do {
            int i1;
            if (l == 0)
                i1 = 8;
            else
                if (l == 1)
                    i1 = 10;
                else
                    i1 = 14;
            byte byte1 = -1;
            char ch = s.charAt(byte0);
            if (ch >= '0' && ch <= '9') {
                // Each style reads its digits from a different block of the sprite table: 10, 35
                // or 57 plus the digit value.
                if (l == 0)
                    byte1 = (byte) (10 + (byte) (ch - 48));
                else
                    if (l == 1)
                        byte1 = (byte) (35 + (byte) (ch - 48));
                    else
                        byte1 = (byte) (57 + (byte) (ch - 48));
            } else
                if (ch == '/')
                    byte1 = 20;
                else
                    if (ch == '-')
                        byte1 = (byte) (l == 2 ? 56 : 46);
                    else
                        if (ch == '+')
                            byte1 = 47;
                        else
                            if (ch == '%') {
                                i1 = 14;
                                byte1 = 45;
                            } else
                                if (ch == '\u7ea7') {
                                    i1 = 12;
                                    byte1 = 29;
                                }
            if (byte1 == -1)
                if (k == 0)
                    drawStyledText((new StringBuffer()).append("").append(ch).toString(), i + word0, j + 5, 36, 3, 0);
                else
                    drawStyledText((new StringBuffer()).append("").append(ch).toString(), i - word0, j + 5, 40, 3, 0);
            else
                if (k == 0)
                    drawIcon(byte1, i + word0, j, 36, 0);
                else
                    drawIcon(byte1, i - word0, j, 40, 0);
            // Characters without a glyph advance a fixed 19 pixels, whatever width the style chose
            // above.
            if (byte1 == -1)
                i1 = 19;


            word0 = (short) (word0 + i1);
            if (k == 0)
                byte0++;
            else
                byte0--;
        } while (k != 0 ? byte0 > -1 : byte0 < s.length());
    }
    
    public final void drawIcon(int i, int j, int k, int l, int i1) {
        // Icons are drawn shifted 3 pixels right of the requested x.
        drawImageRegion(uiImage, uiRegions[i][0], uiRegions[i][1], uiRegions[i][2], uiRegions[i][3], j + 3, k, l, i1, graphics);
    }
    
    public final void drawInsetBox(int i, int j, int k, int l, int i1) {
        byte byte0 = (byte) i1;
        int j1 = i1 == 2 ? 0xeafcff : 0x1d1e35;
        graphics.setColor(j1);
        graphics.drawRect(i + 1, j, k - 3, l - 1);
        graphics.drawRect(i, j + 1, k - 1, l - 3);
        drawTabButton(i + 1, j + 1, k - 2, l - 2, byte0);
    }
}
