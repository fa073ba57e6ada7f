package com.quavador.companionapp.sdk.entity;

/**
 * The reply the app's web pages and servers exchange: errcode 0 on success, errmsg, data.
 */
public class HttpResult<T> {
    private int errcode;
    private String errmsg;
    private T data;

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
