/*
 * Posts token and username to "qrcode". On success it copies usertoken, expirationtime and mes
 * from the reply into the stored UserBean and leaves the other fields as they were. Failures
 * change nothing stored.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;

import com.obvitec.juyantickets.bean.UserBean;
import com.obvitec.juyantickets.bean.UserSPTask;

import org.json.JSONObject;

/**
 * 获取二维码合作者凭证、过期时间和提示信息
 */
public class QrcodeInfo extends AsyncHttpRequest.Task {
	public static final int UPDATECODE_SUCCESS = 0;
	private String token;
	private String username;

	public QrcodeInfo(Context context, String token, String username) {
		super(context);
		this.token = token;
		this.username = username;
	}

	public void signIn() {
		post("qrcode", "token", token, "username", username);
	}

	protected void done(int code, JSONObject data) {
		if (code == 0) {
			UserBean user = UserSPTask.getUserBean();
			user.setUsertoken(data.optString("usertoken"));
			user.setUsertoken_expiration_time(data.optString("expirationtime"));
			user.setMes(data.optString("mes"));
			UserSPTask.addOrUpdateUser(user);
		}
	}
}
