/*
 * Collects feedback text and optional photos and sends them through QuestionSubmitter with the
 * module "mechanic_problem". ButterKnife binds the views and the back and submit handlers.
 * PhotoGridHelper draws the chosen photos into ll_add_pic, and the photo picker returns a new path
 * list under listKey to onActivityResult. One submitter is created on the first valid submit and
 * reused, sharing a single callback that toasts and closes the page on success.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.upload.QuestionSubmitter;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.PhotoGridHelper;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.EmojiEditText;
import com.loopj.http.bcb.CMRequestType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题反馈页面
 *
 */
public class BugCoupleBackActivity extends BaseActivity {
    /**
     * Name of the intent extra that carries the selected photo paths back to onActivityResult.
     */
    public static String listKey = "default_list";
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.et_content)
    EmojiEditText et_content;
    @BindView(R.id.tv_hint_data)
    TextView tv_hint_data;
    @BindView(R.id.ll_add_pic)
    LinearLayout ll_add_pic;
    // 存放选择照片的路径
    private ArrayList<String> picPaths = new ArrayList<>();
    private QuestionSubmitter feedbackSubmitter;

    /**
     * Created once per activity and handed to every QuestionSubmitter this page builds.
     */
    private QuestionSubmitter.SubmitCallback submitCallback = new QuestionSubmitter.SubmitCallback() {

        @Override
        public void onSuccess(int successCount, Object o) {
            try {
                // successCount is compared with the number of paths: with 4 paths and 3 successes
                // the toast reports 1 failed image. Both branches close the page.
                if (picPaths != null &&
                    successCount != picPaths.size()) {
                    ToastUtils.showToast(BugCoupleBackActivity.this,
                            "反馈问题提交成功, 有" + (picPaths.size() - successCount) + "张图上传失败");
                    BugCoupleBackActivity.this.finish();
                } else {
                    ToastUtils.showToast(BugCoupleBackActivity.this, "反馈问题提交成功");
                    BugCoupleBackActivity.this.finish();
                }
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        }

        @Override
        public void onFailure(String message) {

            // On failure the page stays open so the user can edit and submit again.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToast(BugCoupleBackActivity.this, message);
            } else {
                ToastUtils.showToast(BugCoupleBackActivity.this, "请求失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_back);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        this.tv_title.setText("问题反馈");
        setTitlePadding(findViewById(R.id.rl_top_container));

        // 显示已选图片
        new PhotoGridHelper(this.picPaths, ll_add_pic, true).render(this);
    }

    @OnClick(R.id.iv_back)
    public void close() {
        this.finish();
    }

    @OnClick(R.id.btn_submit)
    public void submitQuestion() {
        // Checks run in order: a user, then a uid, then at least 10 characters after trimming; the
        // first failing check toasts and stops.
        String content = et_content.getText().toString().trim();
        UserBean userBean = MasterApplication.getUser(MasterApplication.getInstance());
        if (null == userBean) {
            ToastUtils.showToast(this, "用户登录异常，请重新登录后重新操作！");
            return;
        }

        if (TextUtils.isEmpty(userBean.getUid())) {
            ToastUtils.showToast(this, "用户登录异常，请重新登录后重新操作！");
            return;
        }

        if (content.length() < 10) {
            ToastUtils.showToast(this, "请多输入些内容再提交！");
            return;
        }

        // Built once and kept, so repeated submits reuse the same submitter and callback.
        if (null == feedbackSubmitter) {
            feedbackSubmitter = new QuestionSubmitter(this, submitCallback);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userBean.getUid());
        params.put("module", "mechanic_problem");
        params.put("description", content);
        // The current picPaths list goes with the params; it may be empty if no photos were
        // picked.
        feedbackSubmitter.submit(picPaths, params, CMRequestType.MASTER_FEEDBACK, "images");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned list under listKey replaces the selection rather than adding to it, and may
        // be null, which the success callback guards against.
        if (data != null && resultCode == RESULT_OK) {
            this.picPaths = data
                    .getStringArrayListExtra(listKey);
            // A new helper draws the replacement list, because the one from initViews still holds
            // the old list object.
            new PhotoGridHelper(picPaths, ll_add_pic, true).render(this);
        }
    }
}
