/*
 * Collects a question's text, a chosen vehicle series and attached photos, uploads them, and then
 * moves on to the payment step. On creation the screen wires its widgets and fetches the user
 * profile, which it stores only when the reply's code is 0. Pressing next builds a draft in
 * AppState.masterQuestion, validates it, and hands the text, series id, tag and photo paths to a
 * QuestionSubmitter. A successful submit stores the returned id in AppState.questionId for the
 * next screen to read. The submitting flag blocks repeat submits until a callback clears it, and
 * onDestroy clears the id and cancels any upload.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.model.MasterQuestion;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.upload.QuestionSubmitter;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.PhotoGridHelper;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.ResizeLayout;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.Config;
import com.loopj.http.entity.QuestionAddEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class QuestionAddActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener, HttpCallback {

    /**
     * Key under which the photo selector returns the updated list of attachment paths;
     * onActivityResult reads the list back from it.
     */
    public static String ATTACHS_EXTRA = "default_list";
    private RelativeLayout titleLayout; // 头部
    private ImageView backButton; // 左按钮
    private TextView titleText; // 中间文字
    private TextView nextButton; // 右按钮
    private LinearLayout imageContainer;//咨询的增加图片布局
    private RelativeLayout brandSelectLayout; // 选择品牌
    private ImageView consultImage; // 添加咨询图片
    private EditText answerEdit; // 问题
    private TextView rewardText; // 赏金
    private AlertDialog dialog;
    /**
     * Local paths of the chosen photos; replaced wholesale on a RESULT_OK return and used both for
     * the photo grid and for the upload.
     */
    private ArrayList<String> attachments = new ArrayList<>();
    private QuestionSubmitter submitter;
    private ResizeLayout rootLayout;
    private String brandName;
    private String brandTag;
    private TextView carBrandText;
    /**
     * Written into the draft as text; nothing shown assigns it, so the draft's award is "0.0".
     */
    private float reward;
    //品牌id
    private String seriesId = "";
    /**
     * Set just before an upload and cleared in every submit callback path; onClick ignores the
     * next button while it is true.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_add);
        initViews();
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The "data" tag is what onResponse matches to parse the reply as a UserBeanResponse; the
        // parameter map is sent empty.
        httpUtils.get("data", "http://api.example/api6.1/user/getinfo/", params, this);
    }

    /**
     * 初始化控件信息
     */
    private void initViews() {
        rootLayout = (ResizeLayout) findViewById(R.id.rl_root);
        titleLayout = (RelativeLayout) findViewById(R.id.header);
        backButton = (ImageView) findViewById(R.id.navigation_backButton);
        brandSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_brand);
        consultImage = (ImageView) findViewById(R.id.iv_consult_img);
        imageContainer = (LinearLayout) findViewById(R.id.ll_add_ques_img);
        nextButton = (TextView) findViewById(R.id.navigation_rightItem);
        titleText = (TextView) findViewById(R.id.navigation_title);
        rewardText = (TextView) findViewById(R.id.tv_reward);
        carBrandText = (TextView) findViewById(R.id.tv_ques_car_brand);
        answerEdit = (EditText) findViewById(R.id.et_answer);
        consultImage.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);

        // Draws the current attachment list into imageContainer; a fresh helper is built again
        // over the new list when the selector returns.
        PhotoGridHelper helper = new PhotoGridHelper(attachments, imageContainer, true);
        helper.render(this);
        // Starts disabled because the field is empty on first layout; the watcher then enables it
        // once any character is present, even a space, which validation later trims away and
        // rejects.
        if(TextUtils.isEmpty(answerEdit.getText().toString())){
            nextButton.setEnabled(false);
        }
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(answerEdit.getText().toString())){
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleText.setText("描述你的问题");
        backButton.setOnClickListener(this);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(this);
        brandSelectLayout.setOnClickListener(this);
        initHint();
    }

    private void initHint() {
        Config config = MasterApplication.getConfig(getApplicationContext());
        // With no config the layout's own hint stays in place.
        if (config != null) {
            String ask_placeholder = config.getAsk_placeholder();
            answerEdit.setHint(ask_placeholder + "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_backButton:
                finish();
                break;

            case R.id.navigation_rightItem:
                // Drops taps that arrive while an upload is still running.
                if (!submitting) {
                    validateAndSubmit(); // 校验并提交
                }
                break;

            case R.id.rl_select_brand:
                // Request code 1; onActivityResult tells replies apart by result code, not by this
                // request code.
                startActivityForResult(new Intent(QuestionAddActivity.this, Brands4QusetionActivity.class), 1);
                break;
            case R.id.iv_consult_img:
                // Passes the current attachments so the selector starts from them; the picked list
                // comes back through onActivityResult under ATTACHS_EXTRA.
                CmImgSelectorActivity.start(20, 3, true, attachments, "", 0, this, null);
                break;

            default:
                break;
        }
    }

    /**
     * 校验并提交
     */
    private void validateAndSubmit() {
        String answer = answerEdit.getText().toString().trim();
        MasterQuestion question = new MasterQuestion();
        // The draft is published before validation, so even a rejected attempt replaces the
        // previous draft; submitQuestion reads the content back from here.
        AppState.masterQuestion = question;
        question.setContent(answer);
        question.setAward(reward + "");
        question.setSeriesId(seriesId);
        question.setAttachs(attachments);
        if (TextUtils.isEmpty(answer)) {
            ToastUtils.showToast(QuestionAddActivity.this, getString(R.string.questionadd_hint1));
            return;
        } else if (answer.length() < 10) {
            ToastUtils.showToast(QuestionAddActivity.this, getString(R.string.questionadd_hint2));
            return;
        }

        // The series id stays empty until a brand result sets it in onActivityResult.
        if (TextUtils.isEmpty(seriesId)) {
            ToastUtils.showToast(QuestionAddActivity.this, getString(R.string.questionadd_hint3));
            return;
        }
        submitQuestion();
    }

    private void submitQuestion() {
        // Created once and reused, so onDestroy cancels the same instance that runs the upload.
        if (submitter == null) {
            submitter = new QuestionSubmitter(this, submitCallback);
        }
        submitting = true;
        String questionId = AppState.questionId;
        HashMap<String, String> params = new HashMap<>();
        params.put("content", AppState.masterQuestion.getContent());
        params.put("series_id", seriesId);
        // Only present after an earlier successful submit on this screen, so submitting again
        // sends the id already issued.
        if (!TextUtils.isEmpty(questionId)) {
            params.put("question_id", questionId);
        }
        params.put("tag", brandTag + "");
        params.put("uid", MasterApplication.uid);
        // Uploads the attachment paths together with the form fields; the outcome arrives in
        // submitCallback.
        submitter.submit(attachments, params, CMRequestType.MASTER_CREATE_QUESTION, "images");
    }



    private QuestionSubmitter.SubmitCallback submitCallback = new QuestionSubmitter.SubmitCallback() {
        @Override
        public void onSuccess(int current, Object response) {
            final QuestionAddEntity entity = (QuestionAddEntity)response;
            if (null != entity) {
                try {
                    if (entity.getResult() != null) {
                        String question_id = entity.getResult().getQuestion_id() + "";
                        // The next screen sends this id as question_id when settling payment.
                        AppState.questionId = question_id;
                        int all_images = attachments.size();
                    }

                } catch (Exception e) {
                    BcbLogger.debug("", e);
                } finally {
                    // Runs whether or not reading the result threw; since entity is non-null here,
                    // it always marks "question_add" in the cache and opens the payment screen.
                    submitting = false;
                    if (null != entity) {
                        CacheUtils.putValue(getApplicationContext(), "question_add", "true");
                        Intent intent1 = new Intent(QuestionAddActivity.this, QuestionAddNextActivity.class);
                        startActivity(intent1);
                    } else {
                        ToastUtils.showToast(QuestionAddActivity.this, "问题提交失败");
                    }
                }

            } else {
                // Reached only when the response is null, so this branch always shows the failure
                // toast.
                submitting = false;
                if (null != entity) {
                    CacheUtils.putValue(getApplicationContext(), "question_add", "true");
                    Intent intent1 = new Intent(QuestionAddActivity.this, QuestionAddNextActivity.class);
                    startActivity(intent1);
                } else {
                    ToastUtils.showToast(QuestionAddActivity.this, "问题提交失败");
                }
            }


        }

        @Override
        public void onFailure(String errorMsg) {
            // Clearing the flag lets the user press next again; the server's message is shown when
            // present, otherwise a generic one.
            submitting = false;

            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showToast(QuestionAddActivity.this, errorMsg);
            } else {
                ToastUtils.showToast(QuestionAddActivity.this, "请求失败");
            }


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK) {
                // Replaces the list reference, so a new PhotoGridHelper is built over the new list
                // rather than reusing the one from initViews.
                attachments = data.getStringArrayListExtra(ATTACHS_EXTRA);
                PhotoGridHelper helper = new PhotoGridHelper(attachments, imageContainer, true);
                helper.render(this);
            }

            // Result code 126 carries the extras name, tag and id; the label changes only for a
            // non-empty name, but seriesId is overwritten even if the id extra is absent.
            if (resultCode == 126) {
                brandName = data.getStringExtra("name");
                brandTag = data.getStringExtra("tag");
                if(!TextUtils.isEmpty(brandName)){
                    carBrandText.setText(brandName + "");
                }
                seriesId = data.getStringExtra("id");
            }
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to this screen, for example back from the payment step, re-focuses the
        // question box and toggles the soft keyboard.
        showKeyboard();
    }

    @Override
    public void onValueChanged(String value) {
        // Any string sent through StringNotifier opens the logout dialog with that text.
        DialogUtils.showLogoutDialog(value, QuestionAddActivity.this);
    }

    @Override
    public void onResponse(String response, String tag, Header[] headers) {
        // Only the "data" reply is parsed; the user is stored only for code 0, and parse errors
        // are logged and dropped.
        boolean isUserInfo = tag.equals("data");
        try {
            if (isUserInfo) {
                UserBeanResponse user = new Gson().fromJson(response, UserBeanResponse.class);
                if (user.getCode() == 0) {
                    MasterApplication.setUser(user.getResult(), getApplicationContext());
                }
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onFailure(int statusCode, String tag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared question id so the next question starts without one.
        AppState.questionId = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (submitter != null) {
            submitter.cancel();
        }
    }

    private void showKeyboard() {
        answerEdit.setFocusable(true);
        answerEdit.setFocusableInTouchMode(true);
        answerEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if hidden and hides it if shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
