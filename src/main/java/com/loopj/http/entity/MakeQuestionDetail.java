/*
 * Carries a question-form payload: the entity holds one DetailResult, which bundles two
 * AskAllowedGold lists, a QuestionClassify list and three display strings. Each accessor only
 * reads or writes a single field, and nothing is validated or computed.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class MakeQuestionDetail extends BaseEntity{

    private static final long serialVersionUID = 5022153175385713592L;

    private DetailResult result;

    public DetailResult getResult() {
        return result;
    }

    public void setResult(DetailResult result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so every DetailResult keeps a hidden reference to its enclosing
     * MakeQuestionDetail and cannot be built without one. Java serialization of a DetailResult
     * writes that reference along with it.
     */
    public class DetailResult implements Serializable {

        private static final long serialVersionUID = 7530745752421007554L;
        /**
         * Both option lists use the element type AskAllowedGold but are stored and returned
         * separately. An unset list stays null rather than empty.
         */
        private List<AskAllowedGold> ask_allowed_options;
        private List<AskAllowedGold> ask_allowed_gold;
        private String title;
        private String subtitle;
        private List<QuestionClassify> categories;
        /**
         * Accessor names follow this field's spelling exactly, so renaming the field or its
         * accessors breaks callers that use the current names.
         */
        private String qustion_piaceholder;

        public List<AskAllowedGold> getAsk_allowed_options() {
            return ask_allowed_options;
        }

        public void setAsk_allowed_options(List<AskAllowedGold> ask_allowed_options) {
            this.ask_allowed_options = ask_allowed_options;
        }

        public List<AskAllowedGold> getAsk_allowed_gold() {
            return ask_allowed_gold;
        }

        public void setAsk_allowed_gold(List<AskAllowedGold> ask_allowed_gold) {
            this.ask_allowed_gold = ask_allowed_gold;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public List<QuestionClassify> getCategories() {
            return categories;
        }

        public void setCategories(List<QuestionClassify> categories) {
            this.categories = categories;
        }

        public String getQustion_piaceholder() {
            return qustion_piaceholder;
        }

        public void setQustion_piaceholder(String qustion_piaceholder) {
            this.qustion_piaceholder = qustion_piaceholder;
        }
    }
}
