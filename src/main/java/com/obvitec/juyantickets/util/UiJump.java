/*
 * Starts TabMainActivity or MainActivity with extras named url, tabindex, headerType and
 * footerType. The overloads that take an Intent fill in the caller's Intent and reuse it, so any
 * extras already on it go along as well.
 */
package com.obvitec.juyantickets.util;

import android.app.Activity;
import android.content.Intent;

import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.activity.TabMainActivity;

/**
 * 页面跳转
 */
public class UiJump {

	/**
	 * Sets no url or tabindex, only the header and footer types.
	 */
	public static void TabMainGo(Activity activity, String headerType, String footerType) {
		Intent intent = new Intent(activity, TabMainActivity.class);
		intent.putExtra("headerType", headerType);
		intent.putExtra("footerType", footerType);
		activity.startActivity(intent);
	}

	public static void TabMainGo(Activity activity, Intent intent, String url, int tabIndex,
			String headerType) {
		intent.setClass(activity, TabMainActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("tabindex", tabIndex);
		intent.putExtra("headerType", headerType);
		activity.startActivity(intent);
	}

	/**
	 * Sets no headerType extra, unlike the other TabMainActivity overloads.
	 */
	public static void TabMainGo(Activity activity, String url, int tabIndex) {
		Intent intent = new Intent(activity, TabMainActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("tabindex", tabIndex);
		activity.startActivity(intent);
	}

	public static void TabMainGo(Activity activity, String url) {
		// The tab index defaults to 1.
		TabMainGo(activity, url, 1);
	}

	public static void TabMainHeaderGo(Activity activity, Intent intent, String headerType,
			int tabIndex) {
		intent.setClass(activity, TabMainActivity.class);
		intent.putExtra("headerType", headerType);
		intent.putExtra("tabindex", tabIndex);
		activity.startActivity(intent);
	}

	public static void MainGo(Activity activity, String headerType, String url) {
		// Uses a new Intent and a footer index of 0.
		MainGo(activity, new Intent(), url, 0, headerType);
	}

	public static void MainGo(Activity activity, Intent intent, String url, int footerIndex,
			String headerType) {
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("headerType", headerType);
		activity.startActivity(intent);
	}
}
