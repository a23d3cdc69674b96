package com.obvitec.juyantickets.custom;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.obvitec.juyantickets.kit.SocialShare;

/**
 * The page's "Obvitec" JavaScript object: Obvitec.share(title, content, imgurl, targeturl) opens the
 * share panel.
 */
public class LifeInterfaceWebView {
	private Activity activity;

	public LifeInterfaceWebView(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void share(final String title, final String content, final String imgurl,
			final String targeturl) {
		// Called on the WebView's JavaScript thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new SocialShare(activity, title, content, imgurl, targeturl).show();
			}
		});
	}
}
