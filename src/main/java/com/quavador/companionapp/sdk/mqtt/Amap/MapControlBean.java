package com.quavador.companionapp.sdk.mqtt.Amap;

/**
 * 地图操作指令: Amap.map.control
 * <p>
 * 字段说明：
 * <p>
 * deviceid: 鉴权用的设备号
 * <p>
 * control_obj: 操作对象:
 * MAP_ACTIVITY:表示地图主页
 * SEARCH_ACTIVITY: 表示搜索页面
 * NAVI_ACTIVITY: 表示导航页面
 * <p>
 * control_val:操作内容，依赖control_obj
 * 1.当control_obj = MAP_ACTIVITY时:
 * "zoom+":表示地图放大
 * "zoom-": 表示地图缩小
 * "max":  表示放到最大
 * "min": 表示缩到最小
 * <p>
 * 2.当control_obj = SEARCH_ACTIVITY时：
 * "返回"，表示回退
 * <p>
 * 3.当control_obj = NAVI_ACTIVITY时:
 * "退出"：退出导航
 */
public class MapControlBean {


    /**
     * 发送方设备id，用于鉴权
     */
    private String deviceid;

    /**
     * control_obj: 操作对象:
     * MAP_ACTIVITY:表示地图主页
     * SEARCH_ACTIVITY: 表示搜索页面
     * NAVI_ACTIVITY: 表示导航页
     */
    private String control_obj;

    /**
     * control_val:操作内容，依赖control_obj
     * 1.当control_obj = MAP_ACTIVITY时:
     * "zoom+":表示地图放大
     * "zoom-": 表示地图缩小
     * "max":  表示放到最大
     * "min": 表示缩到最小
     * <p>
     * 2.当control_obj = SEARCH_ACTIVITY时：
     * "返回"，表示回退
     * <p>
     * 3.当control_obj = NAVI_ACTIVITY时:
     * "退出"：退出导航
     */
    private String control_val;

    /**
     * control_val only has meaning together with control_obj, since each page accepts its own
     * values. Read both before acting.
     */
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
