/*
 * Password login screen shown as a fragment. It checks the typed account and password, then chains
 * three requests: sign-in, QR code credentials, then unwatched tickets. Each request starts only
 * when the one before reports success. On the last success it stores the ticket details, finishes
 * the activities held in the two AppConstants lists and opens the screen that isMine selects. It
 * also shrinks and fades the host's logo when the soft keyboard takes more than 50 pixels of
 * visible window height, and grows it back when the keyboard closes, measuring against a frame
 * captured in onResume.
 */
package com.obvitec.juyantickets.activity;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.TicketsInfoBean;
import com.obvitec.juyantickets.bean.TicketsInfoSP;
import com.obvitec.juyantickets.custom.InitConfigData;
import com.obvitec.juyantickets.custom.QrcodeInfo;
import com.obvitec.juyantickets.custom.SignIn;
import com.obvitec.juyantickets.custom.TicketsInfo;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.kit.MyApplication;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.unit.UserPopWindow;
import com.obvitec.juyantickets.util.NetWorkUtil;
import com.obvitec.juyantickets.util.ToastUtils;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;
import com.umeng.socialize.utils.Log;

import org.summer.utils.SPUtils;

/**
 * Implementing both listeners on the fragment lets one onClick switch serve every clickable view
 * and lets onLayoutChange follow the keyboard.
 */
public class PassWordLoginFragment extends Fragment implements View.OnClickListener,View.OnLayoutChangeListener{
    private EditText usernameET;
    private EditText passwordET;
    private ImageView visualImg;
    private ImageView spinnerImg;
    private ImageView usernameImg;
    private ImageView passWordImg;
    private TextView forgetPass;
    private LinearLayout usernameLayout;
    private LinearLayout laoutpassword;
    private Button loginBut;
    private TextView registeredTV;
    private ImageView logoImg;
    /**
     * Full logo size, recorded by the first hide; 0 means it has not been recorded yet.
     */
    private int mLogoHeight;
	private int mLogoWidth;
	/**
	 * Visible window frame measured just after onResume, used as the keyboard-closed baseline;
	 * while it is null, onLayoutChange does nothing.
	 */
	private Rect firstRect;
    /**
     * True while the password is shown as plain text; flipped by the eye icon in onClick.
     */
    private boolean isChecked = false;
    /**
     * True while the logo is at full size. The two animation methods set it, and onLayoutChange
     * reads it so each keyboard change starts at most one animation.
     */
    private boolean isShow = true;
	private int isMine;
	/**
	 * isMine picks where to go after login: 2 and 0 open the tab screen at that index, and any
	 * other value opens the user centre page. logoImg belongs to the host; this fragment only
	 * resizes and fades it. isMine is kept in the arguments and logoImg is looked up in the host,
	 * so a fragment that the system recreates through the empty constructor gets both back.
	 */
	public PassWordLoginFragment() {
	}

