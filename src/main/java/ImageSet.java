/*
 * Draws a whole image from an array, chosen by index, at its top-left corner, and reports an
 * image's width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像集
 */
public final class ImageSet {
	private Image[] images;

	public final int getImageWidth(int i) {
		return images[i].getWidth();
	}

	public final void drawImage(Graphics g, int i, int x, int y) {
		g.drawRegion(images[i], 0, 0, images[i].getWidth(), images[i]
				.getHeight(), 0, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
