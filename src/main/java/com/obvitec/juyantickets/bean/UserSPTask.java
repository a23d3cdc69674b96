/*
 * Saves and loads one UserBean in the USER_INFO preferences file, one key per field. SignIn.keep
 * and QrcodeInfo load the whole bean, change a few fields and write all six back, so the fields
 * they leave alone keep their stored values. Missing keys load as empty strings.
 */
package com.obvitec.juyantickets.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.MyApplication;

/**
 * 用户信息存储（SharedPreferences）
 */
public class UserSPTask {

	private static SharedPreferences getSP() {
		return MyApplication.getInstance().getSharedPreferences(
				AppConstants.USER_INFO, Context.MODE_PRIVATE);
	}

	public static UserBean getUserBean() {
		SharedPreferences sp = getSP();
		UserBean user = new UserBean();
		user.setUserName(sp.getString("userName", ""));
		user.setIsActivation(sp.getString("isActivation", ""));
		user.setUsertoken(sp.getString("usertoken", ""));
		user.setUsertoken_expiration_time(sp.getString("usertoken_expiration_time", ""));
		user.setMes(sp.getString("mes", ""));
		user.setUserSave(sp.getString("userSave", ""));
		return user;
	}

	public static void addOrUpdateUser(UserBean user) {
		// One editor and one commit write all six keys together and synchronously.
		getSP().edit().putString("userName", user.getUserName())
				.putString("isActivation", user.getIsActivation())
				.putString("usertoken", user.getUsertoken())
				.putString("usertoken_expiration_time", user.getUsertoken_expiration_time())
				.putString("mes", user.getMes())
				.putString("userSave", user.getUserSave()).commit();
	}

	public static void deleteUser() {
		getSP().edit().clear().commit();
	}
}
