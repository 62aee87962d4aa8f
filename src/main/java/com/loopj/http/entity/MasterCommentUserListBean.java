/*
 * Wraps a list of CommentData inside a nested result object that the entity holds. The accessors
 * only pass fields through.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MasterCommentUserListBean extends BaseEntity{

    private static final long serialVersionUID = 5848615669213925835L;

    private MasterCommentUserListResult result;

    public MasterCommentUserListResult getResult() {
        return result;
    }

    public void setResult(MasterCommentUserListResult result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing bean and needs
     * one to be constructed.
     */
    public class MasterCommentUserListResult implements Serializable{

        private static final long serialVersionUID = 4700962950773794561L;

        /**
         * Declared as ArrayList rather than List, so the setter accepts only that concrete class.
         * The field is null until set.
         */
        private ArrayList<CommentData> comment_list;

        public ArrayList<CommentData> getComment_list() {
            return comment_list;
        }

        public void setComment_list(ArrayList<CommentData> comment_list) {
            this.comment_list = comment_list;
        }
    }
}
