/*
 * Binds consultation question records into ListView rows showing the author's avatar, name, gender
 * icon, post time, series and brand, a status label, and the trimmed question text. Callers fill
 * the list with addQuestions and clearQuestions, each of which refreshes the view; getView reuses
 * inflated rows through a tag-held view holder. Row taps go to the item click listener, and long
 * presses go to the long-click listener if one is set. Avatars fade in through a URL set shared by
 * every instance of this class.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnIndexChangeListener;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.loopj.http.entity.QuestionBean;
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
public class QuestionAdvisoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Used as the log tag when a row fails to bind.
     */
    public static final String TAG = QuestionAdvisoryAdapter.class.getSimpleName();

    private Context context;
    private ImageLoader imageLoader;
    private OnSelectListener itemClickListener;
    private OnIndexChangeListener itemLongClickListener;

    private DisplayImageOptions displayOptions;
    private ImageLoadingListener imageListener = new FadeInImageListener();
    /**
     * Holds records of the QuestionBean type from the HTTP entity package, not the model-package
     * type used by QuestionAdapter2.
     */
    private List<QuestionBean> questions = new ArrayList<QuestionBean>();

    public QuestionAdvisoryAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    public void setOnItemClickListener(OnSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends rather than replaces; call clearQuestions first to reload from the start.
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
        // The id is the row position, so it is not stable across clears.
        return position;
    }

    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        QuestionViewHolder holder;
        // A row is inflated only when no recycled view is given; otherwise the holder stored in
        // its tag is reused and every field must be rebound.
        View convertView = null;

        if (cv == null) {
            holder = new QuestionViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_question_advisory_item, parent, false);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_user);
            holder.nameView = (EmojiTextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.seriesView = (TextView) convertView.findViewById(R.id.tv_series);
            holder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.questionView = (EmojiTextView) convertView.findViewById(R.id.tv_question);
            holder.askView = (TextView) convertView.findViewById(R.id.tv_ask);

            convertView.setTag(holder);
        } else {
            convertView = cv;
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // Any exception during binding is logged and the partly bound row is still returned.
        try {
            QuestionBean question = questions.get(position);

            String username = question.getUser_name();
            holder.nameView.setText(username);

            // Status 0 and 1 show blue labels and -1 a grey one; any other status leaves the label
            // text and color from whatever row this view showed before.
            if (question.getStatus() == 0) {
                holder.askView.setText("待回复");
                holder.askView.setTextColor(holder.askView.getResources().getColor(R.color.blue));
            } else if (question.getStatus() == -1) {
                holder.askView.setText("已结束");
                holder.askView.setTextColor(holder.askView.getResources().getColor(R.color.tv_b));
            } else if (question.getStatus() == 1) {
                holder.askView.setText("咨询中");
                holder.askView.setTextColor(holder.askView.getResources().getColor(R.color.blue));
            }

            // Cancelling first stops a slower load meant for this view's previous row from landing
            // after the placeholder or the new avatar.
            imageLoader.cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.icon_none);
            // Unlike QuestionAdapter2, a null avatar path is checked here too, so it leaves the
            // placeholder instead of throwing.
            if (question.getAvatar_file() != null && !question.getAvatar_file().equals("")) {
                imageLoader.displayImage(question.getAvatar_file_small(), holder.avatarView, displayOptions, imageListener);
            }

            holder.timeView.setText(TimeFormatUtils.formatDate(question.getAdd_time()));

            // A null or empty series shows the fallback text; otherwise series and brand names are
            // joined with no separator.
            if (question.getSeries_name() == null || question.getSeries_name().equals("")) {
                holder.seriesView.setText("暂无");
            } else {
                holder.seriesView.setText(question.getSeries_name() + question.getBrand_name());
            }

            // Gender code 1 and 2 choose the two gender icons; any other value gets the neutral
            // icon.
            if (question.getSex() == 1) {
                holder.sexView.setImageResource(R.drawable.icon_man);
            } else if (question.getSex() == 2) {
                holder.sexView.setImageResource(R.drawable.icon_woman);
            } else {
                holder.sexView.setImageResource(R.drawable.icon_sex_none);
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's final position is captured at bind time, so a recycled row reports
                    // its new position.
                    itemClickListener.onSelect(position);
                }
            });
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (null != itemLongClickListener) {
                        itemLongClickListener.onIndexChanged(position);
                    }
                    // Returning true consumes the long press even with no listener, so no click
                    // follows it.
                    return true;
                }
            });

            // A null content throws here and is caught below, leaving the text from the row's
            // previous use.
            String content = question.getQuestion_content().trim();
            holder.questionView.setText(content);
        } catch (Exception e) {
            BcbLogger.debug(TAG, e);
        }
        return convertView;
    }

    /**
     * Both scroll callbacks are empty, so attaching this adapter as a scroll listener changes
     * nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private class QuestionViewHolder {
        public RelativeLayout rootLayout;
        public CircleImageView avatarView;
        public EmojiTextView nameView;
        public TextView timeView;
        public TextView seriesView;
        public ImageView sexView;
        public EmojiTextView questionView;
        public TextView askView;
    }

    /**
     * Plays a 500 ms fade only the first time each URL completes in this process, tracked in a
     * static list shared by all instances of this adapter.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because load callbacks may arrive on different threads; URLs are only ever
         * added.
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
