package com.calsano.comx.bean;

/**
 * 意见反馈列表中的一条反馈。Used only as a response type so far; no caller reads a member.
 */
public class ReplyFeedbackModel {
}
