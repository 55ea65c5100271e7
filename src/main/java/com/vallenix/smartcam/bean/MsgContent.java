package com.vallenix.smartcam.bean;

/**
 * One row of the message page: an icon (a drawable resource, or a URL when no resource is set),
 * a title, a content line and a time.
 */
public class MsgContent {

	private int iconRes;// 图标资源, >0 时优先使用
	private String icon;// 图标地址
	private String title;
	private String content;
	private String time;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
