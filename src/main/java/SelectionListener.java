/**
 * 选中事件监听
 */
public abstract interface SelectionListener {
	/**
	 * from is null when a page is entered; to is null when the new page is null.
	 */
	public abstract void onSelectionChanged(ItemQueue queue, MenuItem from,
			MenuItem to);
}
