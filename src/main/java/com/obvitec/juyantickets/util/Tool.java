/*
 * Mostly stateless helpers for strings, the window and the connection. ShowOrHideNewMark is the
 * only one with a network flow: with a stored account it posts the token to the messages endpoint
 * and, on the answer, shows the dot when any message id is above the readid saved in the messages
 * preferences.
 */
package com.obvitec.juyantickets.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.kit.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用工具方法
 */
public class Tool {

	/** 小写十六进制的MD5 */
	public static String md5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			for (byte b : bytes) {
				// OR with 0x100 forces three hex digits and substring(1) keeps the last two, so
				// byte 0x0a prints as "0a"; if MD5 were unavailable the result would be empty.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 取第一个'?'后的参数，值不解码 */
	public static Map<String, String> urlStringToMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int index = url.indexOf("?");
		if (index == -1) {
			return map;
		}
		// Example: "a?x=1&y=&=z&w" gives x=1 and an empty y; a pair with no key or no '=' is
		// dropped, and a later duplicate key replaces the earlier one.
		for (String pair : url.substring(index + 1).split("&")) {
			int eq = pair.indexOf("=");
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	public static boolean isEmptyString(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static String[] getSplitMsg(String str) {
		// Null or empty gives null rather than an empty array; "a,b" gives two items.
		if (str == null || str.equals("")) {
			return null;
		}
		return str.split(",");
	}

	public static String encryptBase64(String str) {
		// NO_WRAP keeps the encoded text on one line with no line breaks.
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decoderBase64(String str) {
		return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public static String decodeString(String str) {
		try {
			// Also turns '+' into a space, as form decoding does.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static boolean isWiFi() {
		// Uses the application instance, so MyApplication.onCreate must have run first; with no
		// active network it returns false.
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 状态栏颜色 */
	public static void setColor(Activity activity, int color) {
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before the status bar colour takes effect.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(color);
	}

	/** 屏幕亮度 0-255 */
	public static void setLight(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Example: 128 gives about 0.5 and 255 gives full brightness; the value applies only to
		// this window.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/** 一秒后开始每秒向handler发送what=1 */
	public static void startCountdownTimer(Timer timer, TimerTask task, final Handler handler) {
		if (timer == null) {
			timer = new Timer();
		}
		// A TimerTask can be scheduled only once, so a task passed in must not have been scheduled
		// before.
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
		}
		timer.schedule(task, 1000, 1000);
	}

	/** 有未读消息时显示小圆点 */
	public static void ShowOrHideNewMark(ImageView messageImg, final ImageView pointImg) {
		AccountBean account = AccountDBTask.getAccountBean();
		// Signed out: the dot is hidden without any request.
		if (account == null) {
			pointImg.setVisibility(View.GONE);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", account.getAccessToken());
		new AsyncHttpRequest(MyApplication.getInstance(),
				ConfigProvider.getConfigUrl("messages"), params,
				new AsyncHttpRequest.OnResponseListener() {
					@Override
					public void onResponse(int code, JSONObject data) {
						boolean isNew = false;
						// A non-zero code leaves isNew false, and so does a missing messages
						// array, so the dot is hidden.
						if (code == 0) {
							SharedPreferences sp = MyApplication.getInstance()
									.getSharedPreferences("messages", Context.MODE_PRIVATE);
							int readId = sp.getInt("readid", 0);
							JSONArray messages = data.optJSONArray("messages");
							// Example: a readid of 5 and ids 3 and 7 show the dot; with nothing
							// saved readid is 0, so any positive id counts as new.
							for (int i = 0; messages != null && i < messages.length(); i++) {
								if (messages.optJSONObject(i).optInt("id") > readId) {
									isNew = true;
								}
							}
						}
						pointImg.setVisibility(isNew ? View.VISIBLE : View.GONE);
					}
				}).start();
	}
}
