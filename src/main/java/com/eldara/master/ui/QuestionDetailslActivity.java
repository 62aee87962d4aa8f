/*
 * Shows one question and its answers. The header is drawn first from a passed bean, if there is
 * one, and then from the detail request. onCreate resolves the question id and seeds the shared
 * AppState fields; load fetches the details. onSuccess then redraws the header, sets acceptState
 * when an answer is marked best, and hands the answers to the adapter. onSelect stores the chosen
 * question and answer in AppState before it opens the chat.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.AnswerListAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.model.AnswerBean;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.HtmlUtils;
import com.eldara.log.BcbLogger;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.Config;
import com.loopj.http.entity.QuesDetailData;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * A question and its answers. Opened with "questionBean" or the question's id ("question_id" or
 * "id"), and "type", "msg_id", "is_master", "isOwn", "is_can_chat". The owner ("isOwn") can accept
 * an answer, others agree with it; a row opens the answer's chat.
 */
public class QuestionDetailslActivity extends BaseActivity implements View.OnClickListener, OnSelectListener, CMJsonCallback {

    private QuestionBean question;
    private String questionId;
    private AnswerListAdapter adapter;
    private TextView userText, contentText, carText, countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        findViewById(R.id.iv_back_img).setOnClickListener(this);
        userText = (TextView) findViewById(R.id.tv_question_user);
        contentText = (TextView) findViewById(R.id.tv_question_content);
        carText = (TextView) findViewById(R.id.tv_question_car);
        countText = (TextView) findViewById(R.id.tv_answer_count);

        Intent intent = getIntent();
        question = (QuestionBean) intent.getSerializableExtra("questionBean");
        questionId = intent.getStringExtra("question_id");
        // The id comes from "question_id" first, then "id", then the bean, so an explicit extra
        // wins over the bean's own id.
        if (TextUtils.isEmpty(questionId)) questionId = intent.getStringExtra("id");
        if (TextUtils.isEmpty(questionId) && question != null) questionId = question.getQuestion_id();
        AppState.questionId = questionId;
        AppState.isQuestionOwner = intent.getBooleanExtra("isOwn", false);
        // acceptState restarts at 0 for each question opened, and only onSuccess raises it, so no
        // state carries over from an earlier question.
        AppState.acceptState = 0;

        adapter = new AnswerListAdapter(this, imageLoader, options);
        adapter.setAnswerActionListener(this);
        ((ListView) findViewById(R.id.lv_answers)).setAdapter(adapter);
        // A passed bean fills the header at once; the request below redraws it from the server's
        // copy.
        if (question != null) showQuestion();
        load();
    }

    private void load() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.getUser(this).getUid());
        params.put("question_id", questionId);
        String type = getIntent().getStringExtra("type");
        // type and msg_id are sent only when the caller gave them as non-empty values.
        if (!TextUtils.isEmpty(type)) params.put("type", type);
        String msgId = getIntent().getStringExtra("msg_id");
        if (!TextUtils.isEmpty(msgId)) params.put("msg_id", msgId);
        try {
            sender.get(this, CMRequestType.MASTER_QUES_DETAIL, params, this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    private void showQuestion() {
        userText.setText(HtmlUtils.parse(question.getUser_name()));
        contentText.setText(HtmlUtils.parse(question.getQuestion_content()));
        carText.setText(question.getBrand_name() + " " + question.getSeries_name());
        // The count comes from the bean's answer_count, not from the rows in the list. For
        // example, 3 is shown as "3个回答".
        countText.setText(question.getAnswer_count() + "个回答");
    }

    @Override
    public void onSuccess(String tag, Object entity, Header[] headers) {
        QuesDetailData data = (QuesDetailData) entity;
        // A null answer shows a generic failure toast. A nonzero code or a missing result shows
        // the server's message. Either way, the header keeps whatever it showed before.
        if (data == null || data.getCode() != 0 || data.getResult() == null) {
            ToastUtils.showToast(this, data == null ? "请求失败" : data.getMessage());
            return;
        }
        question = data.getResult().getQuestion();
        showQuestion();
        if (data.getResult().getAnswers() != null) {
            for (AnswerBean answer : data.getResult().getAnswers()) {
                // If any answer is flagged 1 as best, acceptState becomes 1; if none is, it stays
                // 0. A null answer list leaves the adapter's rows unchanged.
                if (answer.getIsbestanswer() == 1) AppState.acceptState = 1;
            }
            adapter.setAnswers(data.getResult().getAnswers());
        }
    }

    @Override
    public void onFail(String tag, int statusCode, String message, Header[] headers) {
        ToastUtils.showToast(this, "网络不给力，请稍后再试");
    }

    /** A row opens the chat on this answer, unless the rank gate ("is_can_chat") forbids it. */
    @Override
    public void onSelect(int position) {
        // A row tapped before any question is known does nothing.
        if (question == null) return;
        // The gate is open by default when the extra is absent. When it is closed, a one-button
        // dialog shows the config's rank-limit text, left empty without a config, and no chat
        // starts.
        if (!getIntent().getBooleanExtra("is_can_chat", true)) {
            Config config = MasterApplication.getConfig(this);
            DialogUtils.showCompleteOneDialog(new String[] {"", config == null ? "" : config.getRewards_grade_limit(), "确定"}, this, null);
            return;
        }
        // The chat receives its question, its answer and the answerer's uid through AppState,
        // which is replaced on each tap. Only the flags travel as extras.
        AppState.questionAnswer = new QuestionAnswer();
        AppState.questionAnswer.setQuestionBean(question);
        AppState.questionAnswer.setAnswerBean(adapter.getAnswer(position));
        AppState.questionAnswer.setUid(adapter.getAnswer(position).getUid());
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("is_expert", false);
        intent.putExtra("is_master", getIntent().getBooleanExtra("is_master", false));
        intent.putExtra("isOwn", AppState.isQuestionOwner);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_img) finish();
    }
}
