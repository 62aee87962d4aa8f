/*
 * Carries one question record with details about its asker: the outer holder keeps a single
 * PushQuestionResult, which in turn holds a QuestionBean, a UserBean, two integer averages and
 * three lists. Every member is a plain field behind a getter and setter, and nothing is computed,
 * validated or copied on the way in or out. All references start as null and the ints as 0, so
 * readers must null-check before walking any of the lists.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class PushQuestionData extends BaseEntity {
    private static final long serialVersionUID = 3263095396925001572L;
    /**
     * Null until setResult is called; getResult hands back exactly the reference that was stored.
     */
    private PushQuestionResult result;

    public PushQuestionResult getResult() {
        return result;
    }

    public void setResult(PushQuestionResult result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing PushQuestionData and can
     * only be created through one.
     */
    public class PushQuestionResult implements Serializable {
        private static final long serialVersionUID = 1049843700989259296L;

        /**
         * Both averages are primitive ints, so an unset value reads as 0 and cannot be told apart
         * from a real 0.
         */
        private int avg_append_ask;
        private int avg_star;
        private QuestionBean question;
        private UserBean user;
        /**
         * Unless set, these three lists stay null rather than empty, unlike the String lists in
         * QuestionBean, which start as empty ArrayLists.
         */
        private List<String> user_tags;
        private List<QuestionBean> user_last_questions;
        private List<String> give_up_reasons;

        public int getAvg_append_ask() {
            return avg_append_ask;
        }

        public void setAvg_append_ask(int avg_append_ask) {
            this.avg_append_ask = avg_append_ask;
        }

        public int getAvg_star() {
            return avg_star;
        }

        public void setAvg_star(int avg_star) {
            this.avg_star = avg_star;
        }

        public QuestionBean getQuestion() {
            return question;
        }

        public void setQuestion(QuestionBean question) {
            this.question = question;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public List<String> getUser_tags() {
            return user_tags;
        }

        public void setUser_tags(List<String> user_tags) {
            this.user_tags = user_tags;
        }

        public List<QuestionBean> getUser_last_questions() {
            return user_last_questions;
        }

        public void setUser_last_questions(List<QuestionBean> user_last_questions) {
            this.user_last_questions = user_last_questions;
        }

        public List<String> getGive_up_reasons() {
            return give_up_reasons;
        }

        public void setGive_up_reasons(List<String> give_up_reasons) {
            this.give_up_reasons = give_up_reasons;
        }
    }
}
