/*
 * Builds a dialog from a caller-given layout that must contain dialogMessage, dialogOk and
 * dialogCancel views. One shared handler first dismisses the dialog, then calls onClickOk for
 * dialogOk and onClickCancel for any other view that has the handler attached.
 */
package com.obvitec.juyantickets.unit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvitec.juyantickets.R;

/**
 * A message with an OK and a cancel button; either closes the dialog and tells the listener.
 */
public class CustomDialog extends Dialog {
	private OnClickBtnListener listener;

	public CustomDialog(Context context, int layout, int theme, String message) {
		super(context, theme);
		setContentView(layout);
		((TextView) findViewById(R.id.dialogMessage)).setText(message);
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				// The listener must be set through setOnClickBtnListener before either button is
				// tapped.
				dismiss();
				// 点击时才读取监听器（调用方在show()之后设置）
				if (v.getId() == R.id.dialogOk) {
					listener.onClickOk();
				} else {
					listener.onClickCancel();
				}
			}
		};
		findViewById(R.id.dialogOk).setOnClickListener(click);
		findViewById(R.id.dialogCancel).setOnClickListener(click);
	}

	public void setOnClickBtnListener(OnClickBtnListener listener) {
		this.listener = listener;
	}

	public interface OnClickBtnListener {
		void onClickOk();

		void onClickCancel();
	}
}
