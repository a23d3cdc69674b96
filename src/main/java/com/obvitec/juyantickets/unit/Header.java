/*
 * Binds the title bar of an activity whose content is already set: on the home, recommend and mine
 * header types the back arrow is hidden, and on any other type it finishes the activity.
 */
package com.obvitec.juyantickets.unit;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitec.juyantickets.R;

/**
 * Title bar of activity_main: a back arrow (hidden on the tab pages) and the title.
 */
public class Header {
	private TextView headerTitle;

	public Header(final Activity activity, String headerType, String typenum) {
		// Both views are looked up in the activity, so its content view must already hold
		// headerTitle and headerBack.
		headerTitle = (TextView) activity.findViewById(R.id.headerTitle);
		ImageView headerBack = (ImageView) activity.findViewById(R.id.headerBack);
		if ("home".equals(headerType) || "recommend".equals(headerType)
				|| "mine".equals(headerType)) {
			headerBack.setVisibility(View.GONE);
		} else {
			headerBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public void setTitle(String title) {
		headerTitle.setText(title);
	}
}
