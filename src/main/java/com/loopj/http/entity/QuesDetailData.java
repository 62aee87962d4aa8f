/*
 * Pairs one QuestionBean with its list of AnswerBeans under result, using the model package types
 * instead of entity classes.
 */
package com.loopj.http.entity;

import com.eldara.master.model.AnswerBean;
import com.eldara.master.model.QuestionBean;

import java.util.List;

/**
 * qa/getquestion: the question and its answers.
 */
public class QuesDetailData extends BaseEntity {
    private QuesDetailResult result;

    public QuesDetailResult getResult() { return result; }

    /**
     * Unlike the nested result classes in the other files here, this one does not implement
     * Serializable.
     */
    public static class QuesDetailResult {
        private QuestionBean question;
        private List<AnswerBean> answers;

        public QuestionBean getQuestion() { return question; }

        public List<AnswerBean> getAnswers() { return answers; }
    }
}
