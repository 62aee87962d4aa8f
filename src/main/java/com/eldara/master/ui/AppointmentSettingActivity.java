/*
 * Shows the user's saved order-taking locations and lets them add, edit or delete entries.
 * loadLocations fetches the list from the server. onResponse, the HttpCallback, fills the shared
 * locations list that the LocationListAdapter reads, and switches panels through updateViewState.
 * Selecting a row opens AppointmentAddActivity prefilled with that row's fields, and a returned
 * reload flag triggers another fetch. Deleting asks for confirmation, stores the row index in
 * pendingDeletePosition and sends a request; the row is removed only when the server replies with
 * code 0.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.adapter.LocationListAdapter;
import com.eldara.master.listener.OnPageChangeListener;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.HttpApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSettingActivity extends BaseActivity implements
		HttpCallback {

	private LinearLayout noLocationPanel;
	private LinearLayout locationListPanel;
	private RelativeLayout addAppointmentBtn;
	private HttpApi httpUtils;
	private ListView listView;
	/**
	 * The adapter is given this same list, so it is changed in place and the adapter is notified
	 * after each change.
	 */
	private List<JSONObject> locations = new ArrayList<>();
	private ProgressBar progressBar;
	/**
	 * Index of the row whose delete request is in flight, or -1 when none is pending; onFailure
	 * and the delete response both reset it.
	 */
	private int pendingDeletePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_setting);
		httpUtils = new HttpApi();
		((TextView) findViewById(R.id.main_title)).setText("接单设置");

		setTitlePadding(findViewById(R.id.rl_title));

		noLocationPanel = (LinearLayout) findViewById(R.id.no_location_panel);
		locationListPanel = (LinearLayout) findViewById(R.id.location_list_panel);
		listView = (ListView) findViewById(R.id.location_list);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		findViewById(R.id.personal_back_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppointmentSettingActivity.this.finish();
					}
				});
		addAppointmentBtn = (RelativeLayout) findViewById(R.id.add_appointment_btn);
		addAppointmentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppointmentSettingActivity.this,
						AppointmentAddActivity.class);
				AppointmentSettingActivity.this.startActivityForResult(intent,
						1001);
			}
		});

		LocationListAdapter adapter = new LocationListAdapter(this,
				new OnPageChangeListener() {

					@Override
					public void onPageSelected(final int position) {
						Intent intent = new Intent(
								AppointmentSettingActivity.this,
								AppointmentAddActivity.class);
						Map<String, String> data = new HashMap<>();
						JSONObject oneLoc = locations.get(position);
						// These defaults are kept for any field not read. A JSONException stops at
						// the first missing key, and fields read before it keep their parsed
						// values.
						Long timeInSeconds = 0l;
						String address = "";
						String longitude = "0";
						String latitude = "0";
						String cityId = "0";
						String id = "0";
						try {
							timeInSeconds = oneLoc.getLong("starttime");
							address = oneLoc.getString("address");
							longitude = oneLoc.getString("lng");
							latitude = oneLoc.getString("lat");
							cityId = oneLoc.getString("city_id");
							id = oneLoc.getString("id");
						} catch (JSONException e) {
							BcbLogger.debug("", e);
						}
						// starttime is treated as a count of seconds and split into zero-padded
						// hours and minutes: 30600 gives h 8 and m 1800/60 = 30, so "08:30". Hours
						// are not wrapped at 24.
						Long h = timeInSeconds / 3600;
						String hourStr = h < 10 ? ("0" + h) : ("" + h);
						Long m = (timeInSeconds % 3600) / 60;
						String minuteStr = m < 10 ? ("0" + m) : ("" + m);
						data.put("time", hourStr + ":" + minuteStr);
						data.put("key", address);
						data.put("longitude", longitude);
						data.put("latitude", latitude);
						data.put("bcbCityid", cityId);
						data.put("id", id);
						// The row's values go to AppointmentAddActivity as a Serializable map
						// under editData, with request code 1001 as for adding.
						intent.putExtra("editData", (Serializable) data);
						AppointmentSettingActivity.this.startActivityForResult(
								intent, 1001);
					}

					@Override
					public void onPageRemoved(final int position) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AppointmentSettingActivity.this);
						builder.setMessage("是否删除").setCancelable(false)
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The row is looked up only when Yes is pressed. A row
										// without an id sends no request and leaves
										// pendingDeletePosition unchanged.
										JSONObject oneLoc = locations
												.get(position);
										String id = null;
										try {
											id = oneLoc.getString("id");
										} catch (JSONException e) {
											BcbLogger.debug("", e);
										}
										if (id != null) {
											// The index is remembered so onResponse can remove the
											// same row once the server confirms.
											pendingDeletePosition = position;
											HashMap<String, String> params = new HashMap<>();
											params.put("id", id);
											httpUtils
													.get("del_locations",
															"http://mechanic-service.example/api6.1/mechanic/del_location",
															params,
															AppointmentSettingActivity.this);
										}
									}
								})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
						builder.create().show();
					}
				});
		// The adapter shares the locations list itself, so later clear, add and remove calls show
		// up after notifyDataSetChanged.
		adapter.setItems(locations);
		listView.setAdapter(adapter);

		loadLocations();
	}

	/**
	 * Shows the empty panel when there are no rows and the list otherwise. The add button is
	 * hidden once three or more locations exist.
	 */
	public void updateViewState() {
		if (locations.size() > 0) {
			noLocationPanel.setVisibility(View.GONE);
			locationListPanel.setVisibility(View.VISIBLE);
			if (locations.size() >= 3) {
				addAppointmentBtn.setVisibility(View.GONE);
			} else {
				addAppointmentBtn.setVisibility(View.VISIBLE);
			}
		} else {
			noLocationPanel.setVisibility(View.VISIBLE);
			locationListPanel.setVisibility(View.GONE);
			addAppointmentBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a parameterless GET tagged get_locations; the tag lets onResponse tell this reply
	 * apart from a delete reply.
	 */
	public void loadLocations() {
		HashMap<String, String> params = new HashMap<>();
		httpUtils.get("get_locations",
				"http://mechanic-service.example/api6.1/mechanic/view_location", params,
				this);
		// Hidden again by either onFailure or onResponse.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(int statusCode, String error_msg) {
		// Any failed request hides the spinner and drops the pending delete index, so a later
		// reply cannot remove a row from a failed delete.
		progressBar.setVisibility(View.GONE);
		pendingDeletePosition = -1;
	}

	@Override
	public void onResponse(String content, String tag, Header[] headers) {
		progressBar.setVisibility(View.GONE);
		// A non-zero code or bad JSON leaves the current list as it was; on code 0 the whole list
		// is replaced with the server's array.
		if ("get_locations".equals(tag)) {
			try {
				JSONObject result = new JSONObject(content);
				String code = result.getString("code");
				if ("0".equals(code)) {
					locations.clear();
					JSONArray locArray = result.getJSONArray("result");
					for (int i = 0; i < locArray.length(); i++) {
						JSONObject oneLoc = locArray.getJSONObject(i);
						locations.add(oneLoc);
					}
					updateViewState();
					((LocationListAdapter) listView.getAdapter())
							.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				BcbLogger.debug("", e);
			}
		}
		if ("del_locations".equals(tag)) {
			try {
				JSONObject result = new JSONObject(content);
				String code = result.getString("code");
				if ("0".equals(code)) {
					// Removes by index, and only after the server confirms. The list is
					// reloaded only when no valid index is pending.
					if (pendingDeletePosition < 0
							|| pendingDeletePosition >= locations.size()) {
						pendingDeletePosition = -1;
						loadLocations();
						return;
					}
					// The row is removed locally instead of refetching. For example, deleting one
					// of three rows leaves two and makes the add button visible again.
					locations.remove(pendingDeletePosition);
					updateViewState();
					((LocationListAdapter) listView.getAdapter())
							.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				BcbLogger.debug("", e);
			}
			// The index is reset even on a non-zero code or bad JSON, so the next delete starts
			// from a clean state.
			pendingDeletePosition = -1;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1001 carrying reload set to true triggers a refetch; other results
		// leave the list as is.
		if (resultCode == 1001) {
			if (data.getBooleanExtra("reload", false))
				loadLocations();
		}
	};
}
