package com.vallenix.smartcam.bean;

/**
 * One user in the following ("attention") or fans list.
 */
public class FansItemBean {

	private String userName;// 用户名

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
