/*
 * Response for a single question: result carries its id, text, the asker's uid, attachment strings
 * and the asker as a nested User.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class Question extends BaseEntity {
    private QuestionDetail result;

    public QuestionDetail getResult() { return result; }

    public static class QuestionDetail implements Serializable {
        private String question_id;
        private String question_content;
        private String uid;
        private List<String> attachs;
        private User user;

        public String getQuestion_id() { return question_id; }

        public String getQuestion_content() { return question_content; }

        public String getUid() { return uid; }

        public List<String> getAttachs() { return attachs; }

        public User getUser() { return user; }
    }

    /**
     * This User differs from PollingData.User: its keys are user_name and avatar_file rather than
     * name and avatar_file_small, so the two cannot be swapped.
     */
    public static class User implements Serializable {
        private String user_name;
        private String avatar_file;

        public String getUser_name() { return user_name; }

        public String getAvatar_file() { return avatar_file; }
    }
}
