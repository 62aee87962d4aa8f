/*
 * Gson model of one chat answer. result holds the Question with its appends, the list of Users,
 * the Answers, and chat-wide values such as is_answered, answer_limit with its AnswerLimit reason,
 * and a CountDown. Yes/no values arrive as ints, while only Question.is_closed is a boolean, so
 * the int ones must be compared with numbers. Every class here has getters only, so nothing in
 * this file changes an object after it is built.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One chat: the question, its appends, the answers and both users. Times are in seconds.
 */
public class ConversationDetail extends BaseEntity {
    private Conversation result;

    public Conversation getResult() { return result; }

    public static class Conversation implements Serializable {
        private Question question;
        private List<User> users;
        private List<Answers> answers;
        private int is_answered;
        private int is_send_summary;
        /**
         * answer_limit is an int; why_answer_limit is an AnswerLimit, which declares no fields, so
         * parsing keeps only whether it is present or null.
         */
        private int answer_limit;
        private AnswerLimit why_answer_limit;
        private int consult_type;
        private int can_mechanic_comment;
        private CountDown count_down;
        private String tip;

        public Question getQuestion() { return question; }

        public List<User> getUsers() { return users; }

        public List<Answers> getAnswers() { return answers; }

        public int getIs_answered() { return is_answered; }

        public int getIs_send_summary() { return is_send_summary; }

        public int getAnswer_limit() { return answer_limit; }

        public AnswerLimit getWhy_answer_limit() { return why_answer_limit; }

        public int getConsult_type() { return consult_type; }

        public int getCan_mechanic_comment() { return can_mechanic_comment; }

        public CountDown getCount_down() { return count_down; }

        public String getTip() { return tip; }
    }

    public static class CountDown implements Serializable {
        /**
         * rate_of_time_left is a double and text its display string; no range check is made here.
         */
        private double rate_of_time_left;
        private String text;

        public double getRate_of_time_left() { return rate_of_time_left; }

        public String getText() { return text; }
    }

    public static class Question implements Serializable {
        private String question_id;
        private String uid;
        private String question_content;
        private long created_at;
        /**
         * A plain String array that is null when the JSON has no attachs.
         */
        private String[] attachs;
        private List<AppendsBean> appends;
        private String best_answer;
        /**
         * The only boolean flag in this model; its getter keeps the field's name, is_closed(),
         * with no get or is prefix.
         */
        private boolean is_closed;
        private int can_use_video;
        private int can_use_voice;
        private String msg_video_desc;
        private String msg_voice_desc;
        private int has_mechanic_comment;
        /**
         * HandOver's can and is_p2p_question are int flags; hand_over is null when the JSON leaves
         * it out.
         */
        private HandOver hand_over;

        public String getQuestion_id() { return question_id; }

        public String getUid() { return uid; }

        public String getQuestion_content() { return question_content; }

        public long getCreated_at() { return created_at; }

        public String[] getAttachs() { return attachs; }

        public List<AppendsBean> getAppends() { return appends; }

        public String getBest_answer() { return best_answer; }

        public boolean is_closed() { return is_closed; }

        public int getCan_use_video() { return can_use_video; }

        public int getCan_use_voice() { return can_use_voice; }

        public String getMsg_video_desc() { return msg_video_desc; }

        public String getMsg_voice_desc() { return msg_voice_desc; }

        public int getHas_mechanic_comment() { return has_mechanic_comment; }

        public HandOver getHand_over() { return hand_over; }
    }

    public static class HandOver implements Serializable {
        private int can;
        private int is_p2p_question;

        public int getCan() { return can; }

        public int getIs_p2p_question() { return is_p2p_question; }
    }

    public static class AppendsBean implements Serializable {
        private String question_id;
        private String content;
        /**
         * content_type is an int code for the kind of append; content holds the matching text or
         * value.
         */
        private int content_type;

        public String getQuestion_id() { return question_id; }

        public String getContent() { return content; }

        public int getContent_type() { return content_type; }
    }

    public static class Answers implements Serializable {
        private String answer_id;
        private String mid;
        private String uid;
        /**
         * type is an int code; url and suggest_id are extra strings that stay null for answers
         * without them.
         */
        private int type;
        private String content;
        private String url;
        private String suggest_id;
        /**
         * A long in seconds, so converting to milliseconds by multiplying by 1000 cannot overflow:
         * 1,600,000,000 s becomes 1,600,000,000,000 ms.
         */
        private long created_at;

        public String getAnswer_id() { return answer_id; }

        public String getMid() { return mid; }

        public String getUid() { return uid; }

        public int getType() { return type; }

        public String getContent() { return content; }

        public String getUrl() { return url; }

        public String getSuggest_id() { return suggest_id; }

        public long getCreated_at() { return created_at; }
    }

    /**
     * A chat member; user_type tells asker from mechanic.
     */
    public static class User implements Serializable {
        private String id;
        private String user_name;
        private String avatar_file;
        private String avatar_file_small;
        private int user_type;
        /**
         * An int here, while CommentData uses a float and CommentForList.ItemComment a string, so
         * star values need conversion between these models.
         */
        private int star;

        public String getId() { return id; }

        public String getUser_name() { return user_name; }

        public String getAvatar_file() { return avatar_file; }

        public String getAvatar_file_small() { return avatar_file_small; }

        public int getUser_type() { return user_type; }

        public int getStar() { return star; }
    }
}
