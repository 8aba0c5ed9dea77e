/**
 * 提供选择结果
 */
public abstract interface ChoiceListener {
	/**
	 * 监听选择结果
	 * 
	 * @param choice
	 *            选择项目
	 * @param timeOut
	 *            是否超时
	 */
	public abstract void onResult(byte choice, boolean timeOut);
}
