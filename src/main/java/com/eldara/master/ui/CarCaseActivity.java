/*
 * Lists repair cases fetched by one request made with the user's token and uid, and opens a tapped
 * case's link in WebViewActivity. The ArrayAdapter wraps the cases list itself. onSuccess
 * therefore appends to that list and notifies the adapter, and each row shows the case's toString.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.CarCaseBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * The repair cases by brand (route BRANDS_CASE); a case opens its page.
 */
public class CarCaseActivity extends BaseActivity implements CMJsonCallback, AdapterView.OnItemClickListener {
	/**
	 * Shared with the adapter: list positions and row positions match, which onItemClick relies
	 * on.
	 */
	private ArrayList<CarCaseBean.CarCase> cases = new ArrayList<CarCaseBean.CarCase>();
	private ArrayAdapter<CarCaseBean.CarCase> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_common);
		setTitlePadding(findViewById(R.id.ll_root));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.car_case_title);
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<CarCaseBean.CarCase>(this, android.R.layout.simple_list_item_1, cases);
		ListView listView = (ListView) findViewById(R.id.lv_common);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", MasterApplication.uid);
		try {
			sender.getWithTokenOnUI(this, CMRequestType.GET_CASE_LIST, params, "YOUR_REQUEST_KEY", this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, WebViewActivity.class).putExtra("url", cases.get(position).getLink()));
	}

	@Override
	public void onSuccess(String tag, Object entity, Header[] headers) {
		CarCaseBean bean = (CarCaseBean) entity;
		// A null bean, a nonzero code or a missing result is treated like a request failure and
		// shows the same toast.
		if (bean == null || bean.getCode() != 0 || bean.getResult() == null) {
			onFail(tag, 0, null, headers);
			return;
		}
		// Results are appended, so each successful reply adds to the rows already shown.
		cases.addAll(bean.getResult());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(String tag, int statusCode, String message, Header[] headers) {
		// The given message is ignored; every failure shows the same network string.
		ToastUtils.showToast(this, getString(R.string.network));
	}
}
