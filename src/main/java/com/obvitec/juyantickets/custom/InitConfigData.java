/*
 * Downloads the config by GET from the "config" URL, stores it through InitConfigDao and calls
 * ConfigProvider.initApiUrl. The listener gets RESULT_SUCCCED only when that returns true,
 * otherwise RESULT_NOT_NET, always on the main thread.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;

import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.kit.HttpMethod;

/**
 * 从服务器下载config并重新解析接口地址
 */
public class InitConfigData extends AsyncHttpRequest.Task {

	public InitConfigData(Context context) {
		super(context);
	}

	public void start() {
		new Thread() {
			public void run() {
				int code = RESULT_NOT_NET;
				try {
					String xml = AsyncHttpRequest.fetch(ConfigProvider.getConfigUrl("config"),
							HttpMethod.Get, null, null, null);
					// Saved before parsing, so the new XML stays stored even when initApiUrl then
					// returns false.
					new InitConfigDao().saveConfig(xml);
					if (ConfigProvider.initApiUrl()) {
						AppConstants.isReadConfig = true;
						code = RESULT_SUCCCED;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int fCode = code;
				AsyncHttpRequest.onMain(new Runnable() {
					public void run() {
						answer(fCode);
					}
				});
			}
		}.start();
	}
}
