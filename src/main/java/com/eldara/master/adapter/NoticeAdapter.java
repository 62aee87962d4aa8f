package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.image.ImageHelper;
import com.eldara.master.model.NoticeBean;
import com.eldara.master.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for the system notice list. Each row shows an optional cover image, the alert text as
 * its title, an unread marker and one line of body text.
 */
@SuppressLint("InflateParams")
public class NoticeAdapter extends BaseAdapter {
    public static final String TAG = NoticeAdapter.class.getSimpleName();

    private Context context;
    private List<NoticeBean> notices = new ArrayList<NoticeBean>();
    private ImageLoader imageLoader;
    private int screenWidth = 0;

    /**
     * Used for every cover image: cached in memory and on disc, corners rounded with radius 16,
     * stretched to fill the target size exactly.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(16)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    /**
     * The context must be an Activity, because the window manager is reached through a cast; any
     * other Context throws ClassCastException here.
     */
    public NoticeAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;

        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Width in pixels. It sizes the placeholders and sets the cover height once an image
        // loads.
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
    }

    /**
     * Appends to the current list, so a caller that wants to replace the contents clears first.
     */
    public void addNotices(List<NoticeBean> notices) {
        this.notices.addAll(notices);
        notifyDataSetChanged();
    }

    public void clearNotices() {
        this.notices.clear();
    }

    public NoticeBean getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_sys_item, null);

            holder = new NoticeViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.notice_sys_item_date);
            holder.separatorView = convertView.findViewById(R.id.notice_sys_item_separator);
            holder.imageView = (ImageView) convertView.findViewById(R.id.notice_sys_item_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.notice_sys_item_title);
            holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.ll_images);
            holder.contentView = (TextView) convertView.findViewById(R.id.notice_sys_item_content);
            holder.unreadView = (ImageView) convertView.findViewById(R.id.tv_user_not_read);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        NoticeBean notice = notices.get(position);
        if (notice != null) {
            // created_at is in seconds and the formatter takes milliseconds. 1000L forces long
            // arithmetic, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
            String time = TimeFormatUtils.formatDate(notice.getCreated_at() * 1000L);
            if (position == 0) {
                bindNotice(false, time, notice, holder);
            } else {
                // Stays 0 if the previous entry cannot be read, so the comparison then uses the
                // epoch date.
                long preTime = 0;
                try {
                    preTime = notices.get(position - 1).getCreated_at() * 1000L;
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
                if (isSameDate(preTime, time)) {
                    bindNotice(false, time, notice, holder);
                } else {
                    bindNotice(false, time, notice, holder);
                }
            }
        }
        return convertView;
    }

    /**
     * True only when targetDate is non-empty and time formats to exactly the same string. An empty
     * target always gives false.
     */
    private boolean isSameDate(long time, String targetDate) {
        if (TextUtils.isEmpty(targetDate)) {
            return false;
        }

        String date = TimeFormatUtils.formatDate(time);

        return TextUtils.equals(date, targetDate);
    }

    /**
     * Fills a recycled row from one notice. Each view that can vary between notices is set on
     * every call, so nothing from the previous row's notice remains.
     */
    private void bindNotice(boolean showSepatator, String date, NoticeBean notice, NoticeViewHolder holder) {
        if (showSepatator) {
            holder.dateView.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(date)) {
                holder.dateView.setText(date);
            }
        } else {
            holder.dateView.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        // Any missing nested object makes the chain below throw. Fields read before the failure
        // keep their values, the rest stay null, and the checks that follow treat null as absent.
        String cover = null, alert = null, title = null, url = null, summary = null, content = null;
        try {
            cover = notice.getContent().getCover();
            alert = notice.getContent().getAlert();
            title = notice.getContent().getTitle();
            url = notice.getContent().getContent().getUrl();
            summary = notice.getContent().getContent().getSummary();
            content = (String) notice.getContent().getContent().getContent();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }

        if (!TextUtils.isEmpty(cover)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            // The image view's tag holds the last cover URL requested for it. A recycled row
            // already showing this cover skips a second load.
            if (!cover.equals(holder.imageView.getTag())) {
                imageLoader.displayImage(cover, holder.imageView, displayOptions, new ImageLoadingListener() {
                    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load shows a placeholder chosen from the URL and the screen
                        // width instead of an empty frame.
                        int placeholderId = ImageHelper.getPlaceholderResId(imageUri, screenWidth, imageLoader);
                        ImageHelper.showPlaceholder((ImageView) view, placeholderId, screenWidth);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            int src_H = loadedImage.getHeight();
                            int src_W = loadedImage.getWidth();
                            // Width is the screen minus 50 px on each side, and height keeps the
                            // bitmap's aspect ratio. E.g. screen 1080, bitmap 800x600: dst_W =
                            // 980, dst_H = 980*600/800 = 735. Integer division truncates.
                            int dst_W = screenWidth - (50 * 2);
                            int dst_H = ((dst_W * src_H) / src_W);
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dst_H);
                            view.setLayoutParams(param);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancelled load gets the same placeholder as a failed one.
                        int placeholderId = ImageHelper.getPlaceholderResId(imageUri, screenWidth, imageLoader);
                        ImageHelper.showPlaceholder((ImageView) view, placeholderId, screenWidth);
                    }
                });
                holder.imageView.setTag(cover);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.imagesLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(alert)) {
            holder.titleView.setText(alert);
        } else {
            holder.titleView.setText("");
        }

        // is_read 0 means unread. INVISIBLE rather than GONE keeps the marker's space, so row
        // layout does not shift between read and unread.
        if (notice.getIs_read() == 0) { // 0未读
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }

        // Body text priority: with no url, the full content. With a url, the summary, then the
        // title, then empty.
        if (!TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(url)) {// url为空，填充content
                holder.contentView.setText(content);
            } else {// url存在，填充summary 没有填充title
                if (!TextUtils.isEmpty(summary)) {
                    holder.contentView.setText(summary);
                } else if (!TextUtils.isEmpty(title)) {
                    holder.contentView.setText(title);
                } else {
                    holder.contentView.setText("");
                }
            }
        }
    }

    static class NoticeViewHolder {
        public TextView dateView;
        public View separatorView;
        public TextView titleView;
        public TextView contentView;
        public ImageView imageView;
        public LinearLayout imagesLayout;
        public ImageView unreadView;
    }
}
