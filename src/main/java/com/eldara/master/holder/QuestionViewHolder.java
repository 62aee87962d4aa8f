/*
 * Renders a question-list card with two tabs, points questions (type 20) and reward questions
 * (type 21), and sends user actions to a QuestionActionListener. The constructor looks up the
 * views once. Each bind call with a nonzero type resets visibility, rebuilds every question row
 * and replaces every click handler. checkPermission reads the current user and caches grade, uid
 * and isExpert in fields; showPermissionDialog and the reward-tab click then read those fields. So
 * checkPermission must run first. For points questions, a LaunchAdDialog reminder is limited to
 * once per 24 hours per user by a timestamp stored in preferences.
 */
package com.eldara.master.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.LaunchAdDialog;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.PreferenceUtils;
import com.eldara.master.widget.RewardSpan;
import com.loopj.http.entity.QuestionBean;
import com.loopj.http.entity.QuestionListBeanResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    //问答布局，控件定义
    public RelativeLayout refreshLayout;
    /**
     * The points and reward filter views act as tabs; pointTab/payTab and pointLine/payLine are
     * their label and underline.
     */
    private LinearLayout questionListLayout, makeQuestionLayout;
    private LinearLayout pointFilterLayout, payFilterLayout, moreLayout;
    private RelativeLayout noDataLayout, progressLayout;
    private TextView pointTab, payTab;
    private View payLine, pointLine;
    private ImageView refreshIcon;
    private ProgressBar progressBar;
    //动画
    private Animation refreshAnimation;
    //其他
    private int grade, isExpert;
    private String uid;
    private Context context;

    //默认图片显示配置
    protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(8))//图片圆角化
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    public QuestionViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    /**
     * Only looks up views and sets initial state; the listeners and content are attached later in
     * bind.
     */
    private void bindViews(View rootView) {
        questionListLayout = (LinearLayout) rootView.findViewById(R.id.ll_question_list);
        makeQuestionLayout = (LinearLayout) rootView.findViewById(R.id.ll_make_question);
        pointFilterLayout = (LinearLayout) rootView.findViewById(R.id.ll_point_ques);
        payFilterLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_ques);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_ques);

        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.rl_refresh);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
        pointTab = (TextView) rootView.findViewById(R.id.tv_point_item);
        payTab = (TextView) rootView.findViewById(R.id.tv_pay_item);
        refreshIcon = (ImageView) rootView.findViewById(R.id.iv_refresh);
        pointLine = rootView.findViewById(R.id.line_point);
        payLine = rootView.findViewById(R.id.line_pay);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Marks the points tab as selected before any bind, so a bind with a type other than 20 or
        // 21 keeps this default.
        pointTab.setSelected(true);

        // Loaded once and reused by every refresh click; the linear interpolator keeps the
        // rotation at a constant speed.
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.rotation_refresh);
        LinearInterpolator interpolator = new LinearInterpolator();
        refreshAnimation.setInterpolator(interpolator);
    }

    /**
     * 点击不同项，检测不同权限
     *
     * @param type 0:积分问题，1:悬赏问题
     * @return true:已弹框提示，false:不弹框
     */
    private boolean checkPermission(int type) {
        // Returns false when there is no user, so nothing is shown and the cached fields are left
        // unchanged.
        boolean need = false;
        UserBean user = MasterApplication.getUserBean(context);
        if (user != null) {
            grade = user.getGrade();
            uid = user.getUid();
            isExpert = user.getIs_expert();

            // Only grade 2 users or experts can open reward questions; everyone else gets the
            // dialog for type 1. That dialog writes no timestamp, so it shows on every click.
            if (type == 1) {//悬赏问题
                if (grade == 2 || isExpert == 1) {
                } else {//需要激活
                    showPermissionDialog(type, user);
                    need = true;
                }
            } else {//积分问题，检测过期
                // Only grade 0 users are throttled; other grades never see the points dialog.
                if (grade == 0) {//入门用户才有过期问题
                    //获取SP缓存时间，提醒时间
                    long last = PreferenceUtils.getLong(context, uid + "show_ad", 0L);
                    // A stored value of 0 means no reminder was ever recorded for this uid, so the
                    // dialog shows at once.
                    if (last != 0) {
                        // Whole hours since the last reminder, by integer division: 23.9 hours
                        // gives 23 and shows nothing, while 24.5 hours gives 24 and shows the
                        // dialog.
                        long expires = (System.currentTimeMillis() - last) / (3600 * 1000);
                        if (expires >= 24) {//1天
                            showPermissionDialog(type, user);
                            need = true;
                        }
                    } else {
                        showPermissionDialog(type, user);
                        need = true;
                    }
                }
            }
        }
        return need;
    }

    /**
     * Relies on uid having been set by checkPermission just before. The context is cast to
     * Activity, so it must be one.
     */
    private void showPermissionDialog(int type, UserBean user) {
        UserBean.GradePermissionsBean permissionsBean = user.getGrade_permissions();
        // If the user has no permissions bean, nothing is shown and no timestamp is saved. The
        // next points check will then try again.
        if (permissionsBean != null) {
            switch (type) {
                case 0://积分问题-进入展示,入门用户才会过期、提醒
                    new LaunchAdDialog<>().show((Activity) context, permissionsBean.getNormal_questions(), imageOptions);
                    // The time is saved right after showing, which starts the next 24-hour window
                    // checked in checkPermission.
                    PreferenceUtils.putLong(context, uid + "show_ad", System.currentTimeMillis());
                    break;
                case 1://悬赏问题-进入
                    new LaunchAdDialog<>().show((Activity) context, permissionsBean.getPaid_questions(), imageOptions);
                    break;
            }
        }
    }

    /**
     * type selects the tab: 20 is points and 21 is reward. refreshable 0 hides the refresh button.
     * Because RecyclerView reuses holders, everything is reset here rather than in the
     * constructor.
     */
    public void bind(final QuestionListBeanResponse questionList, final int type, final int refreshable, final QuestionActionListener listener) {
        if (type != 0) {//type不为0时才刷新界面
            //初始化，显示列表
            questionListLayout.setVisibility(LinearLayout.VISIBLE);
            progressLayout.setVisibility(RelativeLayout.GONE);
            noDataLayout.setVisibility(RelativeLayout.GONE);
            // Removes rows from a previous bind so rebinding does not duplicate them. Clearing the
            // animation stops any refresh spin left from an earlier click.
            questionListLayout.removeAllViews();
            refreshIcon.clearAnimation();

            //进入就检测积分问题权限
            checkPermission(0);

            if (refreshable == 0) {
                refreshLayout.setVisibility(RelativeLayout.GONE);
            } else {
                refreshLayout.setVisibility(RelativeLayout.VISIBLE);
            }

            //我要提问
            makeQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMakeQuestion();
                    }
                }
            });

            /**
             * 刷新,切换动画
             */
            refreshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (refreshAnimation != null) {
                            refreshIcon.startAnimation(refreshAnimation);
                        }
                        // The icon keeps rotating until the listener stops it or the next bind
                        // clears it.
                        listener.onRefresh(type, refreshIcon);
                    }
                }
            });

            pointFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored when the points tab is already shown, because type is captured from
                    // this bind. Otherwise it shows the progress view until the listener's reload
                    // leads to another bind.
                    if (type != 20) {
                        checkPermission(0);
                        progressLayout.setVisibility(RelativeLayout.VISIBLE);
                        questionListLayout.setVisibility(LinearLayout.GONE);
                        noDataLayout.setVisibility(RelativeLayout.GONE);
                        if (listener != null) {
                            listener.onFilterChanged(20);
                        }
                    }
                }
            });

            payFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type != 21) {
                        // The check below repeats the pass condition inside checkPermission, so an
                        // existing user either sees the dialog or switches tabs, never both.
                        checkPermission(1);
                        if (grade == 2 || isExpert == 1) {//有权限
                            progressLayout.setVisibility(RelativeLayout.VISIBLE);
                            questionListLayout.setVisibility(LinearLayout.GONE);
                            noDataLayout.setVisibility(RelativeLayout.GONE);
                            if (listener != null) {
                                listener.onFilterChanged(21);
                            }
                        }
                    }
                }
            });

            //更多问题提问
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(type);
                    }
                }
            });
            //不同tab切换时，界面交互
            if (type == 20) {////积分问题
                pointTab.setSelected(true);
                payTab.setSelected(false);
                pointTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                payTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                pointLine.setVisibility(View.VISIBLE);
                payLine.setVisibility(View.INVISIBLE);
            } else if (type == 21) {//悬赏
                pointTab.setSelected(false);
                payTab.setSelected(true);
                payTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                pointTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                pointLine.setVisibility(View.INVISIBLE);
                payLine.setVisibility(View.VISIBLE);
            }

            // A null response or an empty data list shows the no-data view instead of rows.
            if (questionList == null || questionList.getData().size() <= 0) {//没有数据，显示无数据界面

                questionListLayout.setVisibility(LinearLayout.GONE);
                noDataLayout.setVisibility(RelativeLayout.VISIBLE);

            } else {//有数据
                final List<QuestionBean> questionBeanList = questionList.getData();
                // One builder and one span are shared across all rows. The builder is cleared per
                // row so earlier text does not accumulate.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                RewardSpan span;
                if (type == 21) {
                    span = new RewardSpan(context, 1, R.drawable.bg_main_money);
                } else {
                    span = new RewardSpan(context, 1, R.drawable.bg_main_point);
                }
                for (int i = 0; i < questionBeanList.size(); i++) {
                    final QuestionBean questionBean = questionBeanList.get(i);
                    ssb.clear();
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    // Inflated with no parent, so the row root's layout_* attributes are not
                    // applied when it is added to questionListLayout.
                    View view = layoutInflater.inflate(R.layout.item_question_content, null, false);
                    TextView contentQuestion = (TextView) view.findViewById(R.id.tv_content);
                    View lineView = view.findViewById(R.id.line);

                    // The divider of the last row is hidden, so only rows between items are
                    // separated.
                    if (i == (questionBeanList.size() - 1)) {
                        lineView.setVisibility(View.INVISIBLE);
                    }
                    String rewardStr;
                    // The span covers the padded reward prefix only. For example, point 50 gives "
                    // 50积分  ", 8 characters, so the span spans indices 0 to 8 and the question
                    // text follows unstyled.
                    if (type == 20) {
                        //  积分提问
                        rewardStr = "  " + questionBean.getPoint() + "积分" + "  ";
                        ssb.append(rewardStr + questionBean.getQuestion_content());
                        ssb.setSpan(span, 0, rewardStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        contentQuestion.setText(ssb);

                    } else {
                        // 悬赏问题
                        rewardStr = "  " + questionBean.getConsult_price_for_me_string() + "  ";
                        ssb.append(rewardStr + questionBean.getQuestion_content());
                        ssb.setSpan(span, 0, rewardStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        contentQuestion.setText(ssb);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(questionBean, type);
                            }
                        }
                    });

                    // The ask button is shown only on reward rows; for other types its layout
                    // default stays.
                    if (type == 20) {
                        view.findViewById(R.id.tv_ask).setVisibility(View.GONE);
                    } else if (type == 21) {
                        view.findViewById(R.id.tv_ask).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tv_ask).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onAskClick(questionBean);
                                }
                            }
                        });
                    }
                    questionListLayout.addView(view);
                }
            }
        }
    }

    /**
     * tabType is the type passed to bind. onFilterChanged receives 20 or 21 for the tab that was
     * clicked.
     */
    public interface QuestionActionListener {
        void onItemClick(QuestionBean question, int tabType);
        void onAskClick(QuestionBean question);

        void onMoreClick(int tabType);
        void onRefresh(int tabType, ImageView mRefreshIcon);
        void onFilterChanged(int reqType);
        void onMakeQuestion();
    }
}
