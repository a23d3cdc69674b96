package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK's share service: instead of the platform panel, openShare shows
 * a plain dialog with the last content's title and the share text.
 */
public class UMSocialService {
	private String title = "";
	private String content = "";

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(Object media) {
		if (media instanceof BaseShareContent) {
			title = ((BaseShareContent) media).getTitle();
		}
	}

	public void openShare(Activity activity, boolean isDirectShare) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
				.setPositiveButton("确定", null).show();
	}
}
