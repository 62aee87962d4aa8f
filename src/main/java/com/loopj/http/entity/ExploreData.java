/*
 * Gson model of the mechanic home page answer. ExploreResult groups three ExploreSlides (slides,
 * cases, shop), ranking rows, a task card and a QuestionListBeanResponse. ExploreSlides, ExploreAd
 * and Extra expose public fields as well as getters, so callers may read either. setQuestion is
 * the only setter, so the question block can be replaced after parsing.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Content of the mechanic's home page: banners, cases, shop, ranking, task and questions.
 */
public class ExploreData extends BaseEntity {
    private ExploreResult result;

    public ExploreResult getResult() { return result; }

    public static class ExploreResult implements Serializable {
        private ExploreSlides slides;
        private ExploreSlides cases;
        private ExploreSlides shop;
        private String shop_url;
        private List<RandingItem> mechanic;
        private String mechanic_url;
        private TaskItem unit_task;
        private QuestionListBeanResponse question;

        public ExploreSlides getSlides() { return slides; }

        public ExploreSlides getCases() { return cases; }

        public ExploreSlides getShop() { return shop; }

        public String getShop_url() { return shop_url; }

        public List<RandingItem> getMechanic() { return mechanic; }

        public String getMechanic_url() { return mechanic_url; }

        public TaskItem getUnit_task() { return unit_task; }

        public QuestionListBeanResponse getQuestion() { return question; }

        public void setQuestion(QuestionListBeanResponse question) { this.question = question; }
    }

    public static class ExploreSlides implements Serializable {
        /**
         * The same class serves slides, cases and shop; ads stays null when the JSON leaves it
         * out.
         */
        public List<ExploreAd> ads;

        public List<ExploreAd> getAds() { return ads; }
    }

    public static class ExploreAd implements Serializable {
        public String name;
        public Extra extra;
        /**
         * link is private while name and extra are public, so link can be read only through
         * getLink.
         */
        private String link;

        public String getName() { return name; }

        public Extra getExtra() { return extra; }

        public String getLink() { return link; }

        /**
         * source is the image of the ad.
         */
        public static class Extra implements Serializable {
            public String source;

            public String getSource() { return source; }
        }
    }

    /**
     * A ranking row: icon, name and count.
     */
    public static class RandingItem implements Serializable {
        private String ico;
        private String name;
        /**
         * count is an int shown beside the icon and name; no formatting happens here.
         */
        private int count;

        public String getIco() { return ico; }

        public String getName() { return name; }

        public int getCount() { return count; }
    }

    /**
     * open 1 shows the task card, link is opened on tap.
     */
    public static class TaskItem implements Serializable {
        /**
         * A missing open field parses to 0, so the card stays hidden unless the backend sends 1.
         */
        private int open;
        private String link;

        public int getOpen() { return open; }

        public String getLink() { return link; }
    }
}
