/*
 * Carries the offline-reminder switch and a device id. Gson @SerializedName pins the JSON keys to
 * net_err_reminder_switch and device_id, independent of the Java names.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

import com.google.gson.annotations.SerializedName;

public class NetErrReminderBean {

    /**
     * 断网提示开关 1 开启； 0 关闭
     */
    @SerializedName("net_err_reminder_switch")
    private int netErrReminderSwitch;

    @SerializedName("device_id")
    private String device_id;

    /**
     * The switch is a primitive int, so it is never null. Its default and the off value are both
     * 0, and values other than 0 or 1 are stored unchecked.
     */
    public NetErrReminderBean(int netErrReminderSwitch, String device_id) {
        this.netErrReminderSwitch = netErrReminderSwitch;
        this.device_id = device_id;
    }

    public int getNetErrReminderSwitch() {
        return netErrReminderSwitch;
    }

    public void setNetErrReminderSwitch(int netErrReminderSwitch) {
        this.netErrReminderSwitch = netErrReminderSwitch;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

}
