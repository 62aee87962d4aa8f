/*
 * Edits a report for one question, made of the question text and numbered solution steps, each
 * with its own text and image grid. A saved draft is restored first, and then a report passed in
 * the intent may fill the same fields and add steps. Each step's images, grid layout and text
 * field are kept in three maps keyed by step number, and key 1 is the fixed first step. Saving
 * sorts the steps, renumbers them, and hands text and images to QuestionSubmitter, whose callback
 * stores the returned content that sendReport passes back. Picker results return through
 * onActivityResult to the step in pendingImagePosition.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.json.core.JsonHolder;
import com.json.core.JsonUtils;
import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.upload.QuestionSubmitter;
import com.eldara.master.utils.JsonParser;
import com.eldara.master.model.InquiryReportModle;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.PhotoGridHelper;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PreferenceUtils;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.EmojiTextView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.InquiryReportData;
import com.loopj.http.entity.InquiryReportMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class InquiryreportNewActivity extends BaseActivity implements CMJsonCallback{

    @BindView(R.id.ll_car_info)
    LinearLayout ll_car_info;
    @BindView(R.id.tv_description_info)
    TextView tv_description_info;
    @BindView(R.id.ll_inquiry_description)
    LinearLayout ll_inquiry_description;
    @BindView(R.id.et_description_inquiry)
    EmojiTextView et_description_inquiry;
    @BindView(R.id.ll_master_advise)
    LinearLayout ll_master_advise;
    @BindView(R.id.et_description_advise)
    EditText et_description_advise;
    //图片布局
    @BindView(R.id.ll_add_ques_img)
    LinearLayout ll_add_ques_img;
    private LinearLayout firstImageLayout;
    @BindView(R.id.ll_consult_mult_input)
    LinearLayout ll_consult_mult_input;
    @BindView(R.id.tv_send_report)
    TextView tv_send_report;

    /**
     * Sent as series_id. It is set from the report's car series in fillFromReport or from the "id"
     * extra of a result with code 126, and submitReport falls back to "0" when it is empty.
     */
    private String seriesId;
    //提交图片时候 关联的问题ID
    private String questionId;
    /**
     * Set only from the report's car model, and sent as model_id only when non-empty.
     */
    private String modelId;
    //问答报告上传成功后的服务器返回的内容
    private String uploadedContent;
    /**
     * Holds the first step's images. fillFromReport may replace it with another list, so it must
     * then be put into imageListMap again, because the map still points to the old object.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    //图片/描述/更多等
    private HashMap<Integer, ArrayList<String>> imageListMap;
    /**
     * Holds grid containers by step number. All three maps share the same keys and are created
     * only in initImageMaps, which runs only when a question id is present.
     */
    private HashMap<Integer, LinearLayout> imageLayoutMap;
    /**
     * Its size is the step count used by the ten-step limit. Its sorted entries become
     * step_text[1..n] on save.
     */
    private HashMap<Integer, EditText> descriptionEditMap;
    //标志位，标志图片上传位置
    private int pendingImagePosition = 1;
    private TextView rightNavItem;
    private QuestionSubmitter reportSubmitter;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_kilometers)
    TextView tv_kilometers;
    @BindView(R.id.iv_consult_voice)
    ImageView iv_consult_voice;
    @BindView(R.id.ll_add_view)
    LinearLayout ll_add_view;
    @BindView(R.id.ll_step)
    LinearLayout ll_step;

    /**
     * Key of the most recently created step. It starts at 1 for the fixed step and only grows, so
     * deleted keys are never reused and keys can have gaps, such as 1, 2, 4.
     */
    private int stepCount = 1;
    //避免重复上传的标志
    private boolean submitting = false;

    /**
     * Intent extra key under which the image picker's result list is read in onActivityResult.
     */
    public static String listExtraKey = "default_list";
    //车型选择对话框中车型选择项
    private String selectedName;
    /**
     * Stored from a result with code 126 and not read again in this class.
     */
    private String selectedTag;
    //听写UI
    private RecognizerDialog recognizerDialog;
    //语音交互
    private SpeechRecognizer speechRecognizer;
    /**
     * Speech settings; its "iat_show" flag chooses between the dialog and silent recognition.
     */
    private SharedPreferences prefs;
    /**
     * Passed to both recognizer objects; it ignores the init status.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
        }
    };

    /**
     * Last measured difference between the root height and the visible frame height; the layout
     * listener reacts only when this changes.
     */
    int keyboardHeight = 0;
    private View rootView;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_inquiry_report);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            questionId = intent.getStringExtra("question_id");
            if (!TextUtils.isEmpty(questionId)) {
                //恢复缓存
                String cacheJson = PreferenceUtils.getString(this, "inquiry_report" + questionId, "");
                if (!TextUtils.isEmpty(cacheJson)) {
                    // This runs before initViews, so report data that fillFromReport applies later
                    // overwrites the restored text.
                    restoreDraft(cacheJson);
                }
                // Views and maps are set up only when a question id was passed.
                initViews();
            }
        }


    }

    private void restoreDraft(String draft) {
        // The draft holds only the question text and the first step's suggestion, matching what
        // onDestroy writes.
        InquiryReportModle inquiryReportModle = JsonUtils.parseObject(draft, InquiryReportModle.class);
        et_description_inquiry.setText(inquiryReportModle.getQuestion_content());
        et_description_advise.setText(inquiryReportModle.getSuggestion());
    }

    //初始化
    private void initViews() {
        // The first step's grid is the statically bound ll_add_ques_img, registered as key 1
        // below.
        firstImageLayout = ll_add_ques_img;
        tv_title.setText(R.string.inquiryreport_title);
        rightNavItem = (TextView) findViewById(R.id.navigation_rightItem);
        rightNavItem.setVisibility(View.VISIBLE);
        rightNavItem.setText("保存");

        //语音初始化
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
        recognizerDialog = new RecognizerDialog(this, initListener);
        // The decor view is measured by layoutListener to detect the soft keyboard.
        rootView = getWindow().getDecorView();
        prefs = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        //初始化image：可为空的先初始化ui，后填充图片
        new PhotoGridHelper(imageList, firstImageLayout, true, new ImageSelectClickListener(1)).render(this);
        //初始化image map
        initImageMaps();
    }

    //初始化image map
    private void initImageMaps() {
        // The initial capacity of 10 matches the ten-step limit in addStep and createStepView.
        imageListMap = new HashMap<>(10);
        imageListMap.put(1, imageList);
        imageLayoutMap = new HashMap<>(10);
        imageLayoutMap.put(1, ll_add_ques_img);
        descriptionEditMap = new HashMap<>(10);
        // Step 1's text field is the fixed suggestion field, so its content also goes into
        // step_text[1].
        descriptionEditMap.put(1, et_description_advise);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        //客户端用户信息
        UserBean userInfo = MasterApplication.getUserInfo(this);
        if (userInfo == null) {
            return;
        }
        // 1回答报告详情
        InquiryReportData result = (InquiryReportData) intent.getSerializableExtra("data");
        //错误消息
        if (result == null || result.getCode() != 0) {
            return;
        }
        // Reached only when a user is signed in and the "data" extra is a report with code 0;
        // otherwise the step-1 defaults above stay.
        this.fillFromReport(result);
    }

    /**
     * Adds a blank step with an empty image list. Nothing happens once ten steps exist, counting
     * the fixed first step.
     */
    @OnClick public void addStep() {
        //limit the step to 9
        if (descriptionEditMap.size() != 10) {
            // This local list shadows the imageList field and becomes the new step's own list.
            ArrayList<String> imageList = new ArrayList<>(3);
            View v = createStepView(imageList, "");
            ll_step.addView(v);
        }
    }

    /**
     * Builds one extra step view and registers it under the next stepCount in all three maps. The
     * caller adds it to ll_step, and the list must be an ArrayList because of the casts below.
     */
    public View createStepView(List<String> _imageList, String content) {
        // Incremented before use, so the first added step gets key 2.
        stepCount++;
        // Hide the add button once the tenth step is added.
        if (descriptionEditMap.size() + 1 == 10) {
            // Hidden before the entry is put, so when the map holds 9 entries, adding the tenth
            // hides the button.
            ll_add_view.setVisibility(View.GONE);
        }
        imageListMap.put(stepCount, (ArrayList<String>) _imageList);
        final View v = View.inflate(this, R.layout.item_add_img, null);
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_add_ques_img);
        imageLayoutMap.put(stepCount, layout);
        EditText editText = (EditText) v.findViewById(R.id.et_description_advise);
        editText.setText(content);
        descriptionEditMap.put(stepCount, editText);
        // The listener keeps this step's key, so picker results return to this step's grid.
        new PhotoGridHelper((ArrayList<String>) _imageList, layout, true, new ImageSelectClickListener(stepCount)).render(this);
        v.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
        // The tag carries the step key so the delete handler removes the right entries from all
        // three maps.
        v.findViewById(R.id.tv_delete).setTag(stepCount);
        v.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Deleting any step frees a slot, so the add button is shown again.
                imageLayoutMap.remove(view.getTag());
                imageListMap.remove(view.getTag());
                descriptionEditMap.remove(view.getTag());
                ll_step.removeView(v);
                ll_add_view.setVisibility(View.VISIBLE);
            }
        });
        return v;
    }

    /**
     * Only works after a successful upload has set uploadedContent; otherwise it shows a toast.
     */
    @OnClick public void sendReport() {
        if (TextUtils.isEmpty(uploadedContent)) {
            ToastUtils.showToast(this, "请上传问答报告后发送");
        } else {
            String[] content = new String[] { "提示", "确认要将问答报告发送给车主吗？" };
            DialogUtils.showCompleteTwoDialog(content, this, new DialogUtils.OptionCallback() {
                @Override public void onItemClicked(AlertDialog dialog, View v, int i) {
                    // Option 0 only closes the dialog, and option 1 returns the uploaded content
                    // to the caller.
                    switch (i) {
                        case 0:
                            dialog.dismiss();
                            break;
                        case 1:
                            // The caller receives result code 33 with the uploaded content under
                            // "message".
                            Intent intent = new Intent();
                            intent.putExtra("message", uploadedContent);
                            //回调ResultCode33
                            setResult(33, intent);
                            finish();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }

    }

    /**
     * Ignores taps while an upload is in progress. The flag is set to true only just before the
     * request is sent.
     */
    @OnClick public void saveReport() {
        if (submitting) {
            return;
        }
        submitting = false;
        //submit report
        submitReport();
    }

    /**
     * Validates input and sends the report. Missing question id, user or uid returns silently,
     * while empty texts show a toast.
     */
    private void submitReport() {
        if (TextUtils.isEmpty(questionId)) {
            return;
        }
        //客户端用户信息
        UserBean userInfo = MasterApplication.getUserInfo(this);
        if (userInfo == null) {
            return;
        }
        String uid = userInfo.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The series id falls back to "0", so series_id is always present in the request.
        if (TextUtils.isEmpty(seriesId)) {
            seriesId = "0";
        }
        //描述以及解决方案
        if (TextUtils.isEmpty(et_description_inquiry.getText().toString().trim())) {
            ToastUtils.showToast(this, "问题内容不能为空！");
            return;
        }
        // The first step's text is checked trimmed here, while the loop below rejects only fully
        // empty texts.
        if (TextUtils.isEmpty(et_description_advise.getText().toString().trim())) {
            ToastUtils.showToast(this, "解决方案与步骤不能为空！");
            return;
        }
        // The submitter is created once and reused, then released in onDestroy.
        if (reportSubmitter == null) {
            reportSubmitter = new QuestionSubmitter(this, submitCallback);
        }
        HashMap<String, String> textMap = new HashMap<>();
        textMap.put("question_id", questionId);
        textMap.put("mechanic_uid", uid);
        textMap.put("series_id", seriesId);
        if (!TextUtils.isEmpty(modelId)) {
            textMap.put("model_id", modelId);
        }
        textMap.put("question_content", et_description_inquiry.getText().toString().trim());
        //按步骤序号排序
        List<Map.Entry<Integer, EditText>> editTextlist = new ArrayList<>(descriptionEditMap.entrySet());
        // HashMap iteration order is not the step order, so entries are sorted by key. For keys 1,
        // 2, 4 this gives step_text[1], step_text[2], step_text[3] in that order.
        Collections.sort(editTextlist, new Comparator<Map.Entry<Integer, EditText>>() {
            @Override
            public int compare(Map.Entry<Integer, EditText> o1, Map.Entry<Integer, EditText> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (int i = 0; i < editTextlist.size(); i++) {
            if (TextUtils.isEmpty(editTextlist.get(i).getValue().getText().toString())) {
                ToastUtils.showToast(this, "解决方案与步骤不能为空！");
                return;
            } else {
                // The index is renumbered from the list position, so gaps left by deleted steps
                // disappear. imageListMap is still sent with its original keys.
                textMap.put("step_text[" + (i + 1) + "]", editTextlist.get(i).getValue().getText().toString());
            }
        }
        //问答报告
        submitting = true;
        // submitting stays true until one of the callbacks below resets it.
        reportSubmitter.submit(imageListMap, textMap, CMRequestType.ANSWER_SUMMARIZE);
    }

    /**
     * 问答报告上传回调接口处理类对象
     */
    private QuestionSubmitter.SubmitCallback submitCallback = new QuestionSubmitter.SubmitCallback() {

        /**
         *上传问答报告成功后回调
         */
        @Override public void onSuccess(int requtyType, Object result) {
            // A null message resets the flag and stops, because the finally block below is not
            // reached from here.
            InquiryReportMessage message = (InquiryReportMessage) result;
            if (message == null) {
                submitting = false;
                return;
            }
            try {
                // This return still passes through the finally block, which clears the flag.
                if (message.getCode() != 0) {
                    ToastUtils.showToast(InquiryreportNewActivity.this, message.getMessage());
                    return;
                }
                InquiryReportMessage.ResultBean submitResult = message.getResult();
                //处理返回数据
                if (submitResult.getContent_type() != 33) {
                    // Only a result with content type 33 stores content; any other type leaves
                    // uploadedContent unchanged.
                    return;
                }
                // The message template is stored as a JSON string, which sendReport later returns
                // under "message".
                JsonHolder template = (JsonHolder) JsonUtils.toJson(submitResult.getMessage_template());
                uploadedContent = template.toJsonString();
                DialogUtils.showRobQuestionDialog(InquiryreportNewActivity.this, R.drawable.icon_dialog_ok, "提示", "问答报告上传成功", new DialogUtils.DoneCallback() {
                    @Override public void onDone() {

                    }
                });

            } catch (Exception e) {
                // A parse failure is logged, and any earlier uploadedContent stays as it was.
                BcbLogger.debug("", e);
            } finally {
                submitting = false;
            }
        }

        /**
         *上传问答报告失败后回调
         */
        @Override public void onFailure(String error) {
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showToast(InquiryreportNewActivity.this, error);
            }
            // The flag is cleared even when no error text is given, so the user can save again.
            submitting = false;
        }
    };

    //选择图片
    @OnClick public void selectReportImg() {
        // This handler always targets the first step, while added steps use
        // ImageSelectClickListener with their own key.
        pendingImagePosition = 1;
        CmImgSelectorActivity.start(20, 3, true, imageListMap.get(pendingImagePosition), "", 0, InquiryreportNewActivity.this, null);
    }

    @OnClick public void goBack() {
        // Returns result code 33 with no "message" extra, so the caller can tell a plain exit from
        // a send.
        setResult(33, new Intent());
        finish();
    }

    @OnClick public void Voice() {

        // A false result means the permission is already held, so voice input starts at once.
        // Otherwise input waits for the permission result.
        boolean needPermissions = PermissionRequester.request(this, recordPermissions, 122);
        if (!needPermissions) {
            startVoiceInput();
        }
    }

    public void startVoiceInput() {
        // The dialog is shown by default, when "iat_show" is missing or true. Otherwise the
        // recognizer listens without UI and its start code is kept.
        if (prefs.getBoolean("iat_show", true)) {
            recognizerDialog.setListener(dialogListener);
            recognizerDialog.show();
        } else {
            this.voiceResultCode = speechRecognizer.startListening(recognizerListener);
            if (this.voiceResultCode != 0) {

            }
        }
    }

    private String[] recordPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
    int voiceResultCode = 0;
    /**
     * Receives results from headless recognition started in startVoiceInput. Only onResult does
     * anything.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        public void onBeginOfSpeech() {

        }

        public void onEndOfSpeech() {

        }

        public void onResult(RecognizerResult recognizerResult, boolean b) {
            String text = JsonParser.parseIatResult(recognizerResult.getResultString());
            // Recognized text is appended only when the first step's suggestion field has focus,
            // so speech is dropped while another field is focused. The cursor then moves to the
            // end.
            if (InquiryreportNewActivity.this.et_description_advise.hasFocus()) {
                InquiryreportNewActivity.this.et_description_advise.append(text);
                InquiryreportNewActivity.this.et_description_advise.setSelection(InquiryreportNewActivity.this.et_description_advise.length());
            }
        }

        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError arg0) {

        }
    };
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // Handles results from the recognizer dialog in the same way as recognizerListener.
            String text = JsonParser.parseIatResult(recognizerResult.getResultString());

            if (InquiryreportNewActivity.this.et_description_advise.hasFocus()) {
                InquiryreportNewActivity.this.et_description_advise.append(text);
                InquiryreportNewActivity.this.et_description_advise.setSelection(InquiryreportNewActivity.this.et_description_advise.length());
            }

        }

        @Override
        public void onError(SpeechError speechError) {
            // Only error code 20006 is handled, by opening the app settings dialog; other errors
            // are ignored.
            if (speechError.getErrorCode() == 20006) {
                DialogUtils.showAppSettingsDialog(InquiryreportNewActivity.this);
            }
        }
    };

    //检测键盘高度
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // Height of the part of the window not covered, such as by the keyboard.
            int visibleHeight = r.bottom - r.top;
            int rootHeight = rootView.getHeight();
            int heightDifference = rootHeight - visibleHeight;

            // Layout passes that do not change the difference are skipped, so the input bar is
            // moved only on a real change.
            if (keyboardHeight != heightDifference) {
                // check if the visible height is 20% less than the
                // rootHeight
                boolean visible = heightDifference > 0
                        && (((float) heightDifference / (float) rootHeight) > 0.2);
                // For example, root 2000 and visible 1200 give a difference of 800, a ratio of 0.4
                // above 0.2, so the keyboard counts as shown.
                keyboardHeight = heightDifference;
                BcbLogger.info("global, keyboardHeight=" + heightDifference + ",visible=" + visible);
                if (visible) {
                    // 创建一个布局的margin
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)
                            ll_consult_mult_input.getLayoutParams();
                    // Places the bar just above the keyboard. With visible 1200 and a bar height
                    // of 150, the top margin is 1050. This needs a RelativeLayout parent and a
                    // fixed pixel height.
                    relativeParams.setMargins(0, visibleHeight- relativeParams.height, 0, 0);
                    ll_consult_mult_input.setLayoutParams(relativeParams);
                    ll_consult_mult_input.setVisibility(View.VISIBLE);
                } else {
                    ll_consult_mult_input.setVisibility(View.GONE);

                }

            }
        }
    };

    //点击选择图片
    class ImageSelectClickListener implements View.OnClickListener {

        /**
         * Step key whose image list and grid a picker result replaces.
         */
        private int position;

        public ImageSelectClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Recorded before the picker starts, because onActivityResult uses this key to know
            // which step the result belongs to.
            pendingImagePosition = position;
            CmImgSelectorActivity.start(20, 3, true, imageListMap.get(position), "", 0, InquiryreportNewActivity.this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 126 carries a selection: its name is shown and its id becomes seriesId.
        if (resultCode == 126) {
            selectedName = data.getStringExtra("name");
            selectedTag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(selectedName)) {
                tv_description_info.setText(""+selectedName);
            }
            seriesId = data.getStringExtra("id");
        }

        // Any RESULT_OK is treated as a picker result whatever the request code, and data must be
        // non-null.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> imageLists = data.getStringArrayListExtra(listExtraKey);
            // The returned list replaces the step's list under the same key, and the grid is
            // rebuilt with it.
            imageListMap.put(pendingImagePosition, imageLists);
            new PhotoGridHelper(imageListMap.get(pendingImagePosition), imageLayoutMap.get(pendingImagePosition), true,
                    new ImageSelectClickListener(pendingImagePosition)).render(this);
        }

    }

    @Override
    protected void onDestroy() {

            // Saves the trimmed question text and the first step's suggestion under
            // "inquiry_report" plus the question id, the key onCreate reads. Other steps and
            // images are not kept.
            InquiryReportModle model = new InquiryReportModle();
            model.setQuestion_content(et_description_inquiry.getText().toString().trim());
            model.setSuggestion(et_description_advise.getText().toString().trim());
            String json = ((JsonHolder) JsonUtils.toJson(model)).toJsonString();
            // 保存草稿
            PreferenceUtils.putString(InquiryreportNewActivity.this, "inquiry_report" + questionId, json);
        // The submitter and the recognizer are released only if they were created, and the
        // recognizer is cancelled before it is destroyed.
        if (reportSubmitter != null) {
            reportSubmitter.release();
        }
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    /**
     * The CMJsonCallback methods do nothing here, since uploads report back through
     * submitCallback.
     */
    @Override public void onSuccess(String url, Object object, Header[] headers) {
    }

    @Override public void onFail(String url, int statusCode, String errorResponse, Header[] headers) {
    }

    //填充默认数据
    private void fillFromReport(InquiryReportData message) {
        // Any exception, for example from a null result, question or step list, stops the fill
        // there and keeps the fields already set.
        try {
            InquiryReportData.ResultBean result = message.getResult();
            InquiryReportData.ResultBean.QuestionBean question = result.getQuestion();
            et_description_inquiry.setText(question.getQuestion_content());
            InquiryReportData.ResultBean.SummaryBean summary = result.getSummary();
            InquiryReportData.ResultBean.CarInfoBean car_info = result.getCar_info();

            InquiryReportData.ResultBean.ExtraBean questionExtra = question.getExtra();
            if (questionExtra != null) {
                // The question's kilometers are shown, or "未知" when missing. A summary, when
                // present, overwrites this value below.
                String km = questionExtra.getKilometers();
                if (!TextUtils.isEmpty(km)) {
                    tv_kilometers.setText(km);
                }else
                {
                    tv_kilometers.setText("未知");
                }
            }else
            {
                tv_kilometers.setText("未知");
            }

            // Car text is set only when both series and brand exist, although only the series and
            // model values are used.
            if (car_info != null && car_info.getSeries() != null && car_info.getBrand() != null) {
                String carInfo = car_info.getSeries().getCname();
                seriesId = String.valueOf(car_info.getSeries().getId());
                if (car_info.getModel() != null) {
                    modelId = String.valueOf(car_info.getModel().getId());
                    // The model adds its year and name, as in series " " year "款 " name.
                    carInfo += " " + car_info.getModel().getModel_year() + "款 " + car_info.getModel().getName();
                }
                tv_description_info.setText(carInfo);
            }

            if (summary != null) {
                String kilometers;
                InquiryReportData.ResultBean.ExtraFriendly extra_friendly = summary.getExtra_friendly();
                if (extra_friendly != null) {
                    kilometers = extra_friendly.getKilometers();
                    if (!TextUtils.isEmpty(kilometers)) {
                        tv_kilometers.setText(kilometers);
                    }else
                    {
                        tv_kilometers.setText("未知");
                    }
                }else
                {
                    tv_kilometers.setText("未知");
                }

                // Step 0 fills the fixed first step, and each later step becomes a new step view
                // with keys 2, 3 and so on.
                InquiryReportData.ResultBean.ExtraBean extra = summary.getExtra();
                if (extra != null) {
                    List<InquiryReportData.ResultBean.ExtraBean.StepBean> steps = extra.getStep();
                    for (int i = 0; i < steps.size(); i++) {
                        InquiryReportData.ResultBean.ExtraBean.StepBean step = steps.get(i);
                        List<String> images = step.getImage();
                        //第一层
                        if (i == 0) {
                            et_description_advise.setText(step.getText());
                            if (images != null) {
                                // The step's images must be an ArrayList at runtime for this cast.
                                imageList = (ArrayList) images;
                            } else {
                                imageList = new ArrayList<>();
                            }
                            //第一张照片必须初始化imageList
                            imageListMap.put(1, imageList);
                            //填充图片
                            new PhotoGridHelper(imageList, ll_add_ques_img, true, new ImageSelectClickListener(1)).render(this);
                        } else {
                            if (images == null) {
                                images = new ArrayList<>(3);
                            }
                            // A missing image list becomes an empty one, because createStepView
                            // stores and renders the list it receives.
                            View v = createStepView(images, step.getText());
                            ll_step.addView(v);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

}
