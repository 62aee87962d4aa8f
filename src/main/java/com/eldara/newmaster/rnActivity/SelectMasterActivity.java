/*
 * Hosts a React Native screen named "SelectMaster" where the user picks masters for a question,
 * then takes payment and submits the question with its images. The JS side reports the chosen
 * masters, points and price through relatedMasterCallback, which opens MasterPayDialog. The dialog
 * calls back into submit(): the wallet goes straight to toCommitQues, while WeChat or Alipay
 * recharge through RechargeManager and come back as messages on ActivityHandler. Successful
 * payments end in QuestionSubmitter, whose callback updates the local balance, shows a result
 * toast and moves on to the payment result screen. The question parameters, image list and series
 * id come from the launching intent, and the price and masters come from the JS side.
 */
package com.eldara.newmaster.rnActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.alipay.PayResult;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.upload.QuestionSubmitter;
import com.eldara.master.pay.RechargeManager;
import com.eldara.master.ui.BaseActivity;
import com.eldara.master.ui.MakeQuestionActivity;
import com.eldara.master.ui.QuestionPayResultActivtiy;
import com.eldara.master.utils.MasterPayDialog;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.utils.UserInfoLoader;
import com.eldara.newmaster.rnmodle.RNResultPackager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.loopj.http.bcb.CMRequestType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMasterActivity extends BaseActivity implements MasterPayDialog.PayCallback, DefaultHardwareBackBtnHandler {

    private final int CODE_FOR_COUPON = 21;
    private final int CODE_RQST_DEPOSITE = 24;

    /**
     * Points value reported by the JS side; toCommitQues sends it as the "point" parameter.
     */
    private int sysGold;
    /**
     * Price of the consultation from the JS side; it drives the dialog amount, the third-party
     * recharge amount and the wallet balance checks.
     */
    private double totalMoney;
    /**
     * Masters chosen on the JS side, stored as the raw string it sends; toCommitQues sends it as
     * "mechanics" when it is not empty.
     */
    private String masterArrStr;
    private MasterPayDialog mPatternDlg;
    private int mPayMethod = 2;// 0：微信，1：支付宝，2：钱包
    private QuestionSubmitter mCommitTask;
    private RechargeManager mThirdPay;

    /**
     * Created in initData after the React app has started, so it is null before then and after
     * onDestroy; callers check for null.
     */
    private ActivityHandler mHandler;

    private ReactInstanceManager reactInstanceManager;
    private ReactRootView rootView;

    /**
     * Extras read in onCreate; quesParams must be present or submission stops with a "data error"
     * toast, and imgs may stay null.
     */
    private String seriesId;
    private HashMap<String, String> quesParams;
    private List<String> imgs;


    /**
     * @param imgsList    上传的图片
     * @param quesParams  问题参数
     * @param seriesLocPk 系列 ID
     */
    public static void start(Context context, HashMap<String, String> quesParams,
                             String seriesLocPk, ArrayList<String> imgsList) {
        // Extras are read back in onCreate under the same keys; quesParams travels as a
        // Serializable HashMap.
        Intent intent = new Intent(context, SelectMasterActivity.class);
        intent.putExtra("seriesId", seriesLocPk);
        intent.putExtra("quesParams", quesParams);
        intent.putStringArrayListExtra("images", imgsList);
        context.startActivity(intent);
    }

    private RNResultPackager.AddQuestionCallback relatedMasterCallback = new RNResultPackager.AddQuestionCallback() {

        @Override
        public void submitConsult(int gold, String masters, double consultMoney) {
            BcbLogger.debug("to consult:sysGold=" + sysGold + ", masters=" + masters + ",consultMoney=" + consultMoney);
            totalMoney = consultMoney;
            masterArrStr = masters;
            sysGold = gold;
            if (!(TextUtils.isEmpty(masters)) && !"[]".equals(masters) && consultMoney > 0) {
                showPayPattern();
            }
        }

    };
    private QuestionSubmitter.SubmitCallback requestCallback = new QuestionSubmitter.SubmitCallback() {

        @Override
        public void onFailure(String errorMsg) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(13);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showToast(SelectMasterActivity.this, errorMsg);
            } else {
                ToastUtils.showToast(SelectMasterActivity.this, "请求失败");
            }
        }

        @Override
        public void onSuccess(int uploadSucc, Object masters) {
            // With wallet payment the cached balance is lowered locally, e.g. 100 - 30 leaves 70;
            // third-party payments leave it alone.
            try {
                if (2 == mPayMethod && totalMoney > 0) {
                    try {// 变更用户余额
                        double money = MasterApplication.getUser(MasterApplication.getInstance()).getBalance() - totalMoney;
                        MasterApplication.getUser(MasterApplication.getInstance()).setBalance(money);
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                }

                // Compares uploaded images with the images sent, e.g. 3 images with uploadSucc 2
                // reports 1 failed upload; with no image list it reports plain success.
                if (imgs != null && uploadSucc != imgs.size()) {
                    ToastUtils.showToast(SelectMasterActivity.this, "问题提交成功, 有"
                            + (imgs.size() - uploadSucc) + "张图上传失败");
                } else {
                    ToastUtils.showToast(SelectMasterActivity.this, "问题提交成功");
                }
            } catch (Exception e) {
                BcbLogger.debug("", e);
            } finally {
                if (MakeQuestionActivity.instance != null) {
                    MakeQuestionActivity.instance.finish();
                }
                Intent i = new Intent(SelectMasterActivity.this, QuestionPayResultActivtiy.class);
                i.putExtra("successful", true);
                startActivity(i);
                CacheUtils.putValue(SelectMasterActivity.this, "ques_description", "");
                SelectMasterActivity.this.finish();
            }
        }
    };

    private RNResultPackager.AskCallback askCallback = new RNResultPackager.AskCallback() {
    };

    /**
     * Back button handler
     */
    @Override
    public void onBackPressed() {
        // When React Native is running, the back press goes to JS first; it returns through
        // invokeDefaultOnBackPressed if JS does not handle it.
        if (reactInstanceManager == null) {
            super.onBackPressed();
        } else {
            reactInstanceManager.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            LinearLayout errorTextView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_mine, null);

            // Prefers a bundle file path cached under "local_bundle_file" and falls back to the
            // bundle in the APK assets when none is stored.
            String path = (String) CacheUtils.getValue(this, "local_bundle_file", "");
            if (TextUtils.isEmpty(path)) {
                Log.d("[TextUtils.isEmpty]", "TextUtils.isEmpty");
                path = "assets://index.android.bundle";
            }
            // The package links the JS side to relatedMasterCallback and askCallback, which is how
            // the screen learns of the chosen masters.
            RNResultPackager pakage = new RNResultPackager(relatedMasterCallback, this, askCallback);
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(this.getApplication())
                    .setJSMainModuleName("index.android")
                    .setJSBundleFile(path)
                    .addPackage(pakage)
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();

            rootView = new ReactRootView(this);
            LinearLayout frameLayout = errorTextView;
            Bundle bundle = new Bundle();

            Intent newIntent = getIntent();

            // Each extra is read on its own, so one bad or missing extra leaves only that field
            // null.
            if (newIntent != null) {
                if (newIntent.hasExtra("seriesId")) {
                    try {
                        seriesId = getIntent().getStringExtra("seriesId");
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                }

                if (newIntent.hasExtra("quesParams")) {
                    try {
                        quesParams = (HashMap<String, String>) newIntent.getSerializableExtra("quesParams");
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                }

                if (newIntent.hasExtra("images")) {
                    try {
                        imgs = newIntent.getStringArrayListExtra("images");
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                }
            }

            // Only seriesId is passed to the JS app as an initial prop, and only when it is not
            // empty.
            if (!TextUtils.isEmpty(seriesId)) {
                bundle.putString("seriesId", seriesId);
            }

            setTitlePadding(frameLayout);
            // The root view must be attached before startReactApplication and setContentView so
            // the JS screen renders inside the inflated layout with its title padding.
            frameLayout.addView(this.rootView);
            rootView.startReactApplication(reactInstanceManager, "SelectMaster", bundle);

            setContentView(frameLayout);
            initData();

    }

    private void initData() {

        mHandler = new ActivityHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // Passing this as the back handler lets the React instance call
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: dismiss the dialog, unmount the JS app before destroying its manager,
        // then drop queued handler messages so none reach a finished activity.
        if (mPatternDlg != null) {
            mPatternDlg.dismiss();
        }

        if (this.rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
            reactInstanceManager.destroy();

        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void submit(int payMethod) {
        this.mPayMethod = payMethod;
        if (payMethod == 2) {
            toCommitQues(false);
        } else {
            RechargeManager.PayType payType = payMethod == 0 ? RechargeManager.PayType.PAY_BY_WX
                    : RechargeManager.PayType.PAY_BY_ALI;
            if (mThirdPay == null) {
                mThirdPay = new RechargeManager(mHandler, this);
            }
            mThirdPay.recharge((float) totalMoney, payMethod + "", payType, null);
        }
    }

    public void selectCoupon() {
    }

    @Override
    public void toRecharge() {
    }

    private void showPayPattern() {
        // The dialog is reused across reopenings, for example after a failed payment or a short
        // wallet balance.
        if (mPatternDlg == null) {
            mPatternDlg = new MasterPayDialog(this);
        }
        mPatternDlg.show(this, totalMoney, 0.0F, 3);
    }

    /**
     * With hscResult true and a WeChat or Alipay method, the payment is treated as done and the
     * question is sent at once. Otherwise the wallet balance is checked first.
     */
    private void toCommitQues(boolean hscResult) {
        if (quesParams == null) {
            ToastUtils.showToast(this, "数据异常");
            return;
        }
        HashMap<String, String> submitParams = new HashMap<String, String>();
        try {
            // Copies quesParams so the added category_id, mechanics and point keys do not change
            // the intent's map.
            submitParams.putAll(quesParams);

            // avoid an empty category_id
            if (TextUtils.isEmpty(submitParams.get("category_id"))) {
                submitParams.put("category_id", "0");
            }

        } catch (Exception e) {
            ToastUtils.showToast(this, "数据异常");
            BcbLogger.debug("", e);
            return;
        }
        if (!TextUtils.isEmpty(masterArrStr)) {
            submitParams.put("mechanics", masterArrStr);
        }
        submitParams.put("point", sysGold + "");
        if (hscResult && (mPayMethod == 0 || 1 == mPayMethod)) {
            if (mCommitTask == null) {
                mCommitTask = new QuestionSubmitter(SelectMasterActivity.this, requestCallback);
            }
            mCommitTask.submit(imgs, submitParams,
                    CMRequestType.MASTER_CREATE_QUESTION_NEW, "images");
        } else {
            double cMoney = 0;
            try {
                // A missing user leaves the balance at 0, so any positive price then counts as not
                // enough.
                cMoney = MasterApplication.getUser(MasterApplication.getInstance()).getBalance();
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }

            // Wallet too low for a paid question reopens the pay dialog, e.g. balance 30 against
            // price 50; price 0 or balance 50 submits.
            if (totalMoney > 0 && cMoney < totalMoney) {
                showPayPattern();
            } else {
                if (mCommitTask == null) {
                    mCommitTask = new QuestionSubmitter(SelectMasterActivity.this, requestCallback);
                }
                mCommitTask.submit(imgs, submitParams,
                        CMRequestType.MASTER_CREATE_QUESTION_NEW, "images");
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive, and they are dropped once it is collected.
     */
    static class ActivityHandler extends Handler {

        private WeakReference<SelectMasterActivity> activityRef;

        public ActivityHandler(SelectMasterActivity activity) {
            this.activityRef = new WeakReference<SelectMasterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (activityRef == null) {
                    return;
                }
                SelectMasterActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                switch (msg.what) {
                    case 1:
                        // Message 1 carries the payment result string. Status "9000" submits the
                        // question as paid, "8000" only shows a waiting toast, and any other
                        // status shows a failure toast and reopens the pay dialog.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            activity.toCommitQues(true);
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            activity.showPayPattern();
                        }

                        break;
                    case 12:
                        try {
                            // Message 12 shows its text; a null obj throws and is only logged.
                            ToastUtils.showToast(activity, msg.obj.toString());
                        } catch (Exception e) {
                            BcbLogger.debug("", e);
                        }
                        break;
                    case 2082:

                        // Message 2082: arg1 equal to 1 submits as paid, and any other value
                        // reopens the pay dialog.
                        if (msg.arg1 != 1) {// wallet is not enough , do 3th pay
                            activity.showPayPattern();
                        } else {
                            activity.toCommitQues(true);
                        }
                        break;

                    case 13: // 更新用户信息

                        try {
                            // Reloads the current user's info after a failed submission so the
                            // cached data, such as the balance, can catch up with the server.
                            UserInfoLoader.getInstance(activity.getApplicationContext()).loadUserInfo(
                                    MasterApplication.getUser(MasterApplication.getInstance()).getUid());
                        } catch (Exception e) {
                            BcbLogger.debug("", e);
                        }
                        break;
                }

            } catch (Exception e) {
                BcbLogger.debug("", e);
            } finally {
                // Runs for every message, including unknown codes and when the activity is gone.
                super.handleMessage(msg);
            }
        }
    }
}
