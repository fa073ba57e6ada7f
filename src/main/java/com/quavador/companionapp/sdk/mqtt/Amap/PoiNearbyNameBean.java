/*
 * Mutable holder for a nearby-search intent: the search target with its modifier and category, an
 * optional destination with its modifier and type, a request type, and the device id. Each field's
 * @SerializedName repeats its Java name, so renaming a field keeps its JSON key. There are no
 * initializers or constructor, so every field starts null.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

import com.google.gson.annotations.SerializedName;

/**
 * "我附近的"意图
 */
public class PoiNearbyNameBean {

    //周边搜索对象 原值
    @SerializedName("poi_tgt")
    private String poi_tgt;

    //周边搜索对象 修饰语
    @SerializedName("poi_modify")
    private String poi_modify;

    //周边搜索所属分类 类型
    @SerializedName("poi_type")
    private String poi_type;

    //目的地 原值
    @SerializedName("dst_tgt")
    private String dst_tgt;

    //目的地修饰语。内容特例：1.无破限道路。2.最近的。
    @SerializedName("dst_modify")
    private String dst_modify;

    //目的地类型，例如：
    // “去肯德基”： dst_type = LOCATION
    //  “去最近的肯德基 / 去离我最近的肯德基 / 去最好的肯德基”：  dst_type = KEYWORDS
    @SerializedName("dst_type")
    private String dst_type;

    //请求类型有4种 0 1 2 3
    /**
     * 0 只是单纯的搜索附近页面
     * 1 添加途经点到功能
     * 2 替换途经点
     * 3 删除途经点
     */
    @SerializedName("req_type")
    private String req_type;

    /**
     * Unlike in PoiNameBean, deviceid has no default here, so it stays null when never set.
     */
    @SerializedName("deviceid")
    private String deviceid;

    public String getPoi_modify() {
        return poi_modify;
    }

    public void setPoi_modify(String poi_modify) {
        this.poi_modify = poi_modify;
    }

    public String getPoi_tgt() {
        return poi_tgt;
    }

    public void setPoi_tgt(String poi_tgt) {
        this.poi_tgt = poi_tgt;
    }

    public String getPoi_type() {
        return poi_type;
    }

    public void setPoi_type(String poi_type) {
        this.poi_type = poi_type;
    }

    public String getDst_modify() {
        return dst_modify;
    }

    public void setDst_modify(String dst_modify) {
        this.dst_modify = dst_modify;
    }

    public String getDst_tgt() {
        return dst_tgt;
    }

    public void setDst_tgt(String dst_tgt) {
        this.dst_tgt = dst_tgt;
    }

    public String getDst_type() {
        return dst_type;
    }

    public void setDst_type(String dst_type) {
        this.dst_type = dst_type;
    }

    /**
     * req_type is a String, so the request kinds 0 to 3 compare as text: "1" matches and the
     * number 1 does not. Anything outside the four kinds is returned unchecked.
     */
    public String getReq_type() {
        return req_type;
    }

    public void setReq_type(String req_type) {
        this.req_type = req_type;
    }


    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

}
