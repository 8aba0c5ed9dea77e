/*
 * Draws one page's items into the rectangle that NavigationController.paint passes in.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 页面渲染
 */
public abstract interface PageRenderer {
	public abstract void renderPage(Graphics g, ItemQueue queue, int offsetX,
			int offsetY, int width, int height);
}
