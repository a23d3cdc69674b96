/*
 * Reuses one toast built on the application context, so a new message replaces the text of the one
 * showing; cancelToast drops it and the next call builds a fresh one.
 */
package com.obvitec.juyantickets.util;

import android.content.Context;

/**
 * 共用一个吐丝，新的提示替换旧的
 */
public class ToastUtils {

	private static android.widget.Toast toast;

	public static void showToast(Context context, String msg) {
		if (toast == null) {
			toast = android.widget.Toast.makeText(context.getApplicationContext(), msg,
					android.widget.Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
