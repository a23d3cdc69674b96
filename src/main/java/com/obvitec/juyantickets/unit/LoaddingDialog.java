/*
 * Keeps at most one progress dialog in a static field: creating one first dismisses any dialog
 * still showing, and removal always clears the reference, even when nothing was showing.
 */
package com.obvitec.juyantickets.unit;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one shared loading spinner.
 */
public class LoaddingDialog {
	private static ProgressDialog dialog;

	public static void createProgressDialog(Context context, String message) {
		removeLoddingDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void removeLoddingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
