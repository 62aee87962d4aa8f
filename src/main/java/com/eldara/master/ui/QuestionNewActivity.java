/*
 * Hosts two question tabs in a pager: index 0 for common questions and index 1 for paid questions,
 * each with a header whose second child is its selection indicator. Switching tabs first calls
 * checkAdPermission, which reads the user's grade and expert flag into fields and may show a
 * promotional dialog. The paid tab opens only when those fields show grade 2 or an expert. For
 * grade 0 users the common-tab dialog is limited to once per 24 hours by a per-user timestamp in
 * preferences. The static instance points at the live activity until it is destroyed.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.eldara.master.common.LaunchAdDialog;
import com.eldara.master.fragment.HomeQuestionFragment;
import com.eldara.master.fragment.QuestionListFragment;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.PreferenceUtils;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.NoScrollViewpager;
import com.loopj.http.bcb.CMHttpSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class QuestionNewActivity extends BaseActivity implements View.OnClickListener, UserNotifier.UserListener, HttpCallback {
    /**
     * Set in initViewsAndData and cleared in onDestroy only while it still points at this
     * activity, so an older instance being destroyed does not clear a newer one.
     */
    public static QuestionNewActivity instance;

    @BindView(R.id.ll_indicator)
    LinearLayout ll_indicator;// 标题区域

    @BindView(R.id.rl_common_question)
    RelativeLayout rl_common_question;
    @BindView(R.id.tv_title_common)
    TextView tv_title_common;

    @BindView(R.id.rl_pay_question)
    RelativeLayout rl_pay_question;
    @BindView(R.id.tv_title_pay)
    TextView tv_title_pay;
    @BindView(R.id.pager)
    NoScrollViewpager pager;

    @BindView(R.id.iv_back_img)
    ImageView iv_back;// 后退按钮

    private FragmentPagerTabAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Context context = this;
    private CMHttpSender httpSender;

    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(8))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();
    /**
     * grade and isExpert are refreshed by each checkAdPermission call and read by ShowQuestion
     * right after it; with no user they keep their last values, starting at 0.
     */
    private int grade;
    private int isExpert;
    private String uid;
    private int pendingState = 0;
    /**
     * Set through the one-argument constructor; when it is 334, initViewsAndData opens the paid
     * tab and ShowQuestion asks the list fragment for its first page.
     */
    private int fromAd = 0;
    private int initialTab = 0; // 0是普通，1是付费
    private QuestionListFragment questionFragment;

    public QuestionNewActivity(int fromAd) {
        this.fromAd = fromAd;
    }

    public QuestionNewActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_question);
        ButterKnife.bind(this);
        initViewsAndData();
        // Runs after initViewsAndData has set uid, so the cooldown key for the common dialog uses
        // the current user's id.
        checkAdPermission(0);
        context = this;
        // Created after the views are set up; onDestroy cancels its requests.
        httpSender = new CMHttpSender(context);

    }

    public void initViewsAndData() {


        instance = this;

        Intent intent = getIntent();
        if (intent != null) {
            // Tab to open first, 0 when the "item" extra is absent; any value other than 0 selects
            // the paid header.
            initialTab = intent.getIntExtra("item", 0);
        }

        HomeQuestionFragment homeQuestionFragment = new HomeQuestionFragment();
        questionFragment = new QuestionListFragment();

        // The list order fixes the indices used by setCurrentItem: the home fragment at 0, the
        // question list at 1.
        fragments.add(homeQuestionFragment);
        fragments.add(questionFragment);
        if (initialTab == 0) {
            tv_title_common.setSelected(true);
            tv_title_pay.setSelected(false);
            // Child 1 of each header is its indicator; only the selected header's stays visible,
            // and INVISIBLE keeps its space so the header does not shift.
            rl_pay_question.getChildAt(1).setVisibility(View.INVISIBLE);
            rl_common_question.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            rl_pay_question.getChildAt(1).setVisibility(View.VISIBLE);
            rl_common_question.getChildAt(1).setVisibility(View.INVISIBLE);
            tv_title_common.setSelected(false);
            tv_title_pay.setSelected(true);
        }
        pager.setOffscreenPageLimit(0);
        UserNotifier.getInstance().addListener(this);

        iv_back.setOnClickListener(this);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), pager, fragments);
        pager.setCurrentItem(initialTab, false);


        if (fromAd == 334) {
            ShowQuestion();
        }

        UserBean user = MasterApplication.getUser(context);
        if (user != null) {
            uid = user.getUid();
        }

    }

    /**
     * Returns whether a dialog was shown. Type 1 shows the paid dialog to any user who is neither
     * grade 2 nor an expert. Type 0 shows the common dialog only to grade 0 users, when no
     * timestamp is stored or at least 24 whole hours have passed. Example: a timestamp 30 hours
     * old gives times 30 and shows it; one 23 h 59 min old gives 23 by integer division and does
     * not.
     */
    private boolean checkAdPermission(int type) {
        boolean haveShowDialog = false;
        UserBean userBean = MasterApplication.getUser(context);
        if (userBean != null) {
            grade = userBean.getGrade();
            isExpert = userBean.getIs_expert();
            if (type == 1) {//付费
                if (grade != 2 && isExpert != 1) {//非会员和专家
                    showAdDialog(type, userBean);
                    haveShowDialog = true;
                }
            } else if (grade == 0) {//普通用户
                long showAdTime = PreferenceUtils.getLong(QuestionNewActivity.this, uid + "show_ad", 0L);
                if (showAdTime != 0) {
                    long currentTime = System.currentTimeMillis();
                    long times = (currentTime - showAdTime) / (1000 * 60 * 60);
                    if (times >= 24) {
                        showAdDialog(type, userBean);
                        haveShowDialog = true;
                    }
                } else {
                    showAdDialog(type, userBean);
                    haveShowDialog = true;
                }
            }
        }
        return haveShowDialog;
    }

    /**
     * The first argument selects the dialog: 0 shows normal_questions content and stores the
     * current time for the cooldown, 1 shows paid_questions content without storing a time, so the
     * paid dialog appears on every paid-tab tap by a non-member. Nothing is shown when the user
     * has no grade permissions.
     */
    private void showAdDialog(int showAdTime, UserBean userBean) {
        UserBean.GradePermissionsBean permissionsBean = userBean.getGrade_permissions();
        if (permissionsBean != null) {
            switch (showAdTime) {
                case 0:
                    LaunchAdDialog<UserBean.GradePermissionsBean.BaseQuestionBean> dialog = new LaunchAdDialog<>();
                    dialog.show((Activity) context, permissionsBean.getNormal_questions(), displayOptions);
                    PreferenceUtils.putLong(QuestionNewActivity.this, uid + "show_ad", System.currentTimeMillis());
                    break;
                case 1:
                    LaunchAdDialog<UserBean.GradePermissionsBean.BaseQuestionBean> dialog1 = new LaunchAdDialog<>();
                    dialog1.show((Activity) context, permissionsBean.getPaid_questions(), displayOptions);
                    break;
            }
        }
    }


    @OnClick(R.id.rl_common_question)
    public void ShowCommonQuestion() {
        // Opens the common tab regardless of the ad check's result.
        checkAdPermission(0);
        pager.setCurrentItem(0, false);
        tv_title_common.setSelected(true);
        tv_title_pay.setSelected(false);
        rl_common_question.getChildAt(1).setVisibility(View.VISIBLE);
        rl_pay_question.getChildAt(1).setVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.rl_pay_question)
    public void ShowQuestion() {
        checkAdPermission(1);
        // Users who are neither grade 2 nor experts stay on the current tab and only see the
        // dialog from checkAdPermission(1).
        if (grade == 2 || isExpert == 1) {
            pager.setCurrentItem(1, false);
            if (fromAd == 334 && questionFragment != null) {
                questionFragment.requestFirstPage();
            }
            tv_title_pay.setSelected(true);
            tv_title_common.setSelected(false);
            rl_pay_question.getChildAt(1).setVisibility(View.VISIBLE);
            rl_common_question.getChildAt(1).setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    public void onResponse(String tag, String result, Header[] headers) {

    }

    @Override
    public void onFailure(int code, String error_msg) {
        // context is null after onDestroy, so a failure that arrives later shows no toast.
        if (context != null)
            ToastUtils.showToast(context, getString(R.string.network));
    }

    @Override
    public void onUserUpdate() {
        Log.i("UserUpdate", "QuestionFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserLogin(UserBean bean) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onRegion() {

    }

    @Override
    public void onDestroy() {
        UserNotifier.getInstance().removeListener(this);
        if (instance == this) {
            instance = null;
        }
        // Cancels this sender's pending requests before context is dropped.
        httpSender.cancelAll();
        context = null;
        super.onDestroy();
    }


}
