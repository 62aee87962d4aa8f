/*
 * Shows a grid of offline order services the user can apply for, after turning the device location
 * into a city and province. onCreate builds the views and calls startLocating when
 * PermissionRequester.request returns false; otherwise onActivityResult starts it. A location fix
 * is stored globally and in the cache, then resolved to city and province ids, after which
 * loadOrderApplyData fetches the service list for those ids and showServices binds it to the grid.
 * Tapping a service shows a message, the detail form or the result screen, depending on its status
 * fields. The locating flag, shared by all callbacks, stops the retry button from starting a
 * second run.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.listener.OnLocationListener;
import com.eldara.master.utils.LocationHelper;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.FoundGridView;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.Config;
import com.loopj.http.entity.OrderApplyData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the back and retry views.
 */
public class OrderApplyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private FoundGridView gridView;
    private ServiceAdapter adapter;
    private ImageView backButton;
    private TextView titleView;
    private ImageView logoView;
    /**
     * Set by loadOrderApplyData before each request and read again by the item click handler,
     * where "0" means the city could not be determined.
     */
    private String cityId, provinceId;
    private LinearLayout networkLayout;
    private TextView retryView;

    /**
     * True from startLocating until a location failure, a load result or a caught load exception
     * clears it; pull-to-refresh never changes it.
     */
    private boolean locating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_apply);

        initViews();

        // Request code 122 is the one onActivityResult checks, so the locating that is skipped
        // here starts there instead.
        if(!PermissionRequester.request(OrderApplyActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 122)){
            startLocating();
        }

    }

    private void initViews() {
        setTitlePadding(findViewById(R.id.order_apply_layout));
        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView)findViewById(R.id.titleText);
        titleView.setText("线下接单申请");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        gridView = (FoundGridView) findViewById(R.id.foundGridView);
        logoView = (ImageView) findViewById(R.id.logo);
        this.networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        retryView = (TextView) findViewById(R.id.tv_retry);

        // 处理logo图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.order_apply_home, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales the logo height so the image keeps its aspect ratio at full screen width, e.g. a
        // 750x300 image on a 1080-pixel-wide screen gives 300*1080/750 = 432; integer division
        // drops any fraction.
        int newHeith = (imageHeight * metrics.widthPixels) / imageWidth;
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        params.height = newHeith;
        logoView.setLayoutParams(params);

        retryView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 122 with result PERMISSIONS_DENIED stops here with a hint. Every other result, including
        // other request codes, starts locating.
        if(requestCode == 122 && resultCode == PermissionsActivity.PERMISSIONS_DENIED){
            ToastUtils.showToast(OrderApplyActivity.this, "请到设置中设置相关权限！");
        }else{
            startLocating();
        }

    }

    private void startLocating(){
        // Posted so the spinner is switched on from the view's message queue rather than during
        // this call.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        locating = true;

        // Only onLocationFailed clears locating here; on success the flag stays set until the data
        // load that follows reports back.
        LocationHelper.requestLocation(getApplicationContext(), new OnLocationListener() {
            @Override
            public void onLocationReceived(BDLocation bdLocation) {
                onLocationResult(bdLocation.getLatitude(), bdLocation.getLongitude());
            }

            @Override
            public void onLocationFailed() {
                showMessage("当前无法获取您的地理位置，无法判断您当前城市是否开通相关服务，请您在设置中开启定位服务。");
                showNetworkError();
                locating = false;
            }
        });

    }

    private void onLocationResult(double latitude, double longitude){
        // The coordinates are kept in three places: the application fields, the cache under "lng"
        // and "lat", and whatever saveLocation stores.
        MasterApplication.latitude = String.valueOf(latitude);
        MasterApplication.longitude = String.valueOf(longitude);

        CacheUtils.putValue(getApplicationContext(), "lng", String.valueOf(longitude));
        CacheUtils.putValue(getApplicationContext(), "lat", String.valueOf(latitude));
        MasterApplication.saveLocation(MasterApplication.longitude, MasterApplication.latitude, OrderApplyActivity.this, null);

        // Both outcomes go on to load the list. The ids passed to onResolved are not used, because
        // loadOrderApplyData reads MasterApplication.cityId and provinceId itself and falls back
        // to the cache when they are not set.
        MasterApplication.saveLocationAndNotify(MasterApplication.longitude, MasterApplication.latitude, new MasterApplication.CityCallback() {
            @Override
            public void onResolved(String cityId, String provinceId) {
                try {
                    loadOrderApplyData();
                } catch (Exception e) {
                    hideRefreshDelayed();
                    locating = false;
                    showNetworkError();
                }
            }

            @Override
            public void onFailed() {
                try {
                    loadOrderApplyData();
                    locating = false;
                    showNetworkError();
                } catch (Exception e) {
                    hideRefreshDelayed();
                    locating = false;
                    showNetworkError();
                }
            }
        });
    }

    private void loadOrderApplyData() throws Exception {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // These fields hold the ids the request is sent with, and the click handler later checks
        // the same values.
        cityId = MasterApplication.cityId;
        provinceId = MasterApplication.provinceId;

        // 全局城市信息不可用时使用缓存
        if (cityId.equals("0") || provinceId.equals("0") || TextUtils.isEmpty(cityId) || TextUtils.isEmpty(provinceId)) {
            cityId = (String) CacheUtils.getValue(getApplicationContext(), "cityId", "0");
            provinceId = (String) CacheUtils.getValue(getApplicationContext(), "province_id", "0");
        }

        CMHttpSender sender = new CMHttpSender();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", MasterApplication.uid);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        // The callback receives the already parsed response, cast here to OrderApplyData. Success
        // and failure both clear locating and schedule the spinner to hide; only success shows the
        // content panel.
        sender.getWithTokenOnUI(null, CMRequestType.MASTER_ORDER_APPLY_DATA, params, "YOUR_SIGN_KEY", new CMJsonCallback() {
            @Override
            public void onSuccess(String json, Object response, Header[] headers) {
                OrderApplyData applyData = (OrderApplyData) response;
                showServices(applyData);
                hideRefreshDelayed();
                locating = false;
                showContent();
            }

            @Override
            public void onFail(String json, int statusCode, String error, Header[] headers) {
                hideRefreshDelayed();
                locating = false;
                showNetworkError();
            }
        });
    }

    /**
     * Stops the spinner 1000 ms after the call rather than at once.
     */
    private void hideRefreshDelayed() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private void showServices(OrderApplyData applyData){

        // Read once when the grid is bound; a null config falls back to the built-in ban message.
        final Config config = MasterApplication.getConfig(OrderApplyActivity.this);

        adapter = new ServiceAdapter(this, applyData.getResult().getServices());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OrderApplyData.OrderApplyServiceItem item = (OrderApplyData.OrderApplyServiceItem) adapter.getItem(position);

                // Checks run in order: locked "1" shows the ban message; cityId "0" shows the
                // location message; is_opened "0" shows the not-open message; apply_status "-1",
                // or "2" with service_type "3" or "4", opens the detail form; any other
                // combination opens the result screen. For example, status "2" with type "1"
                // reaches ApplyResultActivity.
                if(!TextUtils.isEmpty(item.getLocked()) && "1".equals(item.getLocked())){
                    if(config != null){
                        String msg = config.getService_deny_desc();
                        showMessage(msg);
                    }else{
                        showMessage("您的线下服务权限已被封禁，有问题\n请联系客服");
                    }

                }else{
                    if("0".equals(cityId)){
                        showMessage("当前无法获取您的地理位置，无法判断您当前城市是否开通相关服务，请您在设置中开启定位服务。");
                    }else{
                        if("0".equals(item.getIs_opened())){
                            // 未开通
                            showMessage("您所在城市还未开通此项服务的申请\n请您持续关注，尽请期待!");
                        }else{
                            if("-1".equals(item.getApply_status()) || ("2".equals(item.getApply_status()) && ("3".equals(item.getService_type()) || "4".equals(item.getService_type())))){
                                Intent intent = new Intent(OrderApplyActivity.this, OrderApplyDetailActivity.class);
                                // Passing the item as an extra needs it to be Serializable or
                                // Parcelable.
                                intent.putExtra("serviceItem", item);
                                startActivity(intent);

                            }else{

                                Intent intent = new Intent(OrderApplyActivity.this, ApplyResultActivity.class);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("uid", MasterApplication.uid);
                                params.put("type", item.getService_type());
                                // The result screen gets the global ids, not the cache fallback
                                // held in the cityId and provinceId fields.
                                params.put("province_id", MasterApplication.provinceId);
                                params.put("city_id", MasterApplication.cityId);
                                intent.putExtra("data", params);
                                startActivity(intent);

                            }
                        }
                    }

                }

            }
        });
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh reloads with the ids already known and does not request a new location
        // fix.
        try {
            loadOrderApplyData();
        } catch (Exception e) {
            hideRefreshDelayed();
            showNetworkError();
        }

    }

    private void showMessage(String message){

        // Skips the dialog when the activity is finishing, since its window is going away.
        if(isFinishing()) return;

        // Passed positionally to DialogUtils.showCompleteOneDialog: an empty first entry, the
        // message, and a fixed button label.
        final String[] values = {
                "",
                message,
                "取消"
        };

        DialogUtils.showCompleteOneDialog(values, OrderApplyActivity.this, null);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.tv_retry:
                // Ignored while a locating run is in progress, so repeated taps do not start
                // parallel location requests.
                if(!locating){
                    startLocating();
                }
                break;
        }

    }

    /**
     * showContent and showNetworkError are opposites: each makes exactly one of the list panel and
     * the error panel visible.
     */
    public void showContent(){
        refreshLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
    }

    public void showNetworkError(){
        refreshLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the service list from the response without copying it, so the list must not be null;
     * getCount and getItem read it directly.
     */
    public class ServiceAdapter extends BaseAdapter {

        private List<OrderApplyData.OrderApplyServiceItem> services;
        private Context context;
        private LayoutInflater inflater;

        ServiceAdapter(Context context, List<OrderApplyData.OrderApplyServiceItem> services) {
            this.services = services;
            this.context = context;
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id because services carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_found_btn, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.btn_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.btn_title);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            OrderApplyData.OrderApplyServiceItem item = services.get(position);
            // Every bind sets both the icon and the title, so a recycled row never keeps the
            // previous service's content.
            ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconView);
            holder.titleView.setText(item.getService_name());

            return convertView;
        }

        private class ViewHolder{

            ImageView iconView;
            TextView titleView;

        }

    }

}
