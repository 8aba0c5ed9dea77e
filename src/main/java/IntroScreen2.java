/*
 * Shows two pages of centered intro text, two lines per page, over a black fill with an animation
 * painted on top. The confirm key moves from page 0 to page 1, and a further press switches to
 * screen 16; the animation is advanced on every update either way.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen2 implements Screen {
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private String line1 = "梦最终还是醒了";
	private String line2 = "诸葛亮凝望着续魂灯";
	private String line3 = "先帝的话依旧环绕在耳边";
	private String line4 = "天意灭汉";
	private int introStep = 0;
	public Animation animation = null;

	public IntroScreen2() {
		MainMenuCanvas.chapter = 1;
		MainCanvas.renderEnabled = true;
		// The animation is anchored at the horizontal center, 16 pixels above the bottom edge.
		animation = new Animation(MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 16);
	}

	public final void update() {
		// 262176 is 262144 + 32, the two codes TextDialog also accepts as confirm.
		if (MainCanvas.isKeyPressed(262176) ) {
			if (introStep < 1){
				introStep++;
			}else{
				MainCanvas.setScreen(16);
			}
		}
		animation.update();
	}

	public final void render(Graphics g) {
		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(16777215);
		
		switch (introStep) {
		case 0:
			// The second line sits one font height below the middle.
			g.drawString(line1, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString(line2, MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
			break;
		case 1:
			g.drawString(line3, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString(line4, MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
			break;
		}
		animation.paint(g);
	}
	public final void releaseResources(){
		
	}
}
