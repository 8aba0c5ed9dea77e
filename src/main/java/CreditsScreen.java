/*
 * Runs an ending screen: three images laid edge to edge leftward from x = 0 slide right one pixel
 * per update, while a clip window grows leftward one pixel per update to reveal four vertical text
 * columns from the right. update() also watches for the exit key or a pause request, then resets
 * chapter and thunderCount, saves and switches to screen 2; render() redraws everything over a
 * black fill.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen implements Screen {
	public Image[] images = new Image[3];
	public int[][] offsets = new int[3][2];
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public String[] lines = new String[]{"运筹帷幄隆中对。","九州方圆分三国，","鞠躬尽瘁五十载。","呕心沥血万世歌，"};
	private int startX;
	private int startY;
	private int charSpacing;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	public CreditsScreen() {
		MainCanvas.renderEnabled = true;
		GameMIDlet.TIMER_PRE_FRAME = 100;
		images[0] = MainCanvas.loadImage("/res/game/over3.png");
		images[1] = MainCanvas.loadImage("/res/game/over2.png");
		images[2] = MainCanvas.loadImage("/res/game/over1.png");
		for (int i = 0; i < 3; i++) {
			if(i == 0){
				offsets[i][0] = 0;
			}
			else{
				// Each image sits just left of the previous one; with widths of 100 the x offsets
				// become 0, -100, -200.
				offsets[i][0] = offsets[i-1][0] - images[i].getWidth();
			}
			// Subtraction binds tighter than >>, so this is (screenHeight - height) / 2, centering
			// the image vertically.
			offsets[i][1] = MainCanvas.screenHeight - images[i].getHeight() >> 1;
		}

		this.startX = 70;
		this.startY = 80;
		this.charSpacing = 10;
		// clipX starts just right of the last column; with a char width of 12 it is 70 + 4 * 22 =
		// 158, so the reveal takes 88 updates.
		this.clipX = startX + lines.length * (font.charWidth('国') + charSpacing);
		this.clipY = startY;
		this.clipWidth = 0;
		this.clipHeight = lines[0].length() * font.getHeight();
	}

	public final void update() {
		if (clipX > startX) {
			clipX--;
			clipWidth++;
		}
		// Sliding stops once the leftmost image reaches x = -2; starting from -200 that takes 198
		// updates.
		if(offsets[2][0] + 3 <= 0){
			for (int i = 0; i < 3; i++) {
				offsets[i][0]++;
			}
		}
		if(	MainCanvas.isKeyPressed(0x00020000) || MainCanvas.isPauseRequested()) {
			MainMenuCanvas.chapter = 1;
			MainMenuCanvas.thunderCount = 3;
			GameMIDlet.putSave();
			MainCanvas.reloadScreen = true;
			MainCanvas.setScreen(2);
		}
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		for (int i = 0; i < 3; i++) {
			g.drawImage(images[i], offsets[i][0], offsets[i][1], 0);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		drawVerticalText(g, startX, startY, lines, charSpacing, font, 0xFF0000);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString("返回", MainCanvas.screenWidth - 5, MainCanvas.screenHeight -5, Graphics.RIGHT | Graphics.BASELINE);
	}
	
	public static final void drawVerticalText(Graphics g, int x, int y, String[] s, int lineSpacing, Font font, int color) {
		g.setColor(color);
		g.setFont(font);
		for (int i = 0; i < s.length; i++)
			for (int j = 0; j < s[i].length(); j++)
				g.drawChar(s[i].charAt(j), x + (lineSpacing + font.charWidth('国')) * i, y
						+ (font.getHeight() - 2) * j, 0);

	}
	public final void releaseResources() {
		images = null;
		lines = null;
	}
}
