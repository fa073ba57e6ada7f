/*
 * Mutable request for the current-location query, holding the intent keyword, the spoken text and
 * the sender's device id. No constructor sets them, so all three start null.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

/**
 * Amap.map.info.query
 *
 * “我当前定位在哪？”
 * <p>
 * 字段说明：
 * <p>
 * intent:
 * "LOCATION":返回定位信息
 * <p>
 * tgt: 播报内容
 */
public class MapInfoQueryBean {

    //指令类型
    private String intent;

    //播报内容（当前定位地址)
    private String tgt;

    /**
     * 发送方设备id，用于鉴权
     */
    private String deviceid;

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
