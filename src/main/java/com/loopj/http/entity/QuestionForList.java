/*
 * A page of question rows: result holds the ItemQuestion list plus has_next and next_max as ints
 * for paging. Each row has an id, text, answer count, best_answer, add time, attachment strings
 * and the asker as a Questioner. question_id is the only field in this file that has a setter, so
 * it is the only value a caller can change on a built row.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a mechanic's questions.
 */
public class QuestionForList extends BaseEntity {
    private QuestionList result;

    public QuestionList getResult() { return result; }

    public static class QuestionList implements Serializable {
        private List<ItemQuestion> data;
        /**
         * has_next is an int, not a boolean, so callers test it against a number.
         * RobbedOrderResult names the same kind of flag has_more.
         */
        private int has_next;
        /**
         * next_max is returned as stored; nothing here computes or checks it.
         */
        private int next_max;

        public List<ItemQuestion> getData() { return data; }

        public int getHas_next() { return has_next; }

        public int getNext_max() { return next_max; }
    }

    public static class ItemQuestion implements Serializable {
        private String question_id;
        private String question_content;
        private int answer_count;
        private int best_answer;
        private long add_time;
        /**
         * attachs holds plain strings and stays null when absent, so check it before iterating.
         */
        private List<String> attachs;
        private Questioner user;

        public String getQuestion_id() { return question_id; }

        /**
         * The only setter in this file. It overwrites a row's question id in place.
         */
        public void setQuestion_id(String question_id) { this.question_id = question_id; }

        public String getQuestion_content() { return question_content; }

        public int getAnswer_count() { return answer_count; }

        public int getBest_answer() { return best_answer; }

        public long getAdd_time() { return add_time; }

        public List<String> getAttachs() { return attachs; }

        public Questioner getUser() { return user; }
    }

    /**
     * The asker; sex 1 is male.
     */
    public static class Questioner implements Serializable {
        private String user_name;
        private String avatar_file;
        private String brand_name;
        private String series_name;
        private int sex;

        public String getUser_name() { return user_name; }

        public String getAvatar_file() { return avatar_file; }

        public String getBrand_name() { return brand_name; }

        public String getSeries_name() { return series_name; }

        public int getSex() { return sex; }
    }
}
