package ai.dui.sma.dds.widget;

import org.json.JSONArray;

/**
 * Stand-in for the DUI SDK's list widget (ai.dui.sma.dds.widget.ListWidget): extras plus child
 * widgets, in its JSON as "content".
 */
public class ListWidget extends DuiWidget {

    private final JSONArray content = new JSONArray();

    public ListWidget() {
        super("list");
        put(json, "content", content);
    }

    public ListWidget addWidget(DuiWidget widget) {
        content.put(widget.json);
        return this;
    }
}
