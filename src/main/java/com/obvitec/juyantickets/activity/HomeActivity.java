/*
 * Runs the app's home screen. When a stored account is present and not expired, it shows a QR code
 * built from the stored user token. A one-second countdown refreshes the QR code and the ticket
 * information every 60 seconds. A carousel steps through ticket entries cached in TicketsInfoSP,
 * and vertical swipes move through them by hand. With no account it shows a two-page login pager
 * instead. Background Timer threads only post messages to handlers created on the main thread,
 * which change the views. The shared index position selects the entry in every list split from the
 * cached ticket bean.
 */
package com.obvitec.juyantickets.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.TicketsInfoBean;
import com.obvitec.juyantickets.bean.TicketsInfoSP;
import com.obvitec.juyantickets.bean.UserBean;
import com.obvitec.juyantickets.bean.UserSPTask;
import com.obvitec.juyantickets.custom.QrcodeInfo;
import com.obvitec.juyantickets.custom.SignOutsExit;
import com.obvitec.juyantickets.custom.TicketsInfo;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.unit.NoDoubleClickListener;
import com.obvitec.juyantickets.util.NetWorkUtil;
import com.obvitec.juyantickets.util.QrScanBitmap;
import com.obvitec.juyantickets.util.ToTpEncryption;
import com.obvitec.juyantickets.util.ToastUtils;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页，动画效果
 */
public class HomeActivity extends FragmentActivity {

	/**
	 * Set by the first back press and cleared by mHandler 3000 ms later; a second back press while
	 * it is true exits the app.
	 */
	private boolean isExit = false;// 退出标志
	private boolean isChecked = false;
	/**
	 * Seconds between automatic refreshes; countdownVariable counts down from this value once per
	 * second and is set back to it on expiry or manual refresh.
	 */
	private int countdown = 60;// 倒记时时间
	private int countdownVariable = countdown;// 倒记时时间变量
	private int verificationTime = 120;// 验证码登陆倒记时时间
	private boolean isVerficationActivity = true;

	TextView clockTv;// 倒记时

	private TextView passwordLogin_tv;
	private TextView verificationLogin_tv;

	View verificationView;

	TextView ticketsInfoTV;// 出票信息内容
	TextView ticketsInfoTV1;// 出票信息标题

	TextView userAccountTV;// 手机账号

	ImageView qrCodeImg;// 主页交易码图片
	ImageView refreshImg;// 手动刷新
	ImageView messageImg;// 消息
	ImageView pointImg;// 新消息标示
	ImageView loadImg1;// 加载
	ImageView infoImg;// 出票信息缩放

	View qrCodeLinearLayout;
	LinearLayout ticketsLayout;// 出票信息框
	private LinearLayout loginLayout;

	FrameLayout messageFrameLayout;// 消息

	LinearLayout rootHome;
	TextView titleTV;// Title
	LinearLayout recoverTime;// 恢复倒记时

	private ImageView logoImage;

	FrameLayout framelayout_TicketInfoLayout;
	FrameLayout framelayout_TicketInfoLayout1;

	/**
	 * Decoded again on every getCode call and handed to the QR generator as the image placed
	 * inside the code.
	 */
	private Bitmap rawBitmap;// 中间图标
	/**
	 * Latest generated QR image, shown in qrCodeImg and recycled in onDestroy.
	 */
	private Bitmap qrScanReturnBitmap;// 二维码图片

	private ViewPager viewPager;
	/**
	 * Page 0 is the verification-code login fragment and page 1 the password login fragment; the
	 * adapter, onPageSelected and the TopTextViewListener indices all depend on this order.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	/**
	 * Last page reported by onPageSelected; onPageScrolled uses it to choose the indicator
	 * formula.
	 */
	private int mCurrentPageIndex;
	private int mHalfScreenWidth;
	private int mInset;// 指示条两侧边距

	/**
	 * Built lazily by TogglePopwin; it is dismissed and set to null either by tapping its text or
	 * when the countdown expires, so null means no popup is showing.
	 */
	private PopupWindow ticketsinfoPopwin;//网络异常弹框

	/**
	 * Both the timer and its task are discarded on stop and rebuilt on start, because a cancelled
	 * Timer or TimerTask cannot be scheduled again.
	 */
	private Timer animationTimer;// 动画周期
	private TimerTask animationTimerTask;
	private Animation loadingAnimation;// 加载旋转动画

	/**
	 * Index of the entry on screen, shared by the carousel, the swipe handlers, the detail button
	 * and getCode; each of them indexes arrays split from the cached ticket bean with it.
	 */
	private int position = AppConstants.position;// 出票信息索引
	private TranslateAnimation slideAnim = null;// 动画
	/**
	 * False while the loading spinner runs; the ticket callback draws the fresh entry itself only
	 * once this is true, otherwise the spinner's end reads the cache.
	 */
	private boolean isLoadingDone = false;
	/**
	 * Cleared when a countdown refresh starts, so a carousel step that finishes meanwhile neither
	 * slides back in nor overwrites the loading text; set again when the spinner ends.
	 */
	private boolean isSendMessgae = true;

	/**
	 * Touch-down coordinates, shared by all four swipe listeners and read back on ACTION_UP.
	 */
	private int downX;
	private int downY;

	/**
	 * Ticks on its own thread once a second and only posts code 1 to handler1.
	 */
	private Timer CountdownTimer;// 记时周期
	private TimerTask CountdownTask;// 记时任务

	private TimerTask timeout;// 超时任务

