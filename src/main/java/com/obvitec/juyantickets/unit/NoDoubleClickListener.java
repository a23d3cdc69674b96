package com.obvitec.juyantickets.unit;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that comes less than a second after the previous one.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	private long lastClickTime = -1000;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		long last = lastClickTime;
		lastClickTime = now;
		if (now - last >= 1000) {
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
