/*
 * Lets a worker write a service report with photos, submits it, then opens the report list for the
 * same order. Order sign, report type and initial images come from the launching intent, and a
 * picker result can replace the image grid. Saving needs at least ten trimmed characters and a
 * confirmation; the confirmed tap takes the maintenance path when reportType is 66 and the install
 * path otherwise, both sending through one lazily created QuestionSubmitter. uploadCallback
 * reports the outcome and, on success, moves on to ServiceReportListActivity and closes this
 * screen.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.ImageGridAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.upload.QuestionSubmitter;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceReportActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView saveButton;
    private RecyclerView imageRecycler;
    private EditText answerEdit;
    private ImageGridAdapter imageAdapter;
    /**
     * Images from the launching intent; the submit methods upload this list and onSuccess counts
     * against its size.
     */
    private List<String> images;
    private QuestionSubmitter uploader;
    /**
     * For install reports this is orderId&subscribeId and gets split on &; for maintenance reports
     * it is sent whole as order_sn.
     */
    private String orderSign;
    private int reportType;
    /**
     * Set when save is tapped and read later by the submit methods, so it holds the trimmed text
     * at that moment.
     */
    private String content;

    /**
     * Per-image width derived once in setupAdapter and reused for every height update.
     */
    private int imageWidth;


    //图片选择相关
    public static String defaultListKey = "default_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_report);
        initViews();
        setupAdapter();
    }

    private void setupAdapter() {
        Intent intent = getIntent();
        orderSign = intent.getStringExtra("sign");
        reportType = intent.getIntExtra("type",0);
        // This list must be present, since images.size() below dereferences it.
        images = intent.getStringArrayListExtra(CmImgSelectorActivity.EXTRA_DEFAULT_LIST);

        int dividerPadding = getResources().getDimensionPixelOffset(R.dimen.px24);
        int imageSize = getResources().getDimensionPixelOffset(R.dimen.px50);
        // Width left after three dividers and three image sizes, split four ways; a 1080 px screen
        // with 24 px dividers and 50 px images gives (1080 - 72 - 150) / 4 = 214 px.
        imageWidth = (getResources().getDisplayMetrics().widthPixels - dividerPadding * 3 - imageSize * 3)/4;
        imageAdapter  = new ImageGridAdapter(this, images, R.layout.item_create_ques);
        imageAdapter.setOnImageDeleteListener(new ImageGridAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // After a deletion the height follows the adapter's remaining item count.
                updateRecyclerHeight(imageAdapter.getItems().size(), imageWidth);
            }
        });

        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.setAdapter(imageAdapter);
        //eventually set recyclerview's height
        updateRecyclerHeight(images.size(),imageWidth);
    }
    private void updateRecyclerHeight(int count, int itemSize) {
        // Rows are count / 4 rounded down plus one, and one extra item height is added: 3 images
        // give 1 row and 2 heights, 5 images give 2 rows and 3 heights, so 214 px items make 642
        // px.
        int line = (count + 4) / 4;
        int height = line*itemSize + itemSize;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageRecycler.setLayoutParams(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the current images untouched.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The result must carry this key, since list.size() below dereferences it; the adapter's
        // items are replaced wholesale rather than merged.
        ArrayList<String> list = data.getStringArrayListExtra(defaultListKey);
        imageAdapter.clearItems();
        imageAdapter.addItems(list);
        updateRecyclerHeight(list.size(),imageWidth);
    }


    private void initViews() {
        setTitlePadding(findViewById(R.id.rl_bg));

        imageRecycler  = (RecyclerView) findViewById(R.id.recycler_img);

        TextView titleView = (TextView)findViewById(R.id.tv_service_title);
        saveButton = (TextView) findViewById(R.id.navigation_rightItem);
        saveButton.setOnClickListener(this);

        answerEdit = (EditText) findViewById(R.id.et_answer);

        // Save starts grey and unclickable; the text watcher below toggles it.
        saveButton.setTextColor(getResources().getColor(R.color.tv9));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setClickable(false);
        saveButton.setText(R.string.btn_save);
        // A hint from the server config replaces the layout's hint only when non-empty.
        Config config = MasterApplication.getConfig(this);
        if (config != null) {
            String report_desc = config.getOrder_report_desc();
            if (!TextUtils.isEmpty(report_desc)) {
                answerEdit.setHint(report_desc);
            }
        }
        titleView.setText("服务报告");
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        // Four columns match the divide-by-four used for image width and row count.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        imageRecycler.setLayoutManager(layoutManager);
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text enables save, even whitespace; the ten-character rule is
                // applied to the trimmed text at click time.
                if (!TextUtils.isEmpty(s)) {

                    saveButton.setTextColor(getResources().getColor(R.color.white));
                    saveButton.setClickable(true);
                }else {
                    saveButton.setTextColor(getResources().getColor(R.color.tv9));
                    saveButton.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.navigation_rightItem:
                //save to server
                String dialogArrays[] = {"提示", "是否要保存服务报告？"};
                content = answerEdit.getText().toString().trim();
                // Text is trimmed before the length check, so "  abc  " counts as 3 characters and
                // only shows the hint toast.
                if (TextUtils.isEmpty(content) || content.length() < 10) {
                    ToastUtils.showToast(this, getString(R.string.questionadd_hint2));
                }else {
                    DialogUtils.showCompleteTwoDialog(dialogArrays, this, new DialogUtils.OptionCallback() {
                        @Override
                        public void onItemClicked(AlertDialog dialog, View parent, int position) {
                            // Position 0 cancels and 1 confirms.
                            switch (position) {
                                case 0:
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    // Created on the first confirmed save and reused afterwards,
                                    // bound to uploadCallback.
                                    if (uploader == null) {
                                        uploader = new QuestionSubmitter(ServiceReportActivity.this, uploadCallback);
                                    }
                                    // 66: maintenance report
                                    if (reportType == 66) {
                                        submitMaintenanceReport();
                                    }else {
                                        submitInstallReport();
                                    }
                                    // The dialog closes right away; the outcome arrives later
                                    // through uploadCallback.
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    private void submitMaintenanceReport() {
        String uid = getCurrentUid();
        // Without a signed-in user the save stops silently, with no toast.
        if (TextUtils.isEmpty(uid)) {
            return ;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("content", content);
        data.put("order_sn", orderSign);
        data.put("uid", uid);
        data.put("mechanic_uid", uid);
        // Maintenance reports send the uid as both uid and mechanic_uid and upload images under
        // the field name image.
        uploader.submit(images,data,CMRequestType.SAVE_MAINTENCE_REPORT,"image");
    }

    private String getCurrentUid() {
        UserBean user = MasterApplication.getUser(this);
        if (user == null){
            // Returning an empty string lets callers test with TextUtils.isEmpty, which also
            // catches a null uid.
            return "" ;
        }
        return user.getUid();
    }

    private void submitInstallReport() {
        //上传参数
        String uid = getCurrentUid();
        if (TextUtils.isEmpty(uid)) {
            return ;
        }
        HashMap<String, String> data = new HashMap<>();
        // orderSign must contain &: "123&456" gives order_id 123 and subscribe_id 456, while a
        // value with no & makes signs[1] throw.
        String signs[] = orderSign.split("&");
        String orderId = signs[0];
        String subscribeId = signs[1];
        data.put("content", content);
        data.put("subscribe_id", subscribeId );
        data.put("order_id", orderId );
        data.put("uid", uid);
        data.put("type", String.valueOf(reportType));
        // Install reports carry the report type and upload images under the field name pic.
        uploader.submit(images,data,CMRequestType.SAVE_INSTALL_REPORT,"pic");
    }


    private QuestionSubmitter.SubmitCallback uploadCallback = new QuestionSubmitter.SubmitCallback() {
        @Override
        public void onFailure(String msg) {
            // A failure shows the server message, or a generic one when the message is empty.
            saveButton.setEnabled(true);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(ServiceReportActivity.this,msg);
            }else {
                ToastUtils.showToast(ServiceReportActivity.this,"请求失败");
            }
        }

        @Override
        public void onSuccess(int successCount, Object obj) {
            try {
                // successCount is compared with the images field: 5 images with 3 successes
                // reports 2 failed.
                if (successCount == images.size()) {
                    //success
                    ToastUtils.showToast(ServiceReportActivity.this,"服务报告上传成功");
                }else {
                    int failedCount = images.size() - successCount;
                    ToastUtils.showToast(ServiceReportActivity.this,"服务报告上传成功, 有"+failedCount+"张图上传失败");
                }
            }catch (Exception e) {
                BcbLogger.debug("",e);
            }finally {
                //go to report list activity
                Intent intent = new Intent(ServiceReportActivity.this, ServiceReportListActivity.class);
                // The cast needs getItems to return an ArrayList; type and sign let the list
                // screen load the same order.
                intent.putStringArrayListExtra("images", (ArrayList<String>) imageAdapter.getItems());
                intent.putExtra("type",reportType);
                intent.putExtra("sign", orderSign);
                startActivity(intent);
                // Finishing here keeps back from the list from returning to the submitted form.
                ServiceReportActivity.this.finish();
            }
        }

    };
}
