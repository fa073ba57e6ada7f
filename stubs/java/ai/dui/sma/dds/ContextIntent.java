package ai.dui.sma.dds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DUI SDK's context intent (ai.dui.sma.dds.ContextIntent): a named value the app
 * uploads to the dialog's skill or product context. Printed as its JSON.
 */
public class ContextIntent {

    private final String name;
    private final JSONObject value;
    private String skillId;

    public ContextIntent(String name, JSONObject value) {
        this.name = name;
        this.value = value;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().putOpt("skillId", skillId).put("name", name).put("value", value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
