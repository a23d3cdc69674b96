/*
 * Posts the given phone number to the sendcode endpoint; the number is sent as given.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;

/**
 * 发送短信验证码
 */
public class VerificationInfoData extends AsyncHttpRequest.Task {
	private String phone;

	public VerificationInfoData(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	public void signIn() {
		post("sendcode", "phone", phone);
	}
}
