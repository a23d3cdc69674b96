/*
 * Wraps a WebView in a frame with a hidden spinner at the top centre. When pulling is enabled,
 * touch dispatch records where a press starts and whether the page is scrolled to the top then; on
 * release, a long enough downward drag that still ends at the top shows the spinner and reloads.
 * The caller hides the spinner again through onRefreshComplete.
 */
package com.obvitec.juyantickets.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView that reloads its page when pulled down while scrolled to the top.
 */
public class PullToRefreshWebView extends FrameLayout {
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Off by default; gestures are watched only after setPullToRefreshEnabled(true).
	 */
	private boolean pullEnabled = false;
	private boolean atTop = false;
	private float downY;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public WebView getRefreshableView() {
		return webView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullEnabled = enabled;
	}

	public void onRefreshComplete() {
		progressBar.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pullEnabled) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downY = ev.getY();
				atTop = webView.getScrollY() == 0;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && atTop) {
				// Cleared on each qualifying release, so one press can trigger at most one reload.
				atTop = false;
				// 顶部下拉超过100dp时刷新
				if (webView.getScrollY() == 0
						&& ev.getY() - downY > 100 * getResources().getDisplayMetrics().density) {
					progressBar.setVisibility(VISIBLE);
					webView.reload();
				}
			}
		}
		// Every event still goes on to the WebView, so it scrolls as usual and the refresh check
		// only observes.
		return super.dispatchTouchEvent(ev);
	}
}
