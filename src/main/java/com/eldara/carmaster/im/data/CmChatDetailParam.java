/*
 * Identifies one question-and-answer chat by the current user id, the question id, the answer id
 * and the two participants' ids. It validates those values, turns them into a request parameter
 * map, and works out the other party and whether the current user takes part.
 */
package com.eldara.carmaster.im.data;

import android.text.TextUtils;

import java.util.HashMap;

public class CmChatDetailParam {
    public String answerUid;
    public String questionUid;
    public String answerId;
    public String qid;
    public String uid;

    public CmChatDetailParam(String uid, String answerId, String qid, String answerUid, String questionUid) {
        this.uid = uid;
        this.answerId = answerId;
        this.answerUid = answerUid;
        this.qid = qid;
        this.questionUid = questionUid;
    }

    public CmChatDetailParam() {

    }

    /**
     * answerId is not required, so a chat without an answer id still counts as legal.
     */
    public boolean isLegal() {
        return !(TextUtils.isEmpty(uid) || TextUtils.isEmpty(qid)
                || TextUtils.isEmpty(answerUid) || TextUtils.isEmpty(questionUid));
    }

    /**
     * Returns null when isLegal fails. Because isLegal has already required uid and questionUid,
     * only the answerId check below can actually leave a key out.
     */
    public HashMap<String, String> formatToMap() {
        if (!isLegal()) {
            return null;
        }

        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("question_id", qid);
        pairs.put("answer_uid", answerUid);

        if (answerId != null)
            pairs.put("answer_id", answerId);

        if (questionUid != null)
            pairs.put("question_uid", questionUid);

        if (uid != null)
            pairs.put("uid", uid);

        return pairs;
    }

    //获取对话中另一方的uid
    public String getTargetUid() {

        if (uid == null)
            return null;

        // For example, with uid=A, answerUid=A and questionUid=Q the result is Q; with uid=Q it is
        // A.
        if (TextUtils.equals(uid, answerUid))
            return questionUid;
        else if (TextUtils.equals(uid, questionUid))
            return answerUid;


        // When the current user is neither participant, the answerer is chosen as the target.
        return answerUid;
    }

    //判断当前用户是否为对话参与方
    public boolean isActor() {
        if (uid == null)
            return false;

        // Null ids were already excluded, so this is true only when uid matches one of the two
        // participant ids.
        return TextUtils.equals(uid, answerUid) || TextUtils.equals(uid, questionUid);

    }
}
