/*
 * Draws the game's interface. Static helpers paint colours, text and image regions through the
 * shared static graphics field. Instance methods build frames, progress and scroll bars, option
 * lists, markup and glyph text, and SpriteData animations out of those helpers. setGraphics must
 * run before any drawing, since every helper uses graphics, and loadAssets must run before
 * drawIcon and the methods that call it. Animated effects keep their phase in bobOffset and
 * blinkCounter, which advance on each call, while drawAnimationStep keeps its phase in a
 * caller-owned array.
 */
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
    /**
     * Multiplies a layer's x offset, so facing 1 places parts to the left of x, mirroring the
     * layout.
     */
    private byte[] directionSign = {1, -1};
    
    private final static short[] transformTable = {0, 5, 3, 6, 2, 4, 1, 7};
    /**
     * Facing 1 anchors each cell at its right edge, so together with the flipped offset a mirrored
     * sprite extends left from its position.
     */
    private int[] facingAnchors = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT};
    
    /**
     * Phase of the bouncing scroll arrows, from -3 to 4; drawScrollArrows uses its absolute value,
     * so the bounce spans 0 to 4 pixels.
     */
    public byte bobOffset = 0;
    
    public UiDrawer() {
        instance = this;
    }
    
    public static UiDrawer getInstance() {
        if (instance == null) instance = new UiDrawer();
        return instance;
    }
    
    /**
     * The edges stop one pixel short of each corner, and the short segments at the corners sit one
     * pixel inside, so the frame's corners look cut.
     */
    public static void drawBorderFrame(int x, int y, int width, int height) {
        graphics.setColor(0xffe92d);
        graphics.drawLine(x + 1, y, (x + width) - 2, y);
        graphics.drawLine(x + 1, (y + height) - 1, (x + width) - 2, (y + height) - 1);
        graphics.drawLine(x, y + 1, x, (y + height) - 2);
        graphics.drawLine((x + width) - 1, y + 1, (x + width) - 1, (y + height) - 2);
        graphics.drawLine(x, y + 1, x + 1, y + 1);
        graphics.drawLine((x + width) - 2, y + 1, (x + width) - 1, y + 1);
        graphics.drawLine(x, (y + height) - 2, x + 1, (y + height) - 2);
        graphics.drawLine((x + width) - 2, (y + height) - 2, (x + width) - 2, (y + height) - 2);
    }
    
    public static void fillColorRect(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }
    
    public static void fillColoredArc(int color, int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.setColor(color);
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }
    
    /**
     * Each bar is an outer rectangle in the first colour, an inner rectangle one pixel in, then a
     * fill one more pixel in. The bars grow taller from left to right, and all three outer
     * rectangles end at y + 13.
     */
    public static void drawSignalBars(int x, int y, int level, boolean lit) {
        // lit picks the lit colour set; level fills bars only above 0, 30 and 60, so level = 45 fills two
        // of the three.
        graphics.setColor(lit ? 0x7004B : 0xB07038);
        graphics.drawRect(x - 1, y + 5, 5, 8);
        graphics.drawRect(x + 5, y + 2, 5, 11);
        graphics.drawRect(x + 11, y - 1, 6, 14);
        graphics.setColor(lit ? 0xf4e110 : 0x381808);
        graphics.drawRect(x, y + 6, 4, 6);
        graphics.drawRect(x + 6, y + 3, 4, 9);
        graphics.drawRect(x + 12, y, 4, 12);
        if (level > 0) graphics.fillRect(x + 1, y + 7, 3, 5);
        if (level > 30) graphics.fillRect(x + 7, y + 4, 3, 8);
        if (level > 60) graphics.fillRect(x + 13, y + 1, 3, 11);
    }
    
    /**
     * Draws items from index from up to to - 1 and stops early at the array's end. From 2 to 5
     * puts items 2, 3 and 4 at y, y + lineHeight and y + 2 * lineHeight.
     */
    public static void drawTextRange(Object items[], int x, int y, int from, int to, int lineHeight, int style, int mode) {
        for (byte i = (byte) from; i < to && i < items.length; i++) {
            getInstance();
            drawStyledText(items[i].toString(), x, y + (i - from) * lineHeight, 0, style, mode);
        }
    }
    
    public static void drawStyledText(String text, int x, int y, int anchor, int style, int mode) {
        int color = 0x381808;
        int outlineColor = 0xcaa856;
        // Every style draws its text one pixel below the requested y.
        int textY = y + 1;
        switch (style) {
            case 0:
                outlineColor = 0;
                color = 0xffffff;
                break;
            case 1:
                outlineColor = 0x535453;
                color = 0x75eaff;
                break;
            case 2:
                outlineColor = 0x2951d8;
                color = 0xa808;
                break;
            case 3:
                outlineColor = 0x1d1e35;
                color = 0x5ee7;
                break;
            case 4:
                outlineColor = 0x140e03;
                color = 0x4fc7ff;
                break;
            case 5:
                outlineColor = 0x221503;
                color = 0xff6c00;
                break;
            case 6:
                outlineColor = 0x7b3939;
                color = 0xf70808;
                break;
            case 7:
                outlineColor = 0x442b01;
                color = 0xffb400;
                break;
            case 8:
                outlineColor = 0x9a7604;
                color = 0xc000ff;
                break;
            case 9:
                outlineColor = 0xb07038;
                break;
            case 10:
                outlineColor = 0x140225;
                color = 0x868686;
                break;
            // Styles outside 0 to 10 keep both starting colours.
            default:
                break;
        }
        // Mode 2 passes both colours to the renderer, presumably for an outlined draw; any other
        // mode draws in color alone. Style 9 keeps the default color.
        if (mode == 2) {
            TextRenderer.drawText(graphics, text, x, textY, anchor, color, outlineColor);
        } else {
            graphics.setColor(color);
            TextRenderer.drawText(graphics, text, x, textY, anchor);
        }
    }
    
    /**
     * DirectGraphics wraps this particular Graphics, so both fields must be refreshed together
     * whenever the drawing target changes.
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
    }
    
    public static void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }
    
    /**
     * transform 0 goes through plain Graphics. Any other value is passed to DirectGraphics as its
     * own manipulation value, not as a transformTable index.
     */
    public static void drawImageTransformed(Image image, int x, int y, int anchor, int transform) {
        if (transform == 0) {
            graphics.drawImage(image, x, y, anchor);

        } else {
            directGraphics.drawImage(image, x, y, anchor, transform);
        }
    }
    
    public static void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform, Graphics g) {
            // The transform index is mapped through transformTable before drawRegion, so
            // callers pass indices 0 to 7 and an index outside that range throws.
            g.drawRegion(image, srcX, srcY, width, height, transformTable[transform], x, y, anchor);
    }
    
    public static void drawColoredLine(int color, int x1, int y1, int x2, int y2) {
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }
    
    /**
     * The two overlapping fills leave the four corner pixels unpainted, which gives a rounded box.
     * Styles 0 to 4 each pick a colour, and any other style gets the last one.
     */
    public static void drawTabButton(int x, int y, int width, int height, int style) {
        int color = style == 0 ? 0xeafcff : style == 1 ? 0xbc7afc : style == 2 ? 0xbbe2ff : style == 3 ? 0x4fc7ff : style == 4 ? 0x78ff : 0xa9b4dc;
        graphics.setColor(color);
        graphics.fillRect(x + 1, y, width - 2, height);
        graphics.fillRect(x, y + 1, width, height - 2);
    }
    
    /**
     * The outline is drawn first and the fill mostly covers it, so it shows along the right
     * column, the bottom row and the extra line below, like a shadow. Styles 0 and 1 share a fill
     * colour.
     */
    public static void drawSelectedFrame(int x, int y, int width, int height, int style) {
        graphics.setColor(style == 0 ? 0x535453 : 0x1d1e35);
        graphics.drawRect(x, y + 2, width, height - 3);
        graphics.drawLine(x + 1, y + height, (x + width) - 1, y + height);
        int color = style == 0 || style == 1 ? 0xeafcff : style == 2 ? 0xd3fbff : style == 3 ? 0x75eaff : 0xbc7afc;
        graphics.setColor(color);
        graphics.fillRect(x + 1, y, width - 2, height);
        graphics.fillRect(x, y + 1, width, height - 2);
    }
    
    /**
     * Fills black, then fills the inner area inset by two pixels, leaving a two-pixel black
     * border.
     */
    public static void drawOutlinedBox(int x, int y, int width, int height, int style) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x78ff);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }
    
    /**
     * Must run before drawIcon, and so before the scroll bar, scroll arrows, corner icons and
     * glyph text, all of which index uiRegions.
     */
    public final void loadAssets() {
        uiImage = GameContext.loadImage("data/ui");
        GameContext.readPos = 0;
        // readPos is set to 0 before the region table is loaded; each row holds x, y, width,
        // height of one icon within uiImage.
        uiRegions = GameContext.getInstance().readShortTable(GameContext.getInstance().loadData("data/ui_m.d", -1), 0);
    }
    
    /**
     * Layers go back to front: a dark 5-pixel band, an outline, the orange layer, then the mode
     * colour. Modes 1 and 2 choose alternative colours and any other mode keeps the first. With
     * valueWidth 40 and currentWidth 25, the colour covers 25 pixels and orange shows from 25 to
     * 40.
     */
    public final void drawProgressBar(int x, int y, int width, int valueWidth, int currentWidth, int mode) {
        int color = 0xf60e1c;
        if (mode == 1)
            color = 0xd8ff;
        else
        if (mode == 2)
            color = 0xeb11;
        fillColorRect(0x3e1141, x + 1, y, width - 1, 5);
        graphics.drawRect(x, y + 1, width, 2);
        fillColorRect(0xff9f01, x + 1, y + 1, valueWidth, 3);
        // The coloured fill is limited to min(valueWidth, currentWidth), so the orange layer of
        // width valueWidth shows only where valueWidth is larger than currentWidth.
        fillColorRect(color, x + 1, y + 1, valueWidth <= currentWidth ? valueWidth : currentWidth, 3);
    }
    
    /**
     * Rows are spaced rowHeight + gap apart, so with 20 and 4, row 2 starts at y + 48. Unselected
     * rows are narrowed by inset on both sides. The selected row is drawn last at full width so it
     * sits above its neighbours, and selected -1 draws no selected row.
     */
    public final void drawGrid(int rows, int x, int y, int width, int inset, int rowHeight, int gap, int selected, int selectedStyle, int style) {
        for (byte row = 0; row < rows; row++)
            if (row != selected)
                drawInsetBox(x + inset, y + (rowHeight + gap) * row, width - (inset << 1), rowHeight, style);

        if (selected != -1)
            drawSelectedFrame(x, (rowHeight + gap) * selected + y, width, rowHeight, selectedStyle);
    }
    
    /**
     * The track takes height minus the two 11-pixel end buttons, and the thumb starts at y + 12.
     * With height 100 and count 5, the track is 78, the thumb is 78 / 5 = 15, the free space is 76
     * - 15 = 61, and position 2 puts the thumb at y + 12 + 122 / 4 = y + 42. A count of 0 or 1
     * fills the whole track.
     */
    public final void drawScrollBar(int x, int y, int height, int position, int count, boolean active) {
        // An inactive bar first gets a surround two pixels wider on every side.
        if (!active)
            drawTabButton(x - 2, y - 2, 14, height + 4, 0);
        drawTabButton(x, y, 10, height, active ? 0 : 3);
        drawTabButton(x, y, 10, 11, active ? 2 : 4);
        drawTabButton(x, (y + height) - 11, 10, 11, active ? 2 : 4);
        drawIcon(12, x + 1 - 3, y + 1, 0, 0);
        drawIcon(18, x + 1 - 3, (y + height) - 10, 0, 0);
        height -= 22;
        int lastPosition = count - 1;
        if (lastPosition < 1) {
            height -= 2;
            drawTabButton(x + 1, y + 12, 8, height, active ? 3 : 0);
        } else {
            // thumb height proportional to the page count, at least 15 pixels
            byte thumbHeight = (byte) (height / (lastPosition + 1));
            if (thumbHeight < 15)
                thumbHeight = 15;
            height -= 2;
            // The thumb offset scales the free track (height minus thumb) by position / lastPosition,
            // so position = 0 puts it at the top and position = lastPosition at the bottom.
            drawTabButton(x + 1, y + 12 + (short) (((height - thumbHeight) * position) / lastPosition), 8, thumbHeight, active ? 3 : 0);
        }
    }
    
    /**
     * Each side gets icon 30 at distance spread from the centre, plus a second icon 6 pixels
     * (horizontal) or 4 pixels (vertical) further in. All of them are pushed outward by the
     * absolute bobOffset, so the pair bounces away and back.
     */
    public final void drawScrollArrows(int x, int y, int spread, boolean horizontal, boolean advance) {
        if (horizontal) {
            drawIcon(30, (x - spread) - GameContext.abs(bobOffset), y, Graphics.VCENTER | Graphics.LEFT, 4);
            drawIcon(14, (x + 6) - spread - GameContext.abs(bobOffset), y, Graphics.VCENTER | Graphics.LEFT, 0);
            drawIcon(30, (x + spread) + GameContext.abs(bobOffset), y, Graphics.VCENTER | Graphics.RIGHT, 0);
            drawIcon(16, ((x - 6) + spread) + GameContext.abs(bobOffset), y, Graphics.VCENTER | Graphics.RIGHT, 0);
        } else {
            drawIcon(30, x, (y - spread) - GameContext.abs(bobOffset), Graphics.TOP | Graphics.HCENTER, 3);
            drawIcon(12, x, (y + 4) - spread - GameContext.abs(bobOffset), Graphics.TOP | Graphics.HCENTER, 0);
            drawIcon(30, x, y + spread + GameContext.abs(bobOffset), Graphics.BOTTOM | Graphics.HCENTER, 1);
            drawIcon(18, x, (y - 4) + spread + GameContext.abs(bobOffset), Graphics.BOTTOM | Graphics.HCENTER, 0);
        }
        // The bob offset runs from -3 up to 4 and then wraps, and only advances when advance is set,
        // so several calls per frame can share one phase.
        if (advance && ++bobOffset > 4)
            bobOffset = -3;
    }
    
    // "#" followed by a digit switches the style of the following text; "#0" restores the given style
    public final void drawMarkupText(String text, int x, int y, int style, int mode) {
        // start and mark are bytes, so indices past 127 wrap. For example, "A#3B#0C" with style 5
        // draws "A" in style 5, "B" in style 2 and "C" in style 5. Each segment is placed after
        // the stringWidth of the segments before it, and the two marker characters take no width.
        short offsetX = 0;
        byte currentStyle = (byte) style;
        byte start = 0;
        byte mark;
        do {
            mark = (byte) text.indexOf("#", start);
            if (mark != -1) {
                String segment = text.substring(start, mark);
                drawStyledText(segment, x + offsetX, y, 0, currentStyle, mode);
                offsetX = (short) (offsetX + GameContext.stringWidth(segment));
                // The digit after "#" selects style digit minus one, so "#3" draws with style 2
                // and "#0" gives -1, which resets to the caller's own style; a "#" with no following
                // digit makes substring or parseInt throw.
                currentStyle = (byte) (Integer.parseInt(text.substring(mark + 1, mark + 2)) - 1);
                start = (byte) (mark + 2);
                if (currentStyle == -1)
                    currentStyle = (byte) style;
            } else {
                drawStyledText(text.substring(start, text.length()), x + offsetX, y, 0, currentStyle, mode);
            }
        } while (mark != -1);
    }
    
    /**
     * Each layer row gives a sprite index, an x offset, a y offset and a transform index; facing
     * flips only the x offset.
     */
    public final void drawAnimationSprites(SpriteData spriteData, int frame, int x, int y, int facing) {
        for (short part = 0; part < spriteData.getLayerLength(frame); part++)
            drawAnimationSprite(spriteData, spriteData.getCell(frame, part, 0), x + spriteData.getCell(frame, part, 1) * directionSign[facing], y + spriteData.getCell(frame, part, 2), facing, spriteData.getCell(frame, part, 3));
    }
    
    public final void drawAnimationSprite(SpriteData spriteData, int sprite, int x, int y, int facing, int transform) {
        // Sprite cells are drawn through the mirror table with the facing index, so facing 1 swaps
        // the first four transform indices with the last four, and facingAnchors[facing] becomes the
        // anchor passed to drawRegion.
        drawImageRegion(spriteData.image, spriteData.getValue(sprite, 0), spriteData.getValue(sprite, 1), spriteData.getValue(sprite, 2), spriteData.getValue(sprite, 3), x, y, facingAnchors[facing], mirrorTable[facing][transform], graphics);
    }
    
    /**
     * Drawing happens before the counter advances, so this call shows the current row. In
     * non-looping mode the last row is held and true is returned each time its hold time runs out.
     * Otherwise rows wrap to 0 and the result is false.
     */
    public final boolean drawAnimationStep(SpriteData spriteData, int animation, int x, int y, byte state[], int facing, boolean loop) {
        drawAnimationSprites(spriteData, spriteData.getFrameCell(animation, state[0], 0), x, y, facing);
        // state holds [current row, tick counter]; the row advances once the counter exceeds that
        // row's hold time, so a hold value of 3 shows the row for 4 calls.
        if (++state[1] > spriteData.getFrameCell(animation, state[0], 1)) {
            state[1] = 0;
            if (++state[0] >= spriteData.getRowCount(animation))
                if (!loop) {
                    state[0] = (byte) (spriteData.getRowCount(animation) - 1);
                    return true;
                } else {
                    state[0] = 0;
                }
        }
        return false;
    }
    
    /**
     * drawIcon adds 3 to x, so the left icon lands at x = -1 and the right icon's right edge at
     * 319, both on the bottom edge at 240.
     */
    public final void drawCornerIcons(boolean showLeft, boolean showRight) {
        if (showLeft)
            drawIcon(27, -4, 240, Graphics.BOTTOM | Graphics.LEFT, 0);
        if (showRight)
            drawIcon(28, 316, 240, Graphics.BOTTOM | Graphics.RIGHT, 0);
    }
    
    /**
     * Each line is centred in the width at y + 2 + i * lineHeight. Only the item whose index
     * equals selected uses selectedStyle, so -1 highlights nothing.
     */
    public final void drawOptionList(Object items[], int x, int y, int width, int lineHeight, int selected, int selectedStyle, int style, int mode) {
        for (byte i = 0; i < items.length; i++)
            drawStyledText(items[i].toString(), (width >> 1) + x, y + 2 + i * lineHeight, Graphics.TOP | Graphics.HCENTER, i != selected ? style : selectedStyle, mode);
    }
    
    /**
     * Lines start 4 pixels below y, and each is parsed for "#" style markers.
     */
    public final void drawStringBlocks(StringBuffer lines[], int x, int y, int lineHeight, int style, int mode) {
        // Row pitch is lineHeight with a byte loop index, so more than 127 buffers would overflow the index.
        for (byte i = 0; i < lines.length; i++)
            drawMarkupText(lines[i].toString(), x, y + 4 + i * lineHeight, style, mode);

    }
    
    public final void clearScreen() {
        fillColorRect(0x52bdef, 0, 0, 320, 240);
    }
    
    /**
     * Two outline rectangles offset by one pixel diagonally, plus two vertical lines, thicken the
     * edges; the interior is then filled starting one pixel in.
     */
    public final void drawFrame(int x, int y, int width, int height) {
        graphics.setColor(0x1d1e35);
        graphics.drawRect(x + 1, y, width - 4, height - 2);
        graphics.drawRect(x + 2, y + 1, width - 4, height - 2);
        graphics.drawLine(x, y + 1, x, (y + height) - 3);
        graphics.drawLine((x + width) - 1, y + 2, (x + width) - 1, (y + height) - 2);
        fillColorRect(0xeafcff, x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * With amplitude 3 the counter runs from -3 to 3, so the margin goes 3, 2, 1, 0, 1, 2, 3 and
     * repeats. Only the outline is drawn, and blinkCounter is shared by all calls.
     */
    public final void drawPulsingRect(int color, int x, int y, int width, int height, int amplitude) {
        UiDrawer.graphics.setColor(color);
        int left = x - GameContext.abs(blinkCounter);
        int top = y - GameContext.abs(blinkCounter);
        int outerWidth = width + (GameContext.abs(blinkCounter) << 1);
        UiDrawer.graphics.drawRect(left, top, outerWidth, height + (GameContext.abs(blinkCounter) << 1));
        // blinkCounter sweeps from -amplitude up to amplitude and wraps, so the rectangle grows and
        // shrinks by the pulse offset on every side.
        if (++blinkCounter > amplitude)
            blinkCounter = (byte) -amplitude;
    }
    
    // draws digits and a few symbols from the UI sprite sheet, other characters as text;
    // rightAlign != 0 draws right-aligned from the last character backwards
    public final void drawGlyphText(String text, int x, int y, int rightAlign, int style) {
        // Returns early on an empty string, since the loop reads a character before it tests the
        // bounds.
        if (text.length() == 0)
            return;
        short offset = 0;
        // Right-aligned drawing walks the string backwards and anchors every glyph at its right
        // edge (BOTTOM | RIGHT), so offset grows leftwards from x.
        byte pos = (byte) (rightAlign != 0 ? text.length() - 1 : 0);
        do {
            int advance;
            if (style == 0)
                advance = 8;
            else
                if (style == 1)
                    advance = 10;
                else
                    advance = 14;
            byte icon = -1;
            char ch = text.charAt(pos);
            // Digits map to consecutive icons from a style base of 10, 35 or 57, so '7' in style 1
            // is icon 42.
            if (ch >= '0' && ch <= '9') {
                if (style == 0)
                    icon = (byte) (10 + (byte) (ch - 48));
                else
                    if (style == 1)
                        icon = (byte) (35 + (byte) (ch - 48));
                    else
                        icon = (byte) (57 + (byte) (ch - 48));
            } else
                if (ch == '/')
                    icon = 20;
                else
                    if (ch == '-')
                        icon = (byte) (style == 2 ? 56 : 46);
                    else
                        if (ch == '+')
                            icon = 47;
                        else
                            if (ch == '%') {
                                advance = 14;
                                icon = 45;
                            } else
                                if (ch == '\u7ea7') {
                                    advance = 12;
                                    icon = 29;
                                }
            // Characters without an icon fall back to text in style 3, five pixels lower, and
            // advance 19 pixels whatever the style.
            if (icon == -1)
                if (rightAlign == 0)
                    drawStyledText((new StringBuffer()).append("").append(ch).toString(), x + offset, y + 5, Graphics.BOTTOM | Graphics.LEFT, 3, 0);
                else
                    drawStyledText((new StringBuffer()).append("").append(ch).toString(), x - offset, y + 5, Graphics.BOTTOM | Graphics.RIGHT, 3, 0);
            else
                if (rightAlign == 0)
                    drawIcon(icon, x + offset, y, Graphics.BOTTOM | Graphics.LEFT, 0);
                else
                    drawIcon(icon, x - offset, y, Graphics.BOTTOM | Graphics.RIGHT, 0);
            if (icon == -1)
                advance = 19;


            offset = (short) (offset + advance);
            if (rightAlign == 0)
                pos++;
            else
                pos--;
        } while (rightAlign != 0 ? pos > -1 : pos < text.length());
    }
    
    /**
     * Every icon is shifted 3 pixels right of the given x; transform is a transformTable index
     * passed on through drawImageRegion.
     */
    public final void drawIcon(int icon, int x, int y, int anchor, int transform) {
        drawImageRegion(uiImage, uiRegions[icon][0], uiRegions[icon][1], uiRegions[icon][2], uiRegions[icon][3], x + 3, y, anchor, transform, graphics);
    }
    
    /**
     * Style 2 gets a light outline and the others the dark one. The two offset outlines clip the
     * corners, and drawTabButton fills the inside one pixel in with the same style.
     */
    public final void drawInsetBox(int x, int y, int width, int height, int style) {
        byte tabStyle = (byte) style;
        int color = style == 2 ? 0xeafcff : 0x1d1e35;
        graphics.setColor(color);
        graphics.drawRect(x + 1, y, width - 3, height - 1);
        graphics.drawRect(x, y + 1, width - 1, height - 3);
        drawTabButton(x + 1, y + 1, width - 2, height - 2, tabStyle);
    }
}
