package com.calsano.comx.bean;

/**
 * getAIModelCode.do 返回的算法备案信息。Used only as a response type so far; no caller reads a member.
 */
public class FilingModelInfo {
}
