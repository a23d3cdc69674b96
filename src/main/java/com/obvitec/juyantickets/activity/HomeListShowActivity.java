/*
 * Splits the "ticketInfoList" extra on newlines and shows the first line as the title. It lists
 * the remaining lines, then the "seats" extra split on '|', one row each.
 */
package com.obvitec.juyantickets.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One ticket: its first line as the title, then its other lines and its seats, one a row.
 */
public class HomeListShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_list_show);
		String[] lines = getIntent().getStringExtra("ticketInfoList").split("\n");
		String seats = getIntent().getStringExtra("seats");
		// subList(1, …) drops the title line. The copy into a new ArrayList is needed because
		// Arrays.asList gives a fixed-size list, on which addAll would throw.
		List<String> rows = new ArrayList<String>(Arrays.asList(lines).subList(1, lines.length));
		if (!Tool.isEmptyString(seats)) {
			// The pipe is escaped because split takes a regex; "A1|A2" adds two rows.
			rows.addAll(Arrays.asList(seats.split("\\|")));
		}
		((TextView) findViewById(R.id.ticketTitle)).setText(lines[0]);
		((ListView) findViewById(R.id.ticketList)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
