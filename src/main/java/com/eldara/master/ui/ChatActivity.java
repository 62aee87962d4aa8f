package com.eldara.master.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.model.QuestionAnswer;

/**
 * The chat on one question with its car owner, opened for AppState.questionAnswer. Extras:
 * is_expert, is_master, isOwn (the mechanic asked the question himself) and awake (opened from a
 * push while the app was not running).
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /** Set while a chat is on screen; MasterPushReceiver then shows no notification. */
    public static boolean isChatting = false;

    private QuestionAnswer questionAnswer;
    private boolean isExpert, isMaster, isOwn, awake;
    private ListView chatList;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        questionAnswer = AppState.questionAnswer;
        isExpert = getIntent().getBooleanExtra("is_expert", false);
        isMaster = getIntent().getBooleanExtra("is_master", false);
        isOwn = getIntent().getBooleanExtra("isOwn", false);
        awake = getIntent().getBooleanExtra("awake", false);
        chatList = (ListView) findViewById(R.id.lv_chat);
        contentInput = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_left).setOnClickListener(this);
        if (questionAnswer == null || questionAnswer.getQuestionBean() == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(questionAnswer.getQuestionBean().getUser_name());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isChatting = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isChatting = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }
}
