/*
 * Gson-mapped page of comments: result wraps the items in data plus the paging values has_more and
 * next_max. Each ItemComment keeps star and user_sex as strings, while created_at is a long.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the comments left for a mechanic.
 */
public class CommentForList extends BaseEntity {
    private CommentList result;

    public CommentList getResult() { return result; }

    public static class CommentList implements Serializable {
        private List<ItemComment> data;
        /**
         * has_more is an int flag rather than a boolean, so callers compare it with a number.
         */
        private int has_more;
        private int next_max;

        public List<ItemComment> getData() { return data; }

        public int getHas_more() { return has_more; }

        public int getNext_max() { return next_max; }
    }

    /**
     * star and user_sex are text ("1".."5", "1" = male).
     */
    public static class ItemComment implements Serializable {
        private String question_id;
        private String content;
        /**
         * Numeric, unlike star and user_sex; a long, so large timestamps fit without int overflow.
         */
        private long created_at;
        private String star;
        private String user_avatar;
        private String user_name;
        private String user_sex;

        public String getQuestion_id() { return question_id; }

        public String getContent() { return content; }

        public long getCreated_at() { return created_at; }

        public String getStar() { return star; }

        public String getUser_avatar() { return user_avatar; }

        public String getUser_name() { return user_name; }

        public String getUser_sex() { return user_sex; }
    }
}
