/*
 * Shows a form where a logged-in user writes a paid question for one technician, picks a car
 * series, attaches photos or dictates text, then pays and posts it. onCreate reads the technician
 * and price from the intent and finishes if either the user or the technician is missing. It also
 * loads the input hint and the technician's response time and notices. A submit is checked
 * locally, then either posts at once after a confirmed payment or opens the pay dialog. That
 * dialog pays from balance or starts a recharge whose outcome comes back through PayResultHandler.
 * A successful post finishes the activity.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.alipay.PayResult;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.upload.QuestionSubmitter;
import com.eldara.master.pay.RechargeManager;
import com.eldara.master.utils.JsonParser;
import com.eldara.master.utils.MasterPayDialog;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;
import com.eldara.master.utils.PhotoGridHelper;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.utils.ViewUtils;
import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.data.Master;
import com.loopj.http.entity.ClientConfig;
import com.loopj.http.entity.GradeInfo;
import com.loopj.http.entity.MasterInfo;
import com.loopj.http.entity.TelCslDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 用户提交问题
 */

public class QuestionConsultActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout contentRootLayout;
    private EditText contentEdit;
    private ImageView imageButton, backButton, masterAvatar, masterTitleIcon;
    private ImageView voiceButton;
    private RelativeLayout brandLayout,attentionLayout;
    private TextView brandText,mendBrandText,totalNumText,masterName,responseTimeText;
    private LinearLayout multiInputLayout, imageContainer,noticeLayout;

    private String brandName, seriesId;
    /**
     * Request codes for the brand picker and the pay flow; the image selector and the permission
     * screen use the literal codes 1005 and 122 instead.
     */
    private final int brandRequestCode = 1004, paySelectRequestCode = 1006;
    private CMHttpSender httpSender;

    private View rootView;
    private Master master;// 技师信息
    /**
     * Rounded to one decimal in loadMasterInfo, then shown as "¥"+price, passed to the pay dialog
     * and recharge, and subtracted from the local balance after a balance payment.
     */
    private double price = 0.0;

    private QuestionSubmitter questionSender;

    private PayResultHandler payHandler;// 统一handler,用来处理充值结果
    private ArrayList<String> imagePaths = new ArrayList<String>();// 用户提交的图片list
    /**
     * submitQuestion refuses to go on while imagesUploaded is false; paidFlag is set only by
     * PayResultHandler after a confirmed payment, and lets a later submit skip the pay dialog.
     */
    private boolean imagesUploaded = true, paidFlag = false;

    /**
     * Set by paySelectListener: 0 and 1 start a PAY_BY_WX or PAY_BY_ALI recharge, and 2 posts
     * directly and deducts the price from the balance afterwards.
     */
    private int payType = 0;
    private RechargeManager payProcessor;
    private MasterPayDialog paySelector;


    /**
     * 启动即时问答提问界面
     *
     * @param activity
     * @param info     技师信息
     * @param price    技师服务金额
     */
    public static void start(Activity activity, MasterInfo info, double price) {
        // The extras use the keys "master" and "price", which loadMasterInfo reads back.
        Intent intent = new Intent(activity, QuestionConsultActivity.class);
        intent.putExtra("master", info);
        intent.putExtra("price", price);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question);
        // Order matters: views must be bound before anything touches them, the price must be read
        // before bindListeners displays it, and requestMultiCounsel needs master to be set.
        bindViews();
        loadMasterInfo();
        bindListeners();
        loadQuestionHint();
        requestMultiCounsel();
    }

    private void requestMultiCounsel() {
        // Replaces the sender that bindListeners created, so this is the instance onDestroy
        // cancels.
        httpSender = new CMHttpSender(this);
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid",MasterApplication.getUser(MasterApplication.getInstance()).getUid());
            // If loadMasterInfo already finished with master null, the exception thrown here is
            // caught and logged, and no request is sent.
            params.put("mechanic_uid",master.getUid());
            httpSender.getWithTokenOnUI(this, CMRequestType.USER_MULTI_COUNSEL, params, "YOUR_API_SIGN_KEY",detailCallback);
        }
        catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    private void showNotices(List<String> notices) {
        // Null or empty input hides both the notice list and its heading; otherwise one inflated
        // row is added per notice.
        if (null ==notices || notices.isEmpty()) {
            noticeLayout.setVisibility(View.GONE);
            attentionLayout.setVisibility(View.GONE);
            return;
        }

        noticeLayout.setVisibility(View.VISIBLE);
        attentionLayout.setVisibility(View.VISIBLE);
        short index = 0;
        for (String notice : notices) {
            View view = LayoutInflater.from(this).inflate(R.layout.user_notice_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_notice_item);
            ViewUtils.setTextOrEmpty(textView, notice);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first row has no top margin, so three notices get top margins of 0, px20
            // and px20.
            if (0 == index) {
                params.setMargins(0, 0, 0, 0);
            }
            else {
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px20), 0, 0);
            }
            index++;
            noticeLayout.addView(view, params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A permission denial from the voice button's request (code 122) only shows a hint to
        // change settings.
        if(requestCode == 122 && resultCode== PermissionsActivity.PERMISSIONS_DENIED) {
            ToastUtils.showToast(this, "请到设置中设置相关使用权限");
        }

        if (1005 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {

                // 隐藏输入法
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null, which is why this call sits in a try block.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
                // The selector's list replaces the previous selection as a whole, and the photo
                // grid is rebuilt from it.
                imagePaths = data.getStringArrayListExtra(CmImgSelectorActivity.EXTRA_DEFAULT_LIST);
                new PhotoGridHelper(imagePaths, imageContainer, false).render(this);
            }
        } else if (brandRequestCode == requestCode) {
            // The brand picker's result counts only when it carries an "id"; that id becomes
            // seriesId, which submitQuestion requires.
            if (null != data && data.hasExtra("id")) {
                brandName = data.getStringExtra("name");
                seriesId = data.getStringExtra("id");
                ViewUtils.setTextOrEmpty(brandText, brandName);
            }
        }else if (requestCode == paySelectRequestCode){
            // Any return under the pay request code reopens the pay dialog, whatever the result
            // code.
            openPaySelector();
        }
    }

    private void loadQuestionHint(){
        // A non-empty hint cached by configCallback is used directly, and no config request is
        // made.
        if (!TextUtils.isEmpty((String)CacheUtils.getValue(this,"question_hint",""))){
            String value =  (String)CacheUtils.getValue(this,"question_hint","");
            contentEdit.setHint(value);
            return;
        }

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            CMHttpSender httpSender = new CMHttpSender(this);
            httpSender.getWithTokenOnUI(this, CMRequestType.CLIENT_CONFIG,params, "YOUR_API_SIGN_KEY", configCallback);

        } catch (Exception e) {
            BcbLogger.debug("",e);
            // If the request cannot be started, the hint is cleared.
            contentEdit.setHint("");
        }


    }
    /**
     * Only a TelCslDetail with code 0 updates the screen; a non-zero code shows the server
     * message, and failures are ignored.
     */
    private CMJsonCallback detailCallback = new CMJsonCallback() {
        @Override
        public void onSuccess(String url, Object obj, Header[] headers) {
            if (null != obj && obj instanceof TelCslDetail) {
                TelCslDetail confirmResult = (TelCslDetail) obj;
                if (0 != confirmResult.getCode()) {
                    ToastUtils.showToast(QuestionConsultActivity.this, confirmResult.getMessage() + "");
                } else {
                    TelCslDetail.TelCslDtlResult result = confirmResult.getResult();
                    if (null != result) {
                        try{
                            // A missing mechanic only skips the response time; the exception is
                            // caught so the notices below are still shown.
                            ViewUtils.setTextOrEmpty(responseTimeText,"平均响应: "+result.getMechanic().getRespond_time());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        showNotices(result.getInstructions());

                    }
                }
            }

        }

        @Override
        public void onFail(String url, int errorCode, String msg, Header[] headers) {}

    };

    /**
     * Every failure path clears the hint: wrong type, non-zero code, missing question, or onFail.
     * Only a non-empty question is cached under "question_hint", so later launches skip the
     * request.
     */
    private CMJsonCallback configCallback = new CMJsonCallback() {
        @Override
        public void onSuccess(String arg0, Object obj, Header[] arg2) {
            if(null != obj && obj instanceof ClientConfig){
                ClientConfig thirdParty = (ClientConfig)obj;
                if(0 != thirdParty.getCode()){
                    contentEdit.setHint("");
                }else{
                    String value = null;

                    try{
                        value = thirdParty.getResult().getQuestion();
                    }catch (Exception e) {
                        BcbLogger.debug("",e);
                    }

                    if(TextUtils.isEmpty(value)){
                        contentEdit.setHint("");
                    }else {
                        CacheUtils.putValue(QuestionConsultActivity.this, "question_hint", value);
                        contentEdit.setHint(value);
                    }
                }
            }else {
                contentEdit.setHint("");
            }
        }

        @Override
        public void onFail(String arg0, int arg1, String arg2, Header[] arg3) {
            contentEdit.setHint("");
        }
    };
    @Override
    protected void onDestroy() {
        // Stops the pending requests, the question upload and the recognizer before the activity
        // goes away, so their callbacks don't touch torn-down views.
        if (null != httpSender) {
            httpSender.cancelAll();
        }
        if (null != questionSender) {
            questionSender.cancel();
        }
        if (null != speechRecognizer) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the soft keyboard; a click on contentRootLayout falls to default
        // and does only this.
        try {
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {
            BcbLogger.debug("",e);
        }

        switch (view.getId()) {

            case R.id.iv_create_ques_back:// 返回按钮
                finish();
                break;

            case R.id.rl_select_brand:// 选择品牌
                openBrandSelector();
                break;

            case R.id.iv_consult_img:// 点击图片
                // The floating input bar is hidden before the selector opens; picked images come
                // back in onActivityResult under code 1005.
                multiInputLayout.setVisibility(View.GONE);
                CmImgSelectorActivity.start(1005, 3, true, imagePaths, "", 0, this, null);
                break;

            case R.id.iv_consult_voice:// 语音
                // Voice input starts only when request returns false; a denial is handled in
                // onActivityResult under code 122.
                if(!PermissionRequester.request(this,recordPermissions,122)){
                    startVoiceInput();
                }
                break;

            case R.id.tv_commit_consult:// 提交
                submitQuestion();
                break;

            default:
                break;
        }
    }

    private void submitQuestion() {
        // Checks run in order: pending images, then the car series, then content length. The first
        // check that fails shows its toast and stops the submit.
        if (!imagesUploaded) {
            ToastUtils.showToast(this, "请稍等,图片正在上传中");
            return;
        }
        if (TextUtils.isEmpty(seriesId)) {
            ToastUtils.showToast(this, "您需要选择车型才能提交哟");
            return;
        }
        if (!isContentValid()) {
            ToastUtils.showToast(this, "您需要多输入一些才能提交哟");
            return;
        }

        // A direct post happens only after a confirmed WX or ALI payment. If the post then fails,
        // tapping again reposts without paying again. Balance payment (payType 2) and the unpaid
        // state always go back to the dialog.
        if ((payType == 0 ||payType == 1)&& paidFlag)
            submitWithUid();
        else openPaySelector();
    }

    private static String[] recordPermissions={Manifest.permission.RECORD_AUDIO};
    /**
     * Parameters are reset before every session. The pref_key_iat_show preference, true by
     * default, chooses between the recognizer dialog and headless listening, and each path has its
     * own listener.
     */
    private void startVoiceInput(){
        // 设置参数
        configRecognizer();

        // 显示听写对话框
        if (speechPrefs.getBoolean(getString(R.string.pref_key_iat_show), true)) {
            recognizerDialog.setListener(dialogListener);
            recognizerDialog.show();
            ToastUtils.showToast(this, getString(R.string.text_begin));
        } else {
            // 不显示听写对话框
            int errCode = speechRecognizer.startListening(recognizerListener);
            // Only headless listening returns an error code, and a non-success code is shown to
            // the user.
            if (errCode != ErrorCode.SUCCESS) {
                ToastUtils.showToast(this, "听写失败,错误码：" + errCode);
            } else {
                ToastUtils.showToast(this, getString(R.string.text_begin));
            }
        }
    }

    private void openBrandSelector() {
        startActivityForResult(new Intent(this, Brands4QusetionActivity.class), brandRequestCode);
    }

    private boolean isContentValid() {
        String content = contentEdit.getText().toString();
        // The trimmed text must have at least 10 characters, so "   short   " (5 after trimming)
        // is rejected.
        return (!TextUtils.isEmpty(content)) && !TextUtils.isEmpty(content.trim()) && content.trim().length() >= 10;
    }

    /**
     * 以当前用户提交问题
     */
    private void submitWithUid() {
        // The uid comes from the logged-in user; if it can't be read, the post is abandoned with a
        // "data error" toast.
        String uid = null;
        try {
            uid = MasterApplication.getUser(MasterApplication.getInstance()).getUid();
        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showToast(this, "数据异常");
            return;
        }
        // Posts the trimmed text, so leading and trailing spaces counted by isContentValid are not
        // sent.
        postQuestion(uid, contentEdit.getText().toString().trim());

    }

    private void openPaySelector(){
        // The dialog is built once and reused, and always keeps paySelectListener as its callback.
        if (paySelector == null)
            paySelector = new MasterPayDialog(paySelectListener);
        paySelector.show(this,price,0.0F,3);
    }

    private void postQuestion(String uid, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);


        String mechanics = null;
        try {
            // mechanics holds a one-element JSON array of the technician uid; a uid of "42" gives
            // ["42"].
            JSONArray array = new JSONArray();
            array.put(master.getUid());

            if (!(array instanceof JSONArray)) {
                mechanics = array.toString();
            }
            else {
                mechanics = JSONArrayInstrumentation.toString((JSONArray) array);

            }

        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
        // If the array could not be built, nothing is posted.
        if (TextUtils.isEmpty(mechanics)) {
            ToastUtils.showToast(this, "数据异常");
            return;
        }
        params.put("mechanics", mechanics);
        params.put("content", content);
        params.put("series_id", seriesId);
        // category_id is always "0" and series_id is the brand picker's id.
        params.put("category_id", "0");

        // One submitter is created on first use and reused on retries. It sends imagePaths under
        // the "images" field, and its outcome arrives in submitCallback.
        if (null == questionSender)
            questionSender = new QuestionSubmitter(this, submitCallback);
        questionSender.submit(imagePaths, params, CMRequestType.MASTER_CREATE_QUESTION_NEW, "images");

    }

    private QuestionSubmitter.SubmitCallback submitCallback = new QuestionSubmitter.SubmitCallback() {

        @Override
        public void onSuccess(int count, Object obj) {

            try {
                // Only a balance payment changes the cached balance locally, and only for a
                // positive price: balance 50.0 with price 12.5 becomes 37.5. Errors here are
                // swallowed so the success toast still shows.
                if (2 ==payType){
                    if (price*10 > 0){
                        try{
                            double amount = MasterApplication.getUser(MasterApplication.getInstance()).getBalance();
                            double newBalance = amount - price ;
                            MasterApplication.getUser(MasterApplication.getInstance()).setBalance(newBalance);
                        }catch (Exception e){

                        }
                    }
                }
                // count is the number of images that uploaded: with 3 picked and 2 uploaded, the
                // toast reports 1 failed image.
                if (count == imagePaths.size())
                    ToastUtils.showToast(QuestionConsultActivity.this, "问题提交成功");
                else ToastUtils.showToast(QuestionConsultActivity.this, "问题提交成功, 有" + (imagePaths.size() - count) + "张图上传失败");

            } catch (Exception e) {
                BcbLogger.debug("",e);
            }finally {
                // Inside finally, so the activity closes after any successful post, even if
                // building the toast throws.
                finish();
            }
        }

        @Override
        public void onFailure(String error) {
            // On failure the activity stays open with the form intact, showing the server's error
            // text or a generic "request failed".
            if (!TextUtils.isEmpty(error))
                ToastUtils.showToast(QuestionConsultActivity.this, error);
            else ToastUtils.showToast(QuestionConsultActivity.this, "请求失败");
        }
    };

    private void bindListeners() {

        // price was already rounded by loadMasterInfo, so 9.96 is displayed as ¥10.0.
        ViewUtils.setTextOrEmpty(totalNumText, "¥" + price);

        // 监听选择车型
        brandLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 根布局
        contentRootLayout.setOnClickListener(this);

        imageButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        // 提交按钮
        findViewById(R.id.tv_commit_consult).setOnClickListener(this);

        // Watching layout changes of the decor view is how the keyboard is detected; see
        // layoutListener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // 初始化识别对象
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
        // 初始化听写Dialog
        recognizerDialog = new RecognizerDialog(this, initListener);
        // These preferences hold the dialog switch, language, endpoint and punctuation settings
        // read by startVoiceInput and configRecognizer.
        speechPrefs = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);

        httpSender = new CMHttpSender(this);

        // paySelectListener creates the handler again if this field is ever null.
        payHandler = new PayResultHandler(this);
        IntentFilter filter = new IntentFilter("wxpay");

    }

    private void loadMasterInfo() {
        String uid = null;
        try {
            uid = MasterApplication.getUser(MasterApplication.getInstance()).getUid();
        } catch (Exception e) {
        }

        // Without a logged-in user the screen closes before any technician data is read.
        if (TextUtils.isEmpty(uid)) {// 用户未登录
            finish();
            return;
        } else {
            try {
                price = getIntent().getDoubleExtra("price", 0);
                // Rounds the price to one decimal, half up. BigDecimal.valueOf takes the double's
                // decimal string form, so 9.96 gives 10.0 and 0.15 gives 0.2.
                BigDecimal decimal = BigDecimal.valueOf(price);
                price = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                // A missing or wrong extra throws, which is caught and leaves master null, so the
                // check below closes the screen.
                master = ((MasterInfo) getIntent().getSerializableExtra("master")).getResult();
            } catch (Exception e) {BcbLogger.debug("",e);}
        }

        if (null == master) {
            finish();
            return;
        }

        // 载入技师信息
        ViewUtils.setImageOrPlaceholder(masterAvatar, master.getAvatar_file_small(), R.drawable.icon_none);
        ViewUtils.setTextOrEmpty(masterName, master.getRealname());

        String memList = "";
        try {
            // Commas in the specialty list become the Chinese enumeration mark, so "A,B" shows as
            // "A、B"; a null list stays empty.
            memList = master.getMem().replace(",","、");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(memList)){
            memList = "";
        }
        ViewUtils.setTextOrEmpty(mendBrandText, "擅长:" + memList);

        GradeInfo gradeInfo = master.getGrade_info();
        // The grade icon loads only when an icon address is present; otherwise the view keeps its
        // layout default.
        if (gradeInfo != null && !TextUtils.isEmpty(gradeInfo.getIcon())) {
            ImageLoader.getInstance().displayImage(gradeInfo.getIcon(), masterTitleIcon, options);
        }
    }

    private void bindViews() {
        setTitlePadding(findViewById(R.id.iv_create_con));

        contentRootLayout = (RelativeLayout) findViewById(R.id.rl_ques_consult_root);
        backButton = (ImageView) findViewById(R.id.iv_create_ques_back);
        mendBrandText = (TextView) findViewById(R.id.tv_mend_brand);
        totalNumText = (TextView) findViewById(R.id.tv_consult_total_num);
        masterAvatar = (ImageView) findViewById(R.id.iv_question_master_avatar);
        masterName = (TextView) findViewById(R.id.tv_question_master_name);
        masterTitleIcon = (ImageView) findViewById(R.id.iv_question_master_title);
        contentEdit = (EditText) findViewById(R.id.et_oto_context);
        brandLayout = (RelativeLayout) findViewById(R.id.rl_select_brand);
        brandText = (TextView) findViewById(R.id.tv_ques_car_brand);
        multiInputLayout = (LinearLayout) findViewById(R.id.ll_consult_mult_input);
        imageButton = (ImageView) findViewById(R.id.iv_consult_img);
        voiceButton = (ImageView) findViewById(R.id.iv_consult_voice);
        imageContainer = (LinearLayout) findViewById(R.id.ll_create_ques_img);
        // The photo area starts hidden and is filled by PhotoGridHelper after images are picked.
        imageContainer.setVisibility(View.GONE);
        attentionLayout = (RelativeLayout) findViewById(R.id.rl_tel_counsel_attention);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_user_notice);
        responseTimeText = (TextView) findViewById(R.id.tv_response_time);

        // The decor view spans the whole window, so comparing its height with the visible frame
        // gives the keyboard's height.
        rootView = getWindow().getDecorView();
    }

    /**
     * The last measured obscured height; layoutListener acts only when this value changes, so
     * repeated layouts with the keyboard unchanged do nothing.
     */
    int keyboardHeight = 0;

    /**
     * h is the window height covered by the keyboard. It counts as a keyboard only when over 20%
     * of the total, so a small system-bar gap doesn't show the bar.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.bottom - r.top;
            int totalHeight = rootView.getHeight();

            int h = totalHeight - visibleHeight;

            if (keyboardHeight != h) {
                // Example: total 1920 and visible 1100 give h = 820, and 820/1920 ≈ 0.43 > 0.2, so
                // the bar is shown.
                boolean visible = (h > 0 && (float) h / totalHeight > 0.2);
                keyboardHeight = h;
                BcbLogger.info("global, keyboardHeight=" + h + ",visible=" + visible);
                if (visible) {
                    // 显示输入框
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) multiInputLayout
                            .getLayoutParams();
                    // With visibleHeight 1100 and a bar height of 120, the top margin is 980,
                    // which places the bar just above the keyboard.
                    layoutParams.setMargins(0, visibleHeight - layoutParams.height, 0, 0);
                    multiInputLayout.setLayoutParams(layoutParams);
                    multiInputLayout.setVisibility(View.VISIBLE);
                } else {
                    multiInputLayout.setVisibility(View.GONE);
                }
            }
        }

    };


    /**
     * An init failure is only logged; later recognition calls still go ahead.
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                BcbLogger.debug("ifly errCode=" + code);
            }
        }
    };

    private SpeechRecognizer speechRecognizer;
    private RecognizerDialog recognizerDialog;
    private SharedPreferences speechPrefs;

    /**
     *参数设置
     */
    private void configRecognizer() {

        // 清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎为云端
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        // 设置返回结果格式为json
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // 设置语言
        String lag = speechPrefs.getString("iat_language_preference", "mandarin");
        // English sets only the language; any other preference sets Chinese and passes the stored
        // value, mandarin by default, as the accent.
        if (lag.equals("en_us")) {
            // 设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            speechRecognizer.setParameter(SpeechConstant.ACCENT, lag);
        }

        // 设置语音前端点
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, speechPrefs.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, speechPrefs.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, speechPrefs.getString("iat_punc_preference", "1"));

        // 设置音频保存路径
        speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()
                + "/iflytek/wavaudio.pcm");
    }

    /**
     * Every result chunk is appended, whether or not isLast is set, and the caret is moved to the
     * end of the text; errors are ignored.
     */
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (null != results && null != results.getResultString()) {
                String results2 = JsonParser.parseIatResult(results.getResultString());
                contentEdit.append(results2);
                contentEdit.setSelection(contentEdit.length());

            }
        }

        @Override
        public void onError(SpeechError speechError) {}

    };

    /**
     * Used only for headless listening. It toasts on volume changes, at the start and end of
     * speech, and appends each recognized chunk just as dialogListener does.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            ToastUtils.showToast(QuestionConsultActivity.this, "当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onBeginOfSpeech() {
            ToastUtils.showToast(QuestionConsultActivity.this, "开始说话");
        }

        @Override
        public void onError(SpeechError speechError) {
        }

        @Override
        public void onEndOfSpeech() {
            ToastUtils.showToast(QuestionConsultActivity.this, "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            if (null != results && null != results.getResultString()) {
                String results2 = JsonParser.parseIatResult(results.getResultString());
                contentEdit.append(results2);
                contentEdit.setSelection(contentEdit.length());

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };


    /**
     * 支付方式选择回调
     */
    private MasterPayDialog.PayCallback paySelectListener = new MasterPayDialog.PayCallback() {
        @Override
        public void submit(int payWay) {
            // The chosen way is stored first, so submitQuestion and submitCallback know how this
            // attempt was paid.
            payType = payWay;
            if (2 == payWay){
                submitWithUid();
            }else {
                // 0 maps to PAY_BY_WX and any way other than 0 or 2 maps to PAY_BY_ALI. The
                // recharge result comes back as a message to payHandler.
                RechargeManager.PayType type = payWay==0?RechargeManager.PayType.PAY_BY_WX: RechargeManager.PayType.PAY_BY_ALI;
                if (payHandler == null)
                    payHandler = new PayResultHandler(QuestionConsultActivity.this);
                // The recharge manager is built once, bound to the handler, and reused for later
                // attempts.
                if (payProcessor == null)
                    payProcessor = new RechargeManager(payHandler,QuestionConsultActivity.this);
                payProcessor.recharge(price,"1",type,null);
            }

        }

        @Override
        public void toRecharge() {
        }

    };

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a closed
     * screen reachable. Messages that arrive after the activity is collected are dropped.
     */
    static class PayResultHandler extends Handler{
        WeakReference<QuestionConsultActivity > activityRef;
        public PayResultHandler(QuestionConsultActivity activity){
            activityRef = new WeakReference<QuestionConsultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg == null || activityRef == null || activityRef.get() == null)return;
                QuestionConsultActivity activity = activityRef.get();
                switch (msg.what) {
                    // Message 2082 with arg1 equal to 1 marks the payment done and posts; any
                    // other arg1 reopens the pay dialog.
                    case 2082:
                        if (msg.arg1 == 1){
                            activity.paidFlag = true;
                            activity.submitWithUid();
                        }else {
                            activity.openPaySelector();
                        }

                        break;

                    case 1:
                        // Message 1 carries a result string parsed by PayResult. Status "9000"
                        // counts as paid and posts the question; any other status clears paidFlag,
                        // so the next submit opens the dialog again.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String code = payResult.getResultStatus();
                        if (TextUtils.equals(code, "9000")) {
                            activity.paidFlag = true;
                            activity.submitWithUid();
                        } else {
                            activity.paidFlag = false;
                            // Status "8000" gets a "result being confirmed" toast; every other
                            // status gets "payment failed".
                            if (TextUtils.equals(code, "8000")) {
                                Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;

                    default:
                        break;
                }

            }catch (Exception e){
                BcbLogger.debug("",e);
            }

            // The base handler runs after the switch, including for unknown message codes.
            super.handleMessage(msg);
        }

    }

}
