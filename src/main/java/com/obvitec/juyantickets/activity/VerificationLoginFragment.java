/*
 * Signs a user in with a phone number and a six-character SMS code. Tapping the code link requests
 * a code. When the server confirms, a TimerTask on a shared timer posts one message per second to
 * a main-thread Handler, which runs a 120-second countdown on the link. Tapping login runs three
 * requests in a chain: quick login, then the login QR code, then unwatched tickets. Each request
 * starts only from the previous one's success callback. After the ticket step succeeds, the
 * tracked main activities are finished and the next screen is chosen from isMine. One TextWatcher
 * on both fields switches the login button, the code link and the clear icons.
 */
package com.obvitec.juyantickets.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvitec.juyantickets.custom.QuickloginData;
import com.obvitec.juyantickets.custom.TicketsInfo;
import com.obvitec.juyantickets.custom.VerificationInfoData;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.util.NetWorkUtil;
import com.obvitec.juyantickets.util.ToastUtils;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;
import com.umeng.socialize.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.summer.utils.SPUtils;

public class VerificationLoginFragment  extends Fragment implements View.OnClickListener {
	private EditText verificationNumberET;
	private EditText verificationET;
	private TextView verificationTV;
	private Button verificationLoginBut;
	private ImageView logoImg;
	/**
	 * Read back from the arguments in onViewCreated, so this field and the Bundle carry the same
	 * value.
	 */
	private int isMine;
	/**
	 * Current countdown task. It is replaced on every code request and cancelled when the count
	 * reaches zero or the fragment is destroyed.
	 */
	private TimerTask timeout;
	/**
	 * Seconds left in the countdown. It is reset to 120 on each request and lowered by one per
	 * handler message.
	 */
	private int verificationTime = 120;
	/**
	 * Read by the TextWatcher, so that typing during a countdown cannot turn the link orange
	 * again.
	 */
	private int isGivenumber = 0;   //0 未倒计时  1正在倒计时
	private boolean isClickFristVerfication = false; //是否已点击获取验证码
	private ImageView userphoneImg;
	private ImageView usernumImg;
	private LinearLayout laoutfication;
	private TextView registeredTV;
	/**
	 * isMine picks where to go after login. 2 and 0 open the tab screen with that value; any other
	 * value opens the stored loginUrl. It is kept in the arguments, which a fragment that the
	 * system recreates through the empty constructor gets back.
	 */
	public VerificationLoginFragment() {
	}
	public VerificationLoginFragment(int isMine,ImageView logoImg) {
		this.isMine = isMine;
		this.logoImg = logoImg;
		Bundle args = new Bundle();
		args.putInt("isMine", isMine);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_verification_login, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Takes isMine from the arguments rather than the field, so a fragment rebuilt by the
		// system keeps its target.
		isMine = getArguments().getInt("isMine");
		initView(view);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时
		if(timeout!=null) timeout.cancel();
	}
	private void initView(View view) {
		verificationNumberET = (EditText) view.findViewById(R.id.verificationNumberET);
		verificationET = (EditText) view.findViewById(R.id.verificationET);
		verificationTV = (TextView) view.findViewById(R.id.verificationTV);
		verificationLoginBut = (Button) view.findViewById(R.id.verificationLoginBut);

		userphoneImg = (ImageView)(view.findViewById(R.id.userphoneClear));
		usernumImg = (ImageView)(view.findViewById(R.id.usernumberClear));
		laoutfication = (LinearLayout)(view.findViewById(R.id.laoutfication));
		registeredTV = (TextView) view.findViewById(R.id.registeredTV);


		verificationLoginBut.setOnClickListener(this);
		verificationTV.setOnClickListener(this);
		registeredTV.setOnClickListener(this);
		
		userphoneImg.setOnClickListener(this);
		usernumImg.setOnClickListener(this);
		
		
		verificationNumberET.addTextChangedListener(usernameWatcherBut);
		verificationET.addTextChangedListener(usernameWatcherBut);
		// The link starts unclickable; the TextWatcher makes it clickable only when the trimmed
		// phone number is exactly 11 characters.
		verificationTV.setClickable(false);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registeredTV:  //打开注册页面
			ToastUtils.cancelToast();
			Intent intentReg = new Intent();
			intentReg.setClass(getActivity(), MainActivity.class);
			intentReg.putExtra("isMainTab", false);
			intentReg.putExtra("headerType", "default");
			intentReg.putExtra("footerType", "visiable");
			intentReg.putExtra("titleStr", "注册");
			intentReg.putExtra("url",
					ConfigProvider.getConfigUrl("reg"));
			startActivity(intentReg);
			break;
		case R.id.userphoneClear:
			verificationNumberET.setText("");
			break;
		case R.id.usernumberClear:
			verificationET.setText("");
			break;
		case R.id.verificationTV:  //获取验证码
			if(NetWorkUtil.isNetConnected(getActivity())){ //网络已连接
				// Only a non-empty trimmed number is checked here; the 11-character rule is
				// enforced through the link's clickability.
				if(verificationNumberET.getText().toString().trim().length() > 0){
					verificationTV.setEnabled(true);
					// The Timer lives in AppConstants, is created once as a daemon and is reused
					// by later requests.
					if(AppConstants.verificationTimer == null){
						AppConstants.verificationTimer = new Timer(true);
					}
					// A TimerTask can be scheduled only once, so any running countdown is
					// cancelled and a new task is built before getVerification schedules it.
					if(timeout!=null) timeout.cancel();
					timeout = new TimeOutTask();
					verificationTime = 120;
					verificationET.requestFocus();
					getVerification();
					// Set as soon as a request is sent, whatever its result, and it is what
					// unlocks the login button's handler.
					isClickFristVerfication = true;  //点击获取验证码标记为true
				}	else{
					ToastUtils.showToast(getActivity(), "请输入手机号");
				}
			}else{
				ToastUtils.showToast(getActivity(), "网络连接超时，请稍后再试");
			}
				break;
		case R.id.verificationLoginBut:  //点击登录
			if(isClickFristVerfication){    //已经获取验证码
				clickVerificationButton();
			}else{   //没有获取验证码
				ToastUtils.showToast(getActivity(), "请先获取验证码");
			}
				break;
		}
	}
	private void clickVerificationButton() {
		if(NetWorkUtil.isNetConnected(getActivity())){ //网络已连接
			if(Tool.isEmptyString(verificationNumberET.getText().toString())){ //手机号为空
				ToastUtils.showToast(getActivity(), "请输入手机号码");
			}else{
				if(Tool.isEmptyString(verificationET.getText().toString())){ //验证码为空
					ToastUtils.showToast(getActivity(), "请输入验证码");
				}else{
					// Hides the soft keyboard through the window's token before the progress
					// dialog appears.
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					
					// Config must be parsed before login; any other status does nothing.
					if (!AppConstants.isReadConfig) {// 判断是否解析过config文件
						// Config parsing runs asynchronously. Login starts only from its success
						// callback, and a timeout just shows a toast.
						final InitConfigData initConfigTask = new InitConfigData(getActivity());
						initConfigTask.start();
						initConfigTask.setOnTestListening(new OnCompleteListening(){
							@Override
							public void TestListening(int isComplete)
							{
								if(isComplete == initConfigTask.RESULT_NOT_NET){ //超时
									ToastUtils.showToast(getActivity(), "网络连接超时，请稍后再试");
								}else if(isComplete == initConfigTask.RESULT_SUCCCED){ //完成
									verificationLogin();
								}
							}
						});
					} else {
						verificationLogin();
					}
				}
			}
		}else{
			ToastUtils.showToast(getActivity(), "网络连接超时，请稍后再试");
		}
	}
	
	

	// 获取验证码
	private void getVerification() {
		showProgressDialog();
		final VerificationInfoData verificationInfo = new VerificationInfoData(getActivity(), verificationNumberET.getText().toString().trim());
		verificationInfo.signIn();
		verificationInfo.setOnTestListening(new OnCompleteListening(){
			@Override
			public void TestListening(int isComplete)
			{
				if(isComplete == verificationInfo.RESULT_SUCCCED){  //获取验证码成功
					// The countdown starts only after the server confirms a code was sent: the
					// first tick comes after one second, then one every second.
					AppConstants.verificationTimer.schedule(timeout, 1000, 1000);
					closeProgressDialog();
				}else{
					// On failure no countdown is scheduled, so the link keeps its current state
					// and the user can ask again.
					verificationTV.setEnabled(true);
					closeProgressDialog();
				}
			}
		});
	}
	private void showProgressDialog() {
		if (getActivity() != null)
			LoaddingDialog.createProgressDialog(getActivity(), "");
	}
	private void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}

	//快捷登录接口
	private void verificationLogin() {
		showProgressDialog();
		final QuickloginData quickloginData = new QuickloginData(getActivity(), verificationNumberET.getText().toString().trim(), verificationET.getText().toString().trim());
		quickloginData.signIn();
		quickloginData.setOnTestListening(new OnCompleteListening(){
			@Override
			public void TestListening(int isComplete)
			{	
				// On success the progress dialog stays open, and the QR and ticket steps close it
				// later.
				if(isComplete == quickloginData.RESULT_SUCCCED)
				{
					getQrcodeCode();
				}
				else
				{
					closeProgressDialog();
				}
			};
		});
	}
	// 2.生成登录二维码接口
	private void getQrcodeCode() {
		// Needs the account stored locally; if there is none, the chain stops here.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			String username = accountBean.getUser().getUserName(); 
			final QrcodeInfo qrcodeInfo = new QrcodeInfo(getActivity(), token,
					username);
			qrcodeInfo.signIn();
			qrcodeInfo.setOnTestListening(new OnCompleteListening(){
				@Override
				public void TestListening(int isComplete)
				{	
					if(isComplete == qrcodeInfo.RESULT_SUCCCED)
					{
						getTicketsInfo();
					}
					// Closes the dialog whatever the result; on success this runs just after the
					// ticket request has been started.
					closeProgressDialog();
				};
			});
		}
	}
	
	//查询用户未观看演出票接口
	private void getTicketsInfo(){
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			final TicketsInfo ticketsInfo = new TicketsInfo(getActivity(), token);
			ticketsInfo.signIn();
			
			ticketsInfo.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int isComplete) {
					String resultMsg = ticketsInfo.getResultMsg();
					String seates = ticketsInfo.getResultSeates();
					String showId  = ticketsInfo.getResultShowid();
					String resultIs_seat_exist  = ticketsInfo.getResultIs_seat_exist();
					String resultShowinfo_status  = ticketsInfo.getResultShowinfo_status();
					// Success needs both the success code and a non-null split; the ticket data is
					// saved only when the split gives three or more parts.
					String[] resultStrs = Tool.getSplitMsg(resultMsg);
					if (isComplete == ticketsInfo.RESULT_SUCCCED && resultStrs != null) {
						if (resultStrs.length >= 3) {
							// Stores the whole raw message as the ticket name, together with the
							// seat, status and show id values, in TicketsInfoSP.
							TicketsInfoBean ticketsInfoBean = TicketsInfoSP.getTicketsInfoBean();
							ticketsInfoBean.setTicketsName(resultMsg);
							ticketsInfoBean.setIsSeatExist(resultIs_seat_exist);
							ticketsInfoBean.setSeats(seates);
							ticketsInfoBean.setIsShowInfoStatus(resultShowinfo_status);
							ticketsInfoBean.setShowId(showId);
						  	TicketsInfoSP.addOrUpdateTicketsInfo(ticketsInfoBean);
						}else{
							Log.e("获取用户未观看演出票接口", "返回的data长度不足");
						}
						// Every activity in both shared lists is finished, so the new tab screen
						// does not sit above stale main screens.
						for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
							AppConstants.m_MainActivity.get(i).finish();
						}
						for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
							AppConstants.m_TabMainActivity.get(i).finish();
						}
						Intent intent = new Intent();
						// For example, isMine 2 opens the tab screen with index 2, and isMine 0
						// opens it with 0. Any other value, such as 1, sets the login flag and
						// opens the loginUrl saved in the isLoginUserCenter preferences.
						if (isMine == 2) {
							UiJump.TabMainHeaderGo(getActivity(), intent,
									"default",
									2);
						} else if(isMine == 0){
							UiJump.TabMainHeaderGo(getActivity(), intent,
									"default", 0);
						}else {
							AppConstants.isLoginUser = true;
							SPUtils spUtils = 
									new SPUtils(getActivity(), "isLoginUserCenter");
							UiJump.TabMainGo(
									getActivity(),
									spUtils.getString("loginUrl"));
						}
						// An account whose activation flag is "0" also gets the setpwd page,
						// started on top of the screen just opened.
						if(accountBean.getUser().getIsActivation().equals("0")){
							Intent intentMine = new Intent();
							intentMine.setClass(getActivity(), MainActivity.class);
							intentMine.putExtra("isMainTab", false);
							intentMine.putExtra("headerType", "default");
							intentMine.putExtra("footerType", "visiable");
							intentMine.putExtra("url",
									ConfigProvider.getConfigUrl("setpwd"));
							getActivity().startActivity(intentMine);
						}
					}
					// Runs for every result, failures included, so the dialog never outlives the
					// ticket step.
					closeProgressDialog();
				};
			});
		}
	}
	
	/**
	 * Runs on the Timer's thread, so it only posts message 1; all view changes happen in
	 * verificationHandler on the main thread.
	 */
	class TimeOutTask extends TimerTask {
        @Override
        public void run() {
        	Message message = new Message();
            message.what = 1;
            verificationHandler.sendMessage(message);
        }
    }

	/**
	 * Created without a Looper, so it uses the looper of the thread that constructs the fragment.
	 */
	final Handler verificationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Trace from 120: ticks 1 to 119 show "119" down to "1 S后重新获取", and the 120th tick
				// reaches 0 and resets the link.
				verificationTime--;
				if (verificationTime < 1) {
					// Cancels only this task; the shared Timer stays alive for the next request.
					timeout.cancel();
					verificationTV.setText("获取验证码");
					verificationTV.setEnabled(true);//是否可以点击
					// Clickability is restored here without checking the phone length again; later
					// typing goes back to the 11-character rule.
					verificationTV.setClickable(true);
					verificationTV.setTextColor(Color.parseColor("#ff5917"));
					isGivenumber = 0;
				} else {
					verificationTV.setText(verificationTime + " S后重新获取");
					verificationTV.setTextColor(Color.parseColor("#999999"));
					// Re-applied on every tick, so the link stays unclickable even if typing made
					// it clickable between ticks.
					verificationTV.setClickable(false);
					isGivenumber = 1;
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	private TextWatcher usernameWatcherBut = new TextWatcher() {

		@SuppressLint("NewApi")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Login is enabled only for a non-empty number and a trimmed code of exactly 6
			// characters; a 5- or 7-character code disables it.
			if (verificationNumberET.getText().toString().trim().length() > 0
					&& verificationET.getText().toString().trim().length() == 6) {
				verificationLoginBut.setEnabled(true);
				verificationLoginBut.setBackground(getResources().getDrawable(
						R.drawable.center_bg));
			} else {
				verificationLoginBut.setEnabled(false);
				verificationLoginBut.setBackground(getResources().getDrawable(
						R.drawable.center_bg_normal));
			}

			// Exactly 11 trimmed characters are required; 10 or 12 turns the link grey and
			// unclickable.
			if (verificationNumberET.getText().toString().trim().length() == 11) {
				verificationTV.setClickable(true);
				verificationTV.setTextColor(Color
						.parseColor("#ff5917"));
			} else {
				verificationTV.setClickable(false);
				verificationTV.setTextColor(Color
						.parseColor("#999999"));
			}
			// Each clear icon is shown only while its field holds non-blank text.
			if (verificationNumberET.getText().toString().trim().length() > 0) {
				userphoneImg.setVisibility(View.VISIBLE);
			} else {
				userphoneImg.setVisibility(View.INVISIBLE);
			}
			if (verificationET.getText().toString().trim().length() > 0) {
				usernumImg.setVisibility(View.VISIBLE);
			} else {
				usernumImg.setVisibility(View.INVISIBLE);
			}
			// This keeps the link grey during a countdown even after the 11-character rule turned it
			// orange.
			if (isGivenumber == 1) {
				verificationTV.setTextColor(Color
						.parseColor("#999999"));
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	

	
}
