/*
 * Asks the server to end the session by posting the stored account's access token to the signout
 * endpoint; with no stored account an empty token is sent.
 */
package com.obvitec.juyantickets.custom;

import android.app.Activity;

import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;

/**
 * 退出登录（服务器端注销token）
 */
public class SignOuts extends AsyncHttpRequest.Task {

	public SignOuts(Activity activity) {
		super(activity);
	}

	public void signIn() {
		AccountBean account = AccountDBTask.getAccountBean();
		post("signout", "token", account == null ? "" : account.getAccessToken());
	}
}
