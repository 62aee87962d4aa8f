/*
 * Shows one pushed question offered for grabbing, and lets the user open its detail or try to
 * claim it. onCreateView inflates the layout, binds the views, then fills them from the
 * PushQuestionData passed in the arguments under "data". Tapping the detail row stacks a
 * CachedViewFragment with the same data into fl_user_info. Tapping the grab image runs
 * grabQuestion, which checks the logged-in user and whether a mechanic already holds the question,
 * and may ask for confirmation using the config's grab alert. submitGrab then sends the request
 * and, on success, stores the question in AppState and opens ChatActivity.
 */
package com.eldara.master.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CircleImageView;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.Config;
import com.loopj.http.entity.PushQuestionData;
import com.loopj.http.entity.QuestionBean;
import com.loopj.http.entity.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class RobQuestionFragment extends LazyLoadFragment implements View.OnClickListener {

    @BindView(R.id.tv_car_name)
    TextView tv_car_name;

    @BindView(R.id.tv_money)
    TextView tv_money;

    @BindView(R.id.tv_question_content)
    TextView tv_question_content;

    @BindView(R.id.ll_to_detail)
    LinearLayout ll_to_detail;

    @BindView(R.id.civ_avater)
    CircleImageView civ_avater;

    @BindView(R.id.tv_username)
    TextView tv_username;

    @BindView(R.id.tf_flowlayout)
    TagFlowLayout tf_flowlayout;

    @BindView(R.id.iv_rob_question)
    ImageView iv_rob_question;

    @BindView(R.id.pb_loading)
    ProgressBar pb_loading;

    /**
     * Read from the arguments in bindQuestionData and reused by both click handlers, so it must be
     * set before any click.
     */
    private PushQuestionData questionData;

    private View rootView;

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_rob_question_dialog,container,false);
        // Order matters: initViews binds the ButterKnife fields before bindQuestionData writes to
        // them.
        initViews();
        bindQuestionData();
        return rootView;
    }

    /**
     * Expects the fragment to have been created with arguments. When "data" holds no
     * PushQuestionData, or the result has no question, the views keep their layout text.
     */
    private void bindQuestionData() {
        questionData = (PushQuestionData) getArguments().getSerializable("data");
        if (null != questionData) {
            PushQuestionData.PushQuestionResult result = questionData.getResult();
            QuestionBean q = result.getQuestion();
            if (q != null) {
                // A null or empty series shows "车型:未知"; otherwise a series S shows "车型:S".
                if (TextUtils.isEmpty(q.getSeries()))
                    tv_car_name.setText("车型:未知");
                else
                    tv_car_name.setText("车型:" + q.getSeries());
                // The amount is concatenated without formatting, so an amount of 30 displays as "¥
                // 30".
                tv_money.setText("¥ " + q.getConsult_price_amount());
                List<String> attachs_big = q.getAttachs_big();
                // A non-empty attachment list adds a "[图]" prefix to the content; a null list and
                // an empty list both show the plain content.
                if(attachs_big!=null&&attachs_big.size()>0){
                    tv_question_content.setText("[图]"+q.getQuestion_content());
                }else{
                    tv_question_content.setText(q.getQuestion_content());
                }
                UserBean user = result.getUser();
                // The avatar, name and tags are filled only when the push includes a user.
                if (user != null) {
                    ImageLoader.getInstance().displayImage(user.getAvatar_file(), civ_avater, imageOptions);
                    tv_username.setText(user.getUser_name());
                    List<String> strings = result.getUser_tags();
                    tf_flowlayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            // Each tag gets a freshly inflated item_tag TextView that holds the
                            // tag text.
                            TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tag, null, false);
                            tv.setText(s);
                            return tv;
                        }
                    });

                }
            }
        }
    }

    private void initViews() {
        ButterKnife.bind(this, rootView);
        // The fragment handles both clicks itself, dispatching on the view id in onClick.
        ll_to_detail.setOnClickListener(this);
        iv_rob_question.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_to_detail:
                FragmentTransaction fg = getFragmentManager().beginTransaction();
                CachedViewFragment fragment = new CachedViewFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", questionData);
                fragment.setArguments(bundle);
                // Uses add rather than replace, so the detail page is layered into fl_user_info on
                // top of what it already holds, under the tag "detail_page".
                fg.add(R.id.fl_user_info, fragment, "detail_page").commit();
                break;
            //抢单
            case R.id.iv_rob_question:
                // Any exception, including a missing questionData or result, is logged and
                // swallowed, so the tap then has no visible effect.
                try {
                    Gson gson = new Gson();
                    Gson newgs = new Gson();
                    PushQuestionData.PushQuestionResult result = questionData.getResult();
                    QuestionBean questionBean = result.getQuestion();
                    // Round-trips the question through JSON so grabQuestion receives a separate
                    // QuestionBean instance, not the one inside questionData.
                    String json = newgs.toJson(questionBean);
                    QuestionBean question = gson.fromJson(json, QuestionBean.class);

                    grabQuestion(getActivity(), question);

                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }

                break;
        }

    }

    /**
     * 抢答流程
     */
    private void grabQuestion(final Activity activity,final QuestionBean question) {
        // The sender is created on first use and reused for later grabs.
        if (httpSender == null)
            httpSender = new CMHttpSender(activity);
        // Starts empty; submitGrab fills it with uid and qid.
        final HashMap<String,String> params = new HashMap<>();
        final com.eldara.master.model.UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
        // Without a logged-in user, only a toast is shown and no request is made.
        if (user == null) {
            ToastUtils.showToast(activity, "登录失效，请重新登录后尝试！");
            return;
        }
        // A mechanic uid other than "0" means the question is already held. If the holder is the
        // current user, the hosting activity closes with no transition animation. For any other
        // holder, nothing happens.
        if (!"0".equals(question.getMechanic_uid())) {
            // 判断当前用户是否是该抢单的师傅
            if (TextUtils.equals(user.getUid(),
                    question.getMechanic_uid())) {
                getActivity().finish();

                getActivity().overridePendingTransition(0, 0);
            }
        } else {
            Config config = MasterApplication.getConfig(activity);
            if (config != null) {
                // A non-empty grab_alert is shown as a confirmation dialog first; an empty one
                // submits straight away.
                final String grab_alert = config.getGrab_alert();
                if (!TextUtils.isEmpty(grab_alert)) {
                    String[] data = new String[]{
                            "", grab_alert, "继续抢答", "取消"};
                    DialogUtils.showCompleteOneDialog(data, activity,new DialogUtils.OptionCallback() {
                        @Override
                        public void onItemClicked(
                                android.app.AlertDialog dialog,
                                View v, int type) {
                            // Only option type 1 submits the grab; every option, including cancel,
                            // dismisses the dialog.
                            if (type == 1) {
                                // 提交抢单
                                submitGrab(activity,question,params,user);
                            }
                            dialog.dismiss();
                        }
                    });
                }else {
                    submitGrab(activity,question,params,user);
                }
            }else {
                ToastUtils.showToast(activity, "登录异常请，尝试重新登录！");
            }
        }

    }

    /**
     * 抢答
     */
    private void submitGrab(final Activity activity, final QuestionBean q, HashMap<String, String> params, final com.eldara.master.model.UserBean u) {
        // The progress bar stays visible until one of the callbacks below hides it.
        pb_loading.setVisibility(View.VISIBLE);
        params.put("uid", u.getUid());
        params.put("qid", q.getQuestion_id());
        try {
            // Sends uid and qid as ROB_QUESTION_STATUS; the outcome arrives through the
            // CMJsonCallback below.
            httpSender.getWithTokenOnUI(activity, CMRequestType.ROB_QUESTION_STATUS, params, "YOUR_APP_PASSWORD", new CMJsonCallback() {
                @Override
                public void onSuccess(String type, Object entity, Header[] headers) {
                    pb_loading.setVisibility(View.GONE);
                    BaseEntity result = (BaseEntity) entity;
                    // A null entity ends handling, with only the progress bar hidden.
                    if (result == null) return;
                    // 0 and 10053 (already this mechanic's) open the chat; any other code shows why the grab failed.
                    if (result.getCode() == 0 || result.getCode() == 10053) {
                        // App-wide state set before ChatActivity starts and replaced on each
                        // successful grab. The question is converted through JSON into the model
                        // package's QuestionBean, matching fields by name.
                        AppState.questionAnswer = new QuestionAnswer();
                        AppState.questionAnswer.setQuestionBean(new Gson().fromJson(new Gson().toJson(q), com.eldara.master.model.QuestionBean.class));
                        AppState.questionAnswer.setUid(u.getUid());
                        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("is_expert", false));
                    } else {
                        // Code 10051 gets the title "很抱歉，手慢无" and any other code gets "失败了"; the
                        // body is the server's message.
                        DialogUtils.showRobQuestionDialog(activity, R.drawable.icon_dialog_failed,
                                result.getCode() == 10051 ? "很抱歉，手慢无" : "失败了", result.getMessage(), null);
                    }
                }

                @Override
                public void onFail(String type, int errorCode, String errorMessage, Header[] headers) {
                    // A failed request only hides the progress bar; no message is shown.
                    pb_loading.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }
}
