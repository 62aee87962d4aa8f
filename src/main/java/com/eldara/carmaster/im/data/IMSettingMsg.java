/*
 * A Serializable holder for the settings of one chat screen. It carries answer limits, countdown
 * values, question details, the asker as a LocalUser, top-bar and ownership flags, voice and video
 * permissions, and whether the current user is a participant. It only stores and returns values
 * through plain accessors; callers fill it in and read it back.
 */
package com.eldara.carmaster.im.data;

import com.eldara.carmaster.im.LocalUser;
import com.loopj.http.entity.AnswerLimit;

import java.io.Serializable;

public class IMSettingMsg implements Serializable{
    /**
     * Fixed so that serialized instances stay compatible across builds while the class shape is
     * unchanged; changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = -8017303700748461549L;

    private int can;
    /**
     * Detail object from the HTTP entity package that goes with answer_limit.
     */
    private AnswerLimit why_answer_limit;
    private int answer_limit;
    /**
     * Text shown with the countdown; rate_of_time_left holds the matching numeric ratio as a
     * double.
     */
    private String count_down_text;
    private double rate_of_time_left;


    private int is_answered;
    private String question_uid;


    private String question_content;

    private int question_type;
    private int is_p2p_question;
    private int consult_type;

    private int has_mechanic_comment;
    private int can_mechanic_comment;

    private String best_answer;
    /**
     * Read through both isIs_closed and is_closed, and written only through setIs_closed.
     */
    private boolean is_closed;

    /**
     * The asker's profile, of the same type that LocalUser.selectQuesUser builds.
     */
    private LocalUser qUser;

    /**
     * Plain client-side flags with no server-style counterpart, set and read only through their
     * accessors.
     */
    private boolean hasTopBar;
    private boolean isOwn;

    private String msg_voice_desc;
    private String msg_video_desc;
    private int is_send_summary;
    private int can_use_voice;
    private int can_use_video;
    /**
     * Backed by two accessor pairs, isActor/setActor and getIsActor/setIsActor, which all read and
     * write this one field.
     */
    private boolean isActor;

    public double getRate_of_time_left() {
        return rate_of_time_left;
    }

    public void setRate_of_time_left(double rate_of_time_left) {
        this.rate_of_time_left = rate_of_time_left;
    }

    public String getCount_down_text() {
        return count_down_text;
    }

    public void setCount_down_text(String count_down_text) {
        this.count_down_text = count_down_text;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public int getHas_mechanic_comment() {
        return has_mechanic_comment;
    }

    public void setHas_mechanic_comment(int has_mechanic_comment) {
        this.has_mechanic_comment = has_mechanic_comment;
    }

    public int getCan_mechanic_comment() {
        return can_mechanic_comment;
    }

    public void setCan_mechanic_comment(int can_mechanic_comment) {
        this.can_mechanic_comment = can_mechanic_comment;
    }

    public LocalUser getqUser() {
        return qUser;
    }

    public void setqUser(LocalUser qUser) {
        this.qUser = qUser;
    }

    /**
     * Same value as is_closed(); both getters read one field.
     */
    public boolean isIs_closed() {
        return is_closed;
    }

    public int getIs_p2p_question() {
        return is_p2p_question;
    }

    public void setIs_p2p_question(int is_p2p_question) {
        this.is_p2p_question = is_p2p_question;
    }

    public int getCan() {
        return can;
    }

    public void setCan(int can) {
        this.can = can;
    }

    public AnswerLimit getWhy_answer_limit() {
        return why_answer_limit;
    }

    public void setWhy_answer_limit(AnswerLimit why_answer_limit) {
        this.why_answer_limit = why_answer_limit;
    }

    /**
     * Same field as getIsActor; either setter changes what both getters return.
     */
    public boolean isActor() {
        return isActor;
    }

    public void setActor(boolean actor) {
        isActor = actor;
    }

    public int getAnswer_limit() {
        return answer_limit;
    }

    public void setAnswer_limit(int answer_limit) {
        this.answer_limit = answer_limit;
    }

    /**
     * Duplicate getter for isActor, kept next to setIsActor.
     */
    public boolean getIsActor() {
        return isActor;
    }

    public void setIsActor(boolean isActor) {
        this.isActor = isActor;
    }

    public int getConsult_type() {
        return consult_type;
    }

    public void setConsult_type(int consult_type) {
        this.consult_type = consult_type;
    }

    public int getIs_send_summary() {
        return is_send_summary;
    }

    public void setIs_send_summary(int is_send_summary) {
        this.is_send_summary = is_send_summary;
    }

    public int getIs_answered() {
        return is_answered;
    }

    public void setIs_answered(int is_answered) {
        this.is_answered = is_answered;
    }

    public boolean isHasTopBar() {
        return hasTopBar;
    }

    public void setHasTopBar(boolean hasTopBar) {
        this.hasTopBar = hasTopBar;
    }

    public String getMsg_voice_desc() {
        return msg_voice_desc;
    }

    public void setMsg_voice_desc(String msg_voice_desc) {
        this.msg_voice_desc = msg_voice_desc;
    }

    public String getMsg_video_desc() {
        return msg_video_desc;
    }

    public void setMsg_video_desc(String msg_video_desc) {
        this.msg_video_desc = msg_video_desc;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getQuestion_uid() {
        return question_uid;
    }

    public void setQuestion_uid(String question_uid) {
        this.question_uid = question_uid;
    }

    public String getBest_answer() {
        return best_answer;
    }

    public void setBest_answer(String best_answer) {
        this.best_answer = best_answer;
    }

    /**
     * Second getter for is_closed, returning the same value as isIs_closed.
     */
    public boolean is_closed() {
        return is_closed;
    }

    public void setIs_closed(boolean is_closed) {
        this.is_closed = is_closed;
    }

    public int getCan_use_voice() {
        return can_use_voice;
    }

    public void setCan_use_voice(int can_use_voice) {
        this.can_use_voice = can_use_voice;
    }

    public int getCan_use_video() {
        return can_use_video;
    }

    public void setCan_use_video(int can_use_video) {
        this.can_use_video = can_use_video;
    }
}
