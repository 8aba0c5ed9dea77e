import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图工具：文字、边框、面板与半透明文字条
 */
public final class GraphicsUtil {
	private static Font font;

	/** 当前字体的高度 */
	public static int fontHeight;

	public static final void setFontSize(int size) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		fontHeight = font.getHeight();
	}

	public static final int textWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Draws s in color over a one-pixel outline in outline, offset up, down, left and right.
	 */
	public static final void drawText(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
		g.setFont(font);
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Draws s in the current colour, wrapped by pixel width since Chinese text has no spaces. A
	 * '\n' starts a new line, and every line holds at least one character, however narrow width is.
	 */
	public static final void drawWrappedText(Graphics g, String s, int x, int y, int width) {
		g.setFont(font);
		int length = s.length();
		int start = 0;
		while (start < length) {
			int end = start;
			while (end < length && s.charAt(end) != '\n'
					&& (end == start || font.substringWidth(s, start, end - start + 1) <= width)) {
				end++;
			}
			g.drawSubstring(s, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
			y += fontHeight;
			start = (end < length && s.charAt(end) == '\n') ? end + 1 : end;
		}
	}

	/**
	 * Draws the four talk box images, one in each corner of a width x height area, with no fill.
	 */
	public static final void drawCorners(Graphics g, Image leftUp, Image rightUp, Image rightDown, Image leftDown, int width, int height) {
		g.drawImage(leftUp, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rightUp, width, 0, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(rightDown, width, height, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(leftDown, 0, height, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Tiles the four bars along the edges of the rectangle, then puts a corner image on each
	 * corner.
	 */
	public static final void drawBorder(Graphics g, int x, int y, int width, int height, Image top, Image bottom, Image left, Image right,
			Image topLeft, Image topRight, Image bottomLeft, Image bottomRight) {
		for (int i = x; i < x + width; i += top.getWidth()) {
			g.drawImage(top, i, y, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = x; i < x + width; i += bottom.getWidth()) {
			g.drawImage(bottom, i, y + height, Graphics.BOTTOM | Graphics.LEFT);
		}
		for (int j = y; j < y + height; j += left.getHeight()) {
			g.drawImage(left, x, j, Graphics.TOP | Graphics.LEFT);
		}
		for (int j = y; j < y + height; j += right.getHeight()) {
			g.drawImage(right, x + width, j, Graphics.TOP | Graphics.RIGHT);
		}
		g.drawImage(topLeft, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(topRight, x + width, y, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(bottomLeft, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(bottomRight, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Borders a panel clockwise from its top edge, clipped to the panel, then restores the clip to
	 * the whole screenWidth x screenHeight screen.
	 */
	public static final void drawPanelBorder(Graphics g, int x, int y, int width, int height, int screenWidth, int screenHeight,
			Image top, Image right, Image bottom, Image left, Image topLeft, Image topRight, Image bottomRight, Image bottomLeft) {
		g.setClip(x, y, width, height);
		drawBorder(g, x, y, width, height, top, bottom, left, right, topLeft, topRight, bottomLeft, bottomRight);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Fills a panel with fillColor inside a one-pixel edgeColor frame.
	 */
	public static final void fillPanel(Graphics g, int x, int y, int width, int height, int screenWidth, int screenHeight,
			int fillColor, int edgeColor) {
		g.setClip(x, y, width, height);
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);
		g.setColor(edgeColor);
		g.drawRect(x, y, width - 1, height - 1);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws a bar of one translucent colour; its alpha byte sets how much of what lies below shows
	 * through. It goes through an image, since a host may copy drawRGB pixels without blending.
	 */
	public static final void drawTextBar(Graphics g, int x, int y, int width, int height, int argb) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
