/*
 * Persists one TicketsInfoBean in the TICKETSINFO preferences file with one string key per field,
 * so each save overwrites the last. Loading before any save yields a bean of empty strings.
 * Deleting clears every key in the file, not only these five.
 */
package com.obvitec.juyantickets.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.MyApplication;

/**
 * 出票信息缓存（SharedPreferences）
 */
public class TicketsInfoSP {

	private static SharedPreferences getSP() {
		return MyApplication.getInstance().getSharedPreferences(
				AppConstants.TICKETSINFO, Context.MODE_PRIVATE);
	}

	public static TicketsInfoBean getTicketsInfoBean() {
		SharedPreferences sp = getSP();
		TicketsInfoBean bean = new TicketsInfoBean();
		bean.setTicketsName(sp.getString("ticketsName", ""));
		bean.setIsSeatExist(sp.getString("isSeatExist", ""));
		bean.setSeats(sp.getString("seats", ""));
		bean.setIsShowInfoStatus(sp.getString("isShowInfoStatus", ""));
		bean.setShowId(sp.getString("showId", ""));
		return bean;
	}

	public static void addOrUpdateTicketsInfo(TicketsInfoBean bean) {
		// All five puts share one editor and one commit, so they are written together; commit
		// blocks until the write finishes.
		getSP().edit().putString("ticketsName", bean.getTicketsName())
				.putString("isSeatExist", bean.getIsSeatExist())
				.putString("seats", bean.getSeats())
				.putString("isShowInfoStatus", bean.getIsShowInfoStatus())
				.putString("showId", bean.getShowId()).commit();
	}

	public static void deleteTicketsInfoBean() {
		getSP().edit().clear().commit();
	}
}
