/*
 * Posts phone and code to "quicklogin" and, on success, stores the reply through SignIn.keep, the
 * same path as password login.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;

import org.json.JSONObject;

/**
 * 手机验证码快捷登录
 */
public class QuickloginData extends AsyncHttpRequest.Task {
	private String phone;
	/**
	 * done's code parameter hides this field, so the check there tests the response code, not this
	 * one.
	 */
	private String code;

	public QuickloginData(Context context, String phone, String code) {
		super(context);
		this.phone = phone;
		this.code = code;
	}

	public void signIn() {
		post("quicklogin", "phone", phone, "code", code);
	}

	protected void done(int code, JSONObject data) {
		if (code == 0)
			SignIn.keep(context, data);
	}
}
