package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's Yixin handler (see UMSsoHandler).
 */
public class UMYXHandler extends UMSsoHandler {
	public UMYXHandler(Context context, String appId) {
	}

	public void enableLoadingDialog(boolean enable) {
	}
}
