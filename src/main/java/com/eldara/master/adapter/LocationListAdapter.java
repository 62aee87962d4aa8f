/*
 * Lists appointment locations held as JSON objects, each row showing an address and a start time
 * formatted as HH:MM. The delete and edit buttons report the row position to the
 * OnPageChangeListener through onPageRemoved and onPageSelected. setItems keeps the caller's list
 * itself and must be called before the list view asks for the count.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnPageChangeListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationListAdapter extends BaseAdapter {
	private List<JSONObject> items;
	private Context context;
	private OnPageChangeListener listener;

	public LocationListAdapter(Context context, OnPageChangeListener listener) {
		super();
		this.listener = listener;
		this.context = context;
		
	}

	/**
	 * Keeps a reference, not a copy, and does not notify; until it is called, getCount throws on
	 * the null list.
	 */
	public void setItems(List<JSONObject> items2) {
		items = items2;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LocationViewHolder holder;
		if (convertView == null) {
			holder = new LocationViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.appointment_location_list, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {

			holder = (LocationViewHolder) convertView.getTag();
		}
		JSONObject temItem = (JSONObject) getItem(position);
		String address = "";
		String time = "";
		try {
			address = temItem.getString("address");
			// starttime is in seconds from midnight: 34200 gives hour 9, shown as "09:", and 34200
			// % 3600 / 60 = 30 minutes, so "09:30". Hours are not wrapped at 24.
			long t = temItem.getLong("starttime");
			long h = t / 3600;
			if (h < 10) {
				time = "0" + h + ":";
			} else {
				time = h + ":";
			}

			long min = t % 3600 / 60;

			if (min < 10) {
				time += "0" + min;
			} else {
				time += min;
			}
		} catch (JSONException e) {
			BcbLogger.debug("", e);
		}

		holder.addressView.setText(address);
		holder.timeView.setText(time);

		// Listeners are set again on each bind, so a recycled row reports its current position.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onPageRemoved(position);
			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onPageSelected(position);
			}
		});

		return convertView;
	}

	private static class LocationViewHolder {
		LinearLayout deleteButton, editButton;
		TextView timeView, addressView;
		

		public void bindViews(View view) {
			deleteButton = (LinearLayout) view.findViewById(R.id.location_delete_btn);
			editButton = (LinearLayout) view.findViewById(R.id.location_edit_btn);
			timeView = (TextView) view.findViewById(R.id.time_tv);
			addressView = (TextView) view.findViewById(R.id.location_tv);
		}
	}
}
