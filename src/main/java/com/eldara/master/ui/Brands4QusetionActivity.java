/*
 * Lets the user pick a car brand and then a series and model from a right-side drawer. Brand and
 * per-brand series JSON are read first from a cache keyed by request URL, with the brand id
 * appended for series; an empty cache string triggers a request whose tag ("brands" or "carSize"
 * plus brand id) tells onResponse whether to call parseBrands or parseCarSizes. Both parsers cache
 * only responses with code 0, then refill their adapter. Pull-to-refresh blanks the cache entry so
 * the next load goes to the network. onItemClick sets brandId, brandImageUrl and brandName, which
 * loadCarSizes and parseCarSizes then read.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.adapter.BrandListAdapter;
import com.eldara.master.adapter.CarSizeAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.model.SortModel;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.widget.CustomerDrawerLayout;
import com.eldara.master.widget.SideBar;
import com.eldara.master.widget.refresh.XListView;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.http.entity.CarSize;
import com.loopj.http.entity.CarType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型选择页面
 *
 */
public class Brands4QusetionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback {

	private Context context = this;
	private XListView brandList;
	private XListView carSizeList;
	private FrameLayout brandsLayout;
	private RelativeLayout carSizeLayout;
	private SideBar sideBar;
	private TextView tipText;
	private LinearLayout backLayout;
	private ImageView moveButton;
	private CustomerDrawerLayout drawerLayout;
	private BrandListAdapter brandAdapter;

