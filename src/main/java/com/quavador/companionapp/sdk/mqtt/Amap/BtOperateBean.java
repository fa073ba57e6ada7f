/*
 * Mutable holder for a Bluetooth device operation: the operation keyword plus the device name,
 * address and PIN. The constructor sets all four together, and the setters can change them
 * afterwards.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

public class BtOperateBean {
    private String operate; //"BONDED"：绑定
                            //"UNBONDED"：解绑
                            //"DELETE"：删除

    private String bt_name; //蓝牙名称
    private String bt_address;//蓝牙地址
    private String bt_pin;//蓝牙绑定PIN码

    /**
     * All four arguments are Strings in positional order, so swapping name and address still
     * compiles. Nothing is validated, and operate accepts any text, not only the three keywords
     * listed.
     */
    public BtOperateBean(String operate, String bt_name, String bt_address, String bt_pin) {
        this.operate = operate;
        this.bt_name = bt_name;
        this.bt_address = bt_address;
        this.bt_pin = bt_pin;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getBt_name() {
        return bt_name;
    }

    public void setBt_name(String bt_name) {
        this.bt_name = bt_name;
    }

    public String getBt_address() {
        return bt_address;
    }

    public void setBt_address(String bt_address) {
        this.bt_address = bt_address;
    }

    public String getBt_pin() {
        return bt_pin;
    }

    public void setBt_pin(String bt_pin) {
        this.bt_pin = bt_pin;
    }
}
