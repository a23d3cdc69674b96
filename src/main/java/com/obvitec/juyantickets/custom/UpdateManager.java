/*
 * Compares the versioncode in the loaded configuration with the installed package's version code.
 * Only when the configured one is higher does it show a dialog titled with the configured version
 * name, whose update button opens the configured apkurl as a view intent.
 */
package com.obvitec.juyantickets.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;

/**
 * 版本检测与更新提示
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public String currentVersion() {
		PackageInfo info = AppConstants.getPackInfo(context);
		// Empty string when package info cannot be read.
		return info == null ? "" : info.versionName;
	}

	public boolean hasNewVersion() {
		try {
			// Any failure, such as a non-numeric value or null package info, counts as no update;
			// for example a configured " 12 " against an installed 11 gives true, and 11 gives
			// false.
			return Integer.parseInt(ConfigProvider.getConfigUrl("versioncode").trim()) > AppConstants
					.getPackInfo(context).versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/** 有新版本时弹出更新提示并返回新版本名，否则返回null */
	public String checkVersion() {
		if (!hasNewVersion())
			return null;
		String name = ConfigProvider.getConfigUrl("versionname");
		new AlertDialog.Builder(context).setTitle("发现新版本 " + name)
				.setMessage(ConfigProvider.getConfigUrl("updatecontent"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download URL is read from the configuration when the button is
						// tapped, not when the dialog is built.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(ConfigProvider.getConfigUrl("apkurl"))));
					}
				}).setNegativeButton("以后再说", null).show();
		return name;
	}
}
