/*
 * Models a polling response as a three-level tree: a list of Questions, each with its Answers, and
 * each Answer with its Appends. Every level carries a User holding only a name and a small avatar
 * string. Question and Answer have string ids. Append has none, so an append is known only by its
 * place under its Answer, its uid and its times. Timestamps are longs, and any list field is null
 * until assigned.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Questions with unread answers and appends. Times are in seconds.
 */
public class PollingData extends BaseEntity {
    private List<Question> result;

    public List<Question> getResult() { return result; }

    /**
     * A top-level entry holding its text, author uid and User, and the answers to it in list
     * order.
     */
    public static class Question implements Serializable {
        private String id;
        private String uid;
        private String content;
        private long created_at;
        private long updated_at;
        private User user;
        private List<Answer> answers;

        public String getId() { return id; }

        public String getUid() { return uid; }

        public String getContent() { return content; }

        public long getCreated_at() { return created_at; }

        public long getUpdated_at() { return updated_at; }

        public User getUser() { return user; }

        public List<Answer> getAnswers() { return answers; }
    }

    public static class Answer implements Serializable {
        private String id;
        private String uid;
        private String content;
        /**
         * content_type is an int code whose values are not defined in this file. content stays a
         * String whatever the code is.
         */
        private int content_type;
        private long created_at;
        private long updated_at;
        private User user;
        private List<Append> appends;

        public String getId() { return id; }

        public String getUid() { return uid; }

        public String getContent() { return content; }

        public int getContent_type() { return content_type; }

        public long getCreated_at() { return created_at; }

        public long getUpdated_at() { return updated_at; }

        public User getUser() { return user; }

        public List<Append> getAppends() { return appends; }
    }

    /**
     * Unlike Question and Answer, Append has no id field, so it cannot be looked up by id.
     */
    public static class Append implements Serializable {
        private String uid;
        private String content;
        private int content_type;
        private long created_at;
        private long updated_at;
        private User user;

        public String getUid() { return uid; }

        public String getContent() { return content; }

        public int getContent_type() { return content_type; }

        public long getCreated_at() { return created_at; }

        public long getUpdated_at() { return updated_at; }

        public User getUser() { return user; }
    }

    /**
     * Shared by Question, Answer and Append. It uses the keys name and avatar_file_small, unlike
     * the User nested in Question.java.
     */
    public static class User implements Serializable {
        private String name;
        private String avatar_file_small;

        public String getName() { return name; }

        public String getAvatar_file_small() { return avatar_file_small; }
    }
}
