/*
 * Shows the service reports of one order and lets the user delete one or start a new report.
 * reportType picks the endpoint pair, maintenance for 66 and install otherwise, and orderSign
 * identifies the order. Each request shows progressLayout and answers through this activity as
 * CMJsonCallback, where onSuccess and onFail route by the returned url string and hide the
 * overlay. Deletes remove the row locally at once and reload from the server when the delete
 * fails.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.ReportAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.ServiceReportData;
import com.loopj.http.entity.ServiceReportEntity;
import com.loopj.http.entity.ServiceReportListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ServiceReportListActivity extends BaseActivity implements View.OnClickListener,CMJsonCallback{

    private RecyclerView reportList;
    /**
     * Backing list that the delete methods index by adapter position; each load replaces it with
     * the server list so positions match the rows shown.
     */
    private List<ServiceReportData> reports;
    private ReportAdapter reportAdapter;
    private String orderSign;
    private int reportType;
    private ImageView backButton;
    private RelativeLayout progressLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_reportlist);
        initViews();
        setupAdapter();
    }

    private void setupAdapter() {

        Intent intent = getIntent();
        orderSign = intent.getStringExtra("sign");
        reportType = intent.getIntExtra("type", 0);
        reports = new ArrayList<>();
        reportAdapter = new ReportAdapter(this,reports,R.layout.activiity_server_list_item,options);
        reportList.setAdapter(reportAdapter);
        // A missing type (0) returns before the listeners below are set, so add and delete then do
        // nothing.
        if (reportType != 0){
            // 66: maintenance report
            if (reportType == 66) {
                loadMaintenanceReports();
            }else {
                loadInstallReports();
            }
        }else {
            return;
        }
        reportAdapter.setOnAddClickListener(new ReportAdapter.OnAddClickListener() {
            @Override
            public void onAdd() {
                // Opens the image selector aimed at ServiceReportActivity with this order's sign
                // and type; this list finishes, and a successful submit opens a fresh one.
                CmImgSelectorActivity.start(20, 9, true, new ArrayList<String>(), orderSign, reportType, ServiceReportListActivity.this,
                        ServiceReportActivity.class);
                ServiceReportListActivity.this.finish();


            }
        });
        reportAdapter.setOnReportDeleteListener(new ReportAdapter.OnReportDeleteListener() {
            @Override
            public void onDelete(final int position) {
                String dialogArrays[] = {"提示", "是否要删除服务报告？"};
                DialogUtils.showCompleteTwoDialog(dialogArrays, ServiceReportListActivity.this, new DialogUtils.OptionCallback() {
                    @Override
                    public void onItemClicked(AlertDialog dialog, View parent, int position1) {
                        switch (position1) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                                // The request is built before the row is removed because both
                                // remove methods read the id from reports at that position; the
                                // local removal stands unless the server reports an error, which
                                // triggers a reload.
                                if (reportType == 66) {
                                    removeMaintenanceReport(position);
                                    reportAdapter.removeItem(position);
                                    reportAdapter.notifyDataSetChanged();
                                }else {
                                    removeInstallReport(position);
                                    reportAdapter.removeItem(position);
                                    reportAdapter.notifyDataSetChanged();
                                }

                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
        });
    }

    private void removeInstallReport(int position) {
        // Only the order id part of orderId&subscribeId is needed to delete an install report.
        String signs[] = orderSign.split("&");
        String order_id = signs[0];
        HashMap<String, String> data = new HashMap<>();
        // Uses the static uid rather than the signed-in user object.
        data.put("uid",MasterApplication.uid);
        data.put("id", String.valueOf(reports.get(position).getId()));
        data.put("type", String.valueOf(reportType));
        data.put("order_id",order_id);
        try {
            progressLayout.setVisibility(View.VISIBLE);
            sender.postUseHeadWithTokenOnUI(this, CMRequestType.REMOVE_SERVICE_ORDER_REPORT,data, "YOUR_REQUEST_KEY", this);
        }catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    private void removeMaintenanceReport(int position) {
        HashMap<String, String> data = new HashMap<>();
        data.put("mechanic_uid",MasterApplication.uid);
        data.put("uid",MasterApplication.uid);
        // Maintenance items are identified by item_id, with the whole orderSign as order_sn.
        data.put("item_id", String.valueOf(reports.get(position).getId()));
        data.put("order_sn",orderSign);
        try {
            progressLayout.setVisibility(View.VISIBLE);
            sender.postWithTokenOnUI(this, CMRequestType.REMOVE_MAINTENANCE_ORDER_REPORT,data, "YOUR_REQUEST_KEY", this);
        }catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    private void loadMaintenanceReports() {
        // Without an order sign no request is sent and the list stays empty.
        if (TextUtils.isEmpty(orderSign)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("mechanic_uid",MasterApplication.uid);
        data.put("uid",MasterApplication.uid);
        data.put("order_sn",orderSign);
        try {
            progressLayout.setVisibility(View.VISIBLE);
            sender.getWithTokenOnUI(this, CMRequestType.GET_MAINTENANCE_ORDER_REPORT,data, "YOUR_REQUEST_KEY", this);
        }catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    private void loadInstallReports() {
        if (TextUtils.isEmpty(orderSign)) {
            return ;
        }
        // Requires the orderId&subscribeId form; a sign without & makes signs[1] throw.
        String signs[] = orderSign.split("&");
        String order_id = signs[0];
        String subscribe_id = signs[1];
        HashMap<String, String> data = new HashMap<>();
        data.put("order_id", order_id);
        data.put("uid",MasterApplication.uid);
        data.put("type", String.valueOf(reportType));
        data.put("subscribe_id", subscribe_id);
        try {
            progressLayout.setVisibility(View.VISIBLE);
            sender.getUseHeadWithTokenOnUI(this, CMRequestType.GET_INSTALL_ORDER_REPORT,data, "YOUR_REQUEST_KEY", this);
        }catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    private void initViews() {
        setTitlePadding(findViewById(R.id.rl_bg));
        backButton = (ImageView) findViewById(R.id.iv_back);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        backButton.setOnClickListener(this);
        TextView titleBar =(TextView)findViewById(R.id.tv_service_title);
        titleBar.setText("服务报告");
        reportList = (RecyclerView) findViewById(R.id.rv_server_list);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String url, Object response, Header[] headers) {

        progressLayout.setVisibility(View.GONE);
        // Both load endpoints are handled here under the url order_report_list.
        if ("order_report_list".equals(url)) {
            ServiceReportListEntity result = (ServiceReportListEntity)response;
            if (result == null) {
                return ;
            }
            if (result.getCode() == 0) {
                List<ServiceReportEntity> resultList = result.getResult();
                // Only the first entity's items are shown; a missing or empty result returns and
                // keeps whatever the adapter already holds.
                if (resultList == null || resultList.isEmpty() || resultList.get(0).getItems() == null ||  resultList.get(0).getItems().size() < 0) {
                    return ;
                }
                // Replacing reports keeps delete positions aligned with the rows now in the
                // adapter.
                reports = resultList.get(0).getItems();
                reportAdapter.clearItems();
                reportAdapter.addItems(reports);
            }else {
                ToastUtils.showToast(this,result.getMessage());
            }
        }
        if ("del_service_report".equals(url)) {
            BaseEntity baseEnt = (BaseEntity)response;
            // A successful delete needs nothing more, since the row is already gone; a non-zero
            // code shows the message and reloads to bring the row back.
            if (baseEnt.getCode() != 0) {
                ToastUtils.showToast(this, baseEnt.getMessage());

                if (reportType == 66) {
                    loadMaintenanceReports();
                }else {
                    loadInstallReports();
                }
            }
        }


    }

    @Override
    public void onFail(String method, int statusCode, String error, Header[] headers) {
        progressLayout.setVisibility(View.GONE);
        ToastUtils.showToast(this,error);
        // A failed delete also reloads, restoring the row removed before the request.
        if ("del_service_report".equals(method)) {
            if (reportType == 66) {
                loadMaintenanceReports();
            }else {
                loadInstallReports();
            }
        }
    }
}
