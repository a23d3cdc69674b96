package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK's service factory: hands out a new UMSocialService.
 */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
