/*
 * One feedback with its id, text, read flag and replies. The nested ReplyBean holds each reply's
 * id, text and time, and ReplyFeedbackModel uses it as well.
 */
package com.calsano.comx.bean;

import java.util.List;

/**
 * getReplyList.do 返回的一条反馈及其回复。
 */
public class ReplyModel {
    //反馈id
    private String feedbackId;
    //反馈内容
    private String content;
    //是否已读
    private boolean readFlag;
    //回复列表
    private List<ReplyBean> replyList;

    public String getContent() {
        return content;
    }

    /**
     * Named feedbackId here, whereas ReplyFeedbackModel names its feedback id field id.
     */
    public String getFeedbackId() {
        return feedbackId;
    }

    /**
     * May be null, because nothing here creates an empty list.
     */
    public List<ReplyBean> getReplyList() {
        return replyList;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    /**
     * 客服的一条回复。
     */
    public static class ReplyBean {
        //回复id
        private String id;
        //回复内容
        private String content;
        //回复时间
        private String createTime;

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getId() {
            return id;
        }
    }
}
