/*
 * Mutable bag of navigation search text: source, destination with its type and modifiers, route
 * preferences, pass-by point, administrative area names, search type and device id. Every field
 * starts as an empty string, so the getters return "" rather than null unless a setter stores
 * null. Only getProvince_name turns a stored null back into "". toString prints every field,
 * including the area names declared at the end of the class.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

public class PoiNameBean {

    private String src_name = "";
    private String poi = "";
    private String dst_name = "";
    private String dst_tgt = "";
    private String dst_modify = "";
    //"LOCATION"：标准名词
    //"CATEGORY"：根据类型搜
    //"KEYWORDS"：模糊搜索
    //"WEATHER"：天气查询
    private String dst_type = "";

    private String strategy = ""; //"速度最快" 或 "避免拥堵"...
    private String navi_method = ""; //"不走高速" "走高速" "少收费" "步行" "公交" ....
    /**
     * Defaults to "" rather than null, so an unset id can still be concatenated or compared
     * without a null check.
     */
    private String deviceid = "";

    private String poi_modify = "";
    private String passby_name = "";

    private String search_type = "";

    /**
     * Returns whatever setPoi_modify last stored, including null; unlike getProvince_name, there
     * is no "" fallback.
     */
    public String getPoi_modify() {
        return poi_modify;
    }

    public void setPoi_modify(String poi_modify) {
        this.poi_modify = poi_modify;
    }

    public String getPassby_name() {
        return passby_name;
    }

    public void setPassby_name(String passby_name) {
        this.passby_name = passby_name;
    }

    public String getSrc_name() {
        return src_name;
    }

    public void setSrc_name(String src_name) {
        this.src_name = src_name;
    }

    public String getPoi() {
        return poi;
    }

    /**
     * Stores any string, including null, with no trimming or validation.
     */
    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getDst_name() {
        return dst_name;
    }

    public void setDst_name(String dst_name) {
        this.dst_name = dst_name;
    }

    public String getDst_tgt() {
        return dst_tgt;
    }

    public void setDst_tgt(String dst_tgt) {
        this.dst_tgt = dst_tgt;
    }

    public String getDst_modify() {
        return dst_modify;
    }

    public void setDst_modify(String dst_modify) {
        this.dst_modify = dst_modify;
    }

    public String getDst_type() {
        return dst_type;
    }

    public void setDst_type(String dst_type) {
        this.dst_type = dst_type;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getNavi_method() {
        return navi_method;
    }

    public void setNavi_method(String navi_method) {
        this.navi_method = navi_method;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getSearch_type() {
        return search_type;
    }

    /**
     * search_type is independent of dst_type; setting one leaves the other unchanged.
     */
    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    @Override
    public String toString() {
        // String concatenation prints null as the text null, so a field set to null shows as
        // name='null' instead of ''.
        return "PoiNameBean{" +
                "src_name='" + src_name + '\''+
                "poi='" + poi + '\'' +
                ", dst_name='" + dst_name + '\'' +
                ", dst_tgt='" + dst_tgt + '\'' +
                ", dst_modify='" + dst_modify + '\'' +
                ", dst_type='" + dst_type + '\'' +
                ", strategy='" + strategy + '\'' +
                ", navi_method='" + navi_method + '\'' +
                ", passby_name='" + passby_name + '\'' +
                ", poi_modify='" + poi_modify + '\'' +
                ", province_name='" + province_name + '\'' +
                ", city_name='" + city_name + '\'' +
                ", county_name='" + county_name + '\'' +
                ", county_city_name='" + county_city_name + '\'' +
                ", district_name='" + district_name + '\'' +
                ", search_type='" + search_type + '\'' +
                ", deviceid='" + deviceid + '\'' +
                '}';
    }

    /**
     * Declared after toString, but its "" initializer still runs when the object is constructed,
     * as do the initializers of the four area fields below.
     */
    private String province_name = "";

    public String getProvince_name() {
        // Null-safe, unlike its siblings: after setProvince_name(null) this returns "", whereas
        // setCity_name(null) makes getCity_name return null.
        return province_name == null ? "" : province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        // Has no null guard and returns the stored value as is, which is "" by default.
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    private String city_name = "";

    public String getCounty_name() {
        return county_name;
    }

    public void setCounty_name(String county_name) {
        this.county_name = county_name;
    }

    private String county_name = "";

    public String getCounty_city_name() {
        return county_city_name;
    }

    public void setCounty_city_name(String county_city_name) {
        this.county_city_name = county_city_name;
    }

    private String county_city_name = "";

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    /**
     * Last area field; like the others, it is read and written only through its getter and setter
     * and shown in toString.
     */
    private String district_name = "";

}
