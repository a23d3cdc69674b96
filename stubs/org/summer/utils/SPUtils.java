package org.summer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the SPUtils helper library: a working store over the SharedPreferences of that name.
 */
public class SPUtils {
	private SharedPreferences sp;

	public SPUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
