import javax.microedition.lcdui.Image;

/**
 * 菜单项目
 */
public final class MenuItem {
	/** 标签图片条：四个标签竖排 */
	public Image image;

	/** 行背景，选中时换成高亮边框 */
	public Image background;

	public boolean enabled = true;

	public boolean selectable = true;

	/** 本行标签在图片条中的位置，从 1 开始 */
	public int frameIndex;

	public int align;

	public InputListener listener;

	/** 选中后进入的下级页面，没有时为 null */
	public ItemQueue subPage;

	public int id;

	/**
	 * The id also picks the row's label: item id n shows label n of the strip.
	 */
	public MenuItem(Image image, Image background, InputListener listener,
			ItemQueue subPage, int id) {
		this.image = image;
		this.background = background;
		this.listener = listener;
		this.subPage = subPage;
		this.id = id;
		this.frameIndex = id;
	}
}
