package ai.dui.sma.dds.widget;

/** Stand-in for the DUI SDK's text widget (ai.dui.sma.dds.widget.TextWidget). */
public class TextWidget extends DuiWidget {

    public TextWidget() {
        super("text");
    }
}
