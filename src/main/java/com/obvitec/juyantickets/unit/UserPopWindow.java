/*
 * Keeps one shared popup under a user-name field, listing names saved in the usernamelist
 * preferences as one comma-separated string. A call while the popup shows closes it instead, so
 * the same arrow toggles it. Picking a name fills the field, moves the cursor to its end and
 * closes the popup. The arrow is turned 180 degrees while open and back to 0 on any dismissal.
 */
package com.obvitec.juyantickets.unit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down of the saved user names under the name field; a tap fills the field.
 */
public class UserPopWindow {
	private static UserPopWindow instance;
	private PopupWindow popupWindow;

	public static UserPopWindow getInstance() {
		if (instance == null) {
			instance = new UserPopWindow();
		}
		return instance;
	}

	public void initPopWindow(Activity activity, final EditText editText,
			LinearLayout anchor, final ImageView arrow) {
		// 再次点击箭头时收起
		if (popupWindow != null && popupWindow.isShowing()) {
			DissWindow();
			return;
		}
		String names = activity.getSharedPreferences("usernamelist",
				Context.MODE_PRIVATE).getString("username", "");
		// No saved names means no popup and no change to the arrow.
		if (names.equals("")) {
			return;
		}
		// Example: "amy,bob" gives two rows; an empty piece between commas, as in "amy,,bob",
		// shows as a blank row.
		final String[] list = names.split(",");
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				editText.setText(list[position]);
				editText.setSelection(editText.getText().length());
				DissWindow();
			}
		});
		// A new popup is built on every opening and is as wide as the anchor row.
		popupWindow = new PopupWindow(listView, anchor.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				arrow.setRotation(0);
			}
		});
		arrow.setRotation(180);
		popupWindow.showAsDropDown(anchor);
	}

	public void DissWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
