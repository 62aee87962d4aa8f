/*
 * Lets the user type a place name, pick one of the Baidu map SDK's suggested places and return it
 * to the caller. Each text change sends a suggestion request scoped to the city label's text. The
 * asynchronous listener refills the shared suggestions and suggestionKeys lists and refreshes the
 * adapter, which is backed by suggestionKeys. Tapping a row reads the SuggestionInfo at the same
 * position from suggestions, so the two lists must stay index-aligned. The city can be changed
 * through CityActivity, whose result updates cityId, selectedCityName and the label that later
 * searches use.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class AppointmentLocationActivity extends BaseActivity implements
		TextWatcher {

	private RelativeLayout cityBtn;
	private TextView cityName;
	private EditText locationName;
	private TextView cancelBtn;
	private ListView suggestList;
	private SuggestionSearch suggestionSearch;
	/**
	 * Full results from the latest non-empty suggestion callback; the click handler reads it by
	 * list position, so it must match suggestionKeys entry for entry.
	 */
	private List<SuggestionResult.SuggestionInfo> suggestions;
	/**
	 * Display strings behind the ArrayAdapter, which holds this same list instance, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<String> suggestionKeys;
	/**
	 * City id returned as bcbCityid; it keeps this starting value until a city result arrives.
	 */
	private int cityId = 110000;
	/**
	 * Null until a city is picked, and String.valueOf then stores the text "null" under
	 * bcbCityName.
	 */
	private String selectedCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_location);
		cityBtn = (RelativeLayout) findViewById(R.id.city_btn);
		cityName = (TextView) findViewById(R.id.city_name);
		setTitlePadding(findViewById(R.id.rl_title));
		locationName = (EditText) findViewById(R.id.location_name);
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		suggestList = (ListView) findViewById(R.id.suggest_content);

		// Opens the city picker with request code 101; onActivityResult acts on result code 101.
		cityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(AppointmentLocationActivity.this,
						CityActivity.class);
				AppointmentLocationActivity.this.startActivityForResult(intent,
						101);
			}
		});

		suggestionKeys = new ArrayList<String>();
		suggestList.setAdapter(new ArrayAdapter(this, R.layout.locationlist,
				R.id.location_name, suggestionKeys));
		suggestList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes suggestions, which was filled in the same order as the
				// displayed suggestionKeys.
				SuggestionResult.SuggestionInfo info = suggestions
						.get(position);
				// A suggestion without coordinates cannot be returned, so only a toast is shown
				// and the screen stays open for a more specific entry.
				if (info.pt == null) {
					ToastUtils.showToast(AppointmentLocationActivity.this,
							"地址坐标数据为空，请输入详细位置");
				}else{
					// Every value is stored as a string so the HashMap can travel through the
					// Bundle as a Serializable under locationInfo.
					Map<String, String> datas = new HashMap<>();
					datas.put("city", info.city);
					datas.put("district", info.district);
					datas.put("key", info.key);
					datas.put("uid", info.uid);
					datas.put("latitude", String.valueOf(info.pt.latitude));
					datas.put("longitude", String.valueOf(info.pt.longitude));
					datas.put("bcbCityid", String.valueOf(cityId));
					datas.put("bcbCityName", String.valueOf(selectedCityName));
					Bundle bundel = new Bundle();
					bundel.putSerializable("locationInfo", (Serializable) datas);
					// The launching intent is reused as the result intent, so its original extras
					// go back along with locationInfo, under result code 1001.
					Intent intent = AppointmentLocationActivity.this
							.getIntent();
					intent.putExtras(bundel);
					AppointmentLocationActivity.this.setResult(1001, intent);
					AppointmentLocationActivity.this.finish();
				}
			}

		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppointmentLocationActivity.this.finish();
			}
		});

		// The map SDK is initialized with the application context before the SuggestionSearch
		// instance is created.
		SDKInitializer.initialize(getApplicationContext());
		suggestionSearch = SuggestionSearch.newInstance();

		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null response or one with no suggestion list empties the visible list. The
				// older suggestions list is left as it was, but with no rows shown it cannot be
				// tapped.
				if (res == null || res.getAllSuggestions() == null) {

					suggestionKeys.clear();
					((ArrayAdapter) suggestList.getAdapter())
							.notifyDataSetChanged();

					return;
				}
				// Both lists are rebuilt from the same result in the same order, which keeps
				// positions aligned for the click handler.
				suggestions = res.getAllSuggestions();
				suggestionKeys.clear();
				for (int i = 0; i < res.getAllSuggestions().size(); i++) {
					SuggestionResult.SuggestionInfo info = res
							.getAllSuggestions().get(i);
					suggestionKeys.add(info.key);
					Log.d("getAllSuggestions", info.key);
				}
				((ArrayAdapter) suggestList.getAdapter())
						.notifyDataSetChanged();
			}
		};
		suggestionSearch.setOnGetSuggestionResultListener(listener);
		// The text watcher is attached only after the result listener is set, so requests start
		// once their results can be handled.
		locationName.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.d("afterTextChanged", s.toString());
		// Every edit, including clearing the field, sends a new request with the full current text
		// and the city label's text; results arrive through the listener set in onCreate.
		suggestionSearch
				.requestSuggestion((new SuggestionSearchOption())
						.keyword(s.toString()).city(cityName.getText().toString()));
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, requestCode, data);
		// Only result code 101 from the city picker is handled; it replaces the id, name and
		// label, so the next search uses the new city.
		if (resultCode == 101) {
			int id = data.getIntExtra("id", 11000);
			String name = data.getStringExtra("name");
			Log.d("onActivityResult", id + ":" + name);
			cityId = id;
			selectedCityName = name;
			cityName.setText(name);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search instance created in onCreate.
		suggestionSearch.destroy();
	}
}
