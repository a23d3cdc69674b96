package com.obvitec.juyantickets.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.activity.AvatorActivity;
import com.obvitec.juyantickets.activity.LoginActivity;
import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.activity.TelephonebookActivity;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.CoordinatesBean;
import com.obvitec.juyantickets.bean.CoordinatesSPTask;
import com.obvitec.juyantickets.bean.TicketsInfoSP;
import com.obvitec.juyantickets.bean.UserSPTask;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.unit.CustomDialog;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.unit.PullToRefreshWebView;
import com.obvitec.juyantickets.unit.SelectDialog;
import com.obvitec.juyantickets.util.NetWorkUtil;
import com.obvitec.juyantickets.util.Toast;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.summer.utils.SPUtils;

/**
 * Holds the WebView and the state its callbacks share: the current URL, the cookie store and map,
 * the busy flag and the offline overlay.
 */
public class JyWebView {
	public enum DBResult {
		add_successfuly, update_successfully
	};

	/**
	 * The one WebViewClient installed in WebVieSetting; every link the page follows passes through
	 * it.
	 */
	WpwClient wc = new WpwClient();//
	/**
	 * Told through onLoad each time a page title arrives; may be null.
	 */
	Delegate delegate = null;

	private WebView wv;

	/**
	 * Passed to UiJump as the tab index whenever a link opens another screen.
	 */
	private int footerIndex = 0;
	/**
	 * URL of the link being handled; the settings branch appends version parameters to it, and the
	 * reload button may rebuild it through getLocalUrl before loading it again.
	 */
	private String localUrl = null;
	/**
	 * Set when a link is handled and cleared by the 500 ms timer or just before an in-place
	 * reload; only checked while noNetWorkView has not been created.
	 */
	private Boolean busy = false;
	final Activity activitywebview;
	private String cookieInfo = "";
	/**
	 * Name/value pairs handed to every HandlerWebView; the address and accountnumber entries are
	 * URL-encoded here but written raw to the WebView cookie store.
	 */
	private HashMap cookieMap = new HashMap();
	/**
	 * Host from the "maindomain" config; each cookie is written with ";domain=." before it, so a
	 * domain of example.com yields ";domain=.example.com" and the cookie reaches subdomains.
	 */
	private String cookieDomain = null;
	private CookieManager cookieManager;
	private MainActivity myActivity;

	/**
	 * Becomes " Jypw/" plus the installed version and is appended to the WebView's default user
	 * agent string.
	 */
	String currentV = null;
	public String baseUrl = null;

	private String userAgentMessage = null;
	PullToRefreshWebView pr_mv;
	String htmlContents = null;

	/**
	 * Created on the first load error and afterwards only shown or hidden.
	 */
	LinearLayout noNetWorkView;

	/**
	 * The order matters: the user agent and cookies are set and synced before RequestUrlData, so
	 * the first request already carries them. For the settings URL, "…/settings" becomes
	 * "…/settings?version=V", plus "&newversion=1" when UpdateManager reports an update.
	 */
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	public JyWebView(final Activity activity, PullToRefreshWebView prwv,
			String url, Delegate delegate) {
		pr_mv = prwv;
		wv = prwv.getRefreshableView();
		this.delegate = delegate;
		activitywebview = activity;
		baseUrl = ConfigProvider.getConfigUrl("recommend");
		UpdateManager versionManager = new UpdateManager(activitywebview);
		currentV = " Jypw/" + versionManager.currentVersion();
		userAgentMessage = wv.getSettings().getUserAgentString() + currentV;
		wv.getSettings().setUserAgentString(userAgentMessage);
		cookieDomain = ConfigProvider.getConfigUrl("maindomain");

		showProgressDialog(activity);
		cookieManager = CookieManagerWebView(activity);
		WebVieSetting(activity, url);

		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
			// The cast throws ClassCastException when the start URL is the settings page but the
			// activity is not a MainActivity.
			myActivity = (MainActivity) activity;
			if (activity != null) {
				UpdateManager updateManager = new UpdateManager(activity);
				if (url.indexOf("?") != -1) {
					url += "&version=" + updateManager.currentVersion();
				} else {
					url += "?version=" + updateManager.currentVersion();
				}
				if (updateManager.hasNewVersion()) {
					url += "&newversion=1";
				}
			}
		}
		// Recorded after the version suffix so later reloads keep it.
		localUrl = url;
		setCookies(cookieManager);

