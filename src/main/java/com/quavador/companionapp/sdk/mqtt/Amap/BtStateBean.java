/*
 * Mutable holder for a Bluetooth device's name, address and state text. There is no constructor,
 * so every field starts null until its setter runs.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

public class BtStateBean {
    private String bt_name; //蓝牙名称
    private String bt_address;//蓝牙地址
    private String state;//蓝牙状态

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Each value is wrapped in single quotes, so an unset field prints as bt_name='null' rather
     * than being left out.
     */
    @Override
    public String toString() {
        return "BtStateBean{" +
                "bt_name='" + bt_name + '\'' +
                ", bt_address='" + bt_address + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
