import javax.microedition.lcdui.Graphics;

/**
 * 开场画面：询问是否开启音乐，左软键“是”，右软键“否”，回答后显示所选结果
 */
public final class Scene {
	private int width;
	private int height;
	private boolean answered = false;
	private boolean musicOn = false;

	public Scene(Screen owner, int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The question stays still, so there is nothing to advance between frames.
	 */
	public final void update() {
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (!answered) {
			MainCanvas.drawCenteredLines(g, new String[] { "是否开启音乐？" });
			g.setColor(0xFFFFFF);
			g.drawString("是", 5, height - 5, Graphics.LEFT | Graphics.BASELINE);
			g.drawString("否", width - 5, height - 5, Graphics.RIGHT | Graphics.BASELINE);
		} else {
			MainCanvas.drawCenteredLines(g, new String[] { musicOn ? "音乐：开" : "音乐：关" });
		}
	}

	/**
	 * Records the answer: musicOn for the left soft key, musicOff for the right one.
	 */
	public final void setAudio(boolean musicOn, boolean musicOff) {
		this.musicOn = musicOn;
		this.answered = true;
	}
}
