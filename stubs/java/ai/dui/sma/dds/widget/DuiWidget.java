package ai.dui.sma.dds.widget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DUI SDK's widget (ai.dui.sma.dds.widget.DuiWidget): the answer a native API
 * gives the dialog, a type with extras; toString is its JSON.
 */
public class DuiWidget {

    protected final JSONObject json = new JSONObject();

    protected DuiWidget(String type) {
        put(json, "duiWidget", type);
    }

    public DuiWidget addExtra(String key, String value) {
        JSONObject extra = json.optJSONObject("extra");
        if (extra == null) {
            extra = new JSONObject();
            put(json, "extra", extra);
        }
        put(extra, key, value);
        return this;
    }

    static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
