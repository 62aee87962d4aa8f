/*
 * ChatAdapter turns a list of chat messages into rows for an Android list view. It picks a row
 * view type for each message from the message's type number and from whether the sender is the
 * current user, and the mirror flag can swap that side. getView first inflates a layout and stores
 * a holder in the view tag, or reuses the holder of a recycled row of the same type, and then
 * binds text, time, send state, avatar and click actions. Voice rows share playback state through
 * each message's playing flag and the adapter-wide autoPlayPending flag: a tap sets them and calls
 * notifyDataSetChanged, and the re-bind that follows starts the audio. Video rows play a cached
 * file or download it first, posting view updates through a handler, and callers supply messages
 * through setMessages, which copies them into the adapter's own list.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.utils.StoragePaths;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.holder.ChatViewHolders;
import com.eldara.master.link.LinkClickListener;
import com.eldara.master.listener.OnToggleListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.ui.ExpertSuggest;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.ui.VideoPlayActivity;
import com.eldara.master.ui.WebViewActivity;
import com.eldara.master.utils.AudioPlayer;
import com.eldara.master.utils.DownloadTask;
import com.eldara.master.utils.ViewUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.eldara.master.widget.HtmlUtils;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.http.entity.InquiryReportMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天适配器
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ChatAdapter extends BaseAdapter {
    /**
     * Class simple name, used as the log tag when a report or invite row fails to parse.
     */
    public static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * Display options passed to every imageLoader call in this adapter and to the shared holders:
     * images are cached in memory and on disk, drawn with corner radius 10 and stretched to the
     * exact view size. The constructor builds them once.
     */
    protected DisplayImageOptions imageOptions;

    /**
     * View-type codes returned by getItemViewType. ListView needs each code in 0 to
     * getViewTypeCount() - 1, so with a count of 16 the largest code, TYPE_OTHER_VIDEO = 15, is
     * the highest allowed. The codes must also stay distinct, because getView casts a recycled
     * row's tag according to this code.
     */
    final int TYPE_MINE_TEXT = 0;// 发送消息的自己

    final int TYPE_OTHER_TEXT = 1;// 发送消息的别人
    final int TYPE_MINE_VOICE = 10;// 语音发送的自己
    final int TYPE_OTHER_VOICE = 9;// 语音发送的别人
    final int TYPE_OTHER_AGREE = 2;// 同意自己

    final int TYPE_MINE_AGREE = 8;// 自己同意别人

    private final int TYPE_MINE_IMAGE = 3;// 发送图片的自己

    private final int TYPE_OTHER_IMAGE = 4;// 发送图片的别人

    private final int TYPE_TIP = 5;// 专家建议

    private final int TYPE_TIP_ALT = 6;// 服务结束提示

    private final int TYPE_REPORT = 7;// 分析报告

    private final int TYPE_MINE_INVITE = 11;// 自己的报价单

    private final int TYPE_OTHER_INVITE = 12;// 别人的报价单
    final int TYPE_OTHER_VIDEO = 15;// 视频 对方
    private final int TYPE_SYS_APP = 13; // 系统通知
    private final int TYPE_SMALL_HINT = 14;

    /**
     * A tap on any voice row sets this flag. The first bind of a playing voice row after that tap
     * clears it, so the re-bind caused by notifyDataSetChanged starts audio once. Later scroll
     * re-binds of the same playing row only restart the animation.
     */
    private boolean autoPlayPending = false;

    /**
     * Parsed attachment of the video or own voice row being bound. getView's video branch and
     * bindMineVoice reset it and overwrite it on each bind, so its value belongs only to the row
     * currently being bound. bindOtherVoice uses a local variable of the same name instead.
     */
    private ImExtral currentExtral = null;

    /**
     * Tied to the looper of the thread that constructs the adapter. The video download callbacks
     * post their view changes through it.
     */
    private Handler handler = new Handler();

    /**
     * Click target of report rows. It opens the expert suggestion screen, carrying the repair id
     * under sugg_id and a fixed type of 3.
     */
    class SuggestionClickListener implements View.OnClickListener {

        private String suggestionId;

        public SuggestionClickListener(String id) {
            this.suggestionId = id;
        }


        @Override
        public void onClick(View view) {
            // The id can be null when the report's extral JSON had no repair_id; it is passed on
            // unchanged.
            Intent intent = new Intent(activity, ExpertSuggest.class);
            intent.putExtra("sugg_id", suggestionId);
            intent.putExtra("type", 3);
            activity.startActivity(intent);
        }
    }

    /**
     * Click target of image rows. It opens the image detail screen with the message's image
     * address, which may be a file: address or a remote one.
     */
    class ImageClickListener implements View.OnClickListener {

        private String url;

        public ImageClickListener(String url) {
            if (url.contains("file:")) {
                this.url = url;
            } else {
                this.url = url;
            }
        }


        @Override
        public void onClick(View v) {
            // The viewer receives the address under the key url, exactly as it was stored by the
            // constructor.
            Intent intent = new Intent(activity, ImageDetialActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    private Activity activity;

    /**
     * The adapter's own copy of the messages. getCount, getItem and every bind read from it, and
     * voice taps change the playing flags of its elements in place.
     */
    private List<CMMessage> messages;

    private ImageLoader imageLoader;

    /**
     * Compared with each sender's uid to decide which side a message is drawn on.
     */
    private String currentUid;

    /**
     * Receives the row position when a failure marker is tapped on an own text, agree, invite or
     * voice row, or is used by the own image holder. The click handlers call it directly, so it
     * must be set before the user can tap a marker.
     */
    private OnValueChangeListener listener;

    /**
     * The copy popup that is currently shown, if any. Each long press replaces it, and
     * dismissPopup closes it.
     */
    private PopupWindow popupWindow;

    /**
     * Accepts null, or a name that contains no forward slash, no backslash and no platform
     * separator. Video and voice names are appended to a storage directory, so this keeps the
     * built file directly inside that directory. For example abc123 passes, while ../abc123 is
     * rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0);
    }

    /**
     * Decodes a local image file into a bitmap on the calling thread. It returns null when the
     * file cannot be opened or the stream does not decode, and it closes the stream in every path
     * that opened it.
     */
    public static Bitmap loadBitmap(String imgpath) {
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(imgpath);
            bitmap = BitmapFactoryInstrumentation.decodeStream(in);
        } catch (FileNotFoundException e) {
            // A missing file is only printed; the method then returns the null bitmap.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Lets the host screen react to avatar taps. It receives the uid of the sender of the message
     * at the tapped position, read from the list at the moment of the tap.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(String uid);
    }

    /**
     * May be null; each avatar click handler checks it before calling it.
     */
    private OnAvatarClickListener avatarClickListener;

    /**
     * Registers the failure-marker callback. Call it before the list is shown, because the
     * handlers invoke it without a check.
     */
    public void setCallback(OnValueChangeListener onValueChangeListener) {
        this.listener = onValueChangeListener;
    }


    /**
     * Replaces the content with a copy of the given list and redraws. The adapter's list is a
     * separate ArrayList, so later edits to the caller's list appear only after another
     * setMessages call. A null argument throws from addAll.
     */
    public void setMessages(List<CMMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * When true, sides are swapped: messages from currentUid are drawn on the other party's side,
     * and messages from others on the own side.
     */
    private boolean reverseSides;

    /**
     * The activity is kept for inflating layouts, reading strings and starting screens. The loader
     * fetches every remote avatar, thumbnail and icon.
     */
    public ChatAdapter(Activity activity, ImageLoader imageLoader, DisplayImageOptions options, String uid, OnAvatarClickListener avatarClickListener, boolean mirror) {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        this.activity = activity;
        this.messages = new ArrayList<>();
        this.imageLoader = imageLoader;
        this.currentUid = uid;
        this.avatarClickListener = avatarClickListener;
        reverseSides = mirror;
    }


    /**
     * Sixteen slots cover the codes 0 through 15. ListView keeps one recycle pool per slot, which
     * is what lets getView cast a recycled row's tag without checking its class.
     */
    @Override
    public int getViewTypeCount() {
        return 16;
    }


    /**
     * Maps a message to a view-type code from its type number and its side. mine is true when the
     * sender's uid equals currentUid, and reverseSides then flips it. Example: mirror off, sender
     * uid equal to currentUid, type 3 gives TYPE_MINE_VOICE (10); with mirror on, the same message
     * gives TYPE_OTHER_VOICE (9).
     */
    @Override
    public int getItemViewType(int position) {
        try {
            CMMessage msg = messages.get(position);
            int type = msg.getType();
            boolean mine = false;
            // A message with no sender counts as not mine, so it lands on the other side unless
            // reverseSides flips it.
            if (msg.getSender() != null) {
                mine = msg.getSender().getUid().equals(currentUid) ? true : false;
            }
            if (reverseSides) {
                mine = (mine) ? false : true;
            }
            // Type 1 and any number not listed fall through to the text layouts below. Type 4, the
            // tip group, 9, 10, 33, 2000 and 3000 return a code that does not depend on the side.
            switch (type) {
                case 1:// 文字
                    break;
                case 2:// 图片
                    if (mine) {
                        return TYPE_MINE_IMAGE;
                    } else {
                        return TYPE_OTHER_IMAGE;
                    }
                case 3:// 语音
                    if (mine) {
                        return TYPE_MINE_VOICE;
                    } else {
                        return TYPE_OTHER_VOICE;
                    }
                case 4:// 视频
                    return TYPE_OTHER_VIDEO;
                case 6:// 同意
                    if (mine) {
                        return TYPE_MINE_AGREE;
                    } else {
                        return TYPE_OTHER_AGREE;
                    }
                // Three message numbers share the tip code, and the same TextMessageHolder binds
                // all three.
                case 7:
                case 13:
                case 1103:
                    return TYPE_TIP;
                case 9:
                    return TYPE_TIP_ALT;
                case 10:
                    return TYPE_REPORT;
                case 33:
                    return TYPE_MINE_INVITE;
                case 2000:
                    return TYPE_SYS_APP;
                case 3000:
                    return TYPE_SMALL_HINT;
                default:
                    break;
            }
            // Text layouts are also the fallback for unknown message types; getView then shows the
            // chat_form string in place of the raw content.
            if (mine) {
                return TYPE_MINE_TEXT;
            } else {
                return TYPE_OTHER_TEXT;
            }
        } catch (Exception exception) {
            // Any failure here, for example a sender whose uid is null, is logged. The row then
            // falls back to code 1, the other-side text layout.
            BcbLogger.debug("chat: " + exception.getMessage());
        }
        return 1;
    }


    /**
     * Zero rows when the list is null.
     */
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Typed version of getItem. It throws for a position outside the list.
     */
    public CMMessage getMessage(int position) {
        return messages.get(position);
    }


    public Object getItem(int position) {
        return messages.get(position);
    }


    /**
     * The position doubles as the id, so an id names a different message after the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 发送消息得UI
     */
    public class MineTextHolder {

        /**
         * Own text row views. They are looked up once at inflation and reused whenever ListView
         * recycles the row.
         */
        public TextView contentView;
        public TextView timeView;

        public TextView failView;

        public CircleImageView avatar;
        public ProgressBar progressView;
        public LinearLayout contentLayout;
    }

    /**
     * 接受消息的UI
     */
    public class OtherTextHolder {

        /**
         * Incoming text is shown in an EmojiTextView, which receives the result of
         * HtmlUtils.parse.
         */
        public EmojiTextView contentView;

        public TextView timeView;

        public TextView failView;

        public CircleImageView avatar;

        public ProgressBar progressView;
        public LinearLayout contentLayout;

    }

    /**
     * 自己的报价单
     */

    public class MineInviteHolder {

        /**
         * contentLayout holds the advice line and carInfoLayout holds the car line.
         * defaultContentView replaces both when the report has no answer summary.
         */
        public TextView contentView;
        public TextView timeView;

        public TextView failView;

        public ProgressBar progressView;
        public TextView adviseView;
        public TextView carInfoView;
        public LinearLayout contentLayout;
        public LinearLayout carInfoLayout;
        public RelativeLayout rootLayout;
        public TextView defaultContentView;
    }

    /**
     * 别人的报价单
     */

    public class OtherInviteHolder {

        /**
         * contentLayout is cleared and refilled with summary children each time an invite with
         * content is bound.
         */
        public TextView timeView;
        public CircleImageView avatar;
        public LinearLayout contentLayout;
        public TextView titleView;
        public ImageView imageView;
        public RelativeLayout rootLayout;

    }

    /**
     * 点取同意/报告同意
     */
    public class MineAgreeHolder {
        public TextView contentView;

        public TextView timeView;
        public TextView failView;
        public CircleImageView avatar;
        public ProgressBar progressView;

    }

    /**
     * 带取同意/报告同意
     */
    public class OtherAgreeHolder {
        public TextView contentView;

        public TextView timeView;
        public TextView failView;

        public CircleImageView avatar;
        public ProgressBar progressView;

    }

    /**
     * 小提示
     */
    public class SmallHintHolder {
        /**
         * The single text view of a small hint row, which shows the message content rendered from
         * HTML.
         */
        public TextView hintView;
    }

    /**
     * Holds the incoming video row's views and runs the play-or-download flow for one message.
     */
    public class OtherVideoHolder {
        public RelativeLayout contentLayout;
        public CircleImageView avatar;
        public TextView contentView;

        public TextView timeView;

        public ImageView thumbnail;

        public ImageView playIcon;

        public ProgressBar progressView;

        /**
         * Looks up the row's views once, right after the layout is inflated.
         */
        public void bindViews(View view) {
            contentLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
            avatar = (CircleImageView) view.findViewById(R.id.iv_user);
            thumbnail = (ImageView) view.findViewById(R.id.img_content);
            playIcon = (ImageView) view.findViewById(R.id.iv_play);
            contentView = (TextView) view.findViewById(R.id.tv_chat);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            progressView = (ProgressBar) view.findViewById(R.id.pb_chat);

        }

        /**
         * Plays the video named by videoId from the local video directory, downloading it from
         * videoUrl first when the file is absent. The play icon is hidden while this runs and
         * shown again once the player is started. msg only supplies the time that is restored
         * after a successful download.
         */
        public void playVideo(final Activity context, final CMMessage msg, final String videoUrl, final String videoId) {
            // A name that contains a path separator is refused before any view changes, so the
            // play icon stays visible.
            if (!isPlainFileName(videoId)) {
                return;
            }
            playIcon.setVisibility(View.GONE);
            // The local path is <video dir>/<videoId>.mp4, so abc123 maps to <video
            // dir>/abc123.mp4. The download writes to the same path, so a later tap finds the file
            // and plays it directly.
            final File f = new File(StoragePaths.getVideoDir() + File.separator + videoId + ".mp4");
            if (f.exists()) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                String videoPath = f.getAbsolutePath();
                intent.putExtra("path", "file://" + videoPath);
                context.startActivity(intent);
                playIcon.setVisibility(View.VISIBLE);
            } else {
                // DownloadTask is given the row's progress bar and a callback; its two outcomes
                // are handled below.
                DownloadTask downloadTask = new DownloadTask(progressView, new DownloadTask.Callback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        String videoPath = f.getAbsolutePath();
                        intent.putExtra("path", "file://" + videoPath);
                        context.startActivity(intent);

                        // View changes are posted to the adapter's handler, so they run on its
                        // looper whichever thread delivers the callback. The player is started
                        // before that post.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playIcon.setVisibility(View.VISIBLE);
                                // Clearing the compound drawable removes a fail icon left by an
                                // earlier failed attempt.
                                timeView.setCompoundDrawables(null, null, null, null);
                                try {
                                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                    String dateString = format.format(new Date(msg.getCreated_at()));
                                    timeView.setText(dateString);
                                } catch (Exception e) {
                                    BcbLogger.debug("", e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the time view shows a fail icon, empty text and the
                                // hint 下载失败 (download failed). The play icon stays hidden until
                                // the row is bound again.
                                Drawable drawbale = context.getResources().getDrawable(R.drawable.icon_fail);
                                drawbale.setBounds(0, 0, drawbale.getMinimumWidth(), drawbale.getMinimumHeight());
                                timeView.setCompoundDrawables(drawbale, null, null, null);
                                timeView.setHint("下载失败");
                                timeView.setText("");
                            }
                        });
                    }
                });
                // The arguments are the source url and then the destination path, which is the
                // same file checked above.
                downloadTask.execute(videoUrl, f.getAbsolutePath());
            }
        }
    }

    /**
     * 自己的语音view
     */
    public class MineVoiceHolder {
        /** 布局 */
        public LinearLayout contentLayout;

        /**
         * Shows a static image while idle and the animation list while the message is playing.
         */
        public ImageView voiceIcon;

        public TextView durationView;
        /** 显示时间, 失败 */
        public TextView timeView, failView;

        public ProgressBar progressView;

        public CircleImageView avatar;

        /**
         * 开启动画
         */
        public void startVoiceAnimation() {
            // The animation list is set again on each start, replacing the static icon. The own
            // and other voice holders differ only in which animation drawable they use.
            voiceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.audio_anim_list));
            Drawable drawable = voiceIcon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        /**
         * 停止动画
         * 
         * @param pos
         *            消息位置
         */
        public void stopVoiceAnimation(final int pos) {
            // Acts only when an animation is showing. It stops and rewinds to the first frame,
            // then clears the playing flag of the message at pos, so a row whose icon was never
            // animated keeps its flag.
            Drawable drawable = voiceIcon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
                messages.get(pos).setPlaying(false);
            }
        }
    }

    public class OtherVoiceHolder {
        /**
         * 布局
         */
        public LinearLayout contentLayout;
        public ImageView voiceIcon;
        /** 显示时间, 失败 */
        public TextView timeView, failView;
        public TextView durationView;

        public ProgressBar progressView;

        public CircleImageView avatar;

        /**
         * 开启动画
         */
        public void startVoiceAnimation() {
            // Other-side counterpart of the own voice animation, using the other-side animation
            // list.
            voiceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.audio_anim_list_other));
            Drawable drawable = voiceIcon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        /**
         * 停止动画
         * 
         * @param pos
         *            消息位置
         */
        public void stopVoiceAnimation(final int pos) {
            // Same stop, rewind and flag-clearing rule as the own voice holder.
            Drawable drawable = voiceIcon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
                messages.get(pos).setPlaying(false);
            }
        }
    }

    /**
     * Holder for system notice rows. Their content is a JSON object holding a title, a body, a
     * button label and an action.
     */
    static class SysAppHolder {
        public TextView noticeTitle;
        public TextView noticeContent;
        public Button actionButton;
        private RelativeLayout rootLayout;

        /**
         * A null view leaves all four fields null.
         */
        public void bindViews(View view) {
            if (view != null) {
                noticeTitle = (TextView) view.findViewById(R.id.tv_chat_sys_notice);
                noticeContent = (TextView) view.findViewById(R.id.tv_chat_sys_notice_content);
                actionButton = (Button) view.findViewById(R.id.btn_chat_sys_app);
                rootLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_sys_notice_root);
            }
        }

        /**
         * Parses msg_title, msg_content, msg_btn and msg_action from the message content.
         * getString throws when a key is missing, so a notice that lacks one is logged and keeps
         * whatever the recycled row showed.
         */
        public void bindData(CMMessage msg, Context context) {
            if (msg != null) {
                String extra = msg.getContent();
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        String title = jsonObject.getString("msg_title");
                        String content = jsonObject.getString("msg_content");
                        String btnTxt = jsonObject.getString("msg_btn");
                        String action = jsonObject.getString("msg_action");
                        ViewUtils.setTextOrEmpty(noticeTitle, title);
                        ViewUtils.setTextOrEmpty(noticeContent, content);
                        // The whole card and its button both lead to the same action.
                        rootLayout.setOnClickListener(new LinkClickListener(context, action));
                        actionButton.setOnClickListener(new LinkClickListener(context, action));
                        // An empty label keeps the button's current text, which on a recycled row
                        // is the previous notice's label.
                        if (!TextUtils.isEmpty(btnTxt)) {
                            actionButton.setText(btnTxt);
                        }
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                }
            }
        }
    }

    /**
     * Closes the hosting activity. getView hands it to service-end rows as their button action.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * 
     * 创建view
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getView works in two passes. The first switch either inflates a layout and stores a new
        // holder in the view tag, or takes the holder from a recycled row. The second switch binds
        // the message into that holder. ListView only recycles rows of the same view type, so each
        // cast matches the holder that the first pass stored.
        View view = convertView;
        try {
            final CMMessage msg = messages.get(position);
            // This code chooses both the layout and the binding branch below, so it must agree
            // with the holder stored in a recycled row.
            int type = getItemViewType(position);
            MineTextHolder mineTextHolder = null;
            OtherTextHolder otherTextHolder = null;
            ChatViewHolders.ImageMessageHolder otherImgHolder = null;
            ChatViewHolders.MessageStateHolder mineImgHolder = null;
            OtherAgreeHolder otherAgreeHolder = null;
            ChatViewHolders.TextMessageHolder expertHolder = null;
            MineAgreeHolder mineAgreeHolder = null;
            ChatViewHolders.ServiceEndHolder serviceEndHolder = null;
            ChatViewHolders.RepairAdviceHolder repairAdviceHolder = null;
            MineVoiceHolder mineVoiceHolder = null;
            OtherVoiceHolder otherVoiceHolder = null;
            MineInviteHolder mineInviteHolder = null;
            OtherInviteHolder otherInviteHolder = null;
            OtherVideoHolder otherVideoHolder = null;
            SysAppHolder sysAppHonder = null;
            SmallHintHolder smallHintHolder = null;
            // For a given type, only one holder variable is set; the others stay null.
            if (view == null) {
                switch (type) {
                    case TYPE_MINE_TEXT:
                        mineTextHolder = new MineTextHolder();
                        // Inflating against parent with attachToRoot false keeps the row's layout
                        // params without adding the row to the list.
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_mine, parent, false);
                        mineTextHolder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        mineTextHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        mineTextHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
                        mineTextHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        mineTextHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        mineTextHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        view.setTag(mineTextHolder);
                        break;
                    case TYPE_OTHER_TEXT:
                        otherTextHolder = new OtherTextHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_other, parent, false);
                        otherTextHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        otherTextHolder.contentView = (EmojiTextView) view.findViewById(R.id.tv_content);
                        otherTextHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        otherTextHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        otherTextHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        otherTextHolder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        view.setTag(otherTextHolder);
                        break;
                    case TYPE_MINE_IMAGE:
                        mineImgHolder = new ChatViewHolders.MessageStateHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_mine_img, parent, false);
                        mineImgHolder.bindViews(view);
                        view.setTag(mineImgHolder);
                        break;
                    case TYPE_OTHER_IMAGE:
                        otherImgHolder = new ChatViewHolders.ImageMessageHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_other_img, parent, false);
                        otherImgHolder.bindViews(view);
                        view.setTag(otherImgHolder);
                        break;
                    case TYPE_TIP:
                        expertHolder = new ChatViewHolders.TextMessageHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_expert_tip, parent, false);
                        expertHolder.bindViews(view);
                        view.setTag(expertHolder);
                        break;
                    case TYPE_TIP_ALT:
                        // Tip, service-end and report rows share the expert tip layout and differ
                        // only in their holder class.
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_expert_tip, parent, false);
                        serviceEndHolder = new ChatViewHolders.ServiceEndHolder();
                        serviceEndHolder.bindViews(view);
                        view.setTag(serviceEndHolder);
                        break;
                    case TYPE_REPORT:
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_expert_tip, parent, false);
                        repairAdviceHolder = new ChatViewHolders.RepairAdviceHolder();
                        repairAdviceHolder.bindViews(view);
                        view.setTag(repairAdviceHolder);
                        break;
                    case TYPE_MINE_VOICE:
                        mineVoiceHolder = new MineVoiceHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_mine_voice, parent, false);
                        mineVoiceHolder.contentLayout = (LinearLayout) view.findViewById(R.id.tv_content);
                        mineVoiceHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        mineVoiceHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        mineVoiceHolder.durationView = (TextView) view.findViewById(R.id.tv_duration);
                        mineVoiceHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        mineVoiceHolder.voiceIcon = (ImageView) view.findViewById(R.id.img_content);
                        mineVoiceHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        view.setTag(mineVoiceHolder);
                        break;
                    case TYPE_OTHER_VOICE:
                        otherVoiceHolder = new OtherVoiceHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_other_voice, parent, false);
                        otherVoiceHolder.contentLayout = (LinearLayout) view.findViewById(R.id.tv_content);
                        otherVoiceHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        otherVoiceHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        otherVoiceHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        otherVoiceHolder.voiceIcon = (ImageView) view.findViewById(R.id.img_content);
                        otherVoiceHolder.durationView = (TextView) view.findViewById(R.id.tv_duration);
                        otherVoiceHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        view.setTag(otherVoiceHolder);
                        break;
                    case TYPE_MINE_INVITE:
                        mineInviteHolder = new MineInviteHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_mine_invite_new, parent, false);
                        mineInviteHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        mineInviteHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        mineInviteHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        mineInviteHolder.adviseView = (TextView) view.findViewById(R.id.tv_advise);
                        mineInviteHolder.defaultContentView = (TextView) view.findViewById(R.id.tv_default_content);
                        mineInviteHolder.carInfoView = (TextView) view.findViewById(R.id.tv_car_info);
                        mineInviteHolder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        mineInviteHolder.carInfoLayout = (LinearLayout) view.findViewById(R.id.ll_car_info);
                        mineInviteHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
                        view.setTag(mineInviteHolder);
                        break;
                    case TYPE_OTHER_INVITE:
                        otherInviteHolder = new OtherInviteHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_other_invite_new, parent, false);
                        otherInviteHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        otherInviteHolder.imageView = (ImageView) view.findViewById(R.id.img_content);
                        otherInviteHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        otherInviteHolder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                        otherInviteHolder.titleView = (TextView) view.findViewById(R.id.tv_content_title);
                        otherInviteHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
                        view.setTag(otherInviteHolder);
                        break;
                    case TYPE_MINE_AGREE:
                        mineAgreeHolder = new MineAgreeHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_mine_agree, parent, false);
                        mineAgreeHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        mineAgreeHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
                        mineAgreeHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        mineAgreeHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        mineAgreeHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        view.setTag(mineAgreeHolder);
                        break;
                    case TYPE_OTHER_AGREE:
                        otherAgreeHolder = new OtherAgreeHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_other_agree, parent, false);
                        otherAgreeHolder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
                        otherAgreeHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
                        otherAgreeHolder.failView = (TextView) view.findViewById(R.id.tv_chat);
                        otherAgreeHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                        otherAgreeHolder.progressView = (ProgressBar) view.findViewById(R.id.pb_chat);
                        view.setTag(otherAgreeHolder);
                        break;
                    case TYPE_SYS_APP:
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_sys_app, parent, false);
                        sysAppHonder = new SysAppHolder();
                        sysAppHonder.bindViews(view);
                        view.setTag(sysAppHonder);
                        break;
                    case TYPE_SMALL_HINT:
                        smallHintHolder = new SmallHintHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_small_hint, parent, false);
                        smallHintHolder.hintView = (TextView) view.findViewById(R.id.tv_content);
                        view.setTag(smallHintHolder);
                        break;
                    case TYPE_OTHER_VIDEO:
                        otherVideoHolder = new OtherVideoHolder();
                        view = LayoutInflater.from(activity).inflate(R.layout.activity_chat_other_video, parent, false);
                        otherVideoHolder.bindViews(view);
                        view.setTag(otherVideoHolder);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_MINE_TEXT:
                        mineTextHolder = (MineTextHolder) view.getTag();
                        break;
                    case TYPE_OTHER_TEXT:
                        otherTextHolder = (OtherTextHolder) view.getTag();
                        break;
                    case TYPE_MINE_IMAGE:
                        mineImgHolder = (ChatViewHolders.MessageStateHolder) view.getTag();
                        break;
                    case TYPE_OTHER_IMAGE:
                        otherImgHolder = (ChatViewHolders.ImageMessageHolder) view.getTag();
                        break;
                    case TYPE_TIP:
                        expertHolder = (ChatViewHolders.TextMessageHolder) view.getTag();
                        break;
                    case TYPE_TIP_ALT:
                        serviceEndHolder = (ChatViewHolders.ServiceEndHolder) view.getTag();
                        break;
                    case TYPE_REPORT:
                        repairAdviceHolder = (ChatViewHolders.RepairAdviceHolder) view.getTag();
                        break;
                    case TYPE_MINE_VOICE:
                        mineVoiceHolder = (MineVoiceHolder) view.getTag();
                        break;
                    case TYPE_OTHER_VOICE:
                        otherVoiceHolder = (OtherVoiceHolder) view.getTag();
                        break;
                    case TYPE_MINE_INVITE:
                        mineInviteHolder = (MineInviteHolder) view.getTag();
                        break;
                    case TYPE_OTHER_INVITE:
                        otherInviteHolder = (OtherInviteHolder) view.getTag();
                        break;
                    case TYPE_MINE_AGREE:
                        mineAgreeHolder = (MineAgreeHolder) view.getTag();
                        break;
                    case TYPE_OTHER_AGREE:
                        otherAgreeHolder = (OtherAgreeHolder) view.getTag();
                        break;
                    case TYPE_SYS_APP:
                        sysAppHonder = (SysAppHolder) view.getTag();
                        break;
                    case TYPE_SMALL_HINT:
                        smallHintHolder = (SmallHintHolder) view.getTag();
                        break;
                    case TYPE_OTHER_VIDEO:
                        otherVideoHolder = (OtherVideoHolder) view.getTag();
                        break;
                }
            }
            // Each branch catches its own exceptions, so a bind that fails leaves the row partly
            // filled instead of breaking the list. The outer catch covers failures that happen
            // before binding starts.
            switch (type) {
                case TYPE_MINE_TEXT:// 自己
                    try {
                        // Only type 1 messages show their content. Other types that fell into this
                        // layout show the chat_form string. A null content leaves the recycled
                        // text as it was.
                        if (msg.getType() == 1) {
                            if (msg.getContent() != null) {
                                mineTextHolder.contentView.setText(msg.getContent());
                            }
                        } else {
                            mineTextHolder.contentView.setText(activity.getString(R.string.chat_form));
                        }

                        // A net_state of 0 shows the fail marker and puts the error text in place
                        // of the time; 1 shows the spinner; 2 hides both. Any other value leaves
                        // the recycled visibility unchanged.
                        if (msg.getNet_state() == 0) {// 发送失败
                            mineTextHolder.failView.setVisibility(View.VISIBLE);
                            mineTextHolder.progressView.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(msg.getError_msg())) {
                                mineTextHolder.timeView.setText(msg.getError_msg());
                            } else {
                                mineTextHolder.timeView.setText("");
                            }

                        } else if (msg.getNet_state() == 1) {// 发送中
                            mineTextHolder.failView.setVisibility(View.GONE);
                            mineTextHolder.progressView.setVisibility(View.VISIBLE);
                            try {
                                // created_at is read as milliseconds since the epoch and printed
                                // as month-day hour:minute in the device time zone. For example, 0
                                // gives 01-01 00:00 when that zone is UTC.
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                mineTextHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        } else if (msg.getNet_state() == 2) {// 已发送
                            mineTextHolder.failView.setVisibility(View.GONE);
                            mineTextHolder.progressView.setVisibility(View.GONE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                mineTextHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        }

                        // Tapping the fail marker reports this row's position to the callback set
                        // through setCallback.
                        mineTextHolder.failView.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onValueChanged(position);
                            }
                        });

                        // Resetting to the default icon first keeps a recycled row from showing
                        // the previous sender's avatar while the new one loads, or when there is
                        // none.
                        mineTextHolder.avatar.setImageResource(R.drawable.icon_none);
                        mineTextHolder.avatar.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (avatarClickListener != null) {
                                    avatarClickListener.onAvatarClick(messages.get(position).getSender().getUid());
                                }
                            }
                        });
                        if (msg.getSender() != null) {
                            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                                imageLoader.displayImage(msg.getSender().getAvatar(), mineTextHolder.avatar, imageOptions);
                            }
                        }

                        LinearLayout linearLayout = mineTextHolder.contentLayout;
                        TextView textView = mineTextHolder.contentView;
                        // The copy text is read back from the view after setText, so for a
                        // non-text type it is the chat_form placeholder.
                        String content = textView.getText().toString();
                        ContentLongClickListener l = new ContentLongClickListener(content);
                        linearLayout.setOnLongClickListener(l);

                    } catch (Exception e) {
                    }
                    break;
                case TYPE_OTHER_TEXT:// 别人
                    try {
                        if (msg.getType() == 1) {
                            if (msg.getContent() != null) {

                                // Incoming text goes through HtmlUtils.parse, while own text is
                                // shown as plain content.
                                otherTextHolder.contentView.setText(HtmlUtils.parse(msg.getContent()));
                            }
                        } else {
                            otherTextHolder.contentView.setText(activity.getString(R.string.chat_form));
                        }
                        otherTextHolder.failView.setVisibility(View.GONE);
                        otherTextHolder.progressView.setVisibility(View.GONE);
                        try {

                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                            String dateString = format.format(new Date(msg.getCreated_at()));
                            otherTextHolder.timeView.setText(dateString);
                        } catch (Exception e) {
                            BcbLogger.debug("", e);
                        }
                        // 选中后能文字复制
                        ContentLongClickListener contentLongClickListener = new ContentLongClickListener(otherTextHolder.contentView.getText().toString());
                        // A long press on the bubble offers the shown text for copying.
                        otherTextHolder.contentLayout.setOnLongClickListener(contentLongClickListener);
                        otherTextHolder.avatar.setImageResource(R.drawable.icon_none);
                        if (msg.getSender() != null) {
                            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                                imageLoader.displayImage(msg.getSender().getAvatar(), otherTextHolder.avatar, imageOptions);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_MINE_IMAGE:
                    try {
                        final String imgUrl = msg.getImg_url();
                        // MessageStateHolder binds the content, the send state and the failure
                        // callback. Only the avatar tap is wired here.
                        mineImgHolder.bindMessage(msg, position, new ImageClickListener(imgUrl), imageLoader, imageOptions, listener);
                        mineImgHolder.avatar.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (avatarClickListener != null) {
                                    avatarClickListener.onAvatarClick(messages.get(position).getSender().getUid());
                                }
                            }
                        });

                    } catch (Exception e) {
                    }
                    break;
                case TYPE_OTHER_IMAGE:
                    try {
                        final String imgUrl = msg.getImg_url();
                        // Incoming image rows get no avatar click handler.
                        otherImgHolder.bindMessage(msg, new ImageClickListener(imgUrl), imageLoader, imageOptions);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_TIP:

                    try {
                        expertHolder.bindMessage(msg);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_TIP_ALT:

                    try {
                        // The service-end row's action closes the hosting activity.
                        serviceEndHolder.bindMessage(finishClickListener, msg);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_REPORT:
                    // Report rows take their target from the repair_id field of extral. A missing
                    // or unparsable value leaves suggestionId null, and the row is still bound.
                    String suggestionId = null;
                    try {
                        final JSONObject json = new JSONObject(msg.getExtral());
                        suggestionId = json.getString("repair_id");
                    } catch (Exception e) {
                        BcbLogger.debug(TAG, e);
                    }
                    try {
                        SuggestionClickListener l = new SuggestionClickListener(suggestionId);
                        repairAdviceHolder.bindMessage(l, msg);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_MINE_AGREE:
                    try {
                        if (msg.getContent() != null) {
                            mineAgreeHolder.contentView.setText(msg.getContent());
                        }
                        // Same send-state handling as own text rows, including the error text on
                        // failure.
                        if (msg.getNet_state() == 0) {
                            mineAgreeHolder.failView.setVisibility(View.VISIBLE);
                            mineAgreeHolder.progressView.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(msg.getError_msg())) {
                                mineAgreeHolder.timeView.setText(msg.getError_msg());
                            } else {
                                mineAgreeHolder.timeView.setText("");
                            }

                        } else if (msg.getNet_state() == 1) {
                            mineAgreeHolder.failView.setVisibility(View.GONE);
                            mineAgreeHolder.progressView.setVisibility(View.VISIBLE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                mineAgreeHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        } else if (msg.getNet_state() == 2) {
                            mineAgreeHolder.failView.setVisibility(View.GONE);
                            mineAgreeHolder.progressView.setVisibility(View.GONE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                mineAgreeHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        }
                        mineAgreeHolder.failView.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onValueChanged(position);
                            }
                        });
                        mineAgreeHolder.avatar.setImageResource(R.drawable.icon_none);
                        if (msg.getSender() != null) {
                            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                                imageLoader.displayImage(msg.getSender().getAvatar(), mineAgreeHolder.avatar, imageOptions);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_OTHER_AGREE:
                    try {
                        if (msg.getContent() != null) {
                            otherAgreeHolder.contentView.setText(msg.getContent());
                        }
                        // Unlike the own agree row, a failed incoming agree row shows an empty
                        // time and no error text.
                        if (msg.getNet_state() == 0) {
                            otherAgreeHolder.failView.setVisibility(View.VISIBLE);
                            otherAgreeHolder.progressView.setVisibility(View.GONE);
                            otherAgreeHolder.timeView.setText("");
                        } else if (msg.getNet_state() == 1) {
                            otherAgreeHolder.failView.setVisibility(View.GONE);
                            otherAgreeHolder.progressView.setVisibility(View.VISIBLE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                otherAgreeHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        } else if (msg.getNet_state() == 2) {
                            otherAgreeHolder.failView.setVisibility(View.GONE);
                            otherAgreeHolder.progressView.setVisibility(View.GONE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                otherAgreeHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        }
                        otherAgreeHolder.failView.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onValueChanged(position);
                            }
                        });
                        otherAgreeHolder.avatar.setImageResource(R.drawable.icon_none);
                        if (msg.getSender() != null) {
                            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                                imageLoader.displayImage(msg.getSender().getAvatar(), otherAgreeHolder.avatar, imageOptions);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_MINE_VOICE:// 语音
                    try {
                        // Voice binding lives in bindMineVoice; exceptions from it, such as those
                        // caused by a message without a parsable attachment, end here.
                        bindMineVoice(msg, mineVoiceHolder, position);

                    } catch (Exception e) {
                    }
                    break;
                case TYPE_OTHER_VOICE:
                    try {
                        bindOtherVoice(msg, otherVoiceHolder, position);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_MINE_INVITE:
                    try {
                        // Same three send states as own text rows; on failure the error message
                        // replaces the time.
                        if (msg.getNet_state() == 0) {
                            mineInviteHolder.failView.setVisibility(View.VISIBLE);
                            mineInviteHolder.progressView.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(msg.getError_msg())) {
                                mineInviteHolder.timeView.setText(msg.getError_msg());
                            } else {
                                mineInviteHolder.timeView.setText("");
                            }

                        } else if (msg.getNet_state() == 1) {
                            mineInviteHolder.failView.setVisibility(View.GONE);
                            mineInviteHolder.progressView.setVisibility(View.VISIBLE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                mineInviteHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug(TAG, e);
                            }
                        } else if (msg.getNet_state() == 2) {
                            mineInviteHolder.failView.setVisibility(View.GONE);
                            mineInviteHolder.progressView.setVisibility(View.GONE);
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                                String dateString = format.format(new Date(msg.getCreated_at()));
                                mineInviteHolder.timeView.setText(dateString);
                            } catch (Exception e) {
                                BcbLogger.debug("", e);
                            }
                        }

                        mineInviteHolder.failView.setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                listener.onValueChanged(position);
                            }
                        });
                        // The content is a JSON template parsed into the report bean. Malformed
                        // JSON, or a null result, throws before any layout is touched and skips
                        // the rest of this row.
                        String carInfo = msg.getContent();
                        Gson gson = new Gson();
                        InquiryReportMessage.ResultBean.MessageTemplateBean report = gson.fromJson(carInfo, InquiryReportMessage.ResultBean.MessageTemplateBean.class);
                        InquiryReportMessage.ResultBean.MessageTemplateBean.AnswerSummary answerSummary = report.getAnswer_summary();
                        // With an answer summary, the first step's text followed by an ellipsis
                        // becomes the advice line; for example, a step text of Check the battery
                        // shows as Check the battery... When the summary has no steps, the three
                        // views keep the visibility they already had.
                        if (answerSummary != null) {
                            InquiryReportMessage.ResultBean.MessageTemplateBean.AnswerSummary.ExtraBean extraBean = answerSummary.getExtra();
                            if (extraBean != null) {
                                List<InquiryReportMessage.ResultBean.MessageTemplateBean.AnswerSummary.ExtraBean.StepBean> steps = extraBean.getStep();
                                if (steps != null && steps.size() > 0) {
                                    InquiryReportMessage.ResultBean.MessageTemplateBean.AnswerSummary.ExtraBean.StepBean stepBean = steps.get(0);
                                    mineInviteHolder.adviseView.setText(stepBean.getText() + "...");
                                    mineInviteHolder.contentLayout.setVisibility(View.VISIBLE);
                                    mineInviteHolder.carInfoLayout.setVisibility(View.VISIBLE);
                                    mineInviteHolder.defaultContentView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Without a summary, the text of the first msg_content item replaces
                            // the advice and car lines.
                            mineInviteHolder.contentLayout.setVisibility(View.GONE);
                            mineInviteHolder.carInfoLayout.setVisibility(View.GONE);
                            mineInviteHolder.defaultContentView.setVisibility(View.VISIBLE);
                            String defaultContent = report.getMsg_content().get(0).getText();
                            mineInviteHolder.defaultContentView.setText(defaultContent);
                        }
                        // The car line is built from the series and model. It is shown when car
                        // info exists and hidden when either car info or both of its parts are
                        // missing.
                        InquiryReportMessage.ResultBean.MessageTemplateBean.CarInfo carInfoBean = report.getCar_info();
                        if (carInfoBean != null) {
                            mineInviteHolder.carInfoLayout.setVisibility(View.VISIBLE);
                            InquiryReportMessage.ResultBean.MessageTemplateBean.CarInfo.SeriesBean seriesBean = carInfoBean.getSeries();
                            InquiryReportMessage.ResultBean.MessageTemplateBean.CarInfo.ModelBean modelBean = carInfoBean.getModel();
                            if (seriesBean != null && modelBean != null) {
                                String model = modelBean.getModel_year();
                                String modelName = modelBean.getName();
                                String seriesName = seriesBean.getCname();
                                // Example: series cname A4, model year 2016 and model name 1.8T
                                // give A4 2016款 1.8T.
                                mineInviteHolder.carInfoView.setText(seriesName + " " + model + "款 " + modelName);
                            } else {
                                // With only one part present, the line is built from that part and
                                // trimmed; a series alone gives A4.
                                StringBuffer buffer = new StringBuffer();
                                if (seriesBean != null) {
                                    buffer.append(seriesBean.getCname() + " ");
                                }
                                if (modelBean != null) {
                                    buffer.append(modelBean.getModel_year() + "款 " + modelBean.getName());
                                }
                                mineInviteHolder.carInfoView.setText(buffer.toString().trim());
                                if (seriesBean == null && modelBean == null) {
                                    mineInviteHolder.carInfoLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mineInviteHolder.carInfoLayout.setVisibility(View.GONE);
                        }
                        // Tapping the card opens the report's msg_action address in the web view
                        // screen, with the type extra 125.
                        final String url = report.getMsg_action();
                        mineInviteHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("type", "125");
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                            }
                        });

                    } catch (Exception e) {
                    }
                    break;
                case TYPE_OTHER_INVITE:
                    try {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                            String dateString = format.format(new Date(msg.getCreated_at()));
                            otherInviteHolder.timeView.setText(dateString);
                        } catch (Exception e) {
                            BcbLogger.debug(TAG, e);
                        }
                        otherInviteHolder.avatar.setImageResource(R.drawable.icon_none);
                        if (msg.getSender() != null) {
                            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                                imageLoader.displayImage(msg.getSender().getAvatar(), otherInviteHolder.avatar, imageOptions);
                            }
                        }
                        // Incoming invite content is a JSON object. msg_icon, msg_title,
                        // msg_content and msg_action must all be present, or the bind stops at the
                        // first missing one.
                        JSONObject contentObj = new JSONObject(msg.getContent());
                        String iconUrl = contentObj.getString("msg_icon");
                        String msg_title = contentObj.getString("msg_title");
                        otherInviteHolder.titleView.setText(msg_title);
                        JSONArray contentJsonArray = contentObj.getJSONArray("msg_content");
                        // The first msg_content item is read before the branch, so an empty array
                        // stops the bind even when msg_content_items is used.
                        JSONObject obj = (JSONObject) contentJsonArray.get(0);
                        // With summary items, one title-and-content row is added for each item
                        // whose title and content are both non-empty; the other items are skipped.
                        if (contentObj.has("msg_content_items")) {
                            JSONArray jsonArray = contentObj.getJSONArray("msg_content_items");
                            if (jsonArray.length() > 0) {
                                otherInviteHolder.contentLayout.removeAllViews();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each item view is inflated with no parent and then added to
                                    // contentLayout.
                                    View view1 = LayoutInflater.from(activity).inflate(R.layout.item_chat_summary_content, null);
                                    TextView summaryTitle = (TextView) view1.findViewById(R.id.tv_title);
                                    TextView summaryContent = (TextView) view1.findViewById(R.id.tv_content);
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    String title = jsonObject.getString("title");
                                    String content = jsonObject.getString("content");
                                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                                        summaryTitle.setText(title);
                                        summaryContent.setText(content);
                                        otherInviteHolder.contentLayout.addView(view1);
                                    }
                                }
                            }
                        } else {
                            // Without items, a single TextView shows the first msg_content text,
                            // colored by that item's color field.
                            otherInviteHolder.contentLayout.removeAllViews();
                            TextView summaryContent = new TextView(activity);
                            String text = obj.getString("text");
                            summaryContent.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.px12));
                            try {
                                String colorStr = obj.getString("color");
                                int color = Color.parseColor(colorStr);
                                summaryContent.setTextColor(color);
                            } catch (Exception e) {
                                // A missing or unparsable color falls back to #333333.
                                summaryContent.setTextColor(Color.parseColor("#333333"));
                            }
                            summaryContent.setText(text);
                            otherInviteHolder.contentLayout.addView(summaryContent);
                        }
                        // The icon loads asynchronously after the text content is in place.
                        imageLoader.displayImage(iconUrl, otherInviteHolder.imageView, imageOptions);
                        final String url = contentObj.getString("msg_action");
                        otherInviteHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("type", "125");
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                            }
                        });

                    } catch (Exception e) {
                    }
                    break;
                case TYPE_SYS_APP:
                    try {
                        sysAppHonder.bindData(msg, activity);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_SMALL_HINT:
                    try {
                        // Html.fromHtml turns the content's markup into styled text. A parse
                        // failure, empty content or another message type shows chat_form instead.
                        if (msg.getType() == 3000) {
                            String content = msg.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                Spanned spanner = null;
                                try {
                                    spanner = Html.fromHtml(content);
                                } catch (Exception e) {
                                    BcbLogger.debug("", e);
                                    smallHintHolder.hintView.setText(activity.getString(R.string.chat_form));
                                }
                                if (spanner != null) {
                                    smallHintHolder.hintView.setText(spanner);
                                }
                            } else {
                                smallHintHolder.hintView.setText(activity.getString(R.string.chat_form));
                            }
                        } else {
                            smallHintHolder.hintView.setText(activity.getString(R.string.chat_form));
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_OTHER_VIDEO:
                    try {
                        // The shared field and the play listener are cleared first, so a failed
                        // parse cannot reuse the previous row's attachment or click target.
                        currentExtral = null;
                        otherVideoHolder.playIcon.setOnClickListener(null);
                        if (msg.getType() == 4) {
                            // The attachment JSON is taken from content, or from extral when
                            // content is empty.
                            String videoJson = msg.getContent();
                            if (TextUtils.isEmpty(videoJson)) {
                                videoJson = msg.getExtral();
                            }
                            if (!TextUtils.isEmpty(videoJson)) {
                                try {
                                    Gson gsn = new Gson();
                                    currentExtral = gsn.fromJson(videoJson, ImExtral.class);
                                } catch (Exception e) {
                                    BcbLogger.debug("", e);
                                }
                            }
                        } else {
                            otherVideoHolder.contentView.setText(activity.getString(R.string.chat_form));
                        }
                        // If no attachment was parsed, currentExtral is null and this call throws.
                        // The bind then ends in the catch below, and the recycled views stay
                        // unchanged.
                        final String thumbnailUrl = currentExtral.getThumbnail();
                        final String videoUrl = currentExtral.getUrl();
                        final String fileMd5 = currentExtral.getFile_md5();
                        if (!TextUtils.isEmpty(thumbnailUrl)) {
                            if (!thumbnailUrl.startsWith("http://") && !thumbnailUrl.startsWith("https://")) {
                                Bitmap b = ChatAdapter.loadBitmap(thumbnailUrl);
                                if (b != null) {
                                    otherVideoHolder.thumbnail.setImageBitmap(b);
                                } else {
                                    otherVideoHolder.thumbnail.setImageResource(R.color.blue);
                                }
                            } else {
                                imageLoader.displayImage(thumbnailUrl, otherVideoHolder.thumbnail, imageOptions);
                            }
                        } else {
                            // An empty thumbnail address is still passed to the loader.
                            imageLoader.displayImage(thumbnailUrl, otherVideoHolder.thumbnail, imageOptions);
                        }
                        // Final copies let the click handler use this row's message and holder
                        // after getView has returned.
                        final CMMessage video = msg;
                        final OtherVideoHolder holder = otherVideoHolder;
                        otherVideoHolder.playIcon.setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // file_md5 serves as the video's local file name.
                                holder.playVideo(activity, video, videoUrl, fileMd5);
                            }
                        });
                        // Each bind resets the row to its idle look: play icon shown, text and
                        // progress hidden, no fail icon.
                        otherVideoHolder.playIcon.setVisibility(View.VISIBLE);
                        otherVideoHolder.contentView.setVisibility(View.GONE);
                        otherVideoHolder.progressView.setVisibility(View.GONE);
                        otherVideoHolder.timeView.setCompoundDrawables(null, null, null, null);
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                            String dateString = format.format(new Date(msg.getCreated_at()));
                            otherVideoHolder.timeView.setText(dateString);
                        } catch (Exception e) {
                            BcbLogger.debug("", e);
                        }
                        if (msg.getSender() != null) {
                            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                                imageLoader.displayImage(msg.getSender().getAvatar(), otherVideoHolder.avatar, imageOptions);
                            }
                        }

                    } catch (Exception e) {
                    }
                    break;
            }
        } catch (Exception e) {

        }
        // Returns the inflated or recycled row, bound as far as its branch got.
        return view;

    }

    /**
     * Closes the copy popup if it is showing; it does nothing when none is open.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * Long-press handler that offers the text captured at bind time for copying.
     */
    class ContentLongClickListener implements View.OnLongClickListener {

        private String text;

        public ContentLongClickListener(String text) {
            this.text = text;
        }


        @Override
        public boolean onLongClick(View v) {
            // Closing the previous popup first keeps at most one copy popup open.
            dismissPopup();
            popupWindow = DialogUtils.showCopyPopup(text, v, activity);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

    /**
     * Binds an incoming voice row. It parses the attachment, derives the local file, wires the tap
     * toggle, and starts audio when this row is the playing one and a tap is pending.
     */
    private void bindOtherVoice(final CMMessage msg, final OtherVoiceHolder holder, final int position) {
        // A local variable is used here, so the shared currentExtral field is left untouched.
        ImExtral currentExtral = null;
        if (msg.getType() == 3) {
            String voiceJson = msg.getContent();
            if (TextUtils.isEmpty(voiceJson)) {
                voiceJson = msg.getExtral();
            }
            if (!TextUtils.isEmpty(voiceJson)) {
                try {
                    Gson gsn = new Gson();
                    currentExtral = gsn.fromJson(voiceJson, ImExtral.class);
                } catch (JsonSyntaxException e) {
                    BcbLogger.debug("", e);
                }
                // An unparsable attachment stops binding early, leaving the send state, listeners
                // and avatar from the recycled row.
                if (currentExtral == null) {
                    return;
                }
                int duration = currentExtral.getDuration();
                String dur = String.valueOf(duration);
                holder.durationView.setText(dur);
            }
        } else {
            holder.durationView.setText(activity.getString(R.string.chat_form));
        }
        // For a message whose type is not 3, currentExtral is still null here, and this call
        // throws to getView's catch.
        final String url = currentExtral.getUrl();

        String tmpFileMd5 = currentExtral.getFile_md5();

        // Voice files live under a folder named by the hash of the logged-in user's uid. For uid
        // 42 that folder is 1662, since '4' is 52 and '2' is 50, and 52 * 31 + 50 = 1662.
        final String currentUserId = MasterApplication.getUser(activity).getUid();

        final int currentUserIdHash = currentUserId.hashCode();
        if (TextUtils.isEmpty(tmpFileMd5) && !TextUtils.isEmpty(url)) {
            // Without file_md5, the name is cut from the url between the last slash and the last
            // dot, so /voice/abc123.mp3 gives abc123.
            tmpFileMd5 = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        }
        final String fileMd5 = tmpFileMd5;
        // The file path is voiceDir/<uid hash>/<name>.mp3, for example voiceDir/1662/abc123.mp3.
        final File file = new File(StoragePaths.voiceDir + File.separator + currentUserIdHash + File.separator + fileMd5 + ".mp3");

        holder.contentLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap stops current audio and arms one autoplay; the re-bind that follows
                // decides whether this row starts playing.
                autoPlayPending = true;
                AudioPlayer.stop();
                // Starting a row first clears the playing flag on every voice message, so at most
                // one voice message is marked playing. Tapping the playing row only clears its own
                // flag.
                if (!messages.get(position).isPlaying()) {
                    // 停止其他播放

                    for (CMMessage e : messages) {
                        if (e.getType() == 3) {
                            e.setPlaying(false);
                        }
                    }
                    messages.get(position).setPlaying(true);
                } else {
                    messages.get(position).setPlaying(false);
                }

                // Redrawing re-binds the visible rows, which start or stop their animations from
                // the flags.
                notifyDataSetChanged();
            }
        });
        // Only a row marked playing animates. Only the first such bind after a tap consumes
        // autoPlayPending and calls AudioPlayer.play.
        if (msg.isPlaying()) {
            holder.startVoiceAnimation();
            if (autoPlayPending) {
                autoPlayPending = false;
                if (isPlainFileName(fileMd5)) {
                    // AudioPlayer.play receives the local file, its name and the remote url.
                    AudioPlayer.play(activity, file, fileMd5, url, new OnToggleListener() {
                        @Override
                        public void onOpen() {
                            AudioPlayer.stop();
                            holder.stopVoiceAnimation(position);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                } else {
                    // A name that contains a path separator is not played; the animation is
                    // stopped and the flag cleared instead.
                    holder.stopVoiceAnimation(position);
                }
            }

        } else {
            holder.stopVoiceAnimation(position);
        }

        // A failed incoming voice row shows an empty time; states 1 and 2 show the formatted time.
        if (msg.getNet_state() == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.timeView.setText("");
        } else if (msg.getNet_state() == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            try {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String dateString = format.format(new Date(msg.getCreated_at()));
                holder.timeView.setText(dateString);
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        } else if (msg.getNet_state() == 2) {
            holder.failView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            try {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String dateString = format.format(new Date(msg.getCreated_at()));
                holder.timeView.setText(dateString);
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        }
        // Tapping the fail marker reports the position to the setCallback listener.
        holder.failView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onValueChanged(position);
            }
        });

        holder.avatar.setImageResource(R.drawable.icon_none);
        if (msg.getSender() != null) {
            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                imageLoader.displayImage(msg.getSender().getAvatar(), holder.avatar, imageOptions);
            }
        }
    }

    /**
     * Own-side counterpart of bindOtherVoice. It uses the shared currentExtral field, clears the
     * tap listener and duration first, and has no fallback when file_md5 is missing.
     */
    private void bindMineVoice(final CMMessage msg, final MineVoiceHolder holder, final int position) {
        currentExtral = null;
        holder.contentLayout.setOnClickListener(null);
        holder.durationView.setText("");
        if (msg.getType() == 3) {
            String voiceJson = msg.getContent();
            if (TextUtils.isEmpty(voiceJson)) {
                voiceJson = msg.getExtral();
            }
            if (!TextUtils.isEmpty(voiceJson)) {
                try {
                    Gson gsn = new Gson();
                    currentExtral = gsn.fromJson(voiceJson, ImExtral.class);
                } catch (JsonSyntaxException e) {
                    BcbLogger.debug("", e);
                }

                // There is no null check after parsing here, so a failed parse throws at this
                // line. The row then keeps the cleared listener and the empty duration.
                int duration = currentExtral.getDuration();
                String dur = String.valueOf(duration);
                holder.durationView.setText(dur);

            }
        } else {
            holder.durationView.setText(activity.getString(R.string.chat_form));
        }

        final String url = currentExtral.getUrl();

        final String fileMd5 = currentExtral.getFile_md5();

        final String currentUserId = MasterApplication.getUser(activity).getUid();

        final int currentUserIdHash = currentUserId.hashCode();
        // Same layout as the incoming side: voiceDir/<uid hash>/<file_md5>.mp3.
        final File file = new File(StoragePaths.voiceDir + File.separator + currentUserIdHash + File.separator + fileMd5 + ".mp3");

        // Same toggle as the incoming row: stop the audio, arm autoplay, make this the only
        // playing voice message or clear it, then redraw.
        holder.contentLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.stop();
                // 执行自动播放
                autoPlayPending = true;
                if (!messages.get(position).isPlaying()) {
                    // 停止其他播放
                    for (CMMessage e : messages) {
                        if (e.getType() == 3) {
                            e.setPlaying(false);
                        }
                    }
                    messages.get(position).setPlaying(true);
                } else {
                    messages.get(position).setPlaying(false);
                }
                notifyDataSetChanged();
            }
        });
        // Same autoplay rule as the incoming row: the first playing row bound after a tap starts
        // the audio.
        if (msg.isPlaying()) {
            holder.startVoiceAnimation();
            if (autoPlayPending) {
                autoPlayPending = false;
                if (isPlainFileName(fileMd5)) {
                    AudioPlayer.play(activity, file, fileMd5, url, new OnToggleListener() {
                        @Override
                        public void onOpen() {
                            AudioPlayer.stop();
                            holder.stopVoiceAnimation(position);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                } else {
                    holder.stopVoiceAnimation(position);
                }
            }
        } else {
            holder.stopVoiceAnimation(position);
        }

        if (msg.getNet_state() == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            // Own voice rows show the error message on failure, like own text rows.
            if (!TextUtils.isEmpty(msg.getError_msg())) {
                holder.timeView.setText(msg.getError_msg());
            } else {
                holder.timeView.setText("");
            }
        } else if (msg.getNet_state() == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            try {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String dateString = format.format(new Date(msg.getCreated_at()));
                holder.timeView.setText(dateString);
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        } else if (msg.getNet_state() == 2) {
            holder.failView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            try {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String dateString = format.format(new Date(msg.getCreated_at()));
                holder.timeView.setText(dateString);
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
        }
        holder.failView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onValueChanged(position);
            }
        });
        holder.avatar.setImageResource(R.drawable.icon_none);
        // The sender uid is read from the list at tap time, not at bind time.
        holder.avatar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(messages.get(position).getSender().getUid());
                }
            }
        });
        if (msg.getSender() != null) {
            if (msg.getSender().getAvatar() != null && !msg.getSender().getAvatar().equals("")) {
                imageLoader.displayImage(msg.getSender().getAvatar(), holder.avatar, imageOptions);
            }
        }
    }

}
