package com.obvitec.juyantickets.custom;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.obvitec.juyantickets.util.UiJump;

/**
 * 支付宝支付: pays the signed order string on a thread, then opens the redirect page and closes the
 * paying screen (the page shows the order's outcome).
 */
public class JyPayMoney {
	private Activity activity;
	private String redirect;
	private String orderInfo;

	// The second argument is not used (JyWebView passes "").
	public JyPayMoney(Activity activity, String unused, String redirect, String orderInfo) {
		this.activity = activity;
		this.redirect = redirect;
		this.orderInfo = orderInfo;
	}

	public void myWpwShopPay() {
		new Thread() {
			public void run() {
				new PayTask(activity).payV2(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UiJump.MainGo(activity, "default", redirect);
						activity.finish();
					}
				});
			}
		}.start();
	}
}
