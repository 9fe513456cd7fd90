package com.calsano.comx.analytics.network.model;

/**
 * log-standard/settings/get.do 的请求体。Used only as a type so far; no caller sets a member.
 */
public class BaseSecurityCondition {
}
