/*
 * A plain bean with one getter and one setter per field. None of them checks or converts anything,
 * so values, null included, come back exactly as set.
 */
package cn.com.ixrarex.bailianmobile.view.discovery;

/**
 * assets/discovery.xml 中的一个 item: 图标名(drawable), 文字, 灰色提示和跳转的页面 id.
 */
public class DiscoveryConfigEntry {

	private String icon;

	private String text;

	private String hint;

	private String to;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
