/*
 * Holds a SignResult with two int counters, continuity and nextpoints, behind plain getters and
 * setters; result is null until set.
 */
package com.loopj.http.entity;

public class SignEntity extends BaseEntity {

    private SignResult result;

    public SignResult getResult() {
        return result;
    }

    public void setResult(SignResult result) {
        this.result = result;
    }

    /**
     * A static nested class with an explicit no-arg constructor, so it can be created without a
     * SignEntity; both ints read 0 until set.
     */
    public static class SignResult {
        private int continuity;
        private int nextpoints;

        public SignResult() {
        }

        public int getNextpoints() {
            return nextpoints;
        }

        public void setNextpoints(int nextpoints) {
            this.nextpoints = nextpoints;
        }

        public int getContinuity() {
            return continuity;
        }

        public void setContinuity(int continuity) {
            this.continuity = continuity;
        }
    }
}
