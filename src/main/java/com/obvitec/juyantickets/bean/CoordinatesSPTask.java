/*
 * Reads the five location strings from the COORDINATES preferences file into a new
 * CoordinatesBean, reading each missing key as an empty string. Nothing here writes them.
 */
package com.obvitec.juyantickets.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.MyApplication;

/**
 * 定位信息存储
 */
public class CoordinatesSPTask {

	public static CoordinatesBean getCoordinatesBean() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(
				AppConstants.COORDINATES, Context.MODE_PRIVATE);
		return new CoordinatesBean(sp.getString("province", ""),
				sp.getString("city", ""), sp.getString("district", ""),
				sp.getString("latitude", ""), sp.getString("longitude", ""));
	}
}
