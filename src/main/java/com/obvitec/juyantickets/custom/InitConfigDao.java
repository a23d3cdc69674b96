/*
 * Returns the saved configuration XML when a non-empty copy is stored, and otherwise reads the
 * bundled config.xml asset as UTF-8. saveConfig overwrites the stored copy synchronously.
 */
package com.obvitec.juyantickets.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.juyantickets.kit.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置文件存取：服务器下发的配置，否则assets/config.xml
 */
public class InitConfigDao {

	private SharedPreferences sp = MyApplication.getInstance()
			.getSharedPreferences("configxml", Context.MODE_PRIVATE);

	public String getConfig() {
		String xml = sp.getString("xml", "");
		// An empty stored string counts as none, so saving "" makes the asset the source again.
		if (xml.length() > 0) {
			return xml;
		}
		try {
			InputStream in = MyApplication.getInstance().getAssets().open("config.xml");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			xml = out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading the asset fails, the result is the empty string that xml still holds.
		return xml;
	}

	public void saveConfig(String xml) {
		sp.edit().putString("xml", xml).commit();
	}
}
