package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's per-platform share content: keeps the title for the share
 * dialog; the other parts are not shown.
 */
public class BaseShareContent {
	private String title = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
