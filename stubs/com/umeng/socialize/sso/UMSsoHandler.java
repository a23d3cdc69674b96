package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK's platform handlers: adding a platform does nothing here.
 */
public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}
}
