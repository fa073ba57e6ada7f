/*
 * Carries the child-mode speech switch and a device id. Gson @SerializedName fixes the JSON keys
 * as child_asr_switch and device_id whatever the Java field names are.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

import com.google.gson.annotations.SerializedName;

public class ChildAsrBean {

    /**
     * 儿童模式开关 1 开启； 0 关闭
     */
    @SerializedName("child_asr_switch")
    private int childAsrSwitch;

    @SerializedName("device_id")
    private String device_id;

    /**
     * Stores the switch unchecked, so values other than 1 or 0 pass through.
     */
    public ChildAsrBean(int childAsrSwitch, String device_id) {
        this.childAsrSwitch = childAsrSwitch;
        this.device_id = device_id;
    }

    public int getChildAsrSwitch() {
        return childAsrSwitch;
    }

    public void setChildAsrSwitch(int childAsrSwitch) {
        this.childAsrSwitch = childAsrSwitch;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
