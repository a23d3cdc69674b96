/*
 * Shows the login screen as a two-page swipeable pager, with a verification-code login fragment on
 * page 0 and a password login fragment on page 1, both given the shared logo image. Tapping a
 * header label switches pages, selecting a page recolours the active label, and scrolling slides
 * an indicator bar whose size and margin initTab sets once from the screen width. The isOn extra
 * decides how leaving works: with 1 a back arrow is shown and Back just closes the screen,
 * otherwise Back must be pressed twice within three seconds to close the recorded main activities
 * and end the process.
 */
package com.obvitec.juyantickets.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.util.ToastUtils;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class LoginActivity extends FragmentActivity implements
		OnClickListener {
	/** 是否点击退出 */
	private boolean isExit = false;
	private ImageView ivBack, logoImage;
	/**
	 * isOn comes from the isOn extra, defaulting to 0; only the value 1 shows the back arrow and
	 * makes Back simply finish this screen.
	 */
	private int mHalfScreenWidth, isOn;// 滚动线一半的距离
	/**
	 * Set in initTab; both branches of onPageScrolled add it, so the bar keeps the same side gap
	 * on either page.
	 */
	private int mInset;// 指示条两侧边距

	private TextView titlebar,
	// 密码登录TextView
	passwordLogin_tv
	// 验证码登录TextView
	,verificationLogin_tv;

	private ViewPager viewPager;
	TextView titleTV;
	// 当前页面的索引值（默认为0）
	private int mCurrentPageIndex;
	/**
	 * List order is pager order, so index 0 is verification login and 1 is password login; the
	 * TopTextViewListener indices and the onPageSelected cases rely on this.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private LinearLayout Loginlaout;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		// initTab must run after init because it resizes verificationView, which init looks up.
		init();
		initTab();
		// When the caller passes isExit true, the first Back press already takes the quitting
		// branch of ToQuitTheApp instead of showing the toast.
		isExit = this.getIntent().getBooleanExtra("isExit", false);
	}

	View verificationView;

	private void initTab() {
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// The indicator spans half the screen less a margin on each side, the 200 px that a
		// 1080 px screen has, scaled to this screen. Example: on a 1080 px wide screen the half is
		// 540 and the indicator is 140 px wide; on a 720 px screen it is 360 - 266 = 94 px.
		mHalfScreenWidth = displayMetrics.widthPixels / 2;
		mInset = mHalfScreenWidth * 200 / 540;
		// The cast requires the indicator's parent to be a LinearLayout, since the layout params
		// type comes from the parent.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) verificationView.getLayoutParams();
		lp.width = mHalfScreenWidth - 2 * mInset;
		lp.leftMargin = mInset;
		verificationView.setLayoutParams(lp);
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		Intent intent = getIntent();
		// isMine defaults to 1 and is only handed on to both fragments.
		int isMine = intent.getIntExtra("isMine", 1);
		isOn = intent.getIntExtra("isOn", 0);

		viewPager = (ViewPager) this.findViewById(R.id.login_viewpage);

		// 密码登录
		passwordLogin_tv = (TextView) findViewById(R.id.top_passwordlogin);
		// 验证码登录
		verificationLogin_tv = (TextView) findViewById(R.id.top_verificationlogin);

		passwordLogin_tv.setOnClickListener(new TopTextViewListener(1));
		verificationLogin_tv.setOnClickListener(new TopTextViewListener(0));

		// 初始化两个fragment，添加进集合
		logoImage = (ImageView) findViewById(R.id.logoImage);
		mFragmentList.add(new VerificationLoginFragment(isMine,logoImage));
		mFragmentList.add(new PassWordLoginFragment(isMine,logoImage));

		ivBack = (ImageView) findViewById(R.id.backer_lable);

		titlebar = (TextView) findViewById(R.id.title_bar);// 标题

		verificationView = findViewById(R.id.verificationView);
		titleTV = (TextView) findViewById(R.id.titleTV);

		Loginlaout = (LinearLayout) findViewById(R.id.loginLaout);

		// With isOn 1 the back arrow takes the title's place; INVISIBLE keeps the title's space,
		// while GONE removes the arrow from layout.
		if (isOn == 1) {
			ivBack.setVisibility(View.VISIBLE);
			titlebar.setVisibility(View.INVISIBLE);

		} else {
			ivBack.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
		}

		// 点击事件
		ivBack.setOnClickListener(this);
		viewPager.setAdapter(new FragmentPagerAdapter(
				this.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}
		});
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			// Both labels are reset to black before the selected one is coloured, so only one is
			// pale red; the index is stored last and then read by onPageScrolled.
			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					verificationLogin_tv.setTextColor(getResources().getColor(
							R.color.pale_red));
					break;
				case 1:
					passwordLogin_tv.setTextColor(getResources().getColor(
							R.color.pale_red));
					break;
				default:
					break;
				}
				mCurrentPageIndex = position;
			}

			// Only position 0 is handled, which with two pages covers every drag between them. On
			// a 1080 px screen an offset of 1 from page 0 gives 540 + 200 = 740, placing the bar
			// under the second label.
			@Override
			public void onPageScrolled(int position, float positionOffest,
					int positionPex) {

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) verificationView
						.getLayoutParams();
				// The margin is the drag fraction of half the screen plus the inset. With a half of
				// 540 and an offset of 0.5, this gives 270 + 200 = 470.
				if (mCurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffest * mHalfScreenWidth + mCurrentPageIndex
							* mHalfScreenWidth) + mInset;
				} else if (mCurrentPageIndex == 1 && position == 0) {
					// Dragging back from page 1 reports position 0 with an offset below 1, and 1 *
					// half + (offset - 1) * half reduces to offset * half, so both branches give
					// the same margin.
					lp.leftMargin = (int) (mCurrentPageIndex * mHalfScreenWidth + (positionOffest - 1)
							* mHalfScreenWidth) + mInset;
				}
				verificationView.setLayoutParams(lp);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void resetTextView() {
		passwordLogin_tv.setTextColor(Color.BLACK);
		verificationLogin_tv.setTextColor(Color.BLACK);
	}

	/**
	 * Bound to a fixed page index; setCurrentItem then fires onPageSelected, which does the
	 * recolouring.
	 */
	class TopTextViewListener implements OnClickListener {
		private int index = 0;

		public TopTextViewListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);

		}

	}

	/**
	 * Back is always consumed here; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnkeyDown;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOn == 1) {
				finish();
			} else {
				ToQuitTheApp();
			}
			isOnkeyDown = true;
		} else {
			isOnkeyDown = super.onKeyDown(keyCode, event);
		}

		return isOnkeyDown;

	}

	/**
	 * The first press arms isExit and schedules its reset; a second press before the reset quits.
	 */
	private void ToQuitTheApp() {

		if (isExit) {

			// commit writes synchronously, so signoutFromBack is stored before System.exit ends
			// the process.
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
			editor.commit();

			// Finishes every activity held in the two shared AppConstants lists, so none stays on
			// the back stack.
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}

			isExit = false;
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		} else {
			isExit = true;
			ToastUtils.showToast(this, "再按一次退出APP");
			// 3000 ms is the window for the second press; after it, mHandler clears isExit.
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Any message clears the exit flag; the only one sent here is the delayed message from
	 * ToQuitTheApp.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoaddingDialog.removeLoddingDialog();

	}

	/**
	 * Only the back arrow uses this listener, and it closes the screen without the exit flow.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backer_lable:
			finish();
			break;

		default:
			break;
		}


	}

}
