/*
 * Gson model of a stored inquiry report. result joins three parts: the QuestionBean with the
 * asker's text and an ExtraBean, the SummaryBean with its own ExtraBean plus an ExtraFriendly, and
 * CarInfoBean with brand, series and model. ExtraBean is shared by question and summary, so both
 * carry kilometers and steps in the same shape.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The saved inquiry report of a question: the question, the car and the mechanic's summary.
 */
public class InquiryReportData extends BaseEntity {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean implements Serializable {
        private QuestionBean question;
        private SummaryBean summary;
        private CarInfoBean car_info;

        public QuestionBean getQuestion() { return question; }

        public SummaryBean getSummary() { return summary; }

        public CarInfoBean getCar_info() { return car_info; }

        public static class QuestionBean implements Serializable {
            private String question_content;
            private ExtraBean extra;

            public String getQuestion_content() { return question_content; }

            public ExtraBean getExtra() { return extra; }
        }

        public static class SummaryBean implements Serializable {
            private ExtraBean extra;
            /**
             * extra_friendly holds its own kilometers string next to extra.kilometers; which one
             * to show is up to the caller.
             */
            private ExtraFriendly extra_friendly;

            public ExtraBean getExtra() { return extra; }

            public ExtraFriendly getExtra_friendly() { return extra_friendly; }
        }

        /**
         * Mileage and the repair steps, each with a text and images.
         */
        public static class ExtraBean implements Serializable {
            /**
             * kilometers is text, not a number, so any arithmetic needs it parsed first.
             */
            private String kilometers;
            private List<StepBean> step;

            public String getKilometers() { return kilometers; }

            public List<StepBean> getStep() { return step; }

            public static class StepBean implements Serializable {
                private String text;
                /**
                 * One string per picture of the step; the list can be empty or null.
                 */
                private List<String> image;

                public String getText() { return text; }

                public List<String> getImage() { return image; }
            }
        }

        public static class ExtraFriendly implements Serializable {
            private String kilometers;

            public String getKilometers() { return kilometers; }
        }

        public static class CarInfoBean implements Serializable {
            private BrandBean brand;
            private SeriesBean series;
            private ModelBean model;

            public BrandBean getBrand() { return brand; }

            public SeriesBean getSeries() { return series; }

            public ModelBean getModel() { return model; }

            /**
             * BrandBean declares no fields, so getBrand yields only an empty object or null.
             */
            public static class BrandBean implements Serializable {
            }

            public static class SeriesBean implements Serializable {
                private String id;
                private String cname;

                public String getId() { return id; }

                public String getCname() { return cname; }
            }

            public static class ModelBean implements Serializable {
                private String id;
                private String name;
                /**
                 * model_year is kept as the string sent, with no parsing to a number.
                 */
                private String model_year;

                public String getId() { return id; }

                public String getName() { return name; }

                public String getModel_year() { return model_year; }
            }
        }
    }
}
