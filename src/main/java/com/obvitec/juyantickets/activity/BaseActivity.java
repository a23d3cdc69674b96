/*
 * Gives subclasses a shared header field and a lookup of string Intent extras with a fallback. It
 * also offers an optional swipe from the left edge that finishes the screen, checked in
 * dispatchTouchEvent ahead of normal dispatch.
 */
package com.obvitec.juyantickets.activity;

import android.app.Activity;
import android.view.MotionEvent;

import com.obvitec.juyantickets.unit.Header;

/**
 * Base of the screens: the title bar, string extras and swipe-back.
 */
public class BaseActivity extends Activity {
	protected Header header;
	private boolean swipeBack = false;
	private boolean fromEdge = false;
	private float downX, downY;

	public void setSwipeBackEnable(boolean enable) {
		swipeBack = enable;
	}

	// 取字符串参数，没有则返回默认值
	public String args(String key, String def) {
		String value = getIntent().getStringExtra(key);
		return value == null ? def : value;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBack) {
			float density = getResources().getDisplayMetrics().density;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
				// The edge zone is 30 dp converted to pixels; at density 3, a press with x below
				// 90 px qualifies.
				fromEdge = downX < 30 * density;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && fromEdge) {
				// 从左边缘向右滑动关闭页面
				float dx = ev.getX() - downX;
				fromEdge = false;
				// Needs more than 100 dp of rightward travel and more horizontal than vertical
				// movement. At density 2, moving 250 px right and 80 px down finishes the screen
				// and consumes the UP event.
				if (dx > 100 * density && dx > Math.abs(ev.getY() - downY)) {
					finish();
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
