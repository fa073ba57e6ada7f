/*
 * Page-turn request for a POI list. The boxed Integer fields let an absent direction or page count
 * stay null, and the getters turn that null into -1.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

import com.google.gson.annotations.SerializedName;

public class PoiListTurnPageBean {
    @SerializedName("turnpage_direction")
    private Integer turnpageDirection;

    @SerializedName("turnpage_num")
    private Integer turnpageNum;

    @SerializedName("deviceid")
    private String deviceid;

    // -1 when the field is absent
    public int getTurnpageDirection() {
        // Unboxes only when the value is non-null, which avoids a NullPointerException. For
        // example, null gives -1 and 2 gives 2, so a stored -1 looks the same as an absent value.
        return turnpageDirection == null ? -1 : turnpageDirection;
    }

    public void setTurnpageDirection(Integer turnpageDirection) {
        this.turnpageDirection = turnpageDirection;
    }

    // -1 when the field is absent
    public int getTurnpageNum() {
        return turnpageNum == null ? -1 : turnpageNum;
    }

    public void setTurnpageNum(Integer turnpageNum) {
        this.turnpageNum = turnpageNum;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
