/*
 * Runs one question's chat screen on top of the IM client. onCreate builds the local user and the
 * chat parameters from the shared question and the signed-in user. It then starts the chat,
 * subscribes to message updates and loads the history together with the chat settings. Text,
 * picked images, held-down voice recordings and the edited report all go out through send, which
 * adds the question fields once the settings have arrived. Leaving may first show a rating dialog.
 * onDestroy unsubscribes, ends the chat and releases any recorder still running.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.carmaster.im.ChatParam;
import com.eldara.carmaster.im.ImAdapter;
import com.eldara.carmaster.im.ImClient;
import com.eldara.carmaster.im.LocalUser;
import com.eldara.carmaster.im.data.AgencyObserver;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmChatDetailParam;
import com.eldara.carmaster.im.data.IMSettingMsg;
import com.eldara.carmaster.im.data.Observer;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.message.ImageMessage;
import com.eldara.carmaster.im.message.InviteRepairMessage;
import com.eldara.carmaster.im.message.TextMessage;
import com.eldara.carmaster.im.message.VoiceMessage;
import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.ChatAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.service.UserInfoFetcher;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.InquiryReportData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * The chat on one question, opened for AppState.questionAnswer (the question, and uid: the
 * mechanic who answers it). The extra "awake" marks a chat opened from a push while the app was
 * not running; the push has already asked for the IM token.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /** Set while a chat is on screen; MasterPushReceiver then shows no notification. */
    public static boolean isChatting = false;

    /**
     * Request codes that let onActivityResult tell the image picker's result from the report
     * editor's.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_REPORT = 2;

    private ListView chatList;
    private EditText contentInput;
    private ChatAdapter adapter;
    /**
     * The signed-in user as the IM client sees it. Its key, the login token, is also passed with
     * the history and summary requests.
     */
    private LocalUser myself;
    /**
     * Built once in onCreate and non-null only if onCreate got past its guard; onDestroy relies on
     * that.
     */
    private ChatParam param;
    /**
     * Chat settings from the history reply. Until they arrive, leave finishes at once and send
     * adds no question fields.
     */
    private IMSettingMsg setting;
    private AlertDialog commentDialog;
    /**
     * Non-null only while a voice recording runs. Both the touch listener and onDestroy stop and
     * release it.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    private long recordStart;

    /**
     * Each update carries a message list that replaces the adapter's contents. runOnUiThread makes
     * sure the adapter is only touched on the main thread.
     */
    private final AgencyObserver messageObserver = new AgencyObserver() {
        @Override
        public void update(final Object data) {
            runOnUiThread(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    adapter.setMessages((List<CMMessage>) data);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatList = (ListView) findViewById(R.id.lv_chat);
        contentInput = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_image).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.tv_voice).setOnTouchListener(new VoiceTouchListener());

        // With no question or no signed-in user there is nothing to show, so the screen closes.
        // param then stays null, which onDestroy checks.
        QuestionAnswer questionAnswer = AppState.questionAnswer;
        UserBean user = MasterApplication.getUser(this);
        if (questionAnswer == null || questionAnswer.getQuestionBean() == null || user == null) {
            finish();
            return;
        }
        QuestionBean question = questionAnswer.getQuestionBean();
        ((TextView) findViewById(R.id.tv_title)).setText(question.getUser_name());
        myself = new LocalUser();
        myself.uid = user.getUid();
        myself.name = user.getUser_name();
        myself.avatar = user.getAvatar_file_small();
        myself.key = user.getToken();

        param = new ChatParam();
        param.qid = question.getQuestion_id();
        param.qContent = question.getQuestion_content();
        param.qUserId = question.getUid();
        param.qUserName = question.getUser_name();
        param.qUserAvatar = question.getAvatar_file_small();
        param.qAnswerUid = questionAnswer.getUid();
        if (questionAnswer.getAnswerBean() != null) {
            param.qAnswerId = questionAnswer.getAnswerBean().getAnswer_id();
        }
        // The other party is whichever of the asker and the answering mechanic is not the local
        // user. If myself.uid equals qUserId, the target is qAnswerUid; otherwise it is qUserId.
        param.targetUid = TextUtils.equals(myself.uid, param.qUserId) ? param.qAnswerUid : param.qUserId;

        adapter = new ChatAdapter(this, imageLoader, options, myself.uid, null, false);
        adapter.setCallback(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int position) {
                // A tap on a failed message's marker sends it again.
                try {
                    // The position comes from the adapter's callback, and the message's id is
                    // passed as a string. A failed resend is only logged.
                    ImClient.getInstance().reSendMessage(String.valueOf(adapter.getMessage(position).getId()));
                } catch (Exception e) {
                    BcbLogger.debug("resend", e);
                }
            }
        });
        chatList.setAdapter(adapter);

        if (!getIntent().getBooleanExtra("awake", false)) {
            new UserInfoFetcher(this).requestToken();
        }
        ImClient im = ImClient.getInstance();
        // A failure to start the chat is only logged. Registration, focusing and the history load
        // below still run.
        try {
            im.startToChat(param, myself);
        } catch (Exception e) {
            BcbLogger.debug("startToChat", e);
        }
        // The same observer object must later be passed to unRegisteObserver, which is why it is
        // held in a field.
        im.registeObserver(Observer.ObserveType.OBSERVE_MSG, messageObserver);
        im.focusQuestion(myself.uid, param.qid);
        // Loads past messages and the chat settings. The callback lends this screen's HTTP sender
        // for the request, and the local user's key goes along with it.
        im.getChatDetail(new CmChatDetailParam(myself.uid, param.qAnswerId, param.qid, param.qAnswerUid, param.qUserId),
                myself.key, new ImAdapter.CmChatDetailCallback() {
                    @Override
                    public CMHttpSender getHttpSender() {
                        return sender;
                    }

                    // Both are called on the HTTP pool's thread.
                    @Override
                    public void onSuccess(final List<CMMessage> msgs, final IMSettingMsg settingMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setting is stored before the view updates, so later taps on back
                                // or send see the loaded settings.
                                setting = settingMsg;
                                // The answering mechanic writes the question's report.
                                findViewById(R.id.tv_right).setVisibility(settingMsg.isActor() && !settingMsg.isOwn() ? View.VISIBLE : View.GONE);
                                // A null history is shown as an empty list.
                                adapter.setMessages(msgs == null ? new ArrayList<CMMessage>() : msgs);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ChatActivity.this, getString(R.string.chat_load_failed));
                            }
                        });
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so it is true only while this screen is in the
        // foreground.
        isChatting = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isChatting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rating dialog is dismissed here so it does not outlive the activity's window.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
        // param is null when onCreate finished early. In that case nothing was started or
        // registered with the IM client.
        if (param != null) {
            ImClient.getInstance().unRegisteObserver(Observer.ObserveType.OBSERVE_MSG, messageObserver);
            ImClient.getInstance().finishToChat();
        }
        if (recorder != null) {
            // stop throws when no valid audio was captured. The exception is caught so that
            // release still runs.
            try {
                recorder.stop();
            } catch (Exception e) {
                BcbLogger.debug("record", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back button.
        leave();
    }

    /** A mechanic who may still rate the service is asked to before the chat closes. */
    private void leave() {
        // All four must hold: settings loaded, the mechanic may comment, has not yet done so, and
        // the asker is known. The screen then closes only from the dialog's submit callback. In
        // every other case, including before the settings arrive, it closes at once.
        if (setting != null && setting.getCan_mechanic_comment() == 1 && setting.getHas_mechanic_comment() == 0
                && setting.getqUser() != null) {
            commentDialog = DialogUtils.showCommentDialog(this, setting.getqUser(), param.qid, setting.getConsult_type(), options,
                    new DialogUtils.SubmitCallback() {
                        @Override
                        public void onSubmitted() {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            leave();
        } else if (id == R.id.tv_send) {
            // Input that is empty or only spaces sends nothing. The field is cleared only after
            // the message has been handed to send.
            String text = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            send(new TextMessage(text));
            contentInput.setText("");
        } else if (id == R.id.tv_right) {
            requestSummary();
        } else if (id == R.id.tv_image) {
            CmImgSelectorActivity.start(REQUEST_IMAGE, 1, true, new ArrayList<String>(), "", 0, this, null);
        }
    }

    /** Loads the question's report (answer/getsummary) and opens it for editing. */
    private void requestSummary() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("question_id", param.qid);
        params.put("uid", myself.uid);
        try {
            sender.getWithTokenOnUI(this, CMRequestType.ANSWER_GETSUMMARY, params, myself.key, new CMJsonCallback() {
                @Override
                public void onSuccess(String tag, Object entity, Header[] headers) {
                    // instanceof also rejects a null entity, which then does nothing. Code 0 opens
                    // the report editor with the loaded data; any other code shows the server's
                    // message.
                    if (entity instanceof InquiryReportData && ((InquiryReportData) entity).getCode() == 0) {
                        Intent intent = new Intent(ChatActivity.this, InquiryreportNewActivity.class);
                        intent.putExtra("question_id", param.qid);
                        intent.putExtra("data", (InquiryReportData) entity);
                        startActivityForResult(intent, REQUEST_REPORT);
                    } else if (entity instanceof InquiryReportData) {
                        ToastUtils.showToast(ChatActivity.this, ((InquiryReportData) entity).getMessage());
                    }
                }

                @Override
                public void onFail(String tag, int statusCode, String message, Header[] headers) {
                    ToastUtils.showToast(ChatActivity.this, getString(R.string.chat_summary_failed));
                }
            });
        } catch (Exception e) {
            BcbLogger.debug("requestSummary", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked path is sent as its own image message, in the order the picker returned
        // them.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(CmImgSelectorActivity.EXTRA_DEFAULT_LIST);
            if (paths != null) {
                for (String path : paths) {
                    send(new ImageMessage(path));
                }
            }
        } else if (requestCode == REQUEST_REPORT && resultCode == 33 && data != null) {
            // The report sent to the car owner; RcClient drops it when there is no "message" (back).
            send(new InviteRepairMessage(data.getStringExtra("message")));
        }
    }

    private void send(BaseMessage message) {
        // Before the history reply arrives, setting is null and the message goes out without the
        // question uid and type.
        if (setting != null) {
            message.setQuestion_uid(setting.getQuestion_uid());
            message.setQuestion_uid_type(setting.getQuestion_type());
        }
        ImClient.getInstance().sendMessage(message, null);
    }

    /** Records while the voice button is held and sends the recording when it is let go. */
    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Every recording reuses one cache file. It is deleted first so no earlier
                // recording remains in it.
                voiceFile = new File(getCacheDir(), "default.mp3");
                voiceFile.delete();
                try {
                    // If any setup step throws, recorder is set to null, so the later up event
                    // finds nothing to stop and sends nothing.
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(voiceFile.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                    recordStart = System.currentTimeMillis();
                } catch (Exception e) {
                    BcbLogger.debug("record", e);
                    recorder = null;
                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && recorder != null) {
                // Only lifting the finger sends. A cancel, or a stop that throws because too
                // little was captured, discards the recording.
                boolean recorded = event.getAction() == MotionEvent.ACTION_UP;
                try {
                    recorder.stop();
                } catch (Exception e) {
                    BcbLogger.debug("record", e);
                    recorded = false;
                }
                recorder.release();
                recorder = null;
                if (recorded) {
                    // The duration is in whole seconds by integer division. For example, a 2,800
                    // ms hold gives 2, and a hold under one second gives 0.
                    send(new VoiceMessage(voiceFile.getAbsolutePath(), (System.currentTimeMillis() - recordStart) / 1000));
                }
            }
            // Consuming every event, including the down, keeps the later up or cancel coming to
            // this listener.
            return true;
        }
    }
}
