/*
 * Answer listing comment tags: result.tags holds the nested CommentTag, a different class from the
 * top-level CommentTag in the same package.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentTagsBean extends BaseEntity {
    private TagsResult result;

    public TagsResult getResult() { return result; }

    public static class TagsResult implements Serializable {
        /**
         * ArrayList that is null when the JSON carries no tags.
         */
        private ArrayList<CommentTag> tags;

        public ArrayList<CommentTag> getTags() { return tags; }
    }

    /**
     * A tag offered for a comment; selected is the user's choice on screen.
     */
    public static class CommentTag implements Serializable {
        private String name;
        private boolean selected;

        public String getName() { return name; }

        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
