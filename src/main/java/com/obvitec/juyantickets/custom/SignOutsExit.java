/*
 * Signs out on the device alone: deletes the stored account, user and ticket records, drops the
 * token and username cookies, finishes every tab activity tracked in AppConstants, then opens the
 * tab screen again at the chosen page.
 */
package com.obvitec.juyantickets.custom;

import android.app.Activity;
import android.content.Intent;

import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.TicketsInfoSP;
import com.obvitec.juyantickets.bean.UserSPTask;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.util.UiJump;

/**
 * 本机退出登录，并回到标签页（tabIndex从1开始，同config的startuppage）
 */
public class SignOutsExit {

	public static void logOut(Activity activity, int tabIndex) {
		AccountDBTask.deleteAccount(AccountDBTask.getAccountBean());
		UserSPTask.deleteUser();
		TicketsInfoSP.deleteTicketsInfoBean();
		AsyncHttpRequest.preCookieMap.remove("token");
		AsyncHttpRequest.preCookieMap.remove("username");
		for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
			AppConstants.m_TabMainActivity.get(i).finish();
		}
		// The caller's index starts at 1 and one is subtracted here, so a tabIndex of 1 is sent as
		// tabindex 0.
		UiJump.TabMainHeaderGo(activity, new Intent(), "default", tabIndex - 1);
	}
}
