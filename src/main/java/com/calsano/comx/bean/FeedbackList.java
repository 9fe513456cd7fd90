/*
 * Wraps the feedback type list; each LabelBean is an id with a display name.
 */
package com.calsano.comx.bean;

import java.util.List;

/**
 * getFeedbackLabelList.do 返回的反馈类型列表。
 */
public class FeedbackList {
    //反馈类型
    private List<LabelBean> labelList;

    /**
     * Returns null when no list was filled in, because nothing here initialises the field.
     */
    public List<LabelBean> getLabelList() {
        return labelList;
    }

    /**
     * 一种反馈类型：id 即提交反馈时的 feedbackType。
     */
    public static class LabelBean {
        //类型id
        private String id;
        //类型名称
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