	private CarSizeAdapter carSizeAdapter;
	/**
	 * Set by onItemClick; it is part of both the series cache key and the request tag, so it must
	 * be assigned before loadCarSizes runs.
	 */
	private String brandId;
	/**
	 * Copied onto every CarSize and CarType that parseCarSizes builds, so they carry the tapped
	 * brand's logo and name.
	 */
	private String brandImageUrl, brandName;
	private ProgressBar progressBar;
	/**
	 * Points at the live activity from onCreate until onDestroy, and is null at any other time.
	 */
	public static Brands4QusetionActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brands4question);
		Brands4QusetionActivity.instance = this;
		// initViews must run first because loadBrands may parse a cached string at once into
		// brandAdapter, which initViews creates.
		initViews();
		loadBrands();
	}

	public void initViews() {
		setTitlePadding(findViewById(R.id.rl_top_container));
		progressBar = ((ProgressBar) findViewById(R.id.home_progress));
		moveButton = ((ImageView) findViewById(R.id.iv_move));
		moveButton.setOnClickListener(this);
		backLayout = ((LinearLayout) findViewById(R.id.ll_back));
		backLayout.setOnClickListener(this);
		carSizeLayout = ((RelativeLayout) findViewById(R.id.rl_carSize));
		brandsLayout = ((FrameLayout) findViewById(R.id.fl_brands));

		brandList = ((XListView) findViewById(R.id.xl_brands));
		carSizeList = ((XListView) findViewById(R.id.xl_carSize));
		brandList.setPullRefreshEnable(true);
		carSizeList.setPullRefreshEnable(true);

		// The drawer content starts visible; the first scroll-state change on the brand list hides
		// it again.
		carSizeLayout.setVisibility(View.VISIBLE);

		drawerLayout = ((CustomerDrawerLayout) findViewById(R.id.drawer_layout));
		// The drawer stays locked closed until a brand is tapped, so it cannot be swiped open with
		// no series loaded.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 禁止右侧弹窗拖动

		brandAdapter = new BrandListAdapter(context, this.imageLoader, options);

		brandList.setAdapter(brandAdapter);
		carSizeAdapter = new CarSizeAdapter(context, getLayoutInflater(),
				this.imageLoader, options);
		carSizeList.setAdapter(carSizeAdapter);
		brandList.setListViewListener(new XListView.OnLoadMoreListener() {

			private void finishLoading() {

			}

			@Override
			public void onRefresh() {
				// The cache entry is blanked only while the brand layout is showing; otherwise
				// loadBrands just re-reads the cache. The refresh spinner is stopped later, in
				// onResponse for the "brands" tag.
				if (brandsLayout.getVisibility() == View.VISIBLE) {
					CacheUtils.putValue(
							context,
							"http://api.carservice.example/api6.1/util/getbrandlist/", "");
				}
				loadBrands();
				finishLoading();

			}

			@Override
			public void onLoadMore() {

			}
		});
		brandList.setOnItemClickListener(Brands4QusetionActivity.this);

		brandList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll start or stop clears the highlighted brand and, if the series panel
				// is open, slides it out and locks the drawer closed again.
				brandAdapter.setSelectedPosition(-1);
				brandAdapter.notifyDataSetChanged();

				if (carSizeLayout.getVisibility() == View.VISIBLE) {
					carSizeLayout.setAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_right_out));
					carSizeLayout.setVisibility(View.GONE);
					drawerLayout.closeDrawer(carSizeLayout);
					drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 禁止右侧弹窗拖动
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		carSizeList = ((XListView) findViewById(R.id.xl_carSize));
		carSizeList.setPullRefreshEnable(true);
		carSizeList.setListViewListener(new XListView.OnLoadMoreListener() {
			private void finishLoading() {
				carSizeList.stopLoadMore();

			}

			@Override
			public void onRefresh() {
				// Blanking the key for the current brandId makes loadCarSizes fetch from the
				// network. finishLoading only stops the load-more footer, and the pull spinner
				// stops in onResponse.
				CacheUtils.putValue(
						context,
						"http://api.carservice.example/api6.1/util/getcarlist"
								+ brandId, "");
				loadCarSizes();
				finishLoading();
			}

			@Override
			public void onLoadMore() {

			}
		});

		brandList.initHeader();

		sideBar = ((SideBar) findViewById(R.id.sidrbar));
		tipText = ((TextView) findViewById(R.id.tv_dl));

		sideBar.setHintView(tipText);

		brandList.initFooter();
		carSizeList.initFooter();
		sideBar.setOnLetterChangedListener(new SideBar.OnLetterChangedListener() {

			@Override
			public void onLetterChanged(String letter) {
				// 该字母首次出现的位置
				int position = brandAdapter.getPositionForSection(letter.charAt(0));
				// -1 means no brand starts with that letter, so the list is left where it is.
				if (position != -1) {
					brandList.setSelection(position);
				}
			}
		});
	}

	/**
	 * Both a missing cache entry and a blanked one give "" and lead to a fetch. The reply reaches
	 * parseBrands through onResponse, while a cache hit is parsed at once.
	 */
	public void loadBrands() {
		String cacheCars = CacheUtils.getValue(context,
				"http://api.carservice.example/api6.1/util/getbrandlist/", "").toString();
		if (cacheCars.equals("")) {
			HashMap<String, String> params = new HashMap<>();
			httpUtils.get("brands", "http://api.carservice.example/api6.1/util/getbrandlist/", params, this);
		} else {
			this.parseBrands(cacheCars);
		}
	}

	public void loadCarSizes() {
		// The adapter is cleared before the lookup so the previous brand's series never show while
		// a fetch is pending.
		carSizeAdapter.clearItems();
		String cacheSizes = CacheUtils.getValue(context,
				"http://api.carservice.example/api6.1/util/getcarlist" + brandId, "")
				.toString();
		if (cacheSizes.equals("")) {
			HashMap<String, String> params = new HashMap<>();
			params.put("brand_id", this.brandId);
			// The tag carries the brand id. If the user taps brand 5 and then brand 9 before
			// "carSize5" returns, onResponse sees brandId "9" and drops that reply.
			this.httpUtils.get("carSize" + this.brandId, "http://api.carservice.example/api6.1/util/getcarlist", params, this);
		} else {
			this.parseCarSizes(cacheSizes);
		}
	}

	@Override
	protected void onDestroy() {
		Brands4QusetionActivity.instance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The drawer opens from the end edge and is unlocked so it can be dragged shut. A scrim
		// colour of 0 leaves the brand list undimmed.
		drawerLayout.openDrawer(Gravity.END);
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		this.drawerLayout.setScrimColor(0);
		// The list has a header row from initHeader, so adapter indices are one less than list
		// positions: tapping position 3 selects model 2.
		this.brandAdapter.setSelectedPosition(position - 1);
		this.brandAdapter.notifyDataSetChanged();
		SortModel sortModel = this.brandAdapter.getModel(position - 1);

		this.brandId = sortModel.getId();
		this.brandImageUrl = sortModel.getImageUrl();
		this.brandName = sortModel.getName();

		loadCarSizes();
	}

	@Override
	public void onResponse(String result, String fromWhere, Header[] headers) {
		if (fromWhere.equals("brands")) {
			// The spinner stops whatever the result, and a null result leaves the current brands
			// in place.
			this.brandList.stopRefresh();
			if (result != null) {
				parseBrands(result);
			}
		} else if (fromWhere.startsWith("carSize")) {
			this.carSizeList.stopRefresh();
			// Every "carSize" tag stops the series spinner, but only the tag for the currently
			// selected brand is parsed.
			if (result != null && fromWhere.equals("carSize" + this.brandId))
				parseCarSizes(result);
		}
	}

	@Override
	public void onFailure(int statusCode, String content) {
	}

	/**
	 * Builds one SortModel per element of "result" from its id, name, letter and logo. A missing
	 * key or malformed JSON throws, the catch swallows it, and then the adapter is left unchanged
	 * and nothing is cached.
	 */
	public void parseBrands(String result) {
		try {
			List<SortModel> brandTemps = new ArrayList();
			JSONObject json = JSONObjectInstrumentation.init(result);
			Integer statusCode = Integer.valueOf(json.getInt("code"));
			if (statusCode.intValue() == 0) {
				JSONArray brands = (JSONArray) json.get("result");
				for (int i = 0; i < brands.length(); i++) {
					JSONObject brand = brands.getJSONObject(i);
					String id = brand.getString("id");
					String name = brand.getString("name");
					String letter = brand.getString("letter");
					String logo = brand.getString("logo");
					SortModel model = new SortModel();

					model.setName(name);
					model.setId(id);
					model.setImageUrl(logo);
					model.setSortLetters(letter);
					brandTemps.add(model);
				}
			}
			// Only a response with code 0 is cached and shown; any other leaves the list as it is.
			if (statusCode.intValue() != 0) {
				return;
			}
			// The raw response string is cached, so the next loadBrands parses it without a
			// request.
			CacheUtils.putValue(
					context, "http://api.carservice.example/api6.1/util/getbrandlist/",
					result);
			this.brandAdapter.clearModels();
			this.brandAdapter.addModels(brandTemps);
			this.brandAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The JSON "result" is an array of groups, each with a name and a "series" array. Each group
	 * becomes a header CarSize in seriesSet and a child list at the same index in types, which is
	 * the pairing addItems receives. Any exception abandons the whole parse, with no cache write
	 * or adapter change.
	 */
	@SuppressWarnings("unchecked")
	public void parseCarSizes(String result) {
		try {
			ArrayList<CarSize> seriesSet = new ArrayList();
			ArrayList<ArrayList<CarSize>> types = new ArrayList();
			JSONObject jsonObject = JSONObjectInstrumentation.init(result);
			Integer statusCode = Integer.valueOf(jsonObject.getInt("code"));
			if (statusCode.intValue() == 0) {
				JSONArray series = (JSONArray) jsonObject.get("result");
				for (int i = 0; i < series.length(); i++) {
					JSONObject se = series.getJSONObject(i);
					String brandId = se.getString("brand_id");
					String name = se.getString("name");
					JSONArray sets = se.getJSONArray("series");
					CarSize seriesObj = new CarSize();
					seriesObj.setBrandId(brandId);
					seriesObj.setBrandUrl(this.brandImageUrl);
					seriesObj.setName(name);
					seriesSet.add(seriesObj);

					ArrayList<CarSize> childrenSeries = new ArrayList();
					for (int j = 0; j < sets.length(); j++) {
						JSONObject set = sets.getJSONObject(j);
						String id = set.getString("id");
						String brand_id = set.getString("brand_id");
						String cname = set.getString("cname");

						ArrayList carTypes = new ArrayList();
						// A JSON null carlist reads back as the string "null"; that series is kept
						// with an empty carTypes list.
						if (!set.getString("carlist").equals("null")) {
							JSONObject carlist = set.getJSONObject("carlist");
							Iterator iters = carlist.keys();
							List<Integer> list = new ArrayList();
							while (iters.hasNext()) {
								// Keys must be numeric strings; any other key throws
								// NumberFormatException and the whole parse is dropped.
								list.add(Integer.valueOf(Integer.parseInt((String) iters.next())));
							}
							int[] array = new int[list.size()];
							for (int l = 0; l < list.size(); l++) {
								array[l] = ((Integer) list.get(l)).intValue();
							}
							// Keys are sorted as numbers, not as text: keys "12" and "3" give
							// groups 3 then 12.
							Arrays.sort(array);
							if (array != null)
								for (int k = 0; k < array.length; k++) {
									JSONArray type = carlist.getJSONArray(String.valueOf(array[k]));
									CarType carType = new CarType();
									carType.setName(String.valueOf(array[k]));
									ArrayList<CarType> typeList = new ArrayList();
									if (type.length() > 0)
										for (int m = 0; m < type.length(); m++) {
											JSONObject car = type
													.getJSONObject(m);
											String carid = car.getString("id");
											String year = car.getString("year");
											String engine_displacement = car.getString("engine_displacement");
											String ce_type = car.getString("type");
											String carname = car.getString("name");
											String carImg = car.getString("pic");
											CarType carTypeObj = new CarType();
											carTypeObj.setId(carid);
											carTypeObj.setEngine_displacement(engine_displacement);
											carTypeObj.setYear(year);
											carTypeObj.setType(ce_type);
											carTypeObj.setName(carname);
											// This brandId is the group's own value, which shadows
											// the field, while the logo and name come from the
											// fields set on tap.
											carTypeObj.setBrandId(brandId);
											carTypeObj.setBrandUrl(this.brandImageUrl);
											carTypeObj.setBrandName(this.brandName);
											carTypeObj.setSeriesId(id);
											carTypeObj.setSeriesName(cname);
											carTypeObj.setCarUrl(carImg);
											typeList.add(carTypeObj);
										}
									carType.setTypes(typeList);
									carTypes.add(carType);
								}
						}
						CarSize s = new CarSize();
						s.setBrandId(brand_id);
						s.setName(cname);
						s.setId(id);
						s.setCarTypes(carTypes);
						childrenSeries.add(s);
					}
					types.add(childrenSeries);
				}
			}
			// As for brands, only a response with code 0 is cached and shown.
			if (statusCode.intValue() != 0) {
				return;
			}
			// The cache key uses the selected brandId field, not the brand_id in the response.
			CacheUtils.putValue(context,
					"http://api.carservice.example/api6.1/util/getcarlist" + this.brandId, result);

			this.carSizeAdapter.clearItems();
			this.carSizeAdapter.addItems(seriesSet, types);
			this.carSizeAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns the launching intent with the brand id under "id" and the name under both "name" and
	 * "tag", using result code 126.
	 */
	public void finishWithResult(String brandId, String brandName, String resourceId) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("id", brandId);
		bundle.putString("name", brandName);
		bundle.putString("tag", brandName);
		intent.putExtras(bundle);
		setResult(126, intent);
		finish();
	}

}
