package com.calsano.comx.bean;

/**
 * getFeedbackLabelList.do 返回的反馈类型列表。Used only as a response type so far; no caller reads a member.
 */
public class FeedbackList {
}
