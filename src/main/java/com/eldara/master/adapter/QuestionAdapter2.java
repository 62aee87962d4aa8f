/*
 * Binds a list of question records into ListView rows showing the author's avatar, name, gender
 * icon, post time, series and brand, answer count and question text. Callers fill the list with
 * addQuestions, clearQuestions and removeQuestion, each of which refreshes the view; getView then
 * reuses inflated rows through a tag-held view holder. Reward questions get a badge span over the
 * reward text, and questions with attachments get a flag span over a "||" placeholder. Row taps,
 * long presses and the ask button are forwarded to the three listeners by row position. Avatars
 * fade in through a URL set shared by every instance of this class.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnIndexChangeListener;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.utils.AttachFlagSpan;
import com.eldara.master.utils.RewardBadgeSpan;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("all")
public class QuestionAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener {
    public static final String TAG = QuestionAdapter2.class.getSimpleName();

    private Context context;
    private ImageLoader imageLoader;
    private OnSelectListener itemClickListener;
    private OnIndexChangeListener itemLongClickListener;
    private OnValueChangeListener askClickListener;
    /**
     * Only read in getView: when false, the divider of row 0 is hidden and every other row keeps
     * its divider; it starts as true.
     */
    private boolean showDivider = true;

    private DisplayImageOptions displayOptions;
    /**
     * One listener instance serves every avatar load in this adapter; its URL set is static, so
     * the fade-in history is shared across all adapters of this class.
     */
    private ImageLoadingListener imageListener = new FadeInImageListener();
    private List<QuestionBean> questions = new ArrayList<QuestionBean>();

    public QuestionAdapter2(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    /**
     * position must be a valid index or List.remove throws IndexOutOfBoundsException before the
     * refresh runs.
     */
    public void removeQuestion(int position) {
        questions.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnAskClickListener(OnValueChangeListener askClickListener) {
        this.askClickListener = askClickListener;
    }

    public void setOnItemLongClickListener(OnIndexChangeListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Appends to the end instead of replacing, so paging callers must call clearQuestions first to
     * start over.
     */
    public void addQuestions(List<QuestionBean> questions) {
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    public void clearQuestions() {
        this.questions.clear();
        notifyDataSetChanged();
    }

    public QuestionBean getQuestion(int position) {
        return questions.get(position);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows are removed or the list is cleared.
        return position;
    }

    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        QuestionViewHolder holder;
        // A new row is inflated only when ListView offers no recycled view; otherwise the holder
        // saved in the view's tag is reused, so every field below must be reset on each bind.
        View convertView = null;

        if (cv == null) {
            holder = new QuestionViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_question_item, parent, false);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_user);
            holder.nameView = (EmojiTextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.seriesView = (TextView) convertView.findViewById(R.id.tv_series);
            holder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.answerCountView = (TextView) convertView.findViewById(R.id.tv_answerCount);
            holder.questionView = (EmojiTextView) convertView.findViewById(R.id.tv_question);
            holder.askButton = (Button) convertView.findViewById(R.id.bt_ask);
            holder.dividerView = convertView.findViewById(R.id.line);
            holder.solveView = (TextView) convertView.findViewById(R.id.tv_solve);
            convertView.setTag(holder);
        } else {
            convertView = cv;
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // Any exception while binding (for example a null content or avatar string) is logged, and
        // the row is returned with whatever had been set before the failure.
        try {
            QuestionBean question = questions.get(position);

            String username = question.getUser_name();
            holder.nameView.setText(username);

            if (!showDivider) {
                if (position == 0) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // The placeholder is set before the load starts so a recycled row does not keep the
            // previous author's avatar; the empty check is on the full avatar path while the small
            // variant is the one loaded.
            holder.avatarView.setImageResource(R.drawable.icon_none);
            if (!question.getAvatar_file().equals("")) {
                imageLoader.displayImage(question.getAvatar_file_small(), holder.avatarView, displayOptions, imageListener);
            }

            holder.timeView.setText(TimeFormatUtils.formatDate(question.getAdd_time()));
            holder.answerCountView.setText(String.valueOf(question.getAnswer_count()));

            // An empty series name shows the fallback text; otherwise series and brand names are
            // joined with no separator.
            if (question.getSeries_name().equals("")) {
                holder.seriesView.setText("暂无");
            } else {
                holder.seriesView.setText(question.getSeries_name() + question.getBrand_name());
            }

            // Gender code 1 and 2 pick the two gender icons; any other value, including 0, shows
            // the neutral icon.
            if (question.getSex() == 1) {
                holder.sexView.setImageResource(R.drawable.icon_man);
            } else if (question.getSex() == 2) {
                holder.sexView.setImageResource(R.drawable.icon_woman);
            } else {
                holder.sexView.setImageResource(R.drawable.icon_sex_none);
            }

            // Each handler captures this bind's final position, so a recycled row reports its
            // current position after rebinding.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onSelect(position);
                }
            });
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (null != itemLongClickListener) {
                        itemLongClickListener.onIndexChanged(position);
                    }
                    // Returning true consumes the long press, so a click is not also delivered
                    // after it.
                    return true;
                }
            });

            holder.askButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askClickListener.onValueChanged(position);
                }
            });

            String reward = question.getReward();// 赏金额度
            if (question.getHas_reward() == 0) {// 非悬赏问答
                // The leading "||" plus spaces is a placeholder; AttachFlagSpan covers the first
                // four characters "||  " so they render as the attachment flag rather than as
                // text.
                if (question.getAttachs() != null && question.getAttachs().size() >= 1) {// 附件不为0
                    String content = "||    " + question.getQuestion_content();
                    SpannableString spanString = new SpannableString(content);
                    AttachFlagSpan cfs = new AttachFlagSpan(context);
                    spanString.setSpan(cfs, 0, "||  ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.questionView.setText(spanString);
                } else {// 附件为0
                    // Plain questions are trimmed, while the span paths keep the content as given.
                    holder.questionView.setText(question.getQuestion_content().trim());
                }
            } else {// 是否有附件
                SpannableString spanString;
                if (question.getAttachs() != null && question.getAttachs().size() >= 1) {
                    spanString = buildSpannableTitle(question.getReward(), question.getQuestion_content(), true);
                } else {
                    spanString = buildSpannableTitle(question.getReward(), question.getQuestion_content(), false);
                }
                holder.questionView.setText(spanString);
            }
        } catch (Exception e) {
            BcbLogger.debug(TAG, e);
        }
        return convertView;
    }

    /**
     * Builds reward text, two spaces, an optional "||" placeholder and the content. For reward
     * "50", content "Hi" and an attachment: "50  ||    Hi", badge span over 0..2, attachment span
     * from indexOf("||  ") = 4 to 8.
     */
    private SpannableString buildSpannableTitle(String reward, String content, boolean hasAttach) {
        SpannableString spanString;
        // 创建一个 SpannableString对象
        if (hasAttach) {
            spanString = new SpannableString(reward + "  " + "||" + "    " + content);
        } else {
            spanString = new SpannableString(reward + "  " + content);
        }

        RewardBadgeSpan rn = new RewardBadgeSpan(context);
        spanString.setSpan(rn, 0, reward.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        if (hasAttach) {
            String str = reward + "  " + "||" + "    " + content;
            AttachFlagSpan cfs = new AttachFlagSpan(context);
            spanString.setSpan(cfs, str.indexOf("||  "), str.indexOf("||  ") + "||  ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    /**
     * Both scroll callbacks are empty, so registering this adapter as a scroll listener has no
     * effect.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; solveView is looked up but
     * not bound in getView.
     */
    private class QuestionViewHolder {
        public RelativeLayout rootLayout;
        public CircleImageView avatarView;
        public EmojiTextView nameView;
        public TextView timeView;
        public TextView seriesView;
        public ImageView sexView;
        public Button askButton;
        public EmojiTextView questionView;
        public TextView answerCountView;
        public View dividerView;
        public TextView solveView;
    }

    /**
     * Plays a 500 ms fade only the first time a URL finishes loading in this process; later loads
     * of the same URL, such as after scrolling back, appear at once.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because load callbacks may come from different threads; entries are only
         * added, so the list grows with every distinct URL shown.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean isFirstDisplay = !loadedUrls.contains(imageUri);
                if (isFirstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }
}
