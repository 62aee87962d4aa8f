/*
 * Lists brands under pinned letter headers with a letter side bar. It either returns one brand at
 * once (type 11) or lets the user tick up to three brand names into the shared
 * AppState.pendingList and confirm with submit. Brand JSON comes from the same URL-keyed cache the
 * model picker uses, or else from a request. Both paths decode it with Gson into BrandResponse and
 * set up a new BrandAdapter. The page registers with UserNotifier and StringNotifier in initViews
 * and unregisters in onDestroy: a logout closes it and a string notification shows the logout
 * dialog.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.adapter.BrandAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.BrandBean;
import com.eldara.master.model.BrandResponse;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.PinnedHeaderListView;
import com.eldara.master.widget.SideBar;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 品牌页面
 * 
 */
public class BrandsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		StringNotifier.StringListener, UserNotifier.UserListener, HttpCallback {
	private Context context = this;
	private PinnedHeaderListView listView;
	private RelativeLayout progressLayout;
	private LinearLayout networkLayout;
	private ImageView backButton;
	private TextView titleText;
	private TextView submitText;
	private TextView retryText;
	private SideBar sideBar;
	private TextView letterText;
	private BrandAdapter brandAdapter;
	private List<BrandBean> brands = new ArrayList<BrandBean>();// 品牌列表
	/**
	 * An intent without the extra gives -1, which falls into the multi-select branch.
	 */
	private int type;// 进入品牌页面的类型，11 表示选择单个品牌
	private int mode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brands);
		initViews();

		loadBrands();

	}

	public void initViews() {
		Intent intent = getIntent();
		setTitlePadding(findViewById(R.id.rl_top_container));
		type = intent.getIntExtra("type", -1);
		backButton = ((ImageView) findViewById(R.id.iv_back_arrow));
		backButton.setOnClickListener(this);
		submitText = ((TextView) findViewById(R.id.tv_submit));
		submitText.setOnClickListener(this);

		titleText = ((TextView) findViewById(R.id.tv_title));
		progressLayout = ((RelativeLayout) findViewById(R.id.rl_progress));
		networkLayout = ((LinearLayout) findViewById(R.id.ll_network));
		letterText = ((TextView) findViewById(R.id.tv_dl));

		retryText = ((TextView) findViewById(R.id.btn_reload));
		listView = ((PinnedHeaderListView) findViewById(R.id.listView));

		TextView warningText = ((TextView) findViewById(R.id.tv_warning));
		// The warning text is hidden only in single-pick mode.
		if (type == 11)
			warningText.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		retryText.setOnClickListener(this);

		UserNotifier.getInstance().addListener(this);
		StringNotifier.getInstance().addListener(this);

		sideBar = ((SideBar) findViewById(R.id.sidrbar));

		sideBar.setHintView(letterText);

		titleText.setText(getString(R.string.brands_title));
		submitText.setText(getString(R.string.commit));
		sideBar.setOnLetterChangedListener(new SideBar.OnLetterChangedListener() {

			@Override
			public void onLetterChanged(String letter) {
				// 该字母首次出现的位置
				int position = brandAdapter.getPositionForSection(letter
						.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	/**
	 * 获得品牌列表
	 */
	public void loadBrands() {
		// This page reads the shared cache but never writes it: a network reply is shown and then
		// discarded.
		String cacheBrands = CacheUtils.getValue(context,
				"http://api.carservice.example/api6.1/util/getbrandlist/", "").toString();
		if (cacheBrands.equals("")) {
			// An HttpApi is created here if BaseActivity did not supply one.
			if (httpUtils == null)
				httpUtils = new HttpApi();
			showLoading();
			HashMap<String, String> params = new HashMap<String, String>();
			httpUtils.get("brands",
					"http://api.carservice.example/api6.1/util/getbrandlist/", params, this);
		} else {
			Gson gson = new Gson();
			BrandResponse brandResponse = (BrandResponse) GsonInstrumentation
                            .fromJson(gson, cacheBrands,
                            BrandResponse.class);
			// A cached body whose code is not 0 shows nothing and leaves the layouts as they were.
			if (brandResponse.getCode() == 0) {

				brands = brandResponse.getResult();
				sideBar.setVisibility(View.VISIBLE);
				// Each successful load replaces the adapter and the scroll listener instead of
				// updating the old ones.
				brandAdapter = new BrandAdapter(brands, context, imageLoader,submitText);
				listView.setAdapter(brandAdapter);
				listView.setOnScrollListener(brandAdapter);
				listView.setPinnedHeader(getLayoutInflater().inflate(
						R.layout.activity_brand_title, listView, false));
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_arrow:

			// Going back discards the picks. Submit leaves pendingList filled for the caller and
			// returns 102 with no data, while single-pick returns 102 with Brand and Id extras.
			AppState.pendingList.clear();
			finish();

			break;

		case R.id.tv_submit:
			setResult(102);
			finish();
			break;

		case R.id.btn_reload:
			loadBrands();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选择单个品牌
		if (type == 11) {
			Intent data = new Intent();
			data.putExtra("Brand", brands.get(position).getName());
			data.putExtra("Id", brands.get(position).getId());
			setResult(102, data);
			finish();
		} else {// 多选品牌，最多三个
			// checkedStates is static and keyed by list position, and the adapter shares it.
			// Unticking removes the first matching name from pendingList.
			if (BrandAdapter.checkedStates.get(position)) {
				BrandAdapter.checkedStates.put(position, false);
				if (AppState.pendingList.size() > 0) {

					int result = AppState.pendingList.indexOf(brands.get(
							position).getName());

					if (result != -1) {
						AppState.pendingList.remove(result);
					}
				}

			} else {

				// With three names already picked, a fourth tap only shows a toast and nothing is
				// ticked.
				if (AppState.pendingList.size() >= 3) {

					ToastUtils.showToast(context, "最多选择三个品牌");
				} else {
					BrandAdapter.checkedStates.put(position, true);

					AppState.pendingList.add(brands.get(position).getName());
				}

			}

			brandAdapter.notifyDataSetChanged();
			// Submit is visible only while at least one brand is picked.
			if (AppState.pendingList.size() == 0)
				submitText.setVisibility(View.GONE);
			else
				submitText.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResponse(String result, String fromWhere, Header[] headers) {
		// Content is shown first; if the code is not 0 the side bar is hidden again and the server
		// message is toasted.
		showContent();
		Gson gson = new Gson();
		BrandResponse brandResponse = (BrandResponse) GsonInstrumentation.fromJson(gson, result,
                BrandResponse.class);
		if (brandResponse.getCode() == 0) {

			brands = brandResponse.getResult();
			sideBar.setVisibility(View.VISIBLE);
			brandAdapter = new BrandAdapter(brands, context, imageLoader,submitText);
			listView.setAdapter(brandAdapter);
			listView.setOnScrollListener(brandAdapter);
			listView.setPinnedHeader(getLayoutInflater().inflate(
					R.layout.activity_brand_title, listView, false));
		} else {

			sideBar.setVisibility(View.GONE);
			ToastUtils.showToast(context, brandResponse.getMessage());
		}

	}

	@Override
	public void onFailure(int statusCode, String content) {
		// The retry view's button calls loadBrands again, which shows the loading state.
		showNetworkError();
		ToastUtils.showToast(context, getString(R.string.network));
	}

	public void showLoading() {

		progressLayout.setVisibility(View.VISIBLE);
		networkLayout.setVisibility(View.GONE);
	}

	public void showNetworkError() {

		listView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		networkLayout.setVisibility(View.VISIBLE);
		sideBar.setVisibility(View.GONE);
		retryText.setOnClickListener(this);
	}

	public void showContent() {

		listView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		networkLayout.setVisibility(View.GONE);
		sideBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onValueChanged(String message) {
		// The notifier's message is shown in the logout dialog.
		DialogUtils.showLogoutDialog(message, context);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StringNotifier.getInstance().removeListener(this);
		UserNotifier.getInstance().removeListener(this);
	}

	@Override
	public void onRegion() {

	}

	@Override
	public void onUserLogin(UserBean user) {

	}

	@Override
	public void onUserLogout() {
		finish();

	}

	@Override
	public void onUserUpdate() {

	}

}