	public PassWordLoginFragment(int isMine, ImageView logoImg) {
		this.isMine = isMine;
		this.logoImg = logoImg;
		Bundle args = new Bundle();
		args.putInt("isMine", isMine);
		setArguments(args);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		                        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.acitivty_password_login, container, false);
		return view;
	}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	isMine = getArguments().getInt("isMine");
    	// The animation listeners cast this view's layout params to LinearLayout.LayoutParams, so
    	// the host's logo must sit directly inside a LinearLayout.
    	logoImg = (ImageView) getActivity().findViewById(R.id.logoImage);
    	initView(view);
    }
	private void initView(View view) {
		usernameET = (EditText) view.findViewById(R.id.usernameET);
		passwordET = (EditText) view.findViewById(R.id.passwordET);
		spinnerImg = (ImageView) view.findViewById(R.id.spinnerImg);
		visualImg = (ImageView) view.findViewById(R.id.visualImg);
		usernameImg = (ImageView) view.findViewById(R.id.usernameClear);
		passWordImg = (ImageView) view.findViewById(R.id.passwordClear);
		forgetPass = (TextView) view.findViewById(R.id.forgetPass);
		usernameLayout = (LinearLayout) view.findViewById(R.id.usernameLayout);
		laoutpassword = (LinearLayout) view.findViewById(R.id.laoutpassword);
		registeredTV = (TextView) view.findViewById(R.id.registeredTV);
		loginBut = (Button) view.findViewById(R.id.loginBut);
		loginBut.setOnClickListener(this);
		spinnerImg.setOnClickListener(this);
		registeredTV.setOnClickListener(this);
		visualImg.setOnClickListener(this);
		usernameImg.setOnClickListener(this);
		passWordImg.setOnClickListener(this);
		forgetPass.setOnClickListener(this);
		// One watcher serves both fields because each change re-checks both texts to decide
		// whether the login button is enabled.
		usernameET.addTextChangedListener(usernameWatcherBut);
		passwordET.addTextChangedListener(usernameWatcherBut); 
		String userName = "";
		// The history is a comma-separated list under "username"; any non-empty value shows the
		// drop-down arrow.
		SharedPreferences sharedPref = MyApplication.getInstance()
				.getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		userName = sharedPref.getString("username", "");
		if (userName != null && userName.length() > 0) {
			spinnerImg.setVisibility(View.VISIBLE);
		} else {
			spinnerImg.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		//读取历史记录
		String userName;
		SharedPreferences sharedPref = MyApplication.getInstance().getSharedPreferences("usernamelist", Context.MODE_PRIVATE);
		if (sharedPref != null && spinnerImg != null) {
			userName = sharedPref.getString("username", "");
			if (userName != null&& userName.length() > 0) {
				spinnerImg.setVisibility(View.VISIBLE);
				if (usernameET != null) {
					usernameET.setText(userName.split(",")[0]);
					usernameET.setSelection(usernameET.length());
				}
			} else {
				spinnerImg.setVisibility(View.GONE);
			}
		}
		// Keyboard tracking starts here; onLayoutChange compares every later layout of the
		// password row with firstRect.
		laoutpassword.addOnLayoutChangeListener(this);
        // Posting defers the measurement until after the pending layout pass, so the baseline
        // frame reflects the laid-out screen rather than a partly built one.
        laoutpassword.post(new Runnable() {
          @Override
          public void run() {
        	 
              firstRect = new Rect();
              laoutpassword.getWindowVisibleDisplayFrame(firstRect);
              
          }
        });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usernameClear:
			usernameET.setText("");
			break;
		case R.id.spinnerImg:
			// The pop-up is a shared instance; it gets the account field, its row and the arrow so
			// it can anchor under the row and write a chosen name into the field.
			UserPopWindow userPop = UserPopWindow.getInstance();
			userPop.initPopWindow(getActivity(), usernameET, usernameLayout,spinnerImg);
			break;
		case R.id.passwordClear:
			passwordET.setText("");
			break;
		case R.id.visualImg:
			// Switches between plain and masked text and swaps the eye icon to match isChecked.
			if (isChecked == false) {
				passwordET.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				visualImg.setImageResource(R.drawable.can_see);
				isChecked = true;
			} else {
				passwordET
						.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
				visualImg.setImageResource(R.drawable.no_see);
				isChecked = false;
			}
			// Puts the cursor back at the end of the password after the display mode changes.
			passwordET.setSelection(passwordET.getText().length());
			break;
		case R.id.forgetPass:
			UiJump.MainGo(getActivity(), "default",ConfigProvider.getConfigUrl("retrievepwd"));
			break;
		case R.id.loginBut:
			clickLoginButton();
			break;
		case R.id.registeredTV:
			// Dismisses any showing toast before the registration page opens in MainActivity with
			// the given header, footer and title extras.
			ToastUtils.cancelToast();
			Intent intentReg = new Intent();
			intentReg.setClass(getActivity(), MainActivity.class);
			intentReg.putExtra("isMainTab", false);
			intentReg.putExtra("headerType", "default");
			intentReg.putExtra("footerType", "visiable");
			intentReg.putExtra("titleStr", "注册");
			intentReg.putExtra("url", ConfigProvider.getConfigUrl("reg"));
			startActivity(intentReg);
			break;
		default:
			break;
		}
	}
	/**
	 * 点击登录按钮的处理
	 */
	private void clickLoginButton() {
		// Checks run in order (network, account, password), and only the first one that fails
		// shows its message. The fields are not trimmed here, while login() trims them.
		if (NetWorkUtil.isNetConnected(getActivity()) == false) {
			ToastUtils.showToast(getActivity(), "网络连接超时，请稍后再试");
		} else if (Tool.isEmptyString(usernameET.getText().toString())) {
			ToastUtils.showToast(getActivity(), "请输入账号");
		} else if (Tool.isEmptyString(passwordET.getText().toString())) {
			ToastUtils.showToast(getActivity(), "请输入密码");
		} else {
			// Hides the soft keyboard through the decor view's window token; peekDecorView returns
			// null if the window has no decor view yet, and then this step is skipped.
			View view = getActivity().getWindow().peekDecorView(); 
			if (view != null) 
			{
			  InputMethodManager inputmanger = (InputMethodManager) getActivity()
			  .getSystemService(Context.INPUT_METHOD_SERVICE); 
			  inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// When the config has not been read yet, it is loaded first and login runs from its
			// success callback. Results other than no-network and success do nothing.
			if (AppConstants.isReadConfig == false) {
				final InitConfigData initConfigTask = new InitConfigData(getActivity());
				initConfigTask.start();
				initConfigTask.setOnTestListening(new OnCompleteListening() {
							@Override
							public void TestListening(int Result) {
								if (Result == initConfigTask.RESULT_NOT_NET) {
									ToastUtils.showToast(getActivity(),"网络连接超时，请稍后再试");
								} else if (Result == initConfigTask.RESULT_SUCCCED) {
									login();
								}
							}
						});
			} else {
				login();
			}
		}
	}
	/**
	 * 登录
	 */
	private void login() {
		showProgressDialog();
		// Sends the trimmed account and password; getQrcodeCode runs only on a success result.
		final SignIn signIn = new SignIn(getActivity(), usernameET.getText()
				.toString().trim(), passwordET.getText().toString().trim());
		signIn.signIn();
		signIn.setOnTestListening(new OnCompleteListening() {
					@Override
					public void TestListening(int Result) {
						if (Result == signIn.RESULT_SUCCCED) {
							getQrcodeCode();
						}
						// Closes the loading dialog whatever the result; the later steps close it
						// again from their own callbacks.
						closeProgressDialog();
					}
				});
	}
	/**
	 * 获取二维码合作者唯一凭证、二维码识别码
	 */
	private void getQrcodeCode() {
		// Reads the account saved by the sign-in step; if none is stored, the chain stops here
		// without a message.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean == null) {
			return;
		}
		String token = accountBean.getAccessToken();// 得到用户的TOKEN
		// The user name is passed as the QR code request's id, alongside the access token.
		String id = accountBean.getUser().getUserName();

		final QrcodeInfo qrcodeInfo = new QrcodeInfo(getActivity(), token, id);
		qrcodeInfo.signIn();
		qrcodeInfo.setOnTestListening(new OnCompleteListening() {
					@Override
					public void TestListening(int Result) {
						if (Result == qrcodeInfo.RESULT_SUCCCED) {
							// 获取用户未观看的票
							getTicketsInfo();
						}
						closeProgressDialog();

					}
				});
	}
	private void getTicketsInfo() {
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean == null) {
			return;
		}
		String token = accountBean.getAccessToken();// 得到用户的TOKEN
		// 获取用户未观看的票
		final TicketsInfo ticketsInfo = new TicketsInfo(getActivity(), token);
		ticketsInfo.signIn();
		ticketsInfo.setOnTestListening(new OnCompleteListening() {
					@Override
					public void TestListening(int Result) {
						// Reads every result field before checking Result, since the bean update
						// below needs all of them.
						String data = ticketsInfo.getResultMsg();
						String seates = ticketsInfo.getResultSeates();
						String showid = ticketsInfo.getResultShowid();
						String isSeatExist = ticketsInfo.getResultIs_seat_exist();
						String isShowInfoStatus = ticketsInfo.getResultShowinfo_status();
						String[] infos = Tool.getSplitMsg(data);
						// Navigation needs both a success result and a non-null split of the
						// message. Ticket data is stored only when the split gives at least three
						// pieces; with fewer, the failure is logged and navigation still happens.
						if (Result == ticketsInfo.RESULT_SUCCCED&& infos != null) {
							if (infos.length >= 3) {
								// Loads the stored bean, overwrites five fields with the new
								// results and saves it back.
								TicketsInfoBean ticketsInfoBean = TicketsInfoSP.getTicketsInfoBean();
								ticketsInfoBean.setTicketsName(data);
								ticketsInfoBean.setIsSeatExist(isSeatExist);
								ticketsInfoBean.setSeats(seates);
								ticketsInfoBean.setIsShowInfoStatus(isShowInfoStatus);
								ticketsInfoBean.setShowId(showid);
								TicketsInfoSP.addOrUpdateTicketsInfo(ticketsInfoBean);
							} else {
								Log.e("获取用户未观看演出票接口", "返回的data长度不足");
							}

							// Finishes every activity held in both lists, so the screen opened
							// next replaces the earlier main and tab screens.
							for (int i=0; i < AppConstants.m_MainActivity.size(); i++) {
								AppConstants.m_MainActivity.get(i).finish();
							}
							for (int i=0; i < AppConstants.m_TabMainActivity.size(); i++) {
								AppConstants.m_TabMainActivity.get(i).finish();
							}
							Intent intent = new Intent();
							// Values 2 and 0 open the tab screen at that index. Any other value
							// marks the user as logged in and opens the loginUrl saved in the
							// "isLoginUserCenter" preferences at tab index 1.
							if (isMine == 2) {
								UiJump.TabMainHeaderGo(getActivity(), intent, "default", 2);
							} else if (isMine == 0) {
								 UiJump.TabMainHeaderGo(getActivity(), intent, "default", 0);
							} else {
								 AppConstants.isLoginUser = true;
								 SPUtils spUtils = new SPUtils(getActivity(),"isLoginUserCenter");
								 UiJump.TabMainGo(getActivity(),spUtils.getString("loginUrl"),1);
							}
						}
						// Closes the loading dialog on every result, including failures that skip
						// navigation.
						closeProgressDialog();
					}
				});
	}
	private void showProgressDialog() {
		// Skips the dialog when the fragment is no longer attached, since it needs an activity to
		// show in.
		if (getActivity() != null) { 
			LoaddingDialog.createProgressDialog(getActivity(), "");
		}
	}
	
	private void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}
	/**
	 * 文本监听
	 */
	private TextWatcher usernameWatcherBut = new TextWatcher() {
		// setBackground(Drawable) exists only from API 16, so the lint warning is suppressed.
		@SuppressLint("NewApi")
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (usernameET.getText().toString().trim().length() > 0
					&& passwordET.getText().toString().trim().length() > 0) {
				loginBut.setEnabled(true);
				loginBut.setBackground(getResources().getDrawable(
						R.drawable.center_bg));
			} else {
				loginBut.setEnabled(false);
				loginBut.setBackground(getResources().getDrawable(
						R.drawable.center_bg_normal));
			}
			if (usernameET.getText().toString().trim().length() > 0) {
				usernameImg.setVisibility(View.VISIBLE);
			} else {
				usernameImg.setVisibility(View.INVISIBLE);
			}
			if (passwordET.getText().toString().trim().length() > 0) {
				passWordImg.setVisibility(View.VISIBLE);
			} else {
				passWordImg.setVisibility(View.INVISIBLE);
			}
		}

		// Required by TextWatcher; all the work happens in onTextChanged.
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 *隐藏动画显示
	 */
	private void hiddenImageAtAnimation(final ImageView icon) {
		// Shrinks from the logo's current size, not the saved one. Each frame scales size and
		// alpha by the animated value: a 200x100 logo at 0.5 becomes 100x50 at half opacity, and
		// the int casts truncate fractions.
		final int imgHeight = icon.getHeight();
		final int imgWidth = icon.getWidth();
		// The full size is saved on the first hide, while the logo is whole, because
		// showImageAtAnimation grows back to these values. If show runs before any hide, it
		// animates toward 0 x 0.
		if (mLogoHeight == 0) {
			mLogoHeight = imgHeight;
			mLogoWidth = imgWidth;
		}
		// Runs from 1 to 0 over 400 ms and decelerates toward the end.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
		valueAnimator.setDuration(400).setInterpolator(
				new DecelerateInterpolator());
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (Float) animation.getAnimatedValue();
				LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) icon
						.getLayoutParams();
				layoutP.height = (int) (imgHeight * (currentValue));
				layoutP.width = (int) (imgWidth * (currentValue));
				icon.requestLayout();
				icon.setAlpha(currentValue);
			}
		});
		if (valueAnimator.isRunning()) {
			valueAnimator.cancel();
		}
		valueAnimator.start();
		// The flag changes as soon as the animation starts, not when it ends, so a layout change
		// during the animation sees the logo as already hidden.
		isShow = false;
	}
	
	/**
	 *显示动画显示
	 */
	private void showImageAtAnimation(final ImageView icon) {
		// Grows from 0 to the size saved by the first hide, using the same per-frame scaling of
		// size and alpha as the hide.
		final int height = mLogoHeight;
		final int width = mLogoWidth;

		icon.setTag(null);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setDuration(400).setInterpolator(
				new DecelerateInterpolator());
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (Float) animation.getAnimatedValue();
				LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) icon
						.getLayoutParams();
				layoutP.height = (int) (height * (currentValue));
				layoutP.width = (int) (width * (currentValue));
				icon.requestLayout();
				icon.setAlpha(currentValue);
			}
		});

		if (valueAnimator.isRunning()) {
			valueAnimator.cancel();
		}
		valueAnimator.start();
		// The flag changes as soon as the animation starts, so a second layout change during the
		// growth does not start another show.
		isShow = true;
	}
	/**
	 *监听布局软键盘变化
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Measures the visible frame again at each layout change of the password row.
		Rect rect = new Rect();   
		laoutpassword.getWindowVisibleDisplayFrame(rect);
		if (firstRect!=null) {
			// A drop of more than 50 pixels counts as the keyboard being open: a baseline of 1800
			// and a current height of 1000 give 800, so the logo hides. A difference of 50 or
			// less, or a negative one, counts as closed.
			if (firstRect.height() - rect.height()>50) {
				if (isShow) {
					hiddenImageAtAnimation(logoImg);
				}
			}else {
				if (isShow == false) {
					// Closing the keyboard also dismisses the account history pop-up before the
					// logo grows back.
					UserPopWindow userPop = UserPopWindow.getInstance();
					userPop.DissWindow();
					showImageAtAnimation(logoImg);
				}
			}
		}
		
    }
}
