/*
 * Posts username and password to "signin", and on success keep saves the reply. keep replaces the
 * single account row and records the name as the saved login. It also moves the name to the front
 * of a comma-separated history in "usernamelist" and puts the token and Tool.md5 of the name into
 * preCookieMap.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.UserBean;
import com.obvitec.juyantickets.bean.UserSPTask;
import com.obvitec.juyantickets.util.Tool;

import org.json.JSONObject;

/**
 * 账号密码登录
 */
public class SignIn extends AsyncHttpRequest.Task {
	private String username;
	private String password;

	public SignIn(Context context, String username, String password) {
		super(context);
		this.username = username;
		this.password = password;
	}

	public void signIn() {
		post("signin", "username", username, "password", password);
	}

	protected void done(int code, JSONObject data) {
		if (code == 0)
			keep(context, data);
	}

	/** 保存登录结果：账号、登录名、登录名历史、cookie（快捷登录共用） */
	static void keep(Context context, JSONObject data) {
		String name = data.optString("username");
		String token = data.optString("token");
		AccountBean account = new AccountBean();
		account.setAccessToken(token);
		account.setExpiryDate(data.optString("expirytime"));
		UserBean user = new UserBean();
		user.setUserName(name);
		user.setIsActivation(data.optString("isactivation"));
		account.setUser(user);
		AccountDBTask.addOrUpdateAccount(account);

		UserBean saved = UserSPTask.getUserBean();
		saved.setUserSave(name);
		UserSPTask.addOrUpdateUser(saved);

		SharedPreferences sp = context.getSharedPreferences("usernamelist",
				Context.MODE_PRIVATE);
		// With history "bob,amy" and name "amy", the result is "amy,bob": the current name goes
		// first and its older copy is dropped. An empty history splits to one empty piece, which
		// is skipped.
		String names = name;
		for (String n : sp.getString("username", "").split(",")) {
			if (n.length() > 0 && !n.equals(name))
				names += "," + n;
		}
		sp.edit().putString("username", names).commit();

		// Requests started after this send these two as cookies; requests already started have
		// built their header.
		AsyncHttpRequest.preCookieMap.put("token", token);
		AsyncHttpRequest.preCookieMap.put("username", Tool.md5(name));
	}
}
