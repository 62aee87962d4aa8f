/*
 * Gson model of the chat message built from a submitted inquiry report. result carries
 * content_type and a MessageTemplateBean holding the card icon, a list of text pieces, the action
 * link, a reduced answer summary and the car's series and model. Its nested classes mirror
 * InquiryReportData but keep fewer fields, for example step text without images and a series
 * without an id.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to a submitted inquiry report: the chat message (content_type 33) built from it.
 */
public class InquiryReportMessage extends BaseEntity {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean implements Serializable {
        private int content_type;
        private MessageTemplateBean message_template;

        public int getContent_type() { return content_type; }

        public MessageTemplateBean getMessage_template() { return message_template; }

        /**
         * The report as shown in the chat: texts, the link to open, summary and car; msg_icon is the card's icon,
         * which RcClient reads when the report is sent.
         */
        public static class MessageTemplateBean implements Serializable {
            private String msg_icon;
            /**
             * A list so the card can show several lines, each one MsgContentBean text, in the
             * order sent.
             */
            private List<MsgContentBean> msg_content;
            /**
             * msg_action is a plain string that nothing in this file parses or checks.
             */
            private String msg_action;
            private AnswerSummary answer_summary;
            private CarInfo car_info;

            public String getMsg_icon() { return msg_icon; }

            public List<MsgContentBean> getMsg_content() { return msg_content; }

            public String getMsg_action() { return msg_action; }

            public AnswerSummary getAnswer_summary() { return answer_summary; }

            public CarInfo getCar_info() { return car_info; }

            public static class MsgContentBean implements Serializable {
                private String text;

                public String getText() { return text; }
            }

            public static class AnswerSummary implements Serializable {
                private ExtraBean extra;

                public ExtraBean getExtra() { return extra; }

                public static class ExtraBean implements Serializable {
                    /**
                     * Only text is kept per step; since no field receives them, Gson drops any
                     * image entries in the JSON.
                     */
                    private List<StepBean> step;

                    public List<StepBean> getStep() { return step; }

                    public static class StepBean implements Serializable {
                        private String text;

                        public String getText() { return text; }
                    }
                }
            }

            public static class CarInfo implements Serializable {
                private SeriesBean series;
                private ModelBean model;

                public SeriesBean getSeries() { return series; }

                public ModelBean getModel() { return model; }

                public static class SeriesBean implements Serializable {
                    private String cname;

                    public String getCname() { return cname; }
                }

                public static class ModelBean implements Serializable {
                    private String name;
                    /**
                     * name and model_year stay separate strings; joining them for display is left
                     * to the caller.
                     */
                    private String model_year;

                    public String getName() { return name; }

                    public String getModel_year() { return model_year; }
                }
            }
        }
    }
}
