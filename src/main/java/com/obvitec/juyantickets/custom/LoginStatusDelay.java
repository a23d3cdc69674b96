/*
 * Posts the stored token to "logindelay". On success it writes the returned expirytime into the
 * stored account, and on a token error it signs out through SignOutsExit. With no stored account,
 * signIn sends nothing and the listener is never called.
 */
package com.obvitec.juyantickets.custom;

import android.app.Activity;

import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;

import org.json.JSONObject;

/**
 * 登录状态检测：延长有效登录，登录失效则退出
 */
public class LoginStatusDelay extends AsyncHttpRequest.Task {
	private Activity activity;

	public LoginStatusDelay(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void signIn() {
		AccountBean account = AccountDBTask.getAccountBean();
		if (account != null)
			post("logindelay", "token", account.getAccessToken());
	}

	protected void done(int code, JSONObject data) {
		if (code == 0) {
			AccountBean account = AccountDBTask.getAccountBean();
			if (account != null) {
				// The account is re-read when the reply arrives, so a sign-out in between leaves
				// nothing to update.
				account.setExpiryDate(data.optString("expirytime"));
				AccountDBTask.addOrUpdateAccount(account);
			}
		} else if (code == 3) {
			SignOutsExit.logOut(activity, 1);
		}
	}
}
