/*
 * Posts the stored token to the "messages" URL and, on success, fills a two-line list with each
 * message's title above its time and content. The id of the first array entry is saved under
 * "readid" in the "messages" preferences. Code 3 toasts, signs out and closes the screen, while a
 * network failure only toasts.
 */
package com.obvitec.juyantickets.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.custom.SignOutsExit;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: the signed-in user's messages from the server, newest first; the newest id is stored as read.
 */
public class MessageShowActivity extends Activity {
	/**
	 * Kept as a field because the list is filled later, in the response callback on the main
	 * thread.
	 */
	private ListView messageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_show);
		messageList = (ListView) findViewById(R.id.messageList);
		Map<String, String> params = new HashMap<String, String>();
		// Precondition: an account must be stored, since getAccountBean returns null when there is
		// none.
		params.put("token", AccountDBTask.getAccountBean().getAccessToken());
		new AsyncHttpRequest(this, ConfigProvider.getConfigUrl("messages"), params,
				new AsyncHttpRequest.OnResponseListener() {
					@Override
					public void onResponse(int code, JSONObject data) {
						// Code 2 has no branch here; AsyncHttpRequest has already shown the
						// server's msg as a toast.
						if (code == 0) {
							showMessages(data.optJSONArray("messages"));
						} else if (code == 1) {
							ToastUtils.showToast(MessageShowActivity.this, "网络连接超时，请稍后再试");
						} else if (code == 3) {// 登录失效
							ToastUtils.showToast(MessageShowActivity.this, "登录已失效，请重新登录");
							SignOutsExit.logOut(MessageShowActivity.this, 1);
							finish();
						}
					}
				}).start();
	}

	private void showMessages(JSONArray messages) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A missing "messages" array gives null, so the loop does not run and an empty adapter is
		// set.
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (i == 0) {// 最新一条记为已读
				// Only index 0 writes, so the stored readid is whatever id the server put first.
				// commit writes synchronously on the main thread.
				getSharedPreferences("messages", Context.MODE_PRIVATE).edit()
						.putInt("readid", message.optInt("id")).commit();
			}
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", message.optString("title"));
			// The second line holds the time, a newline, then the content, so text2 shows both on
			// separate lines.
			row.put("content", message.optString("time") + "\n" + message.optString("content"));
			rows.add(row);
		}
		messageList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