		CookieSyncManager.getInstance().sync();
		RequestUrlData(url);
	}

	/**
	 * The "reg" and "my" pages always go to the network with app cache off; every other page uses
	 * LOAD_CACHE_ELSE_NETWORK, so a cached copy is shown even if stale. Database and app cache
	 * share the "webviewUrl" folder under the app's files directory. Page scripts reach
	 * LifeInterfaceWebView under the name "Obvitec".
	 */
	private void WebVieSetting(final Activity activity, String url) {
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true); // 设置支持手势缩放
		wv.getSettings().setSupportZoom(true); // 设置是否支持缩放

		wv.getSettings().setDisplayZoomControls(true);

		if (url.equals(ConfigProvider.getConfigUrl("reg"))
				|| url.equals(ConfigProvider.getConfigUrl("my"))) {// 注册页面采取只读网络
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.getSettings().setAppCacheEnabled(false);
		} else {
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wv.getSettings().setAppCacheEnabled(true);
		}
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);

		String cacheDirPath = activitywebview.getFilesDir().getAbsolutePath() + "/webviewUrl";
		wv.getSettings().setDatabasePath(cacheDirPath);
		wv.getSettings().setAppCachePath(cacheDirPath);

		/**
		 * 绑定js对象
		 */
		wv.setWebViewClient(wc);
		wv.addJavascriptInterface(new LifeInterfaceWebView(activity), "Obvitec");
		wv.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * Copies AsyncHttpRequest.preCookieMap into the WebView cookie store so cookies from native
	 * HTTP calls also go with page requests. Null keys or values become empty strings, so
	 * ("sid","abc") becomes "sid=abc;domain=.<cookieDomain>". A null entry ends the method, and
	 * the entries after it are not copied.
	 */
	private void setCookies(CookieManager cookieManager) {
		if (AsyncHttpRequest.preCookieMap.size() > 0) {
			Iterator<Map.Entry<String, String>> iter2 = AsyncHttpRequest.preCookieMap
					.entrySet().iterator();
			if (iter2 != null) {
				while (iter2.hasNext()) {
					Map.Entry<String, String> entry2 = iter2.next();
					if (entry2 == null) {
						return;
					}
					String key = "";
					if (entry2.getKey() != null) {
						key = entry2.getKey().toString();
					}

					String val = "";
					if (entry2.getValue() != null) {
						val = entry2.getValue().toString();
					}
					String cookieAccountnumber = key + "=" + val + ";domain=."
							+ cookieDomain;
					cookieManager.setCookie(cookieDomain, cookieAccountnumber);
				}
			}
		}
	}

	/**
	 * Shows nothing when activity is null.
	 */
	public void showProgressDialog(Activity activity) {
		if (activity != null) {
			LoaddingDialog.createProgressDialog(activity, "");
		}
	}

	/**
	 * Goes straight to loadUrl, so callers pass the "javascript:…" form, as onProgressChanged
	 * does.
	 */
	public void runJs(String js) {
		wv.loadUrl(js);
	}

	public String getTitle() {
		return wv.getTitle();
	}

	// 获取当前webview载入的网址
	public String getUrls() {
		return wv.getUrl();
	}

	public WebView getWebview() {
		return wv;
	}

	/**
	 * Creates the CookieSyncManager instance that the later getInstance().sync() calls depend on,
	 * then writes four cookies: token, iswifi ("1" on Wi-Fi, else "0"), coordinates and address.
	 * With province A, city B and district C, the cookie is "address=A|B|C", while cookieMap holds
	 * the URL-encoded parts joined by "|".
	 */
	private CookieManager CookieManagerWebView(Activity activity) {
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);// 客户端cookie相关设置
		String isWifi = "0";
		if (Tool.isWiFi()) {
			isWifi = "1";
		}
		String personnelInformationwifi = "iswifi=" + isWifi + ";domain=."
				+ cookieDomain;
		cookieInfo += "iswifi=" + isWifi;
		cookieMap.put("iswifi", isWifi);
		CoordinatesBean coordinatesBean = CoordinatesSPTask.getCoordinatesBean();
		String personnelInformationlatlon = "coordinates="
				+ coordinatesBean.toString() + ";domain=." + cookieDomain;
		String personnelInformationarea = "address="
				+ coordinatesBean.getProvince() + "|" + coordinatesBean.getCity()
				+ "|" + coordinatesBean.getDistrict() + ";domain=."
				+ cookieDomain;
		AccountBean accountBean = AccountDBTask.getAccountBean();
		// Without an account the token cookie is still written with an empty value, replacing any
		// earlier token.
		String tags = "token=;domain=." + cookieDomain;
		cookieInfo += ";coordinates=" + coordinatesBean.toString();
		cookieMap.put("coordinates", coordinatesBean.toString());
		cookieMap.put(
				"address",
				URLEncoder.encode(coordinatesBean.getProvince()) + "|"
						+ URLEncoder.encode(coordinatesBean.getCity())
						+ "|"
						+ URLEncoder.encode(coordinatesBean.getDistrict()));
		String userSaves = UserSPTask.getUserBean().getUserSave();
		// Only the map gets the saved account number; no cookie is written for it here.
		cookieMap.put("accountnumber", URLEncoder.encode(userSaves));
		if (accountBean != null) {
			String token = accountBean.getAccessToken();
			tags = "token=" + token + ";domain=." + cookieDomain;
			cookieInfo += ";token=" + token;
			cookieInfo += ";token=" + token;
			cookieMap.put("token", token);
		}
		cookieManager.setCookie(cookieDomain, tags);
		cookieManager.setCookie(cookieDomain, personnelInformationwifi);
		cookieManager.setCookie(cookieDomain, personnelInformationlatlon);
		cookieManager.setCookie(cookieDomain, personnelInformationarea);
		return cookieManager;
	}

	/***
	 * *********** 拦截网页处理 ****************
	 */
	@SuppressLint("ShowToast")
	private void WebViewUrlDone(WebView view, String url) {
		// Early return drops a second link handled within 500 ms of the first.
		if (noNetWorkView == null) {
			if (busy)// 拦截点击后超过0.5秒体验处理
				return;
			busy = true;
		}
		// Set before dispatch so the fallback branch reloads exactly this URL.
		localUrl = url;
		// Checks run in order and use substring matching, so a URL is handled by the first scheme
		// it contains.
		if (url.indexOf("jy://CloseCurrentActivity") != -1) {
			activitywebview.finish();
		} else if (url.contains("jy://NoNetwork")) {
			Toast.makeText(activitywebview, "网络连接超时，请稍后再试", 1)
					.show();
		} else if (url.contains("jy://Checkin") || url.contains("jy://JumpIndex")) {
			// Every tracked main and tab activity is finished before the home tab opens, so no
			// older screens stay beneath it.
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			Intent intent = new Intent();
			UiJump.TabMainHeaderGo(activitywebview, intent, "home", 0);
			activitywebview.finish();
		} else if (url.contains("jy://SelectContacts")) {
			// 选择通讯录联系人
			TelephonebookActivity.mwv = wv;
			Intent intent = new Intent(activitywebview, TelephonebookActivity.class);
			activitywebview.startActivity(intent);
		}
		// 邮件、地图、拨打电话交给系统处理
		else if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:")) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activitywebview.startActivity(it);
		} else if (url.indexOf("jy://OpenSendSMS") != -1) {
			// The content parameter is percent-decoded for the SMS body, so "content=hi%20there"
			// gives "hi there".
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			String content = mapRequest.get("content");
			try {
				content = URLDecoder.decode(content, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra("sms_body", content);
			activitywebview.startActivity(intent);
		} else if (url.indexOf("jy://OpenBdLogout") != -1
				|| url.indexOf("jy://OpenLogout") != -1) {
			// Logout needs a connection; with one, a confirmation dialog runs logOut on OK and
			// only closes on Cancel.
			if (!NetWorkUtil.isNetConnected(activitywebview)) {
				Toast.makeText(activitywebview, "网络连接超时，退出失败", 1)
						.show();
			} else if (activitywebview != null) {
				final CustomDialog customDialog = new CustomDialog(
						activitywebview, R.layout.dialog_layout,
						R.style.DialogTheme, "您确定要退出登录？");
				if (activitywebview != null) {
					Window dialogWindow = customDialog.getWindow();
					dialogWindow.setGravity(Gravity.CENTER);
					// Showing a dialog on a finishing activity can throw
					// WindowManager.BadTokenException.
					if (!activitywebview.isFinishing())
						customDialog.show();
					customDialog
							.setOnClickBtnListener(new CustomDialog.OnClickBtnListener() {
								@Override
								public void onClickOk() {
									logOut();
								}

								@Override
								public void onClickCancel() {
									closeProgressDialog();
									customDialog.dismiss();
								}
							});
				}
			}
		}
		// 更换头像
		else if (url.indexOf("jy://OpenActive?name=avator") != -1) {
			Intent intent = new Intent(activitywebview, AvatorActivity.class);
			activitywebview.startActivity(intent);
		} else if (url.indexOf("jy://CheckVersion") != -1) {// 检测新版本
			// A null result from checkVersion means no newer version, which gets a toast; other
			// results get no message here.
			final InitConfigData initconfig = new InitConfigData(activitywebview);
			initconfig.start();
			initconfig.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int result) {
					if (result == initconfig.RESULT_NOT_NET) {// 没网络的处理
						Toast.makeText(activitywebview, "网络连接超时，请稍后再试",
								1).show();
					} else if (result == initconfig.RESULT_SUCCCED) {
						UpdateManager updateManager = new UpdateManager(
								activitywebview);
						String versionCode = updateManager.checkVersion();
						if (versionCode == null) {
							Toast.makeText(activitywebview, "您的版本已经是最新的",
									1).show();
						}
					}
				}
			});
		} else if (url.indexOf("jy://OpenLogin") != -1) {// 快捷方式退出登陆无需确认
			// The shortcut logout skips confirmation: it clears the stored account, user and
			// ticket info, then rebuilds cookies (the token becomes empty) and reloads before
			// switching to tab 2.
			SignOutsExit.logOut(activitywebview, 1);
			// 注销本地用户信息
			AccountDBTask.deleteAccount(AccountDBTask.getAccountBean());
			UserSPTask.deleteUser();
			TicketsInfoSP.deleteTicketsInfoBean();
			reRefreshWebView();
			Intent intent = new Intent();
			UiJump.TabMainHeaderGo(activitywebview, intent, "default", 2);
		} else if (url.indexOf("jy://dologin") != -1) {// 登陆页面
			SPUtils spUtils = new SPUtils(activitywebview, "isLoginUserCenter");
			Intent intent = new Intent(activitywebview, LoginActivity.class);
			intent.putExtra("isOn", 1);
			// Forwards the stored "isLoginUserCenter" value to the login screen, 2 when none is
			// stored.
			intent.putExtra("isMine", spUtils.getInt("isLoginUserCenter", 2));
			activitywebview.startActivity(intent);
		} else if (url.indexOf("jy://index") != -1) {// 跳转到首页
			Intent intent = new Intent();
			UiJump.TabMainHeaderGo(activitywebview, intent, "recommend", 2);
		} else if (url.indexOf("jy://AliPay?") != -1) {
			// AliPay?orderstring=...&app_id=...
			String orderStr = "";
			String paramthis = "";
			if (url.length() >= (url.indexOf("?") + 1)) {
				orderStr = url.substring(url.indexOf("=") + 1,
						url.indexOf("&app_id"));
			} else {
				orderStr = url.substring(url.indexOf("redirecturi=") + 1,
						url.length());
			}
			if (url.length() >= (url.indexOf("?") + 1)) {
				paramthis = url.substring(url.indexOf("app_id="));
			}
			String redirec = Tool
					.decodeString(Tool.decoderBase64(orderStr));
			JyPayMoney payMoney = new JyPayMoney(activitywebview, "", redirec,
					paramthis);
			payMoney.myWpwShopPay();
		} else if (url.indexOf("jy://WxPay?") != -1) {
			// The flag and the decoded redirecturi, stored as both the success and the failure
			// URL, are left in AppConstants for whatever handles the payment result.
			AppConstants.isWeiXinPay = true;
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			String appid = mapRequest.get("appid");
			String wxpackage = mapRequest.get("package");
			String noncestr = mapRequest.get("noncestr");
			String partnerid = mapRequest.get("partnerid");
			String prepayid = mapRequest.get("prepayid");
			String timestamp = mapRequest.get("timestamp");
			String sign = mapRequest.get("sign");
			String redirecturi = mapRequest.get("redirecturi");
			redirecturi = Tool.decodeString(Tool.decoderBase64(redirecturi));
			// 支付成功及失败回调
			AppConstants.successUrlStr = redirecturi;
			AppConstants.failUrlStr = redirecturi;
			WeChatPay weChatPay = new WeChatPay(activitywebview, appid, noncestr,
					wxpackage, partnerid, prepayid, timestamp, sign, redirecturi);
			if (weChatPay.isWeixinAvilible()) {
				weChatPay.pay();
			} else {
				// With no client installed, the redirect URL opens in a new screen and this one
				// finishes.
				android.widget.Toast.makeText(activitywebview, "未安装微信客户端",
						3000).show();
				UiJump.MainGo(activitywebview, "default", redirecturi);
				activitywebview.finish();
				closeProgressDialog();
			}
		} else {
			// Any other URL is treated as a page: "ht" picks the header type (default "default",
			// forced to "setting" for "/settings?newActivity=1").
			Map<String, String> mapRequest = Tool.urlStringToMap(url);
			Intent intent;
			String headerType = mapRequest.get("ht");
			if (url.contains("/settings?newActivity=1")) {
				headerType = "setting";
			}
			if (headerType == null || headerType.equals("")) {
				headerType = "default";
			}
			intent = new Intent();
			// A "home" header opens the tab screen with this URL and closes the current screen.
			if (headerType != null && headerType.equals("home")) {
				UiJump.TabMainGo(activitywebview, intent, url, footerIndex, "home");
				activitywebview.finish();
			} else {
				String newActivity = mapRequest.get("newActivity");
				// newActivity=1 opens a new screen with the flag rewritten to 0, so that screen
				// loads the page in place and does not open yet another;
				// ".../a?newActivity=1&ht=x" becomes ".../a?newActivity=0&ht=x" with header "x".
				if (newActivity != null && newActivity.equals("1")) {
					String newUrl = url.replace("newActivity=1", "newActivity=0");
					UiJump.MainGo(activitywebview, intent, newUrl, footerIndex,
							headerType);
				} else {
					if (!activitywebview.isFinishing())
						showProgressDialog(activitywebview);
					if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
						UpdateManager updateManager = new UpdateManager(activitywebview);
						// 访问设置
						if (localUrl.indexOf("?") != -1) {
							localUrl += "&version=" + updateManager.currentVersion();
						} else {
							localUrl += "?version=" + updateManager.currentVersion();
						}
						if (updateManager.hasNewVersion()) {// 有新版本
							localUrl += "&newversion=1";
						}
					}
					// Cleared here because the in-place reload below is the expected result of
					// this tap.
					busy = false;
					CookieSyncManager.getInstance().sync();
					cookieDomain = ConfigProvider.getConfigUrl("maindomain");
					String cookieString = cookieManager.getCookie(cookieDomain);
					// When the store holds no cookies for the domain, nothing is loaded and the
					// method returns before the timer is scheduled.
					if (cookieString == null) {
						return;
					}
					RequestUrlData(localUrl);
				}
			}
		}

		/**
		 * 点击超过0.5秒过滤器
		 */
		Timer timer = new Timer(true);
		// Handler() binds to the calling thread's Looper, so although the daemon Timer fires on
		// its own thread, busy is cleared 500 ms later on the thread that handled the link.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					busy = false;
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 500);
	}

	/**
	 * A null URL returns null without loading anything; otherwise a new HandlerWebView gets the
	 * current URL, cookies, user agent, domain and WebView, and the method returns the
	 * htmlContents field.
	 */
	public String RequestUrlData(String urlConection) {
		if (urlConection == null) {
			return null;
		}
		if (activitywebview == null) {
			showProgressDialog(activitywebview);
		}
		HandlerWebView handlerWebView = new HandlerWebView(this, urlConection,
				cookieMap, userAgentMessage, cookieDomain, cookieManager, baseUrl,
				htmlContents, wv);
		handlerWebView.startThreadRun();
		return htmlContents;
	}

	/******************
	 * webview链接网络异常*********
	 */
	public void networkErrorDone(final String urlConection) {
		// The first failure inflates the no_network layout over the activity's content and wires
		// its reload button; later failures only make it visible again.
		if (noNetWorkView == null) {
			noNetWorkView = (LinearLayout) activitywebview.getLayoutInflater()
					.inflate(R.layout.no_network, null);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			activitywebview.addContentView(noNetWorkView, lp);
			ImageButton reload = (ImageButton) noNetWorkView
					.findViewById(R.id.reload);
			reload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProgressDialog(activitywebview);
					final UpdateManager updateManager = new UpdateManager(
							activitywebview);
					// An empty or "null" URL, or one that is only "?version=<current>", as
					// getLocalUrl builds from an empty config URL, triggers a config refetch
					// before retrying; any other URL is retried directly.
					if (urlConection == null || urlConection.equals("")
							|| urlConection.equals("null")
							|| urlConection.equals("?version="
									+ updateManager.currentVersion())) {
						final InitConfigData initConfigTask = new InitConfigData(
								activitywebview);
						initConfigTask.start();
						initConfigTask
								.setOnTestListening(new OnCompleteListening() {
									@Override
									public void TestListening(int result) {
										if (result == initConfigTask.RESULT_NOT_NET) {// 没网络的处理
											closeProgressDialog();// 加载转动关闭掉
											Toast.makeText(activitywebview,
													"网络连接超时，请稍后再试",
													1).show();
										} else if (result == initConfigTask.RESULT_SUCCCED) {
											// Only the call whose type equals
											// AppConstants.currentTabId changes localUrl; e.g. tab
											// "reg" yields the reg URL plus "?version=V". With no
											// match, localUrl keeps its earlier value.
											getLocalUrl("retrievepwd",
													"retrievepwd", updateManager);
											getLocalUrl("reg", "reg",
													updateManager);
											getLocalUrl("recommend",
													"recommend", updateManager);
											getLocalUrl("setting", "setting",
													updateManager);
											restoreNetwork();
											RequestUrlData(localUrl);
										}
									}
								});
					} else {
						restoreNetwork();
						RequestUrlData(urlConection);
					}
				}
			});
		} else {
			noNetWorkView.setVisibility(View.VISIBLE);
		}
	}

	public void restoreNetwork() {
		if (noNetWorkView != null)
			noNetWorkView.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds localUrl from fresh config only when typeStr is the current tab.
	 */
	private void getLocalUrl(String typeStr, String urlStr,
			UpdateManager updateManager) {
		if (AppConstants.currentTabId.equals(typeStr)) {
			localUrl = ConfigProvider.getConfigUrl(urlStr) + "?version="
					+ updateManager.currentVersion();
		}
	}

	// 处理网页请求
	class WpwClient extends WebViewClient {
		// 控制页面中点击链接后仍然从自己的WebView显示，而不是调用系统或第三方浏览器；
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from navigating by itself; WebViewUrlDone decides,
			// and ordinary pages come back through RequestUrlData.
			WebViewUrlDone(view, url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@SuppressLint("ShowToast")
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 加载失败时载入空白页，再显示无网络视图
			String data = "<html><head><meta charset='utf-8' /></head><body></body></html>";
			// The blank page replaces the WebView's built-in error page before the offline overlay
			// is shown.
			view.loadData(data, "text/html; charset=utf-8", null);
			networkErrorDone(failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * https证书校验失败时取消加载
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}
	}

	/*
	 * 选择图片
	 */
	private void selectImage() {
		// Uses default window LayoutParams; touching outside closes the dialog.
		SelectDialog selectDialog = new SelectDialog(activitywebview,
				R.style.Dialog_image);
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		win.setAttributes(lp);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
	}

	/**
	 * 重新设置cookie，然后刷新界面
	 */
	public void reRefreshWebView() {
		// Cookies are rebuilt from the stored account, so after a logout the token cookie is empty
		// when the page reloads.
		CookieManager cookieManager = CookieManagerWebView(activitywebview);
		setCookies(cookieManager);
		CookieSyncManager.getInstance().sync();
		wv.reload();
	}

	/**
	 * 关闭转动框
	 */
	public void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}

	/**
	 * 注销操作
	 */
	public void logOut() {
		showProgressDialog(activitywebview);
		final SignOuts signOuts = new SignOuts(activitywebview);
		signOuts.signIn();
		signOuts.setOnTestListening(new OnCompleteListening() {
			@Override
			public void TestListening(int result) {
				if (result == signOuts.RESULT_SUCCCED) {
					AccountBean ab = AccountDBTask.getAccountBean();
					AccountDBTask.deleteAccount(ab);
					UserSPTask.deleteUser();
					Intent intent = new Intent();
					UiJump.TabMainHeaderGo(activitywebview, intent,
							"headerType", 2);
				}
				closeProgressDialog();
			}
		});
	}

	class MyWebChromeClient extends WebChromeClient {
		// 图片上传函数
		
		/** The Constant REQUEST_CODE_ALBUM. */
		private final static int REQUEST_CODE_ALBUM = 1;

		/**
		 * OpenFileChooser.
		 *
		 * @param uploadMsg the upload mesag
		 */
		public void openFileChooser(ValueCallback uploadMsg) {
			MainActivity.mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			activitywebview
					.startActivityForResult(
							Intent.createChooser(intent, "选择图片"),
							REQUEST_CODE_ALBUM);
		}

		/**
		 * Open file chooser.
		 *
		 * @param uploadMsg the upload mesag
		 * @param acceptType the accept type
		 */
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			MainActivity.mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			activitywebview.startActivityForResult(
					Intent.createChooser(intent, "File Browser"),
					REQUEST_CODE_ALBUM);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType,
				String capture) {
			// This overload does not launch a picker; it shows SelectDialog, and the callback
			// waits in MainActivity.mUploadMessage.
			MainActivity.mUploadMessage = uploadMsg;
			selectImage();
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Adapts the Uri[] callback to a single-Uri one, with null staying null, and reuses
			// the three-argument path; since true is returned, the WebView expects
			// filePathCallback to be called later, with null on cancel.
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null
							: new Uri[] { value });
				}
			}, null, null);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// At 100 percent it ends the pull-to-refresh, removes the loading dialog and calls the
			// page's loading() function.
			if (progress == 100) {
				pr_mv.onRefreshComplete();
				LoaddingDialog.removeLoddingDialog();
				System.out.println("完成");
				String javaScript = "javascript:loading();";
				wv.loadUrl(javaScript);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Exceptions from the delegate are caught and printed so they do not escape the
			// WebView callback.
			try {
				if (delegate != null) {
					delegate.onLoad();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		};

		/**
		 * 扩展浏览器上Javascript的alert事件
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// A native dialog replaces the page alert; result.confirm() runs at once, so the
			// script resumes before the user taps the button.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示").setMessage(message)
					.setPositiveButton("确定", null);
			b.setCancelable(false);
			AlertDialog dialog = b.create();
			dialog.show();
			result.confirm();
			return true;
		}
	}

	/**
	 * Lets the owning screen know when a page has loaded its title.
	 */
	public interface Delegate {
		void onLoad();
	}

}
