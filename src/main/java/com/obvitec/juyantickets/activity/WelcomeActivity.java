/*
 * Shows a fixed splash image, then after two seconds switches to the tab screen. The switch runs
 * on a Timer thread: if an account is stored, its token and the MD5 of its user name are first
 * written to AsyncHttpRequest's shared cookie map. The tab screen then opens on "search" and the
 * splash finishes itself.
 */
package com.obvitec.juyantickets.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * app启动页面
 */
public class WelcomeActivity extends Activity {

	private ImageView l_welcome;// 启动页图片
	private final int startImg = R.drawable.welcome;// 启动页
	private final int TIMING = 2000;// 定时时间
	protected ImageLoader imageLoader;// 图形加载类
	private Timer timer;// 定时跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		l_welcome = (ImageView) findViewById(R.id.l_welcome);
		l_welcome.setImageResource(this.startImg);
		startTimer();
	}

	/**
	 * 定时跳转
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				// This is a one-shot task, so cancelling the Timer here ends its thread.
				timer.cancel();
				AccountBean accountBean = AccountDBTask.getAccountBean();
				if (accountBean != null) {
					String accessToken = accountBean.getAccessToken();
					String userName = "";
					// An account with no user still stores a cookie, using the MD5 of an empty
					// name.
					if (accountBean.getUser() == null) {
						userName = "";
					} else {
						userName = accountBean.getUser().getUserName();
					}
					AsyncHttpRequest.preCookieMap.put("token", accessToken);
					AsyncHttpRequest.preCookieMap.put("username",
							Tool.md5(userName));
				}
				UiJump.TabMainGo(WelcomeActivity.this,
						"search",
						"visiable");
				WelcomeActivity.this.finish();
			}
		};
		// Runs once, TIMING milliseconds after onCreate.
		timer.schedule(tt, TIMING);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the delay cancels the jump.
		timer.cancel();
	}

}
