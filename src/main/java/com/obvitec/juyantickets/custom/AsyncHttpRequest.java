/*
 * Sends form POSTs to the server's JSON API and hands the outcome to a listener on the main
 * thread. start builds a Cookie header from the shared preCookieMap. A background thread then
 * encodes the params, calls fetch and maps the reply's "code" onto four outcomes: success with its
 * data, a network or parse failure, a server refusal toasted with "msg", or an expired or invalid
 * token. HandlerWebView and InitConfigData reuse fetch for GETs, and Task gives each API call a
 * done step before its listener.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.kit.ErrorCode;
import com.obvitec.juyantickets.kit.HttpMethod;
import com.obvitec.juyantickets.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器接口请求：后台线程POST表单，结果回到主线程
 */
public class AsyncHttpRequest {
	/**
	 * Shared by every request. SignIn.keep puts token and username here, and each later start
	 * sends them as cookies.
	 */
	public static Map<String, String> preCookieMap = new HashMap<String, String>();

	private Context context;
	private String url;
	private Map<String, String> params;
	private OnResponseListener listener;

	public interface OnResponseListener {
		/** code: 0 完成, 1 网络失败, 2 服务器拒绝, 3 登录失效（data为服务器的整个回答） */
		void onResponse(int code, JSONObject data);
	}

	public AsyncHttpRequest(Context context, String url, Map<String, String> params,
			OnResponseListener listener) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	public void start() {
		// Built on the calling thread before the worker starts, so later changes to the map do not
		// reach this request.
		final String cookie = cookie(preCookieMap);
		new Thread() {
			public void run() {
				// Starts at 1 so that any exception reports as a network failure. That includes a
				// non-200 status or a reply that is not JSON.
				int code = 1;
				JSONObject data = null;
				String msg = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (body.length() > 0)
							body.append('&');
						// A null value is sent as empty, so {token=null} becomes "token=".
						// URLEncoder turns spaces into '+' and escapes '&', so "a b&c" is sent as
						// "a+b%26c".
						String v = e.getValue() == null ? "" : e.getValue();
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(v, "UTF-8"));
					}
					JSONObject json = new JSONObject(fetch(url, HttpMethod.Post,
							body.toString(), cookie, null));
					// A reply without "code" gets -1 and falls through to the refusal branch as
					// code 2.
					int c = json.optInt("code", -1);
					if (c == 0) {
						code = 0;
						data = json.optJSONObject("data");
						// Success always gives the listener a non-null object, which is empty when
						// the reply has no "data" object.
						if (data == null)
							data = new JSONObject();
					} else if (c == ErrorCode.EXPIRED_TOKEN || c == ErrorCode.INVALID_TOKEN) {
						code = 3;
						// For token errors, the listener receives the whole reply rather than its
						// data part.
						data = json;
					} else {
						code = 2;
						msg = json.optString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int fCode = code;
				final JSONObject fData = data;
				final String fMsg = msg;
				onMain(new Runnable() {
					public void run() {
						// The code 2 toast runs before the listener, and code 1 and 2 listeners
						// receive null data.
						if (fCode == 2)
							ToastUtils.showToast(context, fMsg);
						if (listener != null)
							listener.onResponse(fCode, fData);
					}
				});
			}
		}.start();
	}

	static void onMain(Runnable r) {
		// post queues the runnable on the UI thread's looper, even when called from the UI thread
		// itself.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Cookie请求头 "k=v; k2=v2" */
	static String cookie(Map<?, ?> map) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (b.length() > 0)
				b.append("; ");
			// Entries follow HashMap iteration order without escaping; {token=abc, username=xyz}
			// gives "token=abc; username=xyz" in some order, and a null value gives "key=".
			b.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return b.toString();
	}

	/** 请求url，返回UTF-8文本；非200时抛出IOException */
	static String fetch(String url, HttpMethod method, String body, String cookie,
			String userAgent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect and read each give up after 10 seconds, which surfaces as an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// An empty cookie string sends no Cookie header at all.
			if (cookie != null && cookie.length() > 0)
				conn.setRequestProperty("Cookie", cookie);
			if (userAgent != null)
				conn.setRequestProperty("User-Agent", userAgent);
			// Any method other than Post sends no body and keeps HttpURLConnection's default GET.
			if (method == HttpMethod.Post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, such as 204, throws before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// disconnect runs whether the read succeeded or threw.
			conn.disconnect();
		}
	}

	/** 各接口任务的共同部分：结果码、监听（送达时读取）、向config中的接口POST */
	public static class Task {
		/**
		 * These equal the codes 0 and 1 that answer passes on, so listeners can compare against
		 * them.
		 */
		public static final int RESULT_SUCCCED = 0;
		public static final int RESULT_NOT_NET = 1;
		protected Context context;
		private OnCompleteListening listener;

		public Task(Context context) {
			this.context = context;
		}

		public void setOnTestListening(OnCompleteListening listener) {
			this.listener = listener;
		}

		/** fields: 名, 值, 名, 值… */
		protected void post(String key, String... fields) {
			// fields must have an even length, or the last key's fields[i + 1] is out of bounds.
			// post("signin", "username", "u", "password", "p") sends username=u and password=p to
			// the signin URL.
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < fields.length; i += 2)
				params.put(fields[i], fields[i + 1]);
			new AsyncHttpRequest(context, ConfigProvider.getConfigUrl(key), params,
					new OnResponseListener() {
						public void onResponse(int code, JSONObject data) {
							// done runs before answer so that a subclass has stored its results
							// before the listener reacts.
							done(code, data);
							answer(code);
						}
					}).start();
		}

		/** 主线程上，先于监听处理结果 */
		protected void done(int code, JSONObject data) {
		}

		/**
		 * Forwards only the code, while the data stays with done. InitConfigData calls this
		 * directly from its own thread's main-thread post.
		 */
		protected void answer(int code) {
			if (listener != null)
				listener.TestListening(code);
		}
	}
}
