package com.calsano.comx.login.model;

/**
 * 登录接口返回的通用外层结构 {code, msg, data}，code 为 0 表示成功。
 * 字段与取值方法都在 {@link com.calsano.comx.bean.ResultBean} 中。
 */
public class ResultBean<T> extends com.calsano.comx.bean.ResultBean<T> {
}
