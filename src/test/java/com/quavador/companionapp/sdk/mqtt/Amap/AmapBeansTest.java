/*
 * Checks how Gson maps the Amap MQTT beans to and from their snake_case JSON keys, including what
 * the beans hold when keys are absent. Read and write directions are both covered.
 */
package com.quavador.companionapp.sdk.mqtt.Amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class AmapBeansTest {
    private final Gson gson = new Gson();

    @Test
    public void beansReadAndWriteTheirJsonKeys() {
        // The keys child_asr_switch and device_id land in the beans' fields, so the field names or
        // serialized names must match them exactly.
        ChildAsrBean asr = gson.fromJson("{\"child_asr_switch\":1,\"device_id\":\"d1\"}", ChildAsrBean.class);
        assertEquals(1, asr.getChildAsrSwitch());
        assertEquals("d1", asr.getDevice_id());

        PoiNearbyNameBean nearby = new PoiNearbyNameBean();
        nearby.setPoi_tgt("加油站");
        // A JSON tree is used so the written key name itself can be asserted, not just a round
        // trip.
        JsonObject json = gson.toJsonTree(nearby).getAsJsonObject();
        assertEquals("加油站", json.get("poi_tgt").getAsString());

        MapControlBean control = gson.fromJson("{\"control_obj\":\"MAP_ACTIVITY\",\"control_val\":\"zoom+\"}",
                MapControlBean.class);
        assertEquals("zoom+", control.getControl_val());
    }

    @Test
    public void turnPageTellsAnAbsentKeyFromZero() {
        // Absent keys read back as -1, so a sent 0, as in the next bean, can be told apart from
        // nothing sent.
        PoiListTurnPageBean absent = gson.fromJson("{\"deviceid\":\"d1\"}", PoiListTurnPageBean.class);
        assertEquals(-1, absent.getTurnpageDirection());
        assertEquals(-1, absent.getTurnpageNum());
        PoiListTurnPageBean sent = gson.fromJson("{\"turnpage_direction\":0,\"turnpage_num\":2}", PoiListTurnPageBean.class);
        assertEquals(0, sent.getTurnpageDirection());
        assertEquals(2, sent.getTurnpageNum());
    }

    @Test
    public void poiNameBeanKeepsEmptyStringsForMissingKeys() {
        PoiNameBean bean = gson.fromJson("{\"dst_name\":\"北京站\"}", PoiNameBean.class);
        assertEquals("北京站", bean.getDst_name());
        // A key missing from the input leaves an empty string rather than null.
        assertEquals("", bean.getPoi());
        // Serializing writes the empty string for src_name, so consumers always see the key.
        assertTrue(gson.toJson(bean).contains("\"src_name\":\"\""));
    }
}
