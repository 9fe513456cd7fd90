package com.calsano.comx.bean;

import java.io.Serializable;

/**
 * 接口返回的通用外层结构 {code, msg, data}，code 为 0 表示成功。
 * Serializable because the whole response is cached through CacheUtils.put.
 */
public class ResultBean<T> implements Serializable {
    //状态码，0 为成功
    private int code;
    //提示信息
    private String msg;
    //业务数据
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ResultBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
