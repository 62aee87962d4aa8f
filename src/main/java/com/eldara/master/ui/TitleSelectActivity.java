/*
 * Lists the job titles from a string array resource and returns the tapped one to the caller under
 * the "title" extra with RESULT_OK, then closes; leaving through the back button gives no result.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.R;

/**
 * Lets the mechanic pick a job title; answers RESULT_OK with the chosen "title".
 */
public class TitleSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_select);
		setTitlePadding(findViewById(R.id.rl_title));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_select);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept in a field so onItemClick can map the tapped position back to the same string the
		// adapter shows.
		titles = getResources().getStringArray(R.array.job_titles);
		ListView listView = (ListView) findViewById(R.id.lv_title);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("title", titles[position]));
		finish();
	}
}
