/*
 * Shows one maintenance order fetched by its order number. onCreate wires the views in initViews,
 * then initData sends a token-authenticated GET with the mechanic uid and the "order_sn" intent
 * extra, and onSuccess stores the reply and fills the screen through bindOrderDetail. The progress
 * row is shown while a request is pending and hidden by both onSuccess and onFail. orderData is
 * the state that the car-list click and the shop click read. onRestart repeats the request, and
 * the activity listens to StringNotifier from initViews until onDestroy so it can show a logout
 * dialog.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.MaintenanceOrderData;
import com.loopj.http.entity.MaintenanceOrderDetailEntity;
import com.loopj.http.entity.MaintenanceOrderList;
import com.loopj.http.entity.MaintenanceOrderSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MaintenanceOrderDetailActivity extends BaseActivity implements View.OnClickListener,
        StringNotifier.StringListener, UserNotifier.UserListener, CMJsonCallback {
    private TextView reportCountView, orderSnView, orderTimeView, problemView, statusView, serviceTypeView,
            serviceTimeView, contactButton, serviceCostView, costStatusView, shopNameView;
    private LinearLayout itemsListContainer, itemsLayout;
    /**
     * Null until a successful response with a non-null result arrives, so taps on the car-list row
     * do nothing before the first load.
     */
    private MaintenanceOrderData orderData;
    private MaintenanceOrderDetailEntity detailEntity;
    private RelativeLayout carListRow, progressRow, costRow, shopRow;
    /**
     * Starts empty in initData and is handed to the image selector when no reports exist yet.
     */
    private ArrayList<String> carImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_detail);
        // initViews must run first: requestOrderDetail touches progressRow, which is only assigned
        // at the end of initViews.
        initViews();
        initData();
    }

    private void initData() {
        carImages = new ArrayList<String>();
        requestOrderDetail();
    }

    private void requestOrderDetail() {
        Intent intent = getIntent();
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The order number comes from the launching intent; it is read again on every call, so
        // onRestart refreshes the same order.
        String sn = intent.getStringExtra("order_sn");
        parameters.put("mechanic_uid", MasterApplication.uid);
        parameters.put("order_sn", sn);
        try {
            // The reply arrives through this activity's onSuccess or onFail callbacks, which both
            // hide the progress row shown next.
            sender.getWithTokenOnUI(this, CMRequestType.GET_ORDER_DETAIL, parameters, "YOUR_REQUEST_KEY", this);
            progressRow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // If sending throws, the error is only logged and the progress row never becomes
            // visible, so the screen stays empty without a spinner.
            BcbLogger.debug("", e);
        }
    }

    private void initViews() {
        View title = findViewById(R.id.rl_title);
        setTitlePadding(title);
        ImageView backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText("预约订单详情");
        carListRow = (RelativeLayout) findViewById(R.id.rl_car_list);
        // The list rows share a layout, so each label and value view is looked up inside its own
        // row rather than by a unique id.
        TextView carListTextView = (TextView) carListRow.findViewById(R.id.tv_order);
        carListTextView.setText(getString(R.string.install_detail_tv_car_list));
        reportCountView = (TextView) carListRow.findViewById(R.id.tv_status);
        carListRow.setOnClickListener(this);
        RelativeLayout orderCodeRow = (RelativeLayout) findViewById(R.id.rl_order_code);
        RelativeLayout orderTimeRow = (RelativeLayout) findViewById(R.id.rl_order_time);
        RelativeLayout orderNeedRow = (RelativeLayout) findViewById(R.id.rl_order_need);
        RelativeLayout orderStateRow = (RelativeLayout) findViewById(R.id.rl_order_state);
        TextView orderCodeTextView = (TextView) orderCodeRow.findViewById(R.id.tv_order);
        orderCodeTextView.setText(R.string.order_detail_order_code);
        orderSnView = (TextView) orderCodeRow.findViewById(R.id.tv_order_data);
        TextView orderTimeTextView = (TextView) orderTimeRow.findViewById(R.id.tv_order);
        orderTimeTextView.setText(R.string.install_detail_tv_order_time);
        orderTimeView = (TextView) orderTimeRow.findViewById(R.id.tv_order_data);
        TextView orderNeedTextView = (TextView) orderNeedRow.findViewById(R.id.tv_order);
        orderNeedTextView.setText(R.string.order_detail_maintenance_need);
        problemView = (TextView) orderNeedRow.findViewById(R.id.tv_order_data);
        TextView orderStateTextView = (TextView) orderStateRow.findViewById(R.id.tv_order);
        orderStateTextView.setText(R.string.install_detail_tv_status);
        statusView = (TextView) orderStateRow.findViewById(R.id.tv_order_data);
        itemsListContainer = (LinearLayout) findViewById(R.id.ll_items_list);
        itemsLayout = (LinearLayout) findViewById(R.id.ll_items);
        RelativeLayout serverTypeRow = (RelativeLayout) findViewById(R.id.rl_server_type);
        RelativeLayout serverTimeRow = (RelativeLayout) findViewById(R.id.rl_server_time);
        costRow = (RelativeLayout) findViewById(R.id.rl_server_cost);
        shopRow = (RelativeLayout) findViewById(R.id.rl_server_shop);
        TextView serverTypeTextView = (TextView) serverTypeRow.findViewById(R.id.tv_order);
        serverTypeTextView.setText(R.string.install_server_type);
        serviceTypeView = (TextView) serverTypeRow.findViewById(R.id.tv_order_data);
        TextView serverTimeTextView = (TextView) serverTimeRow.findViewById(R.id.tv_order);
        serverTimeTextView.setText(R.string.install_server_time);
        serviceTimeView = (TextView) serverTimeRow.findViewById(R.id.tv_order_data);
        TextView costTextView = (TextView) costRow.findViewById(R.id.tv_order);
        costTextView.setText(R.string.server_cost);
        serviceCostView = (TextView) costRow.findViewById(R.id.tv_order_data);
        costStatusView = (TextView) costRow.findViewById(R.id.tv_status);
        TextView shopTextView = (TextView) shopRow.findViewById(R.id.tv_order);
        shopTextView.setText(R.string.maintenance_server_shop);
        // For the shop row the name goes into the status view, not the data view used by the other
        // rows.
        shopNameView = (TextView) shopRow.findViewById(R.id.tv_status);
        contactButton = (TextView) findViewById(R.id.btn_contact);
        contactButton.setOnClickListener(this);
        // Registered here and removed in onDestroy, so a notification is handled only while this
        // activity exists.
        StringNotifier.getInstance().addListener(this);
        progressRow = (RelativeLayout) findViewById(R.id.rl_progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_car_list:
                // With at least one report already recorded, the row opens the report list for
                // this order. Otherwise it starts the image selector so a first report can be
                // created, with ServiceReportActivity as the next screen.
                if (orderData != null) {
                    if (orderData.getReport_count() > 0) {
                        Intent intent = new Intent(this, ServiceReportListActivity.class);
                        intent.putExtra("sign", orderData.getOrder_sn());
                        intent.putExtra("type", 66);
                        startActivity(intent);
                    }
                    else {
                        CmImgSelectorActivity.start(20, 9, true, carImages, orderData.getOrder_sn() + "",
                                66, MaintenanceOrderDetailActivity.this, ServiceReportActivity.class);
                    }
                }
                break;
            case R.id.btn_contact:
                // The phone number comes from the app config and is trimmed, so a value made only
                // of spaces is treated as empty and no dialog opens.
                String tel = MasterApplication.getConfig(MaintenanceOrderDetailActivity.this).getTel().trim();
                if (!TextUtils.isEmpty(tel)) {
                    DialogUtils.showCallDialog(tel, this);
                }
                break;
        }
    }

    @Override
    public void onSuccess(String tag, Object object, Header[] headers) {
        progressRow.setVisibility(View.GONE);
        // Only responses tagged "order_detail" are handled; a non-zero code shows the server
        // message and leaves the screen unchanged.
        if (object != null && "order_detail".equals(tag)) {
            detailEntity = (MaintenanceOrderDetailEntity) object;
            if (detailEntity.getCode() != 0) {
                ToastUtils.showToast(this, detailEntity.getMessage());
            }
            else {
                orderData = detailEntity.getResult();
                if (orderData != null) {
                    try {
                        // Any exception while binding is logged, leaving the fields filled so far
                        // in place instead of crashing the activity.
                        bindOrderDetail();
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                }
            }
        }
    }

    private void bindOrderDetail() {
        orderSnView.setText(orderData.getOrder_sn());
        orderTimeView.setText(TimeUtil.formatTimestamp(orderData.getCreated_at()));
        problemView.setText(orderData.getProblem());
        statusView.setText(orderData.getStatus_text());
        statusView.setTextColor(getResources().getColor(R.color.price));
        MaintenanceOrderSubscribe subscribe = orderData.getSubscribe_mechanic();
        // The cost row appears only when the subscription status and the completion flag are both
        // 1. In every other case the row keeps whatever visibility it had before.
        if (subscribe != null && subscribe.getStatus() == 1) {
            if (subscribe.getIs_completed() == 1) {
                costRow.setVisibility(View.VISIBLE);
                costStatusView.setVisibility(View.VISIBLE);
                serviceCostView.setText(getString(R.string.money_symbol) + subscribe.getService_charge());
                // Pay status 1 shows the settled text; any other value shows the
                // pending-settlement text.
                if (subscribe.getPay_status() == 1) {
                    costStatusView.setText("已结算");
                }
                else {
                    costStatusView.setText("7个工作日结算至战利品");
                }
            }
        }
        // Step "3" always disables the car-list row. Otherwise it stays tappable only while
        // service_completed is "0". setClickable(false) stops onClick from receiving taps on the
        // row.
        if ("3".equals(orderData.getStep())) {
            carListRow.setClickable(false);
        } else {
            if ("0".equals(orderData.getService_completed())) {
                carListRow.setClickable(true);
            } else {
                carListRow.setClickable(false);
            }
        }
        if (orderData.getService_mode() == 1) {
            serviceTypeView.setText("到店服务");
            shopRow.setVisibility(View.VISIBLE);
            shopNameView.setText(orderData.getShop().getName());
            shopRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://" + orderData.getShop().getMap_url());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
        else {
            serviceTypeView.setText("上门服务");
            shopRow.setVisibility(View.GONE);
        }
        List<MaintenanceOrderList> orders = orderData.getOrders();
        if (orders == null || orders.size() == 0) {
            itemsListContainer.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
        } else {
            itemsListContainer.setVisibility(View.VISIBLE);
            itemsLayout.setVisibility(View.VISIBLE);
            // Old rows are cleared first because onRestart rebinds the same container, and items
            // would otherwise be appended twice.
            itemsListContainer.removeAllViews();
            for (int i = 0; i < orders.size(); i++) {
                // Each service item gets a freshly inflated row showing its name and an icon
                // loaded asynchronously by imageLoader.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_maintain_order_item,
                        null);
                ImageView iconImageView = (ImageView) layout.findViewById(R.id.iv_icon);
                TextView nameTextView = (TextView) layout.findViewById(R.id.tv_order_name);
                nameTextView.setText(orderData.getOrders().get(i).getService().getName());
                imageLoader.displayImage(orderData.getOrders().get(i).getService().getIcon(), iconImageView, options);
                itemsListContainer.addView(layout);
            }
        }
        serviceTimeView.setText(TimeUtil.formatTimestamp(orderData.getService_time()));
        int reportCount = orderData.getReport_count();
        if (reportCount > 0) {
            String reportCountString = "已录入" + reportCount + "条";
            SpannableStringBuilder builder = new SpannableStringBuilder(reportCountString);
            // The count starts after the three-character prefix and ends at the trailing
            // character. For a count of 12 the text has that character at index 5, so the span
            // covers indexes 3 to 5, which colors just "12".
            int start = 3;
            int end = reportCountString.indexOf("条");
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price)), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            reportCountView.setText(builder);
        }
        else {
            // With no reports the fixed text has its zero at index 3, so the span 3 to 4 colors
            // only that digit.
            SpannableStringBuilder builder = new SpannableStringBuilder("已录入0条");
            int end = 3;
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price)), end, end + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            reportCountView.setText(builder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        StringNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this stopped screen, for example from the report screens, fetches the
        // order again so the report count and status stay current.
        requestOrderDetail();
    }

    @Override
    public void onValueChanged(String creator) {
        // Any StringNotifier value change while this screen exists opens the logout dialog with
        // the given creator string.
        DialogUtils.showLogoutDialog(creator, this);
    }

    @Override
    public void onUserLogin(UserBean user) {

    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onRegion() {

    }

    @Override
    public void onFail(String tag, int code, String msg, Header[] headers) {
        progressRow.setVisibility(View.GONE);
        // A failure with code 0 only hides the progress row; any other code also shows the message
        // as a toast.
        if (code != 0) {
            ToastUtils.showToast(this, msg);
        }
    }
}
