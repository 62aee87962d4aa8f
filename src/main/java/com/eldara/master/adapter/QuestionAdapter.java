/*
 * Lists QuestionBean rows for a ListView. Each row shows the asker's name and avatar, the question
 * text (optionally prefixed with a price or points badge span), the date with series and brand,
 * the comment and summary states, and an action button. Data arrives through addQuestions, which
 * appends, and clear; both call notifyDataSetChanged. A row click goes to itemClickListener and a
 * button click to askClickListener, each with the row position. Avatar loads share a
 * FadeInImageListener that fades an image in only the first time its URL loads in the process.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.QuestionBean;
import com.eldara.log.BcbLogger;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.eldara.master.widget.HtmlUtils;
import com.eldara.master.widget.RewardSpan;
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

public class QuestionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private String type = "5";
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before any data is added.
     */
    private List<QuestionBean> questions = new ArrayList<QuestionBean>();

    public static final String TAG = QuestionAdapter.class.getSimpleName();
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * One listener instance serves every row's avatar load.
     */
    private ImageLoadingListener imageListener = new FadeInImageListener();
    private OnSelectListener itemClickListener;
    private OnValueChangeListener askClickListener;

    public QuestionAdapter(Context c, ImageLoader imageLoader, DisplayImageOptions options) {
        context = c;
        this.imageLoader = imageLoader;
        this.imageOptions = options;
    }

    public void setOnItemClickListener(OnSelectListener l) {
        this.itemClickListener = l;
    }

    public void setOnAskClickListener(OnValueChangeListener l) {
        this.askClickListener = l;
    }

    public void addQuestions(List<QuestionBean> datas, String type) {
        // Appends rather than replaces, so loading the same page twice duplicates rows; call clear
        // first to start over.
        questions.addAll(datas);
        // Overwritten on each call, so only the type of the latest batch is kept.
        this.type = type;
        this.notifyDataSetChanged();
    }

    public void clear() {
        questions.clear();
        this.notifyDataSetChanged();
    }

    public QuestionBean getQuestion(int i) {
        // An index outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return questions.get(i);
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
        return position;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Caches a row's child views in the convertView tag so that recycled rows skip findViewById.
     */
    private class QuestionViewHolder {
        public RelativeLayout rootLayout;
        public CircleImageView avatar;
        public ImageView masterFlag;
        public ImageView reportIcon;
        public ImageView tagIcon;
        public EmojiTextView nameText;
        public TextView timeText;
        public TextView infoText;
        public TextView summaryText;
        public TextView commentText;
        public EmojiTextView questionText;
        public Button actionButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        final QuestionBean question = questions.get(position);

        if (convertView == null) {
            holder = new QuestionViewHolder();
            // Inflating against the parent without attaching keeps the layout params declared in
            // the row layout.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_question_user_item, parent, false);
            holder.rootLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_root);
            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.iv_user);
            holder.masterFlag = (ImageView) convertView
                    .findViewById(R.id.iv_master_flg);
            holder.reportIcon = (ImageView) convertView
                    .findViewById(R.id.iv_report);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.nameText = (EmojiTextView) convertView
                    .findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_question_time);
            holder.infoText = (TextView) convertView
                    .findViewById(R.id.tv_question_info);
            holder.summaryText = (TextView) convertView
                    .findViewById(R.id.tv_report);
            holder.commentText = (TextView) convertView
                    .findViewById(R.id.tv_comment);
            holder.questionText = (EmojiTextView) convertView
                    .findViewById(R.id.tv_question);
            holder.actionButton = (Button) convertView
                    .findViewById(R.id.bt_ask);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        try {
            holder.nameText.setText(HtmlUtils.parse(question.getUser_name()));
            // Plain content is set first; the badge branches below replace it only when a badge
            // applies.
            holder.questionText.setText(question.getQuestion_content().trim());
            // The placeholder is reset before any load, so a recycled row never keeps the previous
            // user's avatar, even when this question has no avatar.
            holder.avatar.setImageResource(R.drawable.icon_none);
            // Phase 1 labels the button "立即回答" (answer now); every other phase shows "立即查看" (view
            // now).
            if (question.getAnswer_phase() != 1) {
                holder.actionButton.setText("立即查看");
            } else {
                holder.actionButton.setText("立即回答");
            }
            // Visibility is set in both branches because a recycled row may still be hidden from
            // an earlier phase-3 question.
            if (question.getAnswer_phase() == 3) {
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            // The avatar_file field decides whether to load, but the URL actually loaded is
            // avatar_file_small.
            if (!question.getAvatar_file().equals("")) {
                imageLoader.displayImage(question.getAvatar_file_small(),
                        holder.avatar, imageOptions, imageListener);
            }

            // Without a series name only the date is shown; otherwise the text reads "date·"
            // followed by the series and brand joined with no separator.
            if (question.getSeries_name().equals("")) {
                holder.infoText.setText(TimeFormatUtils.formatDate(question
                        .getAdd_time()));
            } else {
                holder.infoText.setText(TimeFormatUtils.formatDate(question
                        .getAdd_time()) + "·" + question.getSeries_name() + question.getBrand_name());
            }

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Paid: the badge text is padded with two spaces on each side, and the span covers the
            // whole padded text; for example, "¥10" becomes "  ¥10  ", so the span runs from 0 to
            // 7.
            if (TextUtils.equals(question.getQuestion_consult_type(), "paid")) {
                if (!TextUtils.isEmpty(question.getConsult_price_for_me_string())) {
                    RewardSpan span = new RewardSpan(context, 0, R.drawable.bg_main_money);
                    String str = "  " + question.getConsult_price_for_me_string() + "  ";
                    builder.append(str + question.getQuestion_content().trim());
                    builder.setSpan(span, 0, str.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.questionText.setText(builder);
                } else {
                    holder.questionText.setText(question.getQuestion_content().trim());
                }
            } else if (TextUtils.equals(question.getQuestion_consult_type(), "free")) {
                // Free with points: for example, 5 points gives "5积分" (5 points) followed by the
                // content, with the span covering the first 3 characters; zero points shows no
                // badge.
                if (TextUtils.equals(question.getNormal_question_type(), "point")) {
                    if (question.getPoint() != 0) {
                        RewardSpan span = new RewardSpan(context, 0, R.drawable.bg_main_point);
                        builder.append(question.getPoint() + "积分" + question.getQuestion_content().trim());
                        builder.setSpan(span, 0, (question.getPoint() + "积分").length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.questionText.setText(builder);
                    } else {
                        holder.questionText.setText(question.getQuestion_content().trim());
                    }
                } else if (TextUtils.equals(question.getNormal_question_type(), "money")) {
                    // Free with money: unlike the paid case there is no padding, and the span
                    // covers only the price string.
                    if (!TextUtils.isEmpty(question.getConsult_price_for_me_string())) {
                        RewardSpan span = new RewardSpan(context, 0, R.drawable.bg_main_money);
                        builder.append(question.getConsult_price_for_me_string() + question.getQuestion_content().trim());
                        builder.setSpan(span, 0, question.getConsult_price_for_me_string().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.questionText.setText(builder);
                    } else {
                        holder.questionText.setText(question.getQuestion_content().trim());
                    }
                }
            }

            // Example outcomes: can 1 with commented 1 shows "已评价" (rated) in blue; can 1 with
            // commented 0 shows "可评价" (can rate); any other can value with commented 1 shows
            // "已评价"; otherwise the label is hidden.
            int can_comment = question.getCan_comment();
            int is_commented = question.getIs_commented();
            // Made visible first because a recycled row may have been hidden by the last branch.
            holder.commentText.setVisibility(View.VISIBLE);
            if (can_comment == 1) {//可评价
                if (is_commented == 1) {
                    holder.commentText.setText("已评价");
                    holder.commentText.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                    holder.commentText.setText("可评价");
                    holder.commentText.setTextColor(context.getResources().getColor(R.color.reda564));
                }
            } else if (is_commented == 1) {//不可评价
                holder.commentText.setText("已评价");
                holder.commentText.setTextColor(context.getResources().getColor(R.color.blue));
            } else {//不可评价
                holder.commentText.setVisibility(View.GONE);
            }

            //判断小结是否已添加
            if (question.getHas_answer_summary() == 1) {
                // A value of 1 shows the selected tag icon with blue text; any other value shows
                // the unselected icon with the hint color.
                holder.reportIcon.setImageResource(R.drawable.tag_select);
                holder.summaryText.setTextColor(context.getResources().getColor(R.color.blue));
                holder.summaryText.setText("已添加问诊小结");
            } else {
                holder.reportIcon.setImageResource(R.drawable.tag_not_select);
                holder.summaryText.setTextColor(context.getResources().getColor(R.color.tv_hint));
                holder.summaryText.setText("未添加问诊小结");
            }
            // Both listeners are reattached on every bind so that recycled rows report their
            // current position.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onSelect(position);
                }
            });
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askClickListener.onValueChanged(position);
                }
            });
        } catch (Exception e) {
            // Only the message is logged, and the row is returned with whatever was bound before
            // the failure, which can include stale values from a recycled row.
            BcbLogger.debug(TAG + ": " + e.getMessage());
        }
        return convertView;
    }

    /**
     * Static nested class, so the URL list below is shared by every adapter and listener in the
     * process.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Entries are only ever added, so the list grows by one for each distinct URL loaded; the
         * synchronized wrapper guards concurrent access.
         */
        static final List<String> loadedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View imageView,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView2 = (ImageView) imageView;
                // contains scans the linked list, so each check costs time proportional to the
                // number of URLs seen.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms, and a later load of the same URL shows the image
                    // without animation.
                    FadeInBitmapDisplayer.animate(imageView2, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }
}
