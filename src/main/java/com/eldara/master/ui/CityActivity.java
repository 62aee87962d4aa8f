/*
 * Shows a city list with a pinned section header and an alphabet side bar, and returns the city
 * the user picks to the caller. The list comes from the local city store, or from a server request
 * when the store is empty. After the fine-location permission is granted, the device is located.
 * Its coordinates are saved and its city is resolved, and the result fills the location entry at
 * adapter position 1. Picking a city sends back its id and name with result code 101 and closes
 * the screen. The activity also listens to two notifier singletons from initViews until onDestroy,
 * and closes on logout.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.CityAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.database.CityDao;
import com.eldara.master.database.CityDaoImpl;
import com.eldara.master.listener.OnItemUpdateListener;
import com.eldara.master.listener.OnLocationListener;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.CityBean;
import com.eldara.master.model.CityResponse;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.LocationHelper;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.PinnedHeaderListView;
import com.eldara.master.widget.SideBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * The notifier listeners are registered in initViews and removed in onDestroy, so callbacks arrive
 * only while the activity is alive.
 */
public class CityActivity extends BaseActivity implements View.OnClickListener, OnItemUpdateListener, StringNotifier.StringListener, UserNotifier.UserListener, HttpCallback {

    private TextView titleView;
    private ImageView backButton;
    private PinnedHeaderListView listView;
    private SideBar sideBar;
    private TextView letterView;
    private CityAdapter adapter;
    private RelativeLayout progressLayout;
    private CityDao cityStore;
    private Context context = this;
    /**
     * Set from the location fix before applyLocation runs, and used later as the location entry's
     * name instead of the name the city lookup returns.
     */
    private String currentCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run first because loadCityList reads cityStore, listView and sideBar,
        // which initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initViews();
        loadCityList();
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A false return starts locating at once; otherwise the outcome arrives in
        // onActivityResult under request 122.
        if(!PermissionRequester.request(this, permissions, 122)) {
            startLocating();
        }
    }

    private void startLocating() {
        LocationHelper.requestLocation(this, new OnLocationListener() {
            @Override
            public void onLocationReceived(BDLocation bdLocation) {
                currentCity = bdLocation.getCity();
                applyLocation(bdLocation.getLatitude(), bdLocation.getLongitude());
            }

            @Override
            public void onLocationFailed() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 122 with result PERMISSIONS_DENIED stops here. Every other result, including ones for
        // other request codes, starts locating.
        if(requestCode == 122 && resultCode == PermissionsActivity.PERMISSIONS_DENIED){
            ToastUtils.showToast(CityActivity.this, "请到设置中设置相关权限！");
            return;
        }
        startLocating();
    }

    private void applyLocation(double latitude, double longitude) {
        // The coordinates are written three ways: as strings in the application's static fields,
        // in the cache under "lng" and "lat", and through saveLocationAndNotify.
        MasterApplication.lat = String.valueOf(latitude);
        MasterApplication.lng = String.valueOf(longitude);
        CacheUtils.putValue(getApplicationContext(), "lng", String.valueOf(longitude));
        CacheUtils.putValue(getApplicationContext(), "lat", String.valueOf(latitude));
        MasterApplication.saveLocationAndNotify(MasterApplication.lng, MasterApplication.lat, this, null);
        // On success the entry gets the lookup's city code as cid and currentCity as its name, and
        // isLocation 1 marks it as the location entry that replaces slot 1.
        MasterApplication.requestCity(MasterApplication.lng, MasterApplication.lat, new MasterApplication.CityCallback() {
            @Override
            public void onResolved(String cityName, String cityCode) {
                try {
                    CityBean cityBean = new CityBean();
                    cityBean.setCid(cityCode);
                    cityBean.setName(currentCity);
                    cityBean.setIsLocation(1);
                    adapter.replaceCity(cityBean, 1);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed() {
                try {
                    CityBean cityBean = new CityBean();
                    // A cid of "-1" with a fixed failure label fills the same slot 1, so the
                    // location entry always shows some outcome.
                    cityBean.setCid("-1");
                    cityBean.setName("定位失败");
                    cityBean.setIsLocation(1);
                    adapter.replaceCity(cityBean, 1);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
        cityStore = new CityDaoImpl(context);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        backButton = (ImageView) findViewById(R.id.iv_titlebar_back);
        backButton.setOnClickListener(this);
        UserNotifier.getInstance().addListener(this);
        StringNotifier.getInstance().addListener(this);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_back_blue));

        listView = (PinnedHeaderListView) findViewById(R.id.listView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        letterView = (TextView) findViewById(R.id.tv_dl);
        sideBar.setHintView(letterView);
        titleView.setText(getString(R.string.city_title));
        sideBar.setOnLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String s) {
                // Only the first character of the letter is used: touching "B" looks up the
                // section for 'B'. A result of -1 means no city starts with that letter, so the
                // list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    private void loadCityList() {
        // A non-empty stored list is shown straight away; an empty one sends a network request and
        // leaves the list blank until onResponse.
        List<CityBean> listCities = cityStore.getCities();
        if (listCities.size() > 0) {
            adapter = new CityAdapter(context, this);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
            // This setup is repeated in onResponse; keep both in step.
            listView.setPinnedHeader(getLayoutInflater().inflate(R.layout.activity_city_title, listView, false));
            adapter.addCities(listCities);
            sideBar.setVisibility(View.VISIBLE);
        } else {
            requestCityList();
        }
    }

    private void requestCityList() {
        // The progress overlay stays visible until onResponse or onFailure hides it.
        progressLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<String, String>();
        // The post sends an empty parameter map and an empty tag, and the reply comes back to this
        // activity through its HttpCallback methods.
        httpUtils.post("", "http://api.citydata.example/api6.1/util/getallcities/", map, this);
    }

    /**
     * Closes the screen without a result, the same as the back icon in onClick.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onResponse(String s, String tag, Header[] headers) {
        progressLayout.setVisibility(View.GONE);
        Gson gson = new Gson();
        CityResponse response = gson.fromJson(s, CityResponse.class);
        // A code of 0 means success and builds the list from the result; any other code shows the
        // server's message and leaves the list empty.
        if (response.getCode() == 0) {
            adapter = new CityAdapter(context, this);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
            listView.setPinnedHeader(getLayoutInflater().inflate(R.layout.activity_city_title, listView, false));
            adapter.addCities(response.getResult());
            sideBar.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(context, response.getMessage());
        }
    }

    @Override
    public void onFailure(int errorCode, String error) {
        progressLayout.setVisibility(View.GONE);
        // Any transport failure shows the same generic network message, whatever the error code.
        ToastUtils.showToast(context, getString(R.string.network));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemUpdated(int id, String name) {
        // The launch intent is reused with id and name added, so the caller gets them back under
        // result code 101.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("name", name);
        intent.putExtras(bundle);
        setResult(101, intent);
        finish();
    }

    @Override
    public void onValueChanged(String data) {
        // The notified text is shown in a logout dialog.
        DialogUtils.showLogoutDialog(data, context);
    }

    @Override
    public void onUserLogout() {
        finish();
    }

    @Override
    public void onUserLogin(UserBean bean) {

    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onRegion() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals the notifier singletons would keep calling this activity after it
        // is destroyed.
        StringNotifier.getInstance().removeListener(this);
        UserNotifier.getInstance().removeListener(this);
    }
}
