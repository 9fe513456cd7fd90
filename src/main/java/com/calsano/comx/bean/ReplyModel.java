package com.calsano.comx.bean;

/**
 * getReplyList.do 返回的反馈回复。Used only as a response type so far; no caller reads a member.
 */
public class ReplyModel {
}
