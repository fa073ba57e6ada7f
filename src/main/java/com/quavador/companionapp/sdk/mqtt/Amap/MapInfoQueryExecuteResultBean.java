/*
 * Mutable reply to the current-location query. It carries a numeric code, an error message, a
 * separate result description, the echoed intent and spoken text, and the device id, all filled by
 * one constructor.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

/**
 * Amap.map.info.query
 * “我当前定位在哪？”
 */
public class MapInfoQueryExecuteResultBean {
    //错误码
    private int code;
    //错误描述
    private String message;
    //结果说明
    private String result_desc;
    //返回指令
    private String intent;
    //词条内容 当前定位点
    private String tgt;
    /**
     * 发送方设备id，用于鉴权
     */
    private String deviceid;

    /**
     * Five of the six parameters are Strings, in the order message, result_desc, intent, tgt,
     * deviceid. Swapping any two of them compiles, so callers must follow this order. Nothing is
     * validated, so nulls are stored as given.
     */
    public MapInfoQueryExecuteResultBean(int code, String message, String result_desc, String intent, String tgt, String deviceid) {
        this.code = code;
        this.message = message;
        this.result_desc = result_desc;
        this.intent = intent;
        this.tgt = tgt;
        this.deviceid = deviceid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public void setResult_desc(String result_desc) {
        this.result_desc = result_desc;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
