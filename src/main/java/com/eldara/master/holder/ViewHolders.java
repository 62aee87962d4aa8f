/*
 * Provides the RecyclerView view holders for the master-info list: a loading row, a master profile
 * header, label/value service rows, comment rows and question rows. Each holder looks up its child
 * views once, from its constructor, and fills them later through a bind method that receives the
 * row's data plus a shared ImageLoader and its display options. The header, comment and question
 * holders pass clicks on to the MasterInfoAdapter.MasterInfoListener given at construction.
 * RecyclerView reuses holders, so any bind step that sets a view only in some branches leaves the
 * earlier row's value in place in the others.
 */
package com.eldara.master.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.MasterInfoAdapter;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.loopj.http.data.Master;
import com.loopj.http.entity.CommentForList;
import com.loopj.http.entity.GradeInfo;
import com.loopj.http.entity.QuestionForList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves only as a namespace for the static nested holders and keeps no state of its own.
 */
public class ViewHolders {
    /**
     * Loading page view holder.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {
        private TextView loadText;
        private ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view) {
            loadText = (TextView) view.findViewById(R.id.tv_load);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_load);
        }

        /**
         * Sets a fixed label and makes the progress bar visible. Nothing in this holder hides the
         * bar again, so it stays visible for as long as the row is shown.
         */
        public void showLoading() {
            loadText.setText("\u6b63\u5728\u52a0\u8f7d");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Master view holder.
     */
    public static class MasterHolder extends RecyclerView.ViewHolder {
        private CircleImageView masterIcon;
        private Context context;
        private Master master;
        private TextView followText;
        public LinearLayout tabContainer;
        private TextView realName;
        private ImageView followIcon;
        private TextView gradeTitle;
        private TextView goodAtCar;
        private TextView fansCount;
        private ImageView closeButton;
        private RelativeLayout followLayout;
        private MasterInfoAdapter.MasterInfoListener listener;

        public MasterHolder(View itemView, MasterInfoAdapter.MasterInfoListener listener) {
            super(itemView);
            this.listener = listener;
            // Runs the view lookup and wires up the listeners once per holder. A null listener
            // fails here, at the onListLoaded call inside bindViews.
            bindViews(itemView, listener);
        }

        public void bindViews(View v, final MasterInfoAdapter.MasterInfoListener listener) {
            context = v.getContext();
            closeButton = (ImageView) v.findViewById(R.id.iv_master_page_close);
            masterIcon = (CircleImageView) v.findViewById(R.id.master_icon);
            realName = (TextView) v.findViewById(R.id.tv_uname);
            gradeTitle = (TextView) v.findViewById(R.id.tv_grade_title);
            goodAtCar = (TextView) v.findViewById(R.id.tv_good_at_car);
            fansCount = (TextView) v.findViewById(R.id.tv_fensi_num);
            followText = (TextView) v.findViewById(R.id.tv_follow);
            followIcon = (ImageView) v.findViewById(R.id.iv_follow);
            followLayout = (RelativeLayout) v.findViewById(R.id.rl_follow);
            tabContainer = (LinearLayout) v.findViewById(R.id.tab_container);
            // Gathers the three tab buttons in a fixed order: info, answers, comment. Every button
            // forwards the clicked view to onTabClick, so the listener can tell which tab was
            // tapped from the view itself.
            ArrayList<View> tempLayout = new ArrayList<View>();
            tempLayout.add(v.findViewById(R.id.info_btn));
            tempLayout.add(v.findViewById(R.id.answers_btn));
            tempLayout.add(v.findViewById(R.id.comment_btn));
            for (View iv : tempLayout) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTabClick(v);
                    }
                });
            }
            // A tap on the avatar calls onUrlClick with an empty string and does not pass any URL
            // from the bound master.
            masterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUrlClick("");
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetry();
                }
            });
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoadMore();
                }
            });
            // Passes the same three-view list to the listener after the click handlers are
            // attached, so the listener gets the tab views in the order they were added.
            listener.onListLoaded(tempLayout);
        }

        /**
         * bind UI.
         */
        public void bind(Master master, ImageLoader imageLoader, DisplayImageOptions options) {
            // The master is saved on the holder, but nothing else in this class reads it.
            this.master = master;
            // The avatar is loaded only when a small avatar URL exists. If it is empty, the image
            // view keeps whatever was displayed there before.
            if (!TextUtils.isEmpty(master.getAvatar_file_small()))
                imageLoader.displayImage(master.getAvatar_file_small(), masterIcon, options);
            if (TextUtils.isEmpty(master.getRealname())) {
                realName.setText("\u672a\u505a\u5b9e\u540d\u8ba4\u8bc1");
            } else {
                realName.setText(master.getRealname());
            }
            if (TextUtils.isEmpty(master.getMem())) {
                goodAtCar.setVisibility(View.GONE);
            } else {
                goodAtCar.setVisibility(View.VISIBLE);
                goodAtCar.setText("\u64c5\u957f\uff1a" + master.getMem());
            }
            // The follower count is appended to a fixed prefix label through String.valueOf, so a
            // count of 0 still shows as "0".
            fansCount.setText("\u7c89\u4e1d\u6570\uff1a" + String.valueOf(master.getFollower_count()));
            GradeInfo gradeInfo = master.getGrade_info();
            if (gradeInfo == null || TextUtils.isEmpty(gradeInfo.getName())) {
                gradeTitle.setVisibility(View.GONE);
            } else {
                gradeTitle.setVisibility(View.VISIBLE);
                gradeTitle.setText(gradeInfo.getName());
            }
            // The logged-in user is read from the application object on every bind. Without a user
            // the follow control is hidden.
            UserBean currentUser = MasterApplication.getUser(MasterApplication.getInstance());

            // The follow layout is shown only when a user is logged in, the master has a uid, and
            // that uid differs from the current user's. For example, a user who views their own
            // profile never sees a follow button.
            if (currentUser == null || TextUtils.isEmpty(master.getUid())) {
                followLayout.setVisibility(View.GONE);
            } else {
                if (master.getUid().equals(currentUser.getUid())) {
                    followLayout.setVisibility(View.GONE);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                    // The icon and the "following" text appear only when has_follow is exactly 1.
                    // Any other value, 0 included, hides the icon and shows the plain follow text.
                    if (master.getHas_follow() == 1) {
                        followIcon.setVisibility(View.VISIBLE);
                        followText.setText("\u5df2\u5173\u6ce8");
                    } else {
                        followIcon.setVisibility(View.GONE);
                        followText.setText("\u5173\u6ce8");
                    }
                }
            }
        }

    }

    public static class ServiceHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private TextView titleView;
        private TextView titleValue;
        private LinearLayout servicePanel;
        private LinearLayout line;

        public ServiceHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        public void bindViews(View v) {
            root = (RelativeLayout) v;
            titleView = (TextView) v.findViewById(R.id.title);
            titleValue = (TextView) v.findViewById(R.id.title_value);
            servicePanel = (LinearLayout) v.findViewById(R.id.service_panel);
            line = (LinearLayout) v.findViewById(R.id.line);
        }

        /**
         * Expects a map with at least one entry. Only the first key returned by the map's key-set
         * iteration is used, and it becomes the row title. An empty map throws
         * ArrayIndexOutOfBoundsException.
         */
        public void bind(Map map, ImageLoader imageLoader, DisplayImageOptions options) {
            int visibility = View.GONE;
            int visibility2 = View.VISIBLE;
            String key = (String) map.keySet().toArray()[0];
            int margin = 0;
            // Two specific keys get a 24-pixel top margin and every other key gets 0. The margin
            // is applied further down when the root's layout params are replaced.
            if ("\u7b54\u9898\u91cf".equals(key))
                margin = 24;
            // 解析线下服务模块
            if ("\u7ebf\u4e0b\u670d\u52a1".equals(key)) {
                margin = 24;
                // Tags are created only while the panel is empty. After a holder has built its
                // tags once, later binds keep those existing children and do not rebuild them from
                // the new map.
                if (servicePanel.getChildCount() == 0) {
                    servicePanel.setGravity(Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams params = null;
                    // For this key the value must be a List of HashMaps, each holding a "fulltext"
                    // entry for the tag text and a "status" entry. Any other value type throws
                    // ClassCastException.
                    for (HashMap service : (List<HashMap>) map.get(key)) {
                        Context context = root.getContext();
                        TextView tagView = new TextView(context);

                        tagView.setText((CharSequence) service.get("fulltext"));
                        tagView.setTextSize(10);
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 10, 0);
                        tagView.setPadding(14, 2, 14, 2);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        tagView.setLayoutParams(params);
                        // The gray background and text color are chosen only when status equals
                        // the string "0". Any other status, null included, gets the blue styling.
                        if("0".equals(service.get("status"))) {
                            tagView.setBackgroundResource(R.drawable.service_label_corners_gray);
                            tagView.setTextColor(root.getContext().getResources().getColor(R.color.tv_b));
                        } else {
                            tagView.setBackgroundResource(R.drawable.service_label_corners);
                            tagView.setTextColor(root.getContext().getResources().getColor(R.color.center_blue));
                        }

                        servicePanel.addView(tagView);
                    }
                }

            } else {
                // Every key except the service key shows its value as text and hides the tag
                // panel. The divider line becomes visible for all of these keys except one
                // particular key.
                visibility2 = View.GONE;
                if (!"\u81ea\u6211\u4ecb\u7ecd".equals(key))
                    visibility = View.VISIBLE;
                titleValue.setText((String) map.get(key));
            }
            // New layout params replace the root's old ones on each bind, so each recycled row
            // gets the margin chosen above rather than a leftover value.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, 0);
            root.setLayoutParams(params);
            line.setVisibility(visibility);
            titleView.setText(key);
            servicePanel.setVisibility(visibility2);
        }
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView userName;
        private TextView timeText;
        private TextView contentText;
        private ImageView sexIcon;
        private ImageView starIcon;

        public CommentHolder(View v, MasterInfoAdapter.MasterInfoListener listener) {
            super(v);
            bindViews(v, listener);
        }

        public void bindViews(View v, final MasterInfoAdapter.MasterInfoListener listener) {
            avatar = (CircleImageView) v.findViewById(R.id.iv_user);
            userName = (TextView) v.findViewById(R.id.tv_name);
            timeText = (TextView) v.findViewById(R.id.tv_carmodel);
            sexIcon = (ImageView) v.findViewById(R.id.iv_sex);
            starIcon = (ImageView) v.findViewById(R.id.status);
            contentText = (TextView) v.findViewById(R.id.tv_title);
            // The click handler reads the view's tag as a CommentForList.ItemComment. bindComment
            // does not set that tag, so whoever binds the row has to set it. Any other tag type
            // throws ClassCastException.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionForList.ItemQuestion questionForMaster = new QuestionForList.ItemQuestion();
                    questionForMaster.setQuestion_id(((CommentForList.ItemComment) v.getTag()).getQuestion_id());
                    listener.onQuestionClick(questionForMaster);
                }
            });
        }

        public void bindComment(CommentForList.ItemComment comment, ImageLoader imageLoader, DisplayImageOptions options) {
            // The created time is converted with Long.valueOf and multiplied by 1000 before
            // formatting, so 1200 becomes 1200000. A value that cannot be parsed throws
            // NumberFormatException.
            long created = Long.valueOf(comment.getCreated_at());

            timeText.setText(TimeFormatUtils.formatDate(created * 1000));
            contentText.setText(comment.getContent());

            imageLoader.displayImage(comment.getUser_avatar(), avatar, options);

            userName.setText(comment.getUser_name());
            sexIcon.setVisibility(View.VISIBLE);

            // Only the star values "3", "4" and "5" change the image. Any other value leaves the
            // icon from the row previously bound to this holder.
            if ("3".equals(comment.getStar())) {
                starIcon.setImageResource(R.drawable.evaluate_c);
            }
            if ("4".equals(comment.getStar())) {
                starIcon.setImageResource(R.drawable.evaluate_b);
            }
            if ("5".equals(comment.getStar())) {
                starIcon.setImageResource(R.drawable.evaluate_a);
            }

            // A sex of "1" shows the man icon, and every other value, null included, shows the
            // woman icon. The icon is always made visible, which differs from QuestionHolder,
            // where it can be hidden.
            if ("1".equals(comment.getUser_sex())) {
                sexIcon.setImageResource(R.drawable.icon_man);
            } else {
                sexIcon.setImageResource(R.drawable.icon_woman);
            }
        }
    }

    public static class QuestionHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;      //头像
        private TextView userName;          //用户名
        private TextView carModel;          //车型
        private ImageView sexIcon;
        private TextView timeText;          //时间
        private TextView questionContent;   //问题内容
        private ImageView attachImage;      //题目图片
        private TextView bestAnswerLabel;   //最佳答案标签
        private TextView answerCount;       //答案数量

        public QuestionHolder(View view, MasterInfoAdapter.MasterInfoListener listener) {
            super(view);
            bindViews(view, listener);
        }

        /**
         * bind All Views. 绑定控件
         */
        public void bindViews(View view, final MasterInfoAdapter.MasterInfoListener listener) {
            avatar = (CircleImageView) view.findViewById(R.id.iv_user);
            userName = (TextView) view.findViewById(R.id.tv_name);
            sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            bestAnswerLabel = (TextView) view.findViewById(R.id.tv_weather_anser);
            carModel = (TextView) view.findViewById(R.id.tv_carmodel);
            questionContent = (TextView) view.findViewById(R.id.tv_title);
            attachImage = (ImageView) view.findViewById(R.id.iv_logo);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            answerCount = (TextView) view.findViewById(R.id.tv_answers);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on the row view's tag holding the bound ItemQuestion, and passes it
                    // to onQuestionClick as is. A missing tag passes null.
                    QuestionForList.ItemQuestion user = (QuestionForList.ItemQuestion) view.getTag();
                    listener.onQuestionClick(user);
                }
            });
        }

        public void bindQuestion(QuestionForList.ItemQuestion question, ImageLoader imageLoader, DisplayImageOptions options) {
            // A null question leaves every view unchanged.
            if (question != null) {
                bindQuestioner(question.getUser(), imageLoader, options);
                // Concatenating with an empty string converts the count to text. Without that
                // conversion, setText would treat an int argument as a string resource id.
                answerCount.setText(question.getAnswer_count() + "");
                if (0 == question.getBest_answer()) {
                    bestAnswerLabel.setVisibility(View.GONE);
                } else {
                    bestAnswerLabel.setVisibility(View.VISIBLE);
                }
                // Empty content skips the update, so the text from an earlier row remains.
                if (!TextUtils.isEmpty(question.getQuestion_content())) {
                    questionContent.setText(question.getQuestion_content());
                }
                // Only the first attachment is shown. The image is hidden when the list is null,
                // empty, or when its first entry is empty.
                if (question.getAttachs() != null && question.getAttachs().size() > 0) {
                    if (!TextUtils.isEmpty(question.getAttachs().get(0))) {
                        String remoteUrl;
                        remoteUrl = question.getAttachs().get(0);
                        attachImage.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(remoteUrl, attachImage, options);
                    } else {
                        attachImage.setVisibility(View.GONE);
                    }
                } else {
                    attachImage.setVisibility(View.GONE);
                }
                // The long literal makes the multiplication run in long arithmetic. For example,
                // 1,500,000,000 × 1000 exceeds the int limit of 2,147,483,647 and would overflow
                // without it.
                timeText.setText(TimeFormatUtils.timeAgo(question.getAdd_time() * 1000L));
            }

        }

        /**
         * A null questioner leaves the avatar, name, car model and sex icon as they were.
         */
        private void bindQuestioner(QuestionForList.Questioner questioner, ImageLoader imageLoader, DisplayImageOptions options) {
            if (questioner != null) {
                String avatarUrl = null;
                // Any exception thrown by the avatar getter is logged and treated as having no
                // avatar, so the rest of the row is still bound.
                try {
                    avatarUrl = questioner.getAvatar_file();
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    imageLoader.displayImage(avatarUrl, avatar, options);
                }

                if (!TextUtils.isEmpty(questioner.getUser_name())) {
                    userName.setText(questioner.getUser_name());
                }
                // The series name comes first and the brand name follows with no separator, so "X"
                // and "Y" produce "XY".
                StringBuilder temp = new StringBuilder();
                if (!TextUtils.isEmpty(questioner.getSeries_name())) {
                    temp.append(questioner.getSeries_name());
                }
                if (!TextUtils.isEmpty(questioner.getBrand_name())) {
                    temp.append(questioner.getBrand_name());
                }
                String str = temp.toString();

                if (!TextUtils.isEmpty(str)) {
                    carModel.setText(str);
                    carModel.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the space the car model occupies, so the
                    // layout does not shift when it is empty.
                    carModel.setVisibility(View.INVISIBLE);
                }
                // A sex of 0 hides the icon, 1 shows the man icon, and any other value shows the
                // woman icon.
                if (questioner.getSex() == 0) {
                    sexIcon.setVisibility(View.GONE);
                } else {
                    sexIcon.setVisibility(View.VISIBLE);
                    if (1 == questioner.getSex()) {
                        sexIcon.setImageResource(R.drawable.icon_man);
                    } else {
                        sexIcon.setImageResource(R.drawable.icon_woman);
                    }
                }
            }
        }

    }

}
