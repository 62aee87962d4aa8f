/*
 * Holds a SignStatusResult with three ints describing sign-in state, each behind a plain getter
 * and setter; result is null until set.
 */
package com.loopj.http.entity;

public class SignStatus extends BaseEntity {

    private SignStatusResult result;

    public SignStatusResult getResult() {
        return result;
    }

    public void setResult(SignStatusResult result) {
        this.result = result;
    }

    /**
     * A static nested class, so it is created without an enclosing SignStatus; all three ints read
     * 0 until set.
     */
    public static class SignStatusResult {

        private int continuity;// 连续签到天数
        /**
         * Kept as an int rather than a boolean, so callers compare it to a number instead of
         * testing it directly.
         */
        private int today_sign;// 今天是否签到
        private int points;// 本次签到获得积分

        public SignStatusResult() {

        }

        public int getContinuity() {
            return continuity;
        }

        public void setContinuity(int continuity) {
            this.continuity = continuity;
        }

        public int getToday_sign() {
            return today_sign;
        }

        public void setToday_sign(int today_sign) {
            this.today_sign = today_sign;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}
