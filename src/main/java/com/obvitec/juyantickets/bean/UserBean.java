/*
 * Plain holder of six user strings, all starting empty. AccountDBTask stores the name and
 * activation flag. QrcodeInfo fills the QR-code credential, its expiry and its message, and
 * SignIn.keep sets the saved login name. UserSPTask persists all six.
 */
package com.obvitec.juyantickets.bean;

/**
 * 用户信息
 */
public class UserBean {
	private String userName = "";
	private String isActivation = "";
	private String usertoken = "";
	private String usertoken_expiration_time = "";
	private String mes = "";
	private String userSave = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIsActivation() {
		return isActivation;
	}

	public void setIsActivation(String isActivation) {
		this.isActivation = isActivation;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getUsertoken_expiration_time() {
		return usertoken_expiration_time;
	}

	public void setUsertoken_expiration_time(String usertoken_expiration_time) {
		this.usertoken_expiration_time = usertoken_expiration_time;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}

	public String getUserSave() {
		return userSave;
	}

	public void setUserSave(String userSave) {
		this.userSave = userSave;
	}
}
