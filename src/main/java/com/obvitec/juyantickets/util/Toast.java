/*
 * Example: a duration of 2000 or LENGTH_LONG becomes LENGTH_LONG; only LENGTH_SHORT stays short.
 * The toast is returned, not shown.
 */
package com.obvitec.juyantickets.util;

import android.content.Context;

/**
 * 系统吐丝；时长非LENGTH_SHORT时按LENGTH_LONG显示（调用处也传毫秒）
 */
public class Toast {

	public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
		return android.widget.Toast.makeText(context, text,
				duration == android.widget.Toast.LENGTH_SHORT ? android.widget.Toast.LENGTH_SHORT
						: android.widget.Toast.LENGTH_LONG);
	}
}
