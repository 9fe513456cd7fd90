package com.calsano.comx.bean;

/**
 * getDataValues.do 返回的一条字典数据。Used only as a response type so far; no caller reads a member.
 */
public class DicModel {
}
