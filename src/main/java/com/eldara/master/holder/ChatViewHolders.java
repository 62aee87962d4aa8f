/*
 * Plain holder classes for chat rows of different message kinds. Each one caches its row's views
 * in bindViews, which must run before bindMessage. bindMessage then fills those views from a
 * CMMessage: text, text with a tappable phrase, or an image with the sender's avatar. Creation
 * times are formatted as month-day hour:minute, and any exception while binding text or time is
 * logged instead of thrown. ClickableLinkSpan forwards taps on part of the text to a listener
 * passed in by the caller.
 */
package com.eldara.master.holder;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天中不同的消息viewholder
 *
 */
@SuppressLint("SimpleDateFormat")
public class ChatViewHolders {
    /***
     * 普通文本
     *
     */
    public static class TextMessageHolder {
        private TextView contentView;
        private TextView timeView;

        public void bindViews(View parentView) {
            contentView = (TextView) parentView.findViewById(R.id.tv_chat);
            // Both views must exist in the row layout, since bindMessage uses them without null
            // checks.
            timeView = (TextView) parentView.findViewById(R.id.tv_time);
        }

        /**
         * Text is set before the time, so a formatting failure still leaves the message content
         * shown.
         */
        public void bindMessage(CMMessage message) {
            contentView.setText(message.getContent());
            try {
                Date data = new Date(message.getCreated_at());
                // The pattern is applied with the device's default locale and time zone.
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String creatTime = format.format(data);
                timeView.setText(creatTime);
            } catch (Exception e) {
                BcbLogger.debug("ChatAdapterHolder",e);
            }
        }
    }

    /***
     * 维修建议单文本
     *
     */
    public static class RepairAdviceHolder {
        private TextView contentView;
        private TextView timeView;

        public void bindViews(View parentView) {
            contentView = (TextView) parentView.findViewById(R.id.tv_chat);
            timeView = (TextView) parentView.findViewById(R.id.tv_time);
        }

        /**
         * The listener is attached only to the linked phrase; the rest of the text stays plain.
         */
        public void bindMessage(OnClickListener listener, CMMessage message) {

            try {
                String content=message.getContent();
                // The link covers the five characters of 维修建议单. If the phrase is missing, the
                // content is shown without a link.
                int index = content.indexOf("维修建议单");
                SpannableString spanableInfo = new SpannableString(content);
                if (index >= 0) {
                    // index + 5 ends right after the phrase, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
                    // text inserted at either edge out of the link.
                    spanableInfo.setSpan(new ClickableLinkSpan(listener),
                            index, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spanableInfo);
                // LinkMovementMethod is required for a ClickableSpan to receive taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());

            } catch (Exception e) {
                BcbLogger.debug("ChatAdapterHolder",e);
            }
            // Time is bound in its own try block, so a failure while building the link text
            // doesn't stop the time from showing.
            try {
                Date data = new Date(message.getCreated_at());
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String creatTime = format.format(data);
                timeView.setText(creatTime);
            } catch (Exception e) {
                BcbLogger.debug("ChatAdapterHolder",e);
            }
        }
    }

    /***
     * 服务结束
     *
     */
    public static class ServiceEndHolder {
        private TextView contentView;
        private TextView timeView;

        public void bindViews(View parentView) {
            contentView = (TextView) parentView.findViewById(R.id.tv_chat);
            timeView = (TextView) parentView.findViewById(R.id.tv_time);
        }

        /**
         * The message content is ignored. The row always shows the fixed text, with a link on the
         * two characters 返回 that calls the listener.
         */
        public void bindMessage(OnClickListener listener, CMMessage message) {

            try {
                String content="本次服务结束，感谢您的耐心解答，返回继续接单";
                // The phrase is part of the literal, so index is never negative here.
                int index = content.indexOf("返回");
                SpannableString spanableInfo = new SpannableString(content);
                spanableInfo.setSpan(new ClickableLinkSpan(listener),
                        index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spanableInfo);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());

            } catch (Exception e) {
                BcbLogger.debug("ChatAdapterHolder",e);
            }
            try {
                Date data = new Date(message.getCreated_at());
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String creatTime = format.format(data);
                timeView.setText(creatTime);
            } catch (Exception e) {
                BcbLogger.debug("ChatAdapterHolder",e);
            }
        }
    }

    /**
     * Span that colors its text like a link and passes taps to the given listener.
     */
    public static class ClickableLinkSpan extends ClickableSpan {

        private OnClickListener listener;

        public ClickableLinkSpan(OnClickListener listener) {
            this.listener = listener;

        }

        /**
         * Uses the paint's link color but turns off the underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // The listener must be non-null by the time the text is tapped.
            listener.onClick(widget);
        }
    }

    /***
     * 图片消息
     *
     */
    public static class ImageMessageHolder {
        /**
         * Public so the caller can reach these views directly after bindViews.
         */
        public CircleImageView avatar;
        public ImageView contentImage;
        public TextView contentText;
        public TextView timeText;
        public ProgressBar progressBar;

