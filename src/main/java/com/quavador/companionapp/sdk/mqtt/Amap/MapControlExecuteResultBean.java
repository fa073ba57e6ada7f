/*
 * Mutable result record for a map control command. It echoes the control object, the control value
 * and the device id alongside a numeric code and a message, all supplied by one constructor.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

/**
 * Amap.map.control
 * 地图控制执行反馈指令
 */
public class MapControlExecuteResultBean {
    //错误码
    private int code;
    //错误描述
    private String message;
    //操作内容，依赖control_obj
    private String control_val;
    //control_obj: 操作对象:
    private String control_obj;

    /**
     * 发送方设备id，用于鉴权
     */
    private String deviceid;

    /**
     * Takes control_val before control_obj, the reverse of their field order; both are Strings, so
     * a swap compiles silently. code and message are a plain int and String, so nothing here ties
     * them to AmapErroCode values.
     */
    public MapControlExecuteResultBean(int code, String message, String control_val, String control_obj, String deviceid) {
        this.code = code;
        this.message = message;
        this.control_val = control_val;
        this.control_obj = control_obj;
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

    public String getControl_val() {
        return control_val;
    }

    public void setControl_val(String control_val) {
        this.control_val = control_val;
    }

    public String getControl_obj() {
        return control_obj;
    }

    public void setControl_obj(String control_obj) {
        this.control_obj = control_obj;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
