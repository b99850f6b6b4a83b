/*
 * A mutable option with public fields. clone() makes a shallow copy that shares the same String
 * objects; its null branch cannot run, because the class implements Cloneable.
 */
package cn.com.ixrarex.bailianmobile.view.common;

/**
 * 属性选择中的一个选项（如某个颜色或尺码）：
 * isEnable 表示与其他行的选择组合后仍有商品，isSel 表示被用户选中。
 */
public class SelectionItem implements Cloneable {

	public boolean isEnable;

	public boolean isSel;

	public String itemId;

	public String txt;

	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
