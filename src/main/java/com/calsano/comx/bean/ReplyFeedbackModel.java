/*
 * One feedback entry as shown in a list: its id, type, text, contact, creation time and read flag,
 * with room for both a reply count and a list of replies.
 */
package com.calsano.comx.bean;

import java.util.List;

/**
 * 意见反馈列表中的一条反馈。getUserFeedbackAllList.do 只给回复数 replyCount，未读列表与
 * getUserFeedbackAndReplyAllList.do 给出回复列表 replyList。
 */
public class ReplyFeedbackModel {
    //反馈id
    private String id;
    //反馈类型
    private String feedbackType;
    //反馈内容
    private String content;
    //联系方式
    private String contact;
    //提交时间
    private String createTime;
    //是否已读
    private boolean readFlag;
    //回复数
    private Integer replyCount;
    //回复列表
    private List<ReplyModel.ReplyBean> replyList;

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public String getId() {
        return id;
    }

    /**
     * This is a boxed Integer, so a missing count is null rather than 0, and unboxing it into an
     * int would then throw a NullPointerException.
     */
    public Integer getReplyCount() {
        return replyCount;
    }

    /**
     * Null when the response carries no replyList, so check it before iterating.
     */
    public List<ReplyModel.ReplyBean> getReplyList() {
        return replyList;
    }

    public boolean isReadFlag() {
        return readFlag;
    }
}
