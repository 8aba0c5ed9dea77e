/*
 * Shows a box of wrapped text with optional buttons and reports the chosen button to a
 * ChoiceListener. The caller fills text, lineRanges, buttons and the layout fields and sets
 * visible; paint then draws a tiled background from frameBuffer, a border, the visible lines, a
 * scroll handle and the buttons, while handleKey scrolls, moves the selection and closes with a
 * result.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本窗口（文本显示 + 按钮选择）的实现
 */
public final class TextDialog implements Runnable {
	/**
	 * Background pixels drawn with alpha in rows of textWidth; it must hold at least 8 * textWidth
	 * ints, one 8-row band.
	 */
	public static int[] frameBuffer;
	public static final char[][] confirmLabels;
	public static final char[][] okLabel;
	public static final char[][] cancelLabel;
	public static final char[][] menuLabels;
	public static final char[][] allLabels;
	public byte selectedIndex;
	public char[] text;
	public char[][] buttons;
	public ChoiceListener listener;
	public byte buttonCount;
	public byte cancelIndex;
	public Font font;
	public int textWidth;
	public int boxHeight;
	public int borderColor;
	public int textColor;
	public int buttonColor;
	public int selectedColor;
	/**
	 * Each entry is {start, length} into text for one display line, which may end with '\n'.
	 */
	public int[][] lineRanges;
	public int lineCount;
	public int lineHeight;
	public int boxY;
	public int scrollTop;
	public int visibleLines;
	public volatile boolean visible;
	/**
	 * Absolute time from System.currentTimeMillis after which the box times out; 0 or less
	 * disables it.
	 */
	public long timeoutMillis;

	static {
		okLabel = new char[1][];
		okLabel[0] = "确   定".toCharArray();
		cancelLabel = new char[1][];
		cancelLabel[0] = "取   消".toCharArray();
		menuLabels = new char[2][];
		menuLabels[0] = "发送短信".toCharArray();
		menuLabels[1] = "返回游戏".toCharArray();
		confirmLabels = new char[2][];
		confirmLabels[0] = okLabel[0];
		confirmLabels[1] = cancelLabel[0];
		// allLabels shares its arrays with menuLabels and cancelLabel rather than copying them.
		allLabels = new char[3][];
		allLabels[0] = menuLabels[0];
		allLabels[1] = menuLabels[1];
		allLabels[2] = cancelLabel[0];
	}

	public TextDialog() {
		this.visible = false;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.lineHeight = this.font.getHeight();
		this.borderColor = 14483456;
		this.textColor = 16777215;
		this.buttonColor = 16720384;
		this.selectedColor = 16777215;
	}

