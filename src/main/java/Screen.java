import javax.microedition.lcdui.Graphics;

/**
 * 屏幕：MainCanvas 每帧先调用 update 再调用 render，换屏时调用 releaseResources
 */
public interface Screen {
	public abstract void update();

	public abstract void render(Graphics g);

	public abstract void releaseResources();
}
