/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * loads the API configuration once when the process starts.
 */
package com.obvitec.juyantickets.kit;

import android.app.Application;

/**
 * 应用入口：保存实例并读取配置
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ConfigProvider.initApiUrl();
	}
}
