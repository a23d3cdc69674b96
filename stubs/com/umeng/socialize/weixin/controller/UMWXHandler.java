package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's WeChat handler (see UMSsoHandler).
 */
public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId) {
	}
}
