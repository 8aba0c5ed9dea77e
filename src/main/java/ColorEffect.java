/*
 * Draws a menu page from an ItemQueue: drawItem lays out rows beneath the header, picking a window
 * around the selected row that fits above bottom, then paints the header over them. getRowHeight
 * and getRowWidth size each row, and drawRows uses them to choose the first visible row and to
 * find the widest one. The public fonts, colours and gap are read at draw time, so changes apply
 * to the next draw. Clipping uses a fixed 240 by 320 area, not the canvas size.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ColorEffect implements PageRenderer {
    public Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public int textColor = 16711680;
    public int shadowColor = 8912896;
    public int selectedColor = 65535;
    public int unselectedColor = 8947848;
    public int highlightColor = 16777215;
    public int iconGap = 4;

    public final void renderPage(Graphics g, ItemQueue page, int x, int y, int width, int bottom) {
        drawItem(g, page, x, y, width, bottom, false, false);
    }

    public final void drawItem(Graphics g, ItemQueue menu, int x, int y, int width,
            int bottom, boolean focused, boolean animate) {
        if (menu == null) {
            return;
        }
        // Rows are drawn first and the header last, so the header paints over any row that reaches
        // into it. Rows start 8 pixels below the header, and the last row's clip is reset first.
        drawRows(g, menu, x, y + getHeaderHeight(menu) + 8, width, bottom, focused, animate);
        g.setClip(0, 0, 240, 320);
        drawHeader(g, menu, x + width / 2, y, width);
    }

    public final void drawHeader(Graphics g, ItemQueue menu, int centerX, int y, int width) {
        String text = menu.name;
        Image icon = menu.icon;
        int iconW = 0;
        int iconH = 0;
        int textW = 0;
        int textH = itemFont.getHeight();
        int align = menu.tag;
        boolean centered = align == 0;
        if (text != null) {
            textW = itemFont.stringWidth(text);
        }
        if (icon != null) {
            iconW = icon.getWidth();
            iconH = icon.getHeight();
        }
        // The gap counts only when both an icon and some text width are present, e.g. 20 + 60 + 4
        // = 84.
        int totalW = iconW + textW + ((iconW != 0 && textW != 0) ? iconGap : 0);
        int totalH = Math.max(iconH, textH);
        // With tag 0 the block is centred: for icon 20, text 60 and gap 4 (total 84) the icon
        // starts at centerX-42, iconW becomes 24 and the text centre moves 12 right, spanning
        // centerX-18 to centerX+42. Any other tag puts the icon half the text width right of
        // centre and moves the text left by half the widened icon width.
        if (icon != null) {
            g.drawImage(icon,
                    centerX + (centered ? (-(totalW / 2)) : ((textW / 2))),
                    y + (totalH - iconH) / 2, Graphics.LEFT | Graphics.TOP);
            iconW += iconGap;
        }
        if (text != null) {
            int textX = centered ? (iconW / 2) : (-(iconW / 2));
            g.setFont(headerFont);
            // The shadow goes one pixel down and right first, so the main text covers all but its
            // edge.
            g.setColor(shadowColor);
            g.drawString(text, centerX + textX + 1, y + (totalH - textH) / 2 + 1, Graphics.HCENTER | Graphics.TOP);
            g.setColor(textColor);
            g.drawString(text, centerX + textX, y + (totalH - textH) / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void drawRows(Graphics g, ItemQueue menu, int x, int y, int width,
            int bottom, boolean focused, boolean animate) {
        // The value from advance() is used as the selected index; with no item after it, the
        // selected item stands in as the next one.
        int selectedIndex = menu.advance();
        MenuItem selectedItem = menu.getItem(selectedIndex);
        MenuItem nextItem = menu.getItem(selectedIndex + 1);
        if (nextItem == null) {
            nextItem = selectedItem;
        }
        int startIndex = selectedIndex < 0 ? 0 : selectedIndex;
        int totalItems = menu.size();
        if (selectedItem != null) {
            // Widen the visible range around the selection until the free space is used up
            startIndex = selectedIndex;
            int endIndex = selectedIndex;
            // Space left after reserving the selected and next rows; each pass adds one row below,
            // then one above while space remains. With 100 pixels, rows of 20 and selection 5 of
            // 10: 60, then row 6 (40), row 4 (20), row 7 (0), so drawing starts at row 4.
            int remainingSpace =
                    bottom - y - getRowHeight(selectedItem) - getRowHeight(nextItem);
            while (true) {
                if (endIndex < totalItems - 1) {
                    endIndex++;
                    remainingSpace -= getRowHeight(menu.getItem(endIndex));
                }
                if (remainingSpace > 0 && startIndex > 0) {
                    startIndex--;
                    remainingSpace -= getRowHeight(menu.getItem(startIndex));
                }
                if (!(remainingSpace > 0 && (startIndex > 0 || endIndex < totalItems - 1))) {
                    break;
                }
            }
        }
        // The widest row is taken over every item from startIndex to the end of the list, not only
        // those that fit, and is passed to each row.
        int maxRowWidth = 0;
        int i = startIndex < 0 ? 0 : startIndex;
        while (i < totalItems) {
            maxRowWidth = Math.max(maxRowWidth, getRowWidth(menu.getItem(i)));
            i++;
        }
        int i2 = startIndex < 0 ? 0 : startIndex;
        while (i2 < totalItems) {
            boolean highlight = i2 == selectedIndex;
            MenuItem item = menu.getItem(i2);
            drawRow(g, item, highlight, x + width / 2, y, width, maxRowWidth,
                    focused, animate);
            i2++;
            y += getRowHeight(item);
            if (y >= bottom) {
                return;
            }
        }
    }

    /**
     * Only a row with an image draws anything: the colour, the background shifted by alignment,
     * then one quarter of the image.
     */
    public final void drawRow(Graphics g, MenuItem row, boolean highlight, int centerX, int y,
            int width, int maxRowWidth, boolean focused, boolean animate) {
        Image icon = row.image;
        boolean enabled = row.enabled;
        Image bgImage = row.background;
        int iconW = 0;
        int frameIndex = row.frameIndex;
        int textRowHeight = itemFont.getHeight();
        int iconH = 0;
        int align = row.align;
        // Align 2 counts as both left and right and shifts the background right by half the spare
        // width; align 3 shifts it left by the same amount; other values leave it centred.
        boolean rightAligned = align == 2 || align == 3;
        boolean leftAligned = align == 0 || align == 2;
        if (icon != null) {
            iconW = icon.getWidth();
            iconH = icon.getHeight();
        }
        int minorSpacing = Math.max(0, textRowHeight);
        if (icon != null) {
            if (!highlight) {
                g.setColor(enabled ? selectedColor : unselectedColor);
            } else {
                g.setColor(highlightColor);
            }
            int offsetX = 0;
            if (rightAligned) {
                offsetX = leftAligned ? ((maxRowWidth - iconW) / 2) : (-((maxRowWidth - iconW) / 2));
            } else if (leftAligned) {
                offsetX = 0;
            }
            g.setClip(0, 0, 240, 320);
            if (bgImage != null) {
                g.drawImage(bgImage, centerX + offsetX, y + (minorSpacing - textRowHeight) / 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
            g.setFont(itemFont);
            // The image is a vertical strip of four frames; clip to the current one
            g.setClip(centerX - iconW / 2, y + (minorSpacing - textRowHeight) / 2 + 3, iconW,
                    iconH / 4);
            // The strip moves up by whole frames: with height 80 and frameIndex 3 it shifts up 40,
            // so image rows 40 to 59 show through the 20-pixel clip; frameIndex 1 shows the top
            // frame. The clip stays set afterwards.
            g.drawImage(icon, centerX - iconW / 2, y + (minorSpacing - textRowHeight) / 2 + 3
                    - (frameIndex - 1) * (iconH / 4), 0);
        }
    }

    public final int getHeaderHeight(ItemQueue menu) {
        return headerFont.getHeight();
    }

    public final int getRowHeight(MenuItem row) {
        Image bgImage = row.background;
        return Math.max(itemFont.getHeight(), bgImage == null ? 0 : bgImage.getHeight());
    }

    /**
     * Sums the background and image widths, adding iconGap only when both exist.
     */
    public final int getRowWidth(MenuItem row) {
        Image icon = row.image;
        Image bgImage = row.background;
        int bgW = bgImage == null ? 0 : bgImage.getWidth();
        int rowW = bgW + (icon == null ? 0 : icon.getWidth());
        return rowW + ((bgImage != null && icon != null) ? iconGap : 0);
    }
}
