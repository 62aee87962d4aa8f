/*
 * Binds question entries into rows of a list built on GenericListAdapter, using its
 * CommonViewHolder helpers. bindView fills in the asker's name, avatar, time, answer count, title,
 * sex icon and, depending on category, a solved-status badge. It also wires row click, long press
 * and the ask button to listeners that receive the row position. The question text becomes a
 * SpannableString with a reward badge span and an attachment flag span where they apply. Avatars
 * fade in only the first time each URL finishes loading, tracked in a static list shared by all
 * instances.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnIndexChangeListener;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.utils.AttachFlagSpan;
import com.eldara.master.utils.RewardBadgeSpan;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.loopj.http.entity.MasterQuesionDataBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QuestionListAdapter extends GenericListAdapter<MasterQuesionDataBean> {

    private Context context2;
    private DisplayImageOptions displayOptions;
    /**
     * Each adapter has its own listener, but the record of shown URLs it consults is static.
     */
    private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    private OnSelectListener itemClickListener;
    private OnIndexChangeListener itemLongClickListener;
    private OnValueChangeListener askClickListener;
    /**
     * Picks the solved-status display: "8" follows best_status, "18" always shows solved, and any
     * other value leaves those views as they were.
     */
    private String category;



    public void setItemClickListener(OnSelectListener l) {
        itemClickListener = l;
    }


    public void setAskClickListener(OnValueChangeListener l) {
        askClickListener = l;
    }


    public QuestionListAdapter(Context context, int resId,
                               List<MasterQuesionDataBean> list, DisplayImageOptions displayOptions,String category) {
        super(context, resId, list);
        context2 = context;
        this.displayOptions = displayOptions;
        this.category = category;


    }

    @Override
    public void bindView(final CommonViewHolder holder, MasterQuesionDataBean item, final int position) {
        try {
            holder.setText(R.id.tv_name, item.getUser_name());
            View v = holder.findView(R.id.line);
            // With the inherited enabled flag false, the divider is hidden on the first row only;
            // with it true, every row shows the divider.
            if (!enabled) {
                if (position == 0) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                v.setVisibility(View.VISIBLE);
            }

            CircleImageView circleImageView = (CircleImageView) holder.findView(R.id.iv_user);
            // Cancels any pending load on this recycled image view, then shows the placeholder, so
            // an earlier request cannot paint another row's avatar here.
            ImageLoader.getInstance().cancelDisplayTask(circleImageView);
            holder.setImageResource(R.id.iv_user, R.drawable.icon_none);
            // Emptiness is tested on avatar_file, but the small variant is the one loaded.
            if (!item.getAvatar_file().equals("")) {
                ImageLoader.getInstance().displayImage(
                        item.getAvatar_file_small(), circleImageView, displayOptions,
                        imageLoadingListener);
            }
            holder.setText(R.id.tv_time, TimeFormatUtils.formatDate(item.getAdd_time()));
            holder.setText(R.id.tv_answerCount, String.valueOf(item.getAnswer_count()));
            // An empty user title is replaced by a fixed placeholder text.
            if(item.getUser().getTitle().equals("")){
                holder.setText(R.id.tv_title, "暂无");
            }else{
                holder.setText(R.id.tv_title, item.getUser().getTitle());
            }
            // Sex 1 and 2 get their own icons; any other value gets the neutral icon.
            if (item.getSex() == 1) {
                holder.setImageResource(R.id.iv_sex, R.drawable.icon_man);
            } else if (item.getSex() == 2) {
                holder.setImageResource(R.id.iv_sex, R.drawable.icon_woman);
            } else {
                holder.setImageResource(R.id.iv_sex, R.drawable.icon_sex_none);
            }
            if("8".equals(category)){
                // best_status values 0, 1 and 2 each set a matching icon, colour and label.
                if (item.getBest_status() == 0) {
                    holder.setImageResource(R.id.iv_solve, R.drawable.icon_solve_no);
                    holder.setTextColor(R.id.tv_solve,
                            context2.getResources().getColor(R.color.tv_hint));
                    holder.setText(R.id.tv_solve, "未解决");
                } else if (item.getBest_status() == 1) {

                    holder.setImageResource(R.id.iv_solve, R.drawable.icon_solve);
                    holder.setTextColor(R.id.tv_solve,
                            context2.getResources().getColor(R.color.green));
                    holder.setText(R.id.tv_solve, "已解决");

                } else if (item.getBest_status() == 2) {

                    holder.setImageResource(R.id.iv_solve, R.drawable.icon_solve_best);
                    holder.setTextColor(R.id.tv_solve,
                            context2.getResources().getColor(R.color.special));
                    holder.setText(R.id.tv_solve, "已采纳");

                }
            }else if("18".equals(category)){
                holder.setImageResource(R.id.iv_solve, R.drawable.icon_solve);
                holder.setTextColor(R.id.tv_solve,
                        context2.getResources().getColor(R.color.green));
                holder.setText(R.id.tv_solve, "已解决");
            }


            RelativeLayout root = (RelativeLayout) holder.findView(R.id.rl_root);
            // Listeners are recreated on every bind so that the captured position matches the
            // recycled row.
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSelect(position);
                    }
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onIndexChanged(position);
                    }
                    // Returning true consumes the long press, so the row click does not also fire.
                    return true;
                }
            });
            Button bt = (Button) holder.findView(R.id.bt_ask);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (askClickListener != null) {
                        askClickListener.onValueChanged(position);
                    }
                }
            });
            // Questions without a reward (has_reward 0) show plain text. If there are attachments,
            // the text is prefixed with "||" and four spaces, and an AttachFlagSpan covers the
            // first four characters. For example, content "abc" becomes "||    abc" with the span
            // over 0 to 4. Only the path with no attachments trims the content.
            int hasRward = item.getHas_reward();
            EmojiTextView title = (EmojiTextView) holder.findView(R.id.tv_question);
            int type = item.getSettle_type();
            if (hasRward == 0) {
                if (item.getAttachs() != null && item.getAttachs().size() >= 1) {
                    String str = "||" + "    " + item.getQuestion_content();
                    SpannableString spannableString = new SpannableString(str);
                    spannableString.setSpan(new AttachFlagSpan(context2), 0,
                            ("||" + "  ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(spannableString);
                } else {
                    title.setText(item.getQuestion_content().trim());
                }
            } else {
                if (item.getAttachs() != null && item.getAttachs().size() >= 1) {
                    // Rewarded questions build their title through buildTitleSpan, passing
                    // settle_type so the badge can vary.
                    title.setText(buildTitleSpan(item.getReward(), item.getQuestion_content(), true, type));
                } else {
                    title.setText(buildTitleSpan(item.getReward(), item.getQuestion_content(), false, type));
                }
            }
        } catch (Exception e) {
            // Any binding exception is logged and swallowed, leaving the row as far as it was
            // filled.
            BcbLogger.debug("", e);
        }
    }

    /**
     * The text is the reward, two spaces, then optionally "||" and four spaces, then the content.
     * RewardBadgeSpan covers the reward characters, and the flag span covers the first "||"
     * followed by two spaces. For example, reward "50", content "abc" with an attachment gives "50
     * ||    abc": badge over 0 to 2, indexOf returns 4, flag over 4 to 8.
     */
    private SpannableString buildTitleSpan(String reward, String questionContent, boolean hasAttach, int type) {
        String text = hasAttach ? reward + "  ||" + "    " + questionContent :
                reward + "  " + questionContent;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RewardBadgeSpan(context2, type), 0,
                reward.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (hasAttach) {
            AttachFlagSpan flagSpan = new AttachFlagSpan(context2);
            int index = text.indexOf("||" + "  ");
            spannableString.setSpan(flagSpan, index,
                    index + ("||" + "  ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * URLs are kept in a static synchronized list shared by all adapters; entries are only ever
     * added.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {
        static final List<String> shownUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fades in over 500 ms only the first time a URI completes. Later loads of the
                // same URI appear at once.
                boolean firstDisplay = !shownUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    shownUrls.add(imageUri);
                }
            }
        }
    }
}
