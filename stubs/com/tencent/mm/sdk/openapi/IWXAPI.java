package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API handle: no WeChat is installed here (unless a test sets
 * installed), and sendReq pays nothing.
 */
public class IWXAPI {
	public static boolean installed = false;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(PayReq req) {
		return false;
	}

	public boolean isWXAppInstalled() {
		return installed;
	}

	public boolean isWXAppSupportAPI() {
		return installed;
	}
}