	public final void paint(Graphics g) {
		if (visible) {
			int cx, cy;
			// 绘制背景
			cy = 8 + boxY;
			// The background is drawn in bands of at most 8 rows, each reusing the first 8 rows of
			// frameBuffer; the last band is cut to the box height.
			while (cy < 8 + boxY + boxHeight) {
				cx = 8;
				g.drawRGB(frameBuffer, 0, textWidth, cx, cy, textWidth, Math
						.min(8, 8 + boxY + boxHeight - cy), true);
				cy += 8;
			}
			// 绘制外框
			g.setColor(borderColor);
			g.drawRect(8, 8 + boxY, textWidth, boxHeight);
			// 绘制文字内容
			g.setColor(textColor);
			g.setFont(font);
			cy = 13 + boxY;
			int end = Math.min(scrollTop + visibleLines, lineRanges.length);
			int[] lineRange;
			for (int i = scrollTop; i < end; i++) {
				lineRange = lineRanges[i];
				int start = lineRange[0];
				int length;
				// A line that is just '\n' only moves down one line; otherwise a trailing '\n' is
				// left undrawn.
				if ((length = lineRange[1]) == 1 && text[start] == '\n')
					cy += lineHeight;
				else {
					if (text[start + length - 1] == '\n')
						length--;

					g.drawChars(text, start, length, 18, cy, Graphics.LEFT | Graphics.TOP);
					cy += lineHeight;
				}
			}
			// 绘制滚动条
			int trackHeight = lineHeight * visibleLines;
			if (visibleLines < lineRanges.length) {
				// Handle size is 8.8 fixed point: with 14-pixel lines, 5 visible of 10 and
				// scrollTop 0, end is 5 and (66 << 8) / 5 = 3379, so the handle is 4 + 13 = 17
				// pixels tall at the top of the track.
				int handleHeight = ((trackHeight - 4) << 8) / end;
				int x = 8 + textWidth - 5 - 2;
				g.setColor(textColor);
				g
						.fillRect(x, 13 + boxY + ((scrollTop * handleHeight) >> 8),
								5, 4 + (handleHeight >> 8));
			}
			// 绘制按钮
			if (buttonCount > 0) {
				char[] text;
				int buttonY = 13 + boxHeight + boxY - 5 - lineHeight - 5;
				cx = 13;
				// Buttons are spread evenly: textWidth 160 with 2 buttons gives a step of 53,
				// centres at x 66 and 119, each text then shifted 4 left.
				int buttonInterval = textWidth / (buttonCount + 1);
				for (int i = 0; i < buttonCount; i++) {
					text = buttons[i];
					cx += buttonInterval;
					int textX = cx - (font.charsWidth(text, 0, text.length) >> 1) - 4;
					
					if (selectedIndex != i) {
						g.setColor(buttonColor);
						g.drawChars(text, 0, text.length, textX, buttonY, Graphics.LEFT | Graphics.TOP);
					} else {
						g.setColor(selectedColor);
						g.drawChars(text, 0, text.length, textX, buttonY, Graphics.LEFT | Graphics.TOP);
					}
				}

				
			}
		}
	}

	public final void handleKey(int key) {
		if (visible) {
			// With no buttons any key closes the box and reports selectedIndex.
			if (buttonCount < 1) {
				visible = false;
				if (listener != null)
					listener.onResult(selectedIndex, false);

			} else
				switch (key) {
					case -11:
						visible = false;
						if (listener != null)
							listener.onResult(cancelIndex, false);
						break;
					case 32:
					case 262144:
						System.out.println("keyPressed");
						if (selectedIndex >= 0) {
							visible = false;
							if (listener != null) {
								listener.onResult(selectedIndex, false);
								return;
							}
						}
						break;
					case 4096:
						if (lineCount > 0)
							scrollTop--;
						// Scrolling wraps: up from 0 goes to lineCount - 1, and down past the last
						// line returns to 0.
						if (scrollTop < 0)
							scrollTop = lineCount - 1;
						break;
					case 8192:
						scrollTop++;
						if (scrollTop >= lineCount)
							scrollTop = 0;
						break;
					case 16384:
					case 16:
						selectedIndex--;
						if (selectedIndex < 0)
							selectedIndex = (byte) (buttonCount - 1);
						break;
					case 32768:
					case 64:
						selectedIndex++;
						if (selectedIndex >= buttonCount)
							selectedIndex = 0;
						break;
				}
		}
	}

	/**
	 * 检查是否超时，超时则关闭窗口并通知监听器
	 * 
	 * @return true 为超时且已通知监听器，否则为 false
	 */
	public final boolean checkTimeout() {
		if (visible && timeoutMillis > 0L
				&& System.currentTimeMillis() > timeoutMillis) {
			visible = false;
			if (listener != null) {
				listener.onResult(cancelIndex, true);
				return true;
			}
		}
		return false;
	}

	public final void run() {
		while (true) {
			try {
				if (!visible)
					break;

				// Timeouts are checked once a second, so the box can stay open up to about a
				// second past timeoutMillis; the loop ends on the first pass that finds it hidden,
				// so visible must be set before this thread starts.
				Thread.sleep(1000L);
				checkTimeout();
			} catch (InterruptedException e) {

			}
		}
	}
}
