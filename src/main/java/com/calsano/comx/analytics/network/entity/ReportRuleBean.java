package com.calsano.comx.analytics.network.entity;

/**
 * log-standard/settings/get.do 返回的端上打点配置。Used only as a response type so far; no caller reads a member.
 */
public class ReportRuleBean {
}