        public void bindViews(View parentView) {
            avatar = (CircleImageView) parentView.findViewById(R.id.iv_user);
            contentImage = (ImageView) parentView.findViewById(R.id.img_content);
            contentText = (TextView) parentView.findViewById(R.id.tv_chat);
            timeText = (TextView) parentView.findViewById(R.id.tv_time);
            progressBar = (ProgressBar) parentView.findViewById(R.id.pb_chat);
        }

        /**
         * When a URL exists the image is shown and made tappable. The text and progress views are
         * always hidden for this kind of message.
         */
        public void bindMessage(CMMessage message, OnClickListener listener,
                                ImageLoader imageLoader, DisplayImageOptions imageOptions) {
            if (!TextUtils.isEmpty(message.getImg_url())) {
                String img = message.getImg_url();
                // URLs containing file: are loaded unchanged; any other URL gets the !150x150
                // suffix appended.
                if (img.contains("file:")) {
                    imageLoader.displayImage(message.getImg_url(), contentImage, imageOptions);
                } else {
                    imageLoader.displayImage(message.getImg_url() + "!150x150", contentImage, imageOptions);
                }
                // The tap listener is set only when there is an image URL.
                contentImage.setOnClickListener(listener);
            }
            contentText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            try {
                Date data = new Date(message.getCreated_at());
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String creatTime = format.format(data);
                timeText.setText(creatTime);
            } catch (Exception e) {
                BcbLogger.debug("ChatAdapterHolder",e);
            }
            // The placeholder is set first, so a recycled row doesn't keep the previous sender's
            // avatar while the new one loads or when there is none.
            avatar.setImageResource(R.drawable.icon_none);
            if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getAvatar())) {

                imageLoader.displayImage(message.getSender().getAvatar(), avatar, imageOptions);

            }
        }
    }

    /***
     * 带发送状态的图片消息
     *
     */
    public static class MessageStateHolder {
        public CircleImageView avatar;
        public ImageView contentImage;
        public TextView contentText;
        public TextView timeText;
        public ProgressBar progressBar;

        public void bindViews(View parentView) {
            avatar = (CircleImageView) parentView.findViewById(R.id.iv_user);
            contentImage = (ImageView) parentView.findViewById(R.id.img_content);
            contentText = (TextView) parentView.findViewById(R.id.tv_chat);
            timeText = (TextView) parentView.findViewById(R.id.tv_time);
            progressBar = (ProgressBar) parentView.findViewById(R.id.pb_chat);
        }

        /**
         * position is handed back to valueListener when contentText is tapped, so the caller can
         * act on that message.
         */
        public void bindMessage(final CMMessage message, final int position,
                                OnClickListener listener,
                                ImageLoader imageLoader, DisplayImageOptions imageOptions,
                                final OnValueChangeListener valueListener) {

            String img = message.getImg_url();
            if (!TextUtils.isEmpty(img)) {
                if (img.contains("file:")) {
                    imageLoader.displayImage(img, contentImage, imageOptions);
                } else {
                    imageLoader.displayImage(img + "!150x150", contentImage, imageOptions);
                }
                contentImage.setOnClickListener(listener);
            }
            // net_state picks the layout. With 0, contentText is shown and the time slot holds the
            // error message or an empty string. With 1, the progress bar and the time are shown.
            // With 2, both views are hidden and the time is shown. Any other value leaves
            // visibility as it was.
            if (message.getNet_state() == 0) {
                contentText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // An empty or null error message clears the time view rather than leaving old
                // text.
                if (!TextUtils.isEmpty(message.getError_msg())) {
                    timeText.setText(message.getError_msg());
                } else {
                    timeText.setText("");
                }
            } else if (message.getNet_state() == 1) {
                contentText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                try {
                    Date data = new Date(message.getCreated_at());
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    String creatTime = format.format(data);
                    timeText.setText(creatTime);
                } catch (Exception e) {
                    BcbLogger.debug("ChatAdapterHolder",e);
                }
            } else if (message.getNet_state() == 2) {
                contentText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                try {
                    Date data = new Date(message.getCreated_at());
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    String creatTime = format.format(data);
                    timeText.setText(creatTime);
                } catch (Exception e) {
                  BcbLogger.debug("",e);
                }
            }
            // The listener is replaced on every bind, so a reused row reports its current
            // position.
            contentText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    valueListener.onValueChanged(position);
                }
            });
            // The avatar stays on the placeholder unless the sender has an avatar URL.
            avatar.setImageResource(R.drawable.icon_none);
            if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getAvatar())) {
                imageLoader.displayImage(message.getSender().getAvatar(), avatar, imageOptions);
            }
        }
    }
}
