/*
 * Fixed set of numbered result codes, each pairing an int from 0 to 10 with a Chinese description.
 * getCode and getDesc expose the pair, and toString prints both.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

/**
 * <p>
 * 描述：提供给TSP的错误码
 */
public enum AmapErroCode {
    /**
     * 成功
     */
    SUCCESS(0, "成功"),
    /**
     * 无效入参
     */
    INVALID_PARAM(1, "无效入参"),
    /**
     * 未查到地点
     */
    SEARCH_FAILED(2, "未查到地点"),
    /**
     * 失败
     */
    FAILED(3, "失败"),
    /**
     * 超时
     */
    TIME_OUT(4, "超时"),
    /**
     * 应用处于后台
     */
    APP_IN_BACKGROUND(5, "应用处于后台"),
    /**
     * 当前不在地图界面
     */
    NOT_IN_MAP_PAGE(6, "当前不在地图界面"),
    /**
     * 已放大到最大
     */
    ZOOM_IN_MAX(7, "已放大到最大"),
    /**
     * 已缩小到最小
     */
    ZOOM_OUT_MIN(8, "已缩小到最小"),
    /**
     * 当前不在导航中
     */
    NOT_IN_NAVIGATING(9, "当前不在导航中"),
    /**
     * 不支持该功能
     */
    NOT_SUPPORT(10, "不支持该功能");

    /**
     * Runs once per constant. The code comes from the argument, not from ordinal(), so reordering
     * the constants leaves every number unchanged.
     */
    AmapErroCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 错误码
     */
    private int code;
    /**
     * 描述信息
     */
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Replaces Enum's default output, so the constant name is not printed: TIME_OUT prints
        // AmapErroCode{code=4, desc='超时'}.
        return "AmapErroCode{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
