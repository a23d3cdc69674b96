/*
 * Loads a page by GET with a cookie header and user agent on a background thread. On the main
 * thread it then takes one of two paths. On success it puts the HTML into the WebView, using the
 * URL as the base and history URL, and tells JyWebView the network is back. On failure it closes
 * the progress dialog and passes the URL to the error handler.
 */
package com.obvitec.juyantickets.custom;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.obvitec.juyantickets.kit.HttpMethod;

import java.util.HashMap;

/**
 * 后台线程载入网页，在主线程交给WebView；失败时显示无网络视图
 */
public class HandlerWebView {
	private JyWebView jyWebView;
	private String url;
	private String cookie;
	private String userAgent;
	private WebView webView;

	public HandlerWebView(JyWebView jyWebView, String url, HashMap cookieMap,
			String userAgent, String cookieDomain, CookieManager cookieManager,
			String baseUrl, String htmlContents, WebView webView) {
		this.jyWebView = jyWebView;
		this.url = url;
		// The cookie map becomes a header string once, when this object is built, so later map
		// changes are not seen.
		this.cookie = AsyncHttpRequest.cookie(cookieMap);
		this.userAgent = userAgent;
		this.webView = webView;
	}

	public void startThreadRun() {
		new Thread() {
			public void run() {
				String html = null;
				try {
					html = AsyncHttpRequest.fetch(url, HttpMethod.Get, null,
							cookie, userAgent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String page = html;
				AsyncHttpRequest.onMain(new Runnable() {
					public void run() {
						// A null page means fetch threw on a non-200 status, a timeout or an I/O
						// error.
						if (page != null) {
							// Using url as the base lets relative links and resources resolve
							// against the page's own address.
							webView.loadDataWithBaseURL(url, page, "text/html", "utf-8", url);
							jyWebView.restoreNetwork();
						} else {
							jyWebView.closeProgressDialog();
							jyWebView.networkErrorDone(url);
						}
					}
				});
			}
		}.start();
	}
}
