/*
 * Collects a question before handing it on. The text is restored from the cache and saved back on
 * every pause. The car series comes from the brand picker and the images from the image selector,
 * both through onActivityResult. The right navigation item checks the text and series, then passes
 * uid, content and series_id, together with the images, on to SelectMasterActivity. The static
 * instance points at the live page, and only that same page clears it.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.utils.PhotoGridHelper;
import com.eldara.master.utils.ToastUtils;
import com.eldara.newmaster.rnActivity.SelectMasterActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提问：描述问题、选择车型、添加图片，下一步到 SelectMasterActivity 选择技师并支付。
 * 未提交的描述保存在 "ques_description"，提交成功后由 SelectMasterActivity 清空并关闭本页。
 */
public class MakeQuestionActivity extends BaseActivity implements View.OnClickListener {
    public static MakeQuestionActivity instance;
    private static final int BRAND_REQUEST = 1, IMAGE_REQUEST = 2;
    private EditText contentEdit;
    private TextView brandText;
    private LinearLayout imageContainer;
    private ArrayList<String> images = new ArrayList<String>();
    private String seriesId;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MakeQuestionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the page closes at once, before instance is set, so instance
        // never points at such a page.
        if (MasterApplication.getUser(this) == null) {
            finish();
            return;
        }
        instance = this;
        setContentView(R.layout.activity_make_question);
        contentEdit = (EditText) findViewById(R.id.et_answer);
        brandText = (TextView) findViewById(R.id.tv_ques_car_brand);
        imageContainer = (LinearLayout) findViewById(R.id.ll_add_ques_img);
        // A draft from an earlier visit comes back from the cache; with no draft the text defaults
        // to empty.
        contentEdit.setText((String) CacheUtils.getValue(this, "ques_description", ""));
        // The grid is built from the current images list, which is empty on a first visit.
        new PhotoGridHelper(images, imageContainer, true).render(this);
        findViewById(R.id.navigation_backButton).setOnClickListener(this);
        findViewById(R.id.navigation_rightItem).setOnClickListener(this);
        findViewById(R.id.rl_select_brand).setOnClickListener(this);
        findViewById(R.id.iv_consult_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_backButton:
                finish();
                break;
            case R.id.rl_select_brand:
                startActivityForResult(new Intent(this, Brands4QusetionActivity.class), BRAND_REQUEST);
                break;
            case R.id.iv_consult_img:
                CmImgSelectorActivity.start(IMAGE_REQUEST, 3, true, images, "", 0, this, null);
                break;
            case R.id.navigation_rightItem:
                String content = contentEdit.getText().toString().trim();
                // Content is trimmed before the check, so "  short  " counts 5 characters and is
                // refused. At least 10 characters are needed, and after that a series must have
                // been chosen.
                if (content.length() < 10) {
                    ToastUtils.showToast(this, getString(R.string.questionadd_hint2));
                } else if (TextUtils.isEmpty(seriesId)) {
                    ToastUtils.showToast(this, getString(R.string.questionadd_hint3));
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", MasterApplication.uid);
                    params.put("content", content);
                    params.put("series_id", seriesId);
                    SelectMasterActivity.start(this, params, seriesId, images);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The brand picker's answer is taken only with result code 126. A null data intent has
        // already returned above, before either branch.
        if (requestCode == BRAND_REQUEST && resultCode == 126) {
            seriesId = data.getStringExtra("id");
            brandText.setText(data.getStringExtra("name"));
        } else if (requestCode == IMAGE_REQUEST && resultCode == RESULT_OK) {
            // The selector returns the whole chosen list. It replaces images rather than adding to
            // it, and the grid is rebuilt from the new list.
            images = data.getStringArrayListExtra(CmImgSelectorActivity.EXTRA_DEFAULT_LIST);
            new PhotoGridHelper(images, imageContainer, true).render(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // contentEdit is null when onCreate left early for a missing user, so no draft is written
        // in that case.
        if (contentEdit != null) {
            CacheUtils.putValue(this, "ques_description", contentEdit.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // instance is cleared only while it still points at this page, so a newer page's reference
        // is left alone.
        if (instance == this) {
            instance = null;
        }
    }
}
