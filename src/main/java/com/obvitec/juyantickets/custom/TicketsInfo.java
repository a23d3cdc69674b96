/*
 * Posts the token to the ticketsinfo endpoint and stores fields of the answer, which the getters
 * hand back afterwards; each getter returns null until done has stored a value.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;

import org.json.JSONObject;

/**
 * 查询用户未观看的演出票
 */
public class TicketsInfo extends AsyncHttpRequest.Task {
	private String token;
	private String msg, seats, showid, isSeatExist, showinfoStatus;

	public TicketsInfo(Context context, String token) {
		super(context);
		this.token = token;
	}

	public void signIn() {
		post("ticketsinfo", "token", token);
	}

	/**
	 * Code 0 fills every field, code 3 stores only the message, and any other code changes
	 * nothing, so values from an earlier answer or null remain.
	 */
	protected void done(int code, JSONObject data) {
		if (code == 0 || code == 3)// 3：服务器的登录失效提示，HomeActivity据此退出登录
			msg = data.optString("msg");
		if (code == 0) {
			seats = data.optString("seats");
			showid = data.optString("showid");
			isSeatExist = data.optString("is_seat_exist");
			showinfoStatus = data.optString("showinfo_status");
		}
	}

	public String getResultMsg() {
		return msg;
	}

	public String getResultSeates() {
		return seats;
	}

	public String getResultShowid() {
		return showid;
	}

	public String getResultIs_seat_exist() {
		return isSeatExist;
	}

	public String getResultShowinfo_status() {
		return showinfoStatus;
	}
}