	/**
	 * 1：出票信息轮播动画 2：刷新二维码
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread because the handler is created there; the timer threads only
			// post codes, so every view change happens on the UI thread.
			switch (msg.what) {
			case 1:
				TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
				final String[] result = Tool.getSplitMsg(bean.getTicketsName());
				final String[] seats = Tool.getSplitMsg(bean.getIsSeatExist());
				final String[] isShowInfoStaus = Tool.getSplitMsg(bean
						.getIsShowInfoStatus());
				// Advances the index with wrap-around: with three entries, position 2 becomes -1
				// and then 0, so the next entry shown is the first.
				if (result != null && result.length > 0) {
					if (position >= (result.length - 1)) {
						position = -1;
					}
					position = position + 1;
				}

				float halfWidth = ticketsLayout.getWidth() / 2.0f;
				float halfHeight = ticketsLayout.getHeight() / 2.0f;

				// Slides the box up by its own height over 150 ms; the text is swapped only when
				// this ends, so the old entry leaves before the new one appears.
				slideAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);

				slideAnim.setDuration(150);

				if (slideAnim != null) {
					ticketsLayout.startAnimation(slideAnim);
				}

				slideAnim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						showInfoImg(seats, position);

						// Refresh taps are disabled while the box is moving and re-enabled at the
						// end, so a refresh cannot interleave with the swap.
						recoverTime.setOnClickListener(null);
						refreshImg.setOnClickListener(null);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Second half of the step: the box slides back in from one height below,
						// carrying the new entry's text.
						TranslateAnimation slideAnimDown = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.0f);

						slideAnimDown.setDuration(150);

						if (slideAnimDown != null && isSendMessgae) {
							ticketsLayout.startAnimation(slideAnimDown);
							// The entry's first line becomes the title and the rest the body, as
							// done in setTicketInfoStrs.
							String[] s = result[position].split("\n");
							setTicketInfoStrs(s, isShowInfoStaus, position);
						}

						recoverTime.setOnClickListener(new MyButtonListener());
						refreshImg.setOnClickListener(new MyButtonListener());
					}
				});

				break;
			// Posted from onResume 500 ms after the screen resumes, to redraw the QR code.
			case 2:
				getCode(false);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 重置退出标志
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 更新倒记时
	 */
	final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Each tick lowers the counter by one. With countdown 60 the display runs from 59
				// down to 1, and the 60th tick reaches 0, shows 60 again and refreshes.
				countdownVariable = countdownVariable - 1;
				if (countdownVariable < 1) {
					clockTv.setText(countdown + "");
					countdownVariable = countdown;

					if (ticketsinfoPopwin != null) {// 关闭网络超时弹出框
						ticketsinfoPopwin.dismiss();
						ticketsinfoPopwin = null;
					}

					// Online: the carousel and swipes are paused and isSendMessgae is cleared
					// before getTicketsInfo reloads, so a carousel step still in flight cannot
					// overwrite the loading state.
					if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
						stopTimer();
						ticketsInfoTV.setVisibility(View.VISIBLE);
						setOnTouchListenerIsNull();
						isSendMessgae = false;
						ticketsInfoTV.setGravity(Gravity.CENTER);
						ticketsInfoTV.scrollTo(0, 0);
						getTicketsInfo();
					} else {
						stopTimer();
						setOnTouchListenerIsNull();
						TicketsInfoBean bean = TicketsInfoSP
								.getTicketsInfoBean();
						bean.setTicketsName("网络连接超时");
						TicketsInfoSP.addOrUpdateTicketsInfo(bean);
						position = 0;
						infoImg.setVisibility(View.GONE);
						ticketsInfoTV.setText("");
						ticketsInfoTV1.setText(bean.getTicketsName());
						ticketsInfoTV.setVisibility(View.GONE);
						// A name that contains a newline is laid out left-aligned, a single line
						// centred; the same rule is applied wherever ticket text is set.
						if (bean.getTicketsName().split("\n").length > 1) {
							ticketsLayout.setGravity(Gravity.LEFT
									| Gravity.CENTER_VERTICAL);
							ticketsInfoTV.setGravity(Gravity.LEFT
									| Gravity.CENTER_VERTICAL);
							ticketsInfoTV1.setGravity(Gravity.LEFT
									| Gravity.CENTER_VERTICAL);
						} else {
							ticketsLayout.setGravity(Gravity.CENTER);
							ticketsInfoTV.setGravity(Gravity.CENTER);
							ticketsInfoTV1.setGravity(Gravity.CENTER);
						}
					}
					// The QR code is rebuilt on every expiry, online or not, because it is built
					// from the locally stored token.
					getCode(false);
				} else {
					clockTv.setText(countdownVariable + "");
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		init();
		initTab();

		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null && accountBean.getUser() != null) {
			String expiryTime = accountBean.getExpiryDate();
			long th_time = ToTpEncryption.getTimestamp();
			// An expiry timestamp at or before the current timestamp logs the user out instead of
			// showing the home content; an empty expiry counts as valid.
			if (!expiryTime.equals("") && expiryTime.length() > 0
					&& (Long.parseLong(expiryTime) - th_time) <= 0) {
				SignOutsExit.logOut(HomeActivity.this, 1);
			} else {
				startCountdownTimer();
				titleTV.setText("我的巨岩电子票");
				titleTV.setTextColor(getResources().getColor(R.color.white));
				loginLayout.setVisibility(View.GONE);
				qrCodeLinearLayout.setVisibility(View.VISIBLE);
				messageFrameLayout.setVisibility(View.VISIBLE);
				getCode(false);

				// When currentTabId is "mine", the carousel stays stopped here. getTicketsInfo may still
				// start it after its spinner ends.
				if (AppConstants.currentTabId.equals("mine")) {
					stopTimer();
				} else {
					startTimer();
				}

				// An offline start shows the timeout message from the cache instead of fetching,
				// and swipes stay off because there is nothing to browse.
				if (NetWorkUtil.isNetConnected(this)) {
					getTicketsInfo();
				} else {
					stopTimer();
					setOnTouchListenerIsNull();
					position = 0;
					TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
					bean.setTicketsName("网络连接超时");
					TicketsInfoSP.addOrUpdateTicketsInfo(bean);
					ticketsInfoTV1.setText(bean.getTicketsName());
					ticketsInfoTV.setText("");
					infoImg.setVisibility(View.GONE);
					if (bean.getTicketsName().split("\n").length > 1) {
						ticketsLayout.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						ticketsInfoTV.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						ticketsInfoTV1.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
					} else {
						ticketsLayout.setGravity(Gravity.CENTER);
						ticketsInfoTV.setGravity(Gravity.CENTER);
						ticketsInfoTV1.setGravity(Gravity.CENTER);
					}
				}
			}
		} else {
			// Logged out: the QR area is removed and the message button hidden while keeping its
			// space, which leaves the login pager built in init visible.
			titleTV.setText("登录");
			titleTV.setTextColor(Color.BLACK);
			qrCodeLinearLayout.setVisibility(View.GONE);
			messageFrameLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initTab() {

		verificationView = findViewById(R.id.verificationView);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Half the screen width in pixels is one tab's share.
		mHalfScreenWidth = dm.widthPixels / 2;
		// The margin on each side of the indicator, also used in onPageScrolled, is the 200 px
		// that a 1080 px screen has, scaled to this screen.
		mInset = mHalfScreenWidth * 200 / 540;

		LayoutParams lp = (LayoutParams) verificationView.getLayoutParams();
		// The indicator is two margins narrower than a tab. Example: a 1080 px screen gives
		// 540 - 400 = 140 px, a 720 px screen 360 - 266 = 94 px.
		lp.width = mHalfScreenWidth - 2 * mInset;
		lp.leftMargin = mInset;
		verificationView.setLayoutParams(lp);
	}

	/**
	 * Binds every view and listener. The isMine extra from the launching intent defaults to 0 and
	 * is passed to both login fragments.
	 */
	private void init() {

		int isMine = getIntent().getIntExtra("isMine", 0);

		rootHome = (LinearLayout) findViewById(R.id.rootHome);
		viewPager = (ViewPager) findViewById(R.id.login_viewpage);

		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		passwordLogin_tv = (TextView) findViewById(R.id.top_passwordlogin);
		verificationLogin_tv = (TextView) findViewById(R.id.top_verificationlogin);
		logoImage = (ImageView) findViewById(R.id.logoImage);

		// Tapping the password title selects page 1 and the verification title page 0, matching
		// the order of mFragmentList.
		passwordLogin_tv.setOnClickListener(new TopTextViewListener(1));
		verificationLogin_tv.setOnClickListener(new TopTextViewListener(0));

		mFragmentList
				.add(new VerificationLoginFragment(isMine, logoImage));
		mFragmentList.add(new PassWordLoginFragment(isMine, logoImage));

		verificationView = findViewById(R.id.verificationView);

		recoverTime = (LinearLayout) findViewById(R.id.recoverTime);
		messageImg = (ImageView) findViewById(R.id.messageImg);

		titleTV = (TextView) findViewById(R.id.titleTV);

		framelayout_TicketInfoLayout = (FrameLayout) findViewById(R.id.framelayout_TicketInfoLayout);
		framelayout_TicketInfoLayout1 = (FrameLayout) findViewById(R.id.framelayout_TicketInfoLayout1);

		recoverTime.setOnClickListener(new MyButtonListener());

		messageFrameLayout = (FrameLayout) findViewById(R.id.messageFrameLayout);
		loadImg1 = (ImageView) findViewById(R.id.loadImg1);
		pointImg = (ImageView) findViewById(R.id.pointImg);

		qrCodeLinearLayout = findViewById(R.id.qrCodeLinearLayout);
		qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
		refreshImg = (ImageView) findViewById(R.id.refreshImg);
		clockTv = (TextView) findViewById(R.id.clockTv);

		ticketsInfoTV = (TextView) findViewById(R.id.ticketsInfoTV);
		ticketsInfoTV1 = (TextView) findViewById(R.id.ticketsInfoTV1);
		infoImg = (ImageView) findViewById(R.id.infoImg);

		infoImg.setOnClickListener(new MyButtonListener());

		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);// 获取设备信息
		int w = dMetrics.widthPixels;
		int h = dMetrics.heightPixels;
		// On screens at most 500 by 1000 px the body text is capped at 60 px high and made
		// scrollable rather than growing.
		if (w <= 500 && h <= 1000) {
			ticketsInfoTV.setMaxHeight(60);
			ticketsInfoTV.setMovementMethod(ScrollingMovementMethod
					.getInstance());
		}

		userAccountTV = (TextView) findViewById(R.id.userAccountTV);
		ticketsLayout = (LinearLayout) findViewById(R.id.ticketsLayout);

		refreshImg.setOnClickListener(new MyButtonListener());
		messageFrameLayout.setOnClickListener(new MyButtonListener());

		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int index) {
				return mFragmentList.get(index);
			}
		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both titles go back to black, then only the selected page's title is
				// highlighted.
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
				}
				mCurrentPageIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionPex) {

				LayoutParams lp = (LayoutParams) verificationView
						.getLayoutParams();

				// Only scrolls reported for page 0 move the indicator. Both branches reduce to
				// offset * half-width + margin; for example, a half-width of 540 with an offset of
				// 0.5 gives 270 + 200 = 470 px.
				if (mCurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffset * mHalfScreenWidth + mCurrentPageIndex
							* mHalfScreenWidth) + mInset;
				} else if (mCurrentPageIndex == 1 && position == 0) {
					lp.leftMargin = (int) (mCurrentPageIndex * mHalfScreenWidth + (positionOffset - 1)
							* mHalfScreenWidth) + mInset;
				}
				verificationView.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Swipe listeners are attached at once, so the box can be swiped before the first load;
		// each listener copies the cached bean when it is built.
		setOnTouchListenerNotNull();
	}

	private void resetTextView() {
		passwordLogin_tv.setTextColor(Color.BLACK);
		verificationLogin_tv.setTextColor(Color.BLACK);
	}

	/**
	 * 方向码：114 右，108 左，98 下，116 上
	 */
	private int getOrientation(float xMoved, float yMoved) {

		// The larger axis wins, and a tie counts as vertical. Example: moveX 3 and moveY -20 give
		// 116 (up); moveX 30 and moveY 10 give 114 (right).
		if (Math.abs(xMoved) > Math.abs(yMoved)) {
			return xMoved > 0 ? 114 : 108;
		} else {
			return yMoved > 0 ? 98 : 116;
		}
	}

	/**
	 * 停止记时器
	 */
	private void stopCountdownTimer() {
		if (CountdownTimer != null) {
			CountdownTimer.cancel();
			CountdownTimer = null;
		}
		if (CountdownTask != null) {
			CountdownTask.cancel();
			CountdownTask = null;
		}
	}

	/**
	 * 开始记时
	 */
	private void startCountdownTimer() {
		// Any running countdown is cancelled first, so at most one countdown timer ticks; the null
		// checks that follow then always pass.
		stopCountdownTimer();
		if (CountdownTimer == null) {
			CountdownTimer = new Timer();
		}
		if (CountdownTask == null) {
			CountdownTask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler1.sendMessage(message);
				}
			};
		}
		if (null != CountdownTimer && null != CountdownTask) {
			// The first tick comes after 1000 ms, then one every 1000 ms.
			CountdownTimer.schedule(CountdownTask, 1000, 1000);// 开始记时
		}
	}

	/**
	 * 停止出票信息轮播
	 */
	public void stopTimer() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
		}

		if (animationTimerTask != null) {
			animationTimerTask.cancel();
			animationTimerTask = null;
		}
	}

	/**
	 * 定时轮播出票信息
	 */
	public void startTimer() {
		// Cancelling first means a second call restarts the full interval instead of adding a
		// second carousel.
		stopTimer();
		if (animationTimer == null) {
			animationTimer = new Timer();
		}

		if (animationTimerTask == null) {
			animationTimerTask = new TimerTask() {
				public void run() {
					Message message = Message.obtain();
					message.what = 1;
					handler2.sendMessage(message);
				}
			};
		}
		if (animationTimer != null && animationTimerTask != null) {
			// getXmlTime is called twice, for the first delay and for the period, so both equal
			// the configured interval.
			animationTimer.schedule(animationTimerTask, getXmlTime(),
					getXmlTime());
		}
	}

	/**
	 * Reads the scroll interval from config in seconds and returns milliseconds: "3" gives 3000,
	 * an empty value gives 5000. A non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private int getXmlTime() {
		int time;
		String xmlTime = ConfigProvider.getConfigUrl("scrolltime");
		if (xmlTime.equals("")) {
			time = 5000;
		} else {
			time = Integer.parseInt(xmlTime) * 1000;
		}
		return time;
	}

	/**
	 * One class serves every button by view id; new instances are attached each time taps are
	 * re-enabled, and clicks arrive through onNoDoubleClick.
	 */
	private class MyButtonListener extends NoDoubleClickListener {

		public void onNoDoubleClick(View v) {
			switch (v.getId()) {

			case R.id.messageFrameLayout:
				Intent intent = new Intent(HomeActivity.this,
						MessageShowActivity.class);
				startActivity(intent);
				break;
			// Opens details for the entry at position, using the name, seat and show-id lists
			// split from the same cached bean. The config value showseattype "1" selects the
			// native list screen; any other value selects the web page.
			case R.id.infoImg:
				TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
				String resultList[] = Tool.getSplitMsg(bean.getTicketsName());
				String seates[] = Tool.getSplitMsg(bean.getSeats());
				String showId[] = Tool.getSplitMsg(bean.getShowId());
				if (ConfigProvider.getConfigUrl("showseattype")
						.equals("1")) {
					Intent intent2 = new Intent(HomeActivity.this,
							HomeListShowActivity.class);
					intent2.putExtra("ticketInfoList", resultList[position]);
					intent2.putExtra("seats", seates[position]);
					startActivity(intent2);
				} else {
					Intent intent2 = new Intent(HomeActivity.this,
							MainActivity.class);
					intent2.putExtra("headerType", "ticketInfoList");
					intent2.putExtra("titleStr", "我的巨岩电子票");
					intent2.putExtra("isShowbBottmLine", false);
					// For example, a showId entry of 123 appends "?showid=123" to the configured
					// showseatdetails address.
					intent2.putExtra(
							"url",
							ConfigProvider
									.getConfigUrl("showseatdetails")
									+ "?showid=" + showId[position]);
					startActivity(intent2);
				}
				break;
			case R.id.qrCodeImg:
				Intent qrIntent = new Intent(HomeActivity.this,
						QrcodeActivity.class);
				// The countdown text currently on screen is passed along, trimmed, under
				// numberCountDown.
				qrIntent.putExtra("numberCountDown", clockTv.getText().toString().trim());
				startActivity(qrIntent);
				overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_out);
				break;
			case R.id.recoverTime:
			// Manual refresh: rebuilds the QR code with isNetWork true, puts the countdown back at
			// its full value and reloads ticket info. Swipes stay off until the loading spinner
			// ends.
			case R.id.refreshImg:
				setOnTouchListenerIsNull();
				getCode(true);
				clockTv.setText(countdown + "");
				countdownVariable = countdown;
				getTicketsInfo();
				break;

			}
		}
	}

	/**
	 * Requests a new QR token with the stored access token and user name. On success it navigates
	 * through UiJump, and when isVerfication is true and the account's activation flag is "0" it
	 * also opens the configured setpwd page. The loading dialog is closed for every result state.
	 */
	private void getQrcodeCode(final boolean isVerfication) {

		final AccountBean accountBean = AccountDBTask.getAccountBean();

		if (accountBean != null) {

			String token = accountBean.getAccessToken();
			String username = accountBean.getUser().getUserName();

			final QrcodeInfo qrcodeInfo = new QrcodeInfo(this, token, username);
			qrcodeInfo.signIn();
			qrcodeInfo.setOnTestListening(new OnCompleteListening() {
				public void TestListening(int state) {

					switch (state) {
					case QrcodeInfo.RESULT_SUCCCED:// 成功

						Intent intent = new Intent();
						UiJump.TabMainHeaderGo(HomeActivity.this, intent,
								"default", 0);

						if (isVerfication
								&& accountBean.getUser().getIsActivation()
										.equals("0")) {

							Intent intentMine = new Intent();
							intentMine.setClass(HomeActivity.this,
									MainActivity.class);
							intentMine.putExtra("isMainTab", false);
							intentMine.putExtra("headerType", "default");
							intentMine.putExtra("footerType", "visiable");
							intentMine.putExtra("url", ConfigProvider
									.getConfigUrl("setpwd"));
							startActivity(intentMine);
						}

						break;
					}
					closeProgressDialog();
				}
			});
		}
	}

	/**
	 * Shows a spinner and fetches ticket info in parallel. The spinner plays four times for 500 ms
	 * each (repeat count 3), about two seconds. The network result is always saved to
	 * TicketsInfoSP, then drawn by the callback if the spinner has already ended, otherwise by the
	 * spinner's end, which reads the cache.
	 */
	private void getTicketsInfo() {

		ticketsInfoTV.setVisibility(View.GONE);
		isLoadingDone = false;
		ticketsLayout.setGravity(Gravity.CENTER);
		ticketsInfoTV.setGravity(Gravity.CENTER);
		ticketsInfoTV1.setGravity(Gravity.CENTER);
		ticketsInfoTV1.setTextColor(Color.WHITE);
		loadingAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		loadingAnimation.setRepeatCount(3);
		loadingAnimation.setDuration(500);
		loadingAnimation.setInterpolator(new LinearInterpolator());

		loadImg1.setVisibility(View.VISIBLE);
		loadImg1.setAnimation(loadingAnimation);

		ticketsInfoTV1.setText("   正在加载...");

		// The start callback hides the detail icon, disables swipes and stops the carousel for as
		// long as the spinner runs.
		loadingAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				infoImg.setVisibility(View.GONE);
				setOnTouchListenerIsNull();
				stopTimer();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				// When the spinner ends, the cached bean is read again, so it shows whatever the
				// network callback has saved by then. isLoadingDone tells that callback the spinner
				// has finished.
				ticketsInfoTV.setVisibility(View.VISIBLE);
				isSendMessgae = true;
				isLoadingDone = true;
				setOnTouchListenerNotNull();
				TicketsInfoBean user = TicketsInfoSP.getTicketsInfoBean();

				String resultMsgStrs[] = Tool
						.getSplitMsg(user.getTicketsName());
				String isShowInfoStatus[] = Tool.getSplitMsg(user
						.getIsShowInfoStatus());

				String[] is_seat_exist = Tool.getSplitMsg(user
						.getIsSeatExist());

				if (user != null) {
					if (resultMsgStrs != null) {

						if (is_seat_exist != null) {

							showInfoImg(is_seat_exist, position);

							// The carousel starts only if none is running and the list has
							// something to rotate. A first entry containing 暂无 or the timeout
							// text, or a single entry longer than one character, keeps it stopped
							// and pins position to 0.
							if (animationTimer == null
									&& animationTimerTask == null) {

								if (resultMsgStrs[0].contains("暂无")
										|| resultMsgStrs[0]
												.contains("网络连接超时")
										|| (resultMsgStrs.length == 1 && resultMsgStrs[0]
												.length() > 1)) {

									stopTimer();
									position = 0;
								} else {
									startTimer();
								}
							}
						}

						// The entry at position is shown right away instead of waiting for the
						// first carousel tick.
						String s[] = resultMsgStrs[position].split("\n");
						setTicketInfoStrs(s, isShowInfoStatus, position);
					}

					if (user.getTicketsName().split("\n").length > 1) {
						ticketsLayout.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						ticketsInfoTV
								.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);
						ticketsInfoTV1.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
					} else {
						ticketsLayout.setGravity(Gravity.CENTER);
						ticketsInfoTV.setGravity(Gravity.CENTER);
						ticketsInfoTV1.setGravity(Gravity.CENTER);
					}

					ViewTreeObserver vto = ticketsInfoTV.getViewTreeObserver();
					// Runs once after the next layout pass and then removes itself; both branches
					// clear the body's click listener.
					vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Layout l = ticketsInfoTV.getLayout();
							if (l != null) {
								int lines = l.getLineCount();
								if (lines > 0)
									if (l.getEllipsisCount(lines - 1) > 0)
										ticketsInfoTV.setOnClickListener(null);
									else
										ticketsInfoTV.setOnClickListener(null);
							}
							ticketsInfoTV.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});

				}
				loadImg1.setVisibility(View.GONE);
			}
		});

		final AccountBean accountBean = AccountDBTask.getAccountBean();

		if (accountBean != null) {

			final String token = accountBean.getAccessToken();

			// The request starts with signIn and reports through the listener set just after it;
			// type is the result code.
			final TicketsInfo ticketsInfo = new TicketsInfo(this, token);
			ticketsInfo.signIn();
			ticketsInfo.setOnTestListening(new OnCompleteListening() {
				public void TestListening(int type) {

					String resultMsg = ticketsInfo.getResultMsg();
					String seates = ticketsInfo.getResultSeates();
					String showId = ticketsInfo.getResultShowid();
					String resultIs_seat_exist = ticketsInfo
							.getResultIs_seat_exist();
					String resultShowinfo_status = ticketsInfo
							.getResultShowinfo_status();

					String mes[] = Tool.getSplitMsg(resultMsg);
					String is_seat_existseats[] = Tool
							.getSplitMsg(resultIs_seat_exist);
					String showinfo_status[] = Tool
							.getSplitMsg(resultShowinfo_status);

					// Before the result type is checked, a single non-trivial entry or an entry
					// containing 暂无 stops the carousel.
					if (mes != null) {
						if (mes.length == 1 && mes[0].length() > 1) {
							stopTimer();
						}
						if (mes[0].contains("暂无")) {
							infoImg.setVisibility(View.GONE);
							stopTimer();
						}
					}

					switch (type) {
					case TicketsInfo.RESULT_SUCCCED:// 成功
						if (mes != null) {

							// A shorter list than the shown index starts again at its first entry.
							if (position >= mes.length) {
								position = 0;
							}

							// An entry shorter than three characters is neither cached nor drawn,
							// only logged, so the previous cache stays in place.
							if (mes[position].length() >= 3) {

								TicketsInfoBean user = TicketsInfoSP
										.getTicketsInfoBean();
								user.setTicketsName(resultMsg);
								user.setIsSeatExist(resultIs_seat_exist);
								user.setSeats(seates);
								user.setIsShowInfoStatus(resultShowinfo_status);
								user.setShowId(showId);
								TicketsInfoSP.addOrUpdateTicketsInfo(user);

								// The spinner has already finished and read the older cache, so
								// the fresh entry and its gravity are drawn here.
								if (isLoadingDone) {

									showInfoImg(is_seat_existseats, position);

									String s[] = mes[position].split("\n");

									setTicketInfoStrs(s, showinfo_status,
											position);

									if (user.getTicketsName().split("\n").length > 1) {
										ticketsLayout.setGravity(Gravity.LEFT
												| Gravity.CENTER_VERTICAL);
										ticketsInfoTV1
												.setGravity(Gravity.LEFT
														| Gravity.CENTER_VERTICAL);
									} else {
										ticketsLayout.setGravity(Gravity.CENTER);
										ticketsInfoTV1
												.setGravity(Gravity.CENTER);
									}
								}

							} else {
								Log.e("获取用户未观看演出票接口",
										"返回的data长度不足");
							}
						}
						break;

					// Result 3 logs the user out whenever an account with a user is stored. The
					// toast reports an expired login if the stored expiry has passed, or a login
					// elsewhere if no expiry is stored; no toast appears when the expiry is still
					// ahead.
					case 3:// 登录失效

						if (mes != null) {
							final AccountBean accountBean = AccountDBTask
									.getAccountBean();
							if (accountBean != null
									&& accountBean.getUser() != null) {
								String expiryTime = accountBean
										.getExpiryDate();
								long th_time = ToTpEncryption
										.getTimestamp();
								Log.e("~~~Home Activity Second", th_time
										+ " SS");
								if (expiryTime != null
										&& !expiryTime.equals("")
										&& expiryTime.length() > 0) {
									if ((Long.parseLong(expiryTime) - th_time) <= 0) {
										ToastUtils
												.showToast(
														HomeActivity.this,
														"用户登录时间已经过期");
									}
								} else {
									ToastUtils
											.showToast(
													HomeActivity.this,
													"您的账号在其他地方登录");
								}
								SignOutsExit.logOut(HomeActivity.this, 1);
							}
						}
						break;
					}

				}
			});
		}
	}

	/**
	 * 去掉滑动动画响应
	 */
	private void setOnTouchListenerIsNull() {
		framelayout_TicketInfoLayout.setOnTouchListener(null);
		framelayout_TicketInfoLayout1.setOnTouchListener(null);
		ticketsInfoTV.setOnTouchListener(null);
		ticketsInfoTV1.setOnTouchListener(null);
	}

	/**
	 * 添加滑动动画响应
	 */
	private void setOnTouchListenerNotNull() {
		// New listeners are created each time, so each copies the cache as it is now; they all
		// share downX and downY.
		framelayout_TicketInfoLayout.setOnTouchListener(new myTouchListener());
		framelayout_TicketInfoLayout1
				.setOnTouchListener(new myTouchListener());
		ticketsInfoTV.setOnTouchListener(new myTouchListener());
		ticketsInfoTV1.setOnTouchListener(new myTouchListener());
	}

	/**
	 * 滑动动画
	 */
	class myTouchListener implements OnTouchListener {

		/**
		 * The lists are read once, when the listener is built, so a swipe uses the cache as it was
		 * when swipes were last enabled.
		 */
		TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
		String resultBean = bean.getTicketsName();
		String is_seat_existBean = bean.getIsSeatExist();
		String showinfo_statusBean = bean.getIsShowInfoStatus();

		String resultMsgStrs[] = Tool.getSplitMsg(resultBean);
		String is_seat_exist[] = Tool.getSplitMsg(is_seat_existBean);
		String showinfo_status[] = Tool.getSplitMsg(showinfo_statusBean);

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int orientation = 0;
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;

			case MotionEvent.ACTION_UP:
				int moveX = (int) event.getX() - downX;
				int moveY = (int) event.getY() - downY;

				// Taps and moves of 8 px or less vertically are ignored. A larger move stops the
				// carousel before the direction is checked, and moveToAnimation restarts it after
				// a vertical swipe.
				if (Math.abs(moveY) > 8) {
					stopTimer();
					orientation = getOrientation(moveX, moveY);

					switch (orientation) {
					case 98:// 下
						if (resultMsgStrs != null) {
							// A single-entry list has nothing to switch to, so the swipe is
							// ignored; otherwise refresh taps are disabled until the swap ends.
							if (resultMsgStrs.length != 1) {

								recoverTime.setOnClickListener(null);
								refreshImg.setOnClickListener(null);

								// A down swipe passes -1 and ends on the previous entry; an up
								// swipe passes 1 and ends on the next.
								moveDown(-1.0f, 1, resultMsgStrs, is_seat_exist,
										showinfo_status);
							}
						}

						break;

					case 116:// 上
						if (resultMsgStrs != null) {
							if (resultMsgStrs.length != 1) {

								recoverTime.setOnClickListener(null);
								refreshImg.setOnClickListener(null);

								moveDown(1.0f, 2, resultMsgStrs, is_seat_exist,
										showinfo_status);
							}
						}
						break;
					}
				}
				break;
			}
			// Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to
			// arrive.
			return true;
		}

		/**
		 * Slides the box out by its own height, down for a negative xY and up for a positive one,
		 * over 150 ms, then lets moveToAnimation swap the entry. fromX values 1 and 2 attach the
		 * same listener; any other value plays the slide without changing the entry.
		 */
		private void moveDown(float xY, int fromX, String[] resultMsgStrs,
				String[] seatsMsgStrs, String[] isShowInfo_stauts) {

			TranslateAnimation slideAnimDown = null;
			if (xY < 0) {

				slideAnimDown = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, Math.abs(xY));
			} else {

				slideAnimDown = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -xY);
			}

			slideAnimDown.setDuration(150);
			if (slideAnimDown != null) {
				switch (fromX) {

				case 1:
				case 2:

					slideAnimDown.setAnimationListener(new moveToAnimation(xY,
							resultMsgStrs, seatsMsgStrs, isShowInfo_stauts));
					break;
				}
				ticketsLayout.startAnimation(slideAnimDown);
			}
		}
	}

	/**
	 * Completes a swipe. It re-enables refresh taps, moves position one step with wrap-around,
	 * shows that entry and its detail icon, restarts the carousel so the full interval runs again,
	 * and slides the box back in from the side it left.
	 */
	class moveToAnimation implements AnimationListener {
		private float dy;
		private String resultMsgStrs[];
		private String seatsMsgStrs[];
		private String isShowInfoStauts[];

		public moveToAnimation(float dy, String[] resultMsgStrs,
				String[] seatsMsgStrs, String[] isShowInfoStauts) {
			super();
			this.dy = dy;
			this.resultMsgStrs = resultMsgStrs;
			this.seatsMsgStrs = seatsMsgStrs;
			this.isShowInfoStauts = isShowInfoStauts;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			recoverTime.setOnClickListener(new MyButtonListener());
			refreshImg.setOnClickListener(new MyButtonListener());

			TranslateAnimation slideAnimDowns = null;
			// Down swipe: previous entry, wrapping from 0 to the last. With four entries, position
			// 0 becomes 3 and position 2 becomes 1, and the box slides in from one height above.
			if (dy < 0) {
				slideAnimDowns = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, dy,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slideAnimDowns.setDuration(150);

				if (position == 0) {
					String s[] = resultMsgStrs[resultMsgStrs.length - 1]
							.split("\n");
					setTicketInfoStrs(s, isShowInfoStauts,
							resultMsgStrs.length - 1);
					position = resultMsgStrs.length - 1;
					showInfoImg(seatsMsgStrs, position);
					startTimer();
				} else if (position == resultMsgStrs.length - 1) {
					String s[] = resultMsgStrs[position - 1].split("\n");
					setTicketInfoStrs(s, isShowInfoStauts, position - 1);
					position = position - 1;
					showInfoImg(seatsMsgStrs, position);
					startTimer();
				} else {
					String s[] = resultMsgStrs[position - 1].split("\n");
					setTicketInfoStrs(s, isShowInfoStauts, position - 1);
					position = position - 1;
					showInfoImg(seatsMsgStrs, position);
					startTimer();
				}
			} else {

				// Up swipe: next entry, wrapping from the last to 0. With four entries, position 3
				// becomes 0 and position 1 becomes 2, and the box slides in from one height below.
				slideAnimDowns = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, Math.abs(dy),
						Animation.RELATIVE_TO_SELF, 0.0f);
				slideAnimDowns.setDuration(150);

				if (position == 0) {
					String s[] = resultMsgStrs[position + 1].split("\n");
					setTicketInfoStrs(s, isShowInfoStauts, position + 1);
					position = position + 1;
					showInfoImg(seatsMsgStrs, position);
					startTimer();
				} else if (position == resultMsgStrs.length - 1) {
					String s[] = resultMsgStrs[0].split("\n");
					setTicketInfoStrs(s, isShowInfoStauts, 0);
					position = 0;
					showInfoImg(seatsMsgStrs, position);
					startTimer();
				} else {
					String s[] = resultMsgStrs[position + 1].split("\n");
					setTicketInfoStrs(s, isShowInfoStauts, position + 1);
					position = position + 1;
					showInfoImg(seatsMsgStrs, position);
					startTimer();
				}
			}
			if (slideAnimDowns != null) {
				ticketsLayout.startAnimation(slideAnimDowns);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private void setTicketInfoStrs(String s[], String[] isShowinfo_status,
			int postion) {
		if (s != null) {
			if (s.length <= 1) {
				ticketsInfoTV.setVisibility(View.GONE);
			} else {
				ticketsInfoTV.setVisibility(View.VISIBLE);
			}

			for (int j = 0; j < s.length; j++) {

				if (j == 0) {
					ticketsInfoTV1.setText(s[0]);

					setTextViewColor(isShowinfo_status, s[0], postion);

				} else if (j == 1) {
					ticketsInfoTV.setText(s[j]);
				} else {
					ticketsInfoTV.setText(ticketsInfoTV.getText() + "\n"
							+ s[j]);
				}
			}
		}
	}

	/**
	 * A status of "1" for this entry plus a title containing 已检 tints both views and recolours the
	 * first four characters of the title, so such a title needs at least four characters. Any
	 * other status sets both views back to white, and a null status list changes nothing.
	 */
	private void setTextViewColor(String[] isShowinfo_status, String mes,
			int postion) {
		if (isShowinfo_status != null) {
			if (isShowinfo_status[postion].equals("1")
					&& mes.contains("已检")) {

				ticketsInfoTV1.setTextColor(Color.parseColor("#92aed2"));
				ticketsInfoTV.setTextColor(Color.parseColor("#92aed2"));
				SpannableStringBuilder style = new SpannableStringBuilder(mes);
				style.setSpan(
						new ForegroundColorSpan(Color.parseColor("#ff5917")), 0,
						4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The spanned text replaces the plain title that setTicketInfoStrs set just
				// before.
				ticketsInfoTV1.setText(style);

			} else {
				ticketsInfoTV1.setTextColor(Color.WHITE);
				ticketsInfoTV.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * 根据座位标记显示出票信息图标 0：不显示，1：显示
	 */
	public void showInfoImg(String[] seats, int position) {

		// An empty seat-flag field splits to null, which hides the icon.
		if (seats != null) {
			// Only "0" and "1" are handled; any other value leaves the icon as it was. position
			// must be a valid index into seats.
			if (seats[position].equals("0")) {
				infoImg.setVisibility(View.GONE);
				infoImg.setClickable(false);
			} else if (seats[position].equals("1")) {
				infoImg.setVisibility(View.VISIBLE);
				infoImg.setClickable(true);
			}
		} else {
			infoImg.setVisibility(View.GONE);
			infoImg.setClickable(false);
		}

	}

	/**
	 * 生成二维码，无网络时显示本地保存的出票信息
	 * 
	 * @param isNetWork
	 *            为true时将出票信息置为网络连接超时
	 */
	private void getCode(boolean isNetWork) {

		final UserBean user = UserSPTask.getUserBean();
		if (user != null) {
			if (NetWorkUtil.isNetConnected(this)) {
				String expirationTime = user.getUsertoken_expiration_time();
				long th_time = ToTpEncryption.getTimestamp();
				Log.e("~~~~~~~~~~th_timeHomeActivity third", th_time + "  sSS");
				if (!expirationTime.equals("") && expirationTime.length() > 0
						&& (Long.parseLong(expirationTime) - th_time) <= 0) {
					Log.e("二维码序列过期:",
							(Long.parseLong(expirationTime) - th_time) + "");
					getQrcodeCode(false);
				}
			}

			if (!user.getUsertoken().equals("")
					&& user.getUsertoken().length() > 0) {
				// inSampleSize 2 decodes the logo at half its width and half its height, a quarter
				// of the pixels.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				opts.inSampleSize = 2;
				rawBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo, opts);
				if (rawBitmap != null && !rawBitmap.isRecycled()) {
					// The encoded text is the token, a "|" separator, then totpEncode applied to
					// the token's Base64 form.
					qrScanReturnBitmap = QrScanBitmap
							.getInstance()
							.createQRCode(
									this,
									user.getUsertoken()
											+ "|"
											+ ToTpEncryption.totpEncode(Tool
													.encryptBase64(user
															.getUsertoken())),
									rawBitmap, true);
					qrCodeImg.setImageBitmap(qrScanReturnBitmap);
					qrCodeImg.setOnClickListener(new MyButtonListener());
				}
			}

			// Offline: with isNetWork true the cache gets the timeout text and an empty seat flag;
			// otherwise the cached entry at position is shown again.
			if (!NetWorkUtil.isNetConnected(this)) {
				TicketsInfoBean bean = TicketsInfoSP.getTicketsInfoBean();
				if (isNetWork) {
					stopTimer();
					bean.setTicketsName("网络连接超时");
					bean.setIsSeatExist("");
					TicketsInfoSP.addOrUpdateTicketsInfo(bean);
				} else {
					String splitName[] = Tool.getSplitMsg(bean
							.getTicketsName());
					String splitNs[] = splitName[position].split("\n");
					String splitStatus[] = Tool.getSplitMsg(bean
							.getIsShowInfoStatus());
					setTicketInfoStrs(splitNs, splitStatus, position);
				}
				if (bean.getTicketsName().split("\n").length > 1) {
					ticketsLayout.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					ticketsInfoTV.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					ticketsInfoTV1.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
				} else {
					ticketsLayout.setGravity(Gravity.CENTER);
					ticketsInfoTV.setGravity(Gravity.CENTER);
					ticketsInfoTV1.setGravity(Gravity.CENTER);
				}
			}
			final AccountBean accountBean = AccountDBTask.getAccountBean();
			if (accountBean != null && accountBean.getUser() != null) {
				String useName = accountBean.getUser().getUserName();
				// The greeting uses the account's user name, read again on every call.
				userAccountTV.setText("Hi." + useName);
			}
		}
	}

	/**
	 * 显示动画
	 */
	private void showProgressDialog() {
		LoaddingDialog.createProgressDialog(this, "");
	}

	/**
	 * 关闭动画
	 */
	private void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}

	/**
	 * Back always returns true, so the default back handling never runs. When logged in with the
	 * KEYCODE_BACK preference set it does nothing else; otherwise it goes through the double-press
	 * exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AccountBean accountBean = AccountDBTask.getAccountBean();
			final SharedPreferences setting = getSharedPreferences(
					AppConstants.APP_INFO, 0);
			if (accountBean != null && accountBean.getUser() != null
					&& setting.getBoolean("KEYCODE_BACK", false)) {
				// 已登录且设置了返回键标志时不处理
			} else {
				ToQuitTheApp();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 双击退出APP
	 */
	private void ToQuitTheApp() {
		// Second press within 3 seconds: records signoutFromBack, finishes the activities tracked
		// in AppConstants, shows the home screen and ends the process.
		if (isExit) {

			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
			// commit writes synchronously, so the flag is stored before System.exit ends the
			// process.
			editor.commit();

			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			isExit = false;
			finish();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		} else {
			isExit = true;
			ToastUtils.showToast(this, "再按一次退出APP");
			// The delayed message clears isExit after 3000 ms, which sets the window for the
			// second press.
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Shows the stored user message in a full-width popup below the tapped view. The popup is
	 * built only once and kept in ticketsinfoPopwin until it is dismissed.
	 */
	class TogglePopwin implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (ticketsinfoPopwin == null) {
				LayoutInflater inflater = (LayoutInflater) HomeActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout catView = (LinearLayout) inflater.inflate(
						R.layout.ticketsinfo_popwin, null);

				ticketsinfoPopwin = new PopupWindow(catView,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ticketsinfoPopwin.setFocusable(true);
				ticketsinfoPopwin.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup dismiss it.
				ticketsinfoPopwin.setBackgroundDrawable(new BitmapDrawable());

				TextView InfoTV = (TextView) catView.findViewById(R.id.InfoTV);
				UserBean user = UserSPTask.getUserBean();
				if (user != null) {
					InfoTV.setText(user.getMes());
				}
				InfoTV.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ticketsinfoPopwin.dismiss();
						ticketsinfoPopwin = null;
					}
				});
			}
			ticketsinfoPopwin.showAsDropDown(v, 0, 0);
		}
	}

	class TopTextViewListener implements OnClickListener {

		private int index = 0;

		public TopTextViewListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Selects the login page whose index was given when this listener was built.
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posts code 2 after 500 ms, so handler2 regenerates the QR code on the main thread each
		// time the screen resumes. The timer is needed for one run only and ends its thread then.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 2;
				handler2.sendMessage(message);
				timer.cancel();
			}
		}, 500);

		if (NetWorkUtil.isNetConnected(HomeActivity.this)) {
			Tool.ShowOrHideNewMark(messageImg, pointImg);
		}
	}

	@Override
	protected void onRestart() {

		// Restarts the carousel only when the cached list has entries to rotate, using the same
		// test as getTicketsInfo.
		TicketsInfoBean user = TicketsInfoSP.getTicketsInfoBean();
		String resultMsgStrs[] = Tool.getSplitMsg(user.getTicketsName());

		if (resultMsgStrs != null) {
			if (resultMsgStrs[0].contains("暂无")
					|| resultMsgStrs[0].contains("网络连接超时")
					|| (resultMsgStrs.length == 1 && resultMsgStrs[0].length() > 1)) {
				stopTimer();
			} else {
				startTimer();
			}
		}
		// startCountdownTimer cancels the timer that kept running while stopped; countdownVariable
		// is kept, so the display continues from where it was.
		startCountdownTimer();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Only the carousel stops here. The countdown timer keeps running while the screen is
		// hidden and is replaced in onRestart; it stops in onDestroy.
		stopTimer();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks reach handler1, then frees the QR bitmap and closes
		// any loading dialog.
		stopCountdownTimer();
		if (qrScanReturnBitmap != null && !qrScanReturnBitmap.isRecycled()) {
			qrScanReturnBitmap.recycle();
			qrScanReturnBitmap = null;
		}
		closeProgressDialog();
	}
}
