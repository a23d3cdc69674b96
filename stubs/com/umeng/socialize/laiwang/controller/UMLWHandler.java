package com.umeng.socialize.laiwang.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's Laiwang handler (see UMSsoHandler).
 */
public class UMLWHandler extends UMSsoHandler {
	public UMLWHandler(Context context, String appId, String appSecret) {
	}

	public void setMessageFrom(String from) {
	}
}
