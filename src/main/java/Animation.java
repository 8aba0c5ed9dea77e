import javax.microedition.lcdui.Graphics;

/**
 * 对话框底部“按键继续”的小箭头，上下跳动
 */
public final class Animation {
	private int x;
	private int y;
	private int frame;

	public Animation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The arrow bobs through four offsets, 0 to 3 pixels down, one per update.
	 */
	public final void update() {
		frame = (frame + 1) % 4;
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillTriangle(x - 4, y + frame, x + 4, y + frame, x, y + frame + 5);
	}
}
