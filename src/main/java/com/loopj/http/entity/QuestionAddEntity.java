/*
 * Response whose result holds only a question_id string, read through
 * getResult().getQuestion_id().
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class QuestionAddEntity extends BaseEntity {
    private AddResult result;

    public AddResult getResult() { return result; }

    public static class AddResult implements Serializable {
        private String question_id;

        public String getQuestion_id() { return question_id; }
    }
}
