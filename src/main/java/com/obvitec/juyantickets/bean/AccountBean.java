/*
 * Holds the signed-in account as AccountDBTask stores and reads it: token, expiry text and a
 * UserBean. The strings start empty and the user starts null until set.
 */
package com.obvitec.juyantickets.bean;

/**
 * 登录账号：token、过期时间和用户
 */
public class AccountBean {
	private String accessToken = "";
	private String expiryDate = "";
	private UserBean user;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
