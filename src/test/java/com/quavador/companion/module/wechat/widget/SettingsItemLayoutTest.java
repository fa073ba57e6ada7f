/*
 * Builds SettingsItemLayout views from attribute sets and checks three things: how the attributes
 * choose between the end switch and the end text, how the enabled state greys the title and
 * disables the switch, and when the new icon may show. shown adds the same itemTitle to every set
 * and makes the item the activity's content, so each call replaces the previous item in the
 * window.
 */
package com.quavador.companion.module.wechat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quavador.companion.module.wechat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class SettingsItemLayoutTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    private SettingsItemLayout shown(AttributeSetBuilder attrs) {
        // The builder passed in is extended with itemTitle, then built.
        SettingsItemLayout item = new SettingsItemLayout(activity,
                attrs.addAttribute(R.attr.itemTitle, "Read messages aloud").build());
        activity.setContentView(item);
        return item;
    }

    @Test
    public void showsTheSwitchOrTheEndTextAsItsAttributesSay() {
        SettingsItemLayout withSwitch = shown(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemSwitchShow, "true"));
        assertEquals(View.VISIBLE, withSwitch.findViewById(R.id.sw_end).getVisibility());
        assertEquals(View.GONE, withSwitch.getEndTextView().getVisibility());

        SettingsItemLayout withText = shown(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemRightText, "On"));
        assertEquals(View.GONE, withText.findViewById(R.id.sw_end).getVisibility());
        assertEquals("On", withText.getEndTextView().getText().toString());
    }

    @Test
    public void greysItsTitleWhenDisabled() {
        SettingsItemLayout item = shown(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemEnable, "false"));
        TextView title = item.findViewById(R.id.textView3);
        int disabled = title.getCurrentTextColor();
        // The unsigned shift leaves the alpha byte, which is expected to be 0x66 (102 of 255,
        // about 40% opacity).
        assertEquals(0x66, disabled >>> 24);
        assertEquals(false, item.findViewById(R.id.sw_end).isEnabled());

        // Toggling enabled and disabled again checks that the disabled colour comes back exactly,
        // not just that the colour changes.
        item.setEnabled(true);
        assertNotEquals(disabled, title.getCurrentTextColor());
        item.setEnabled(false);
        assertEquals(disabled, title.getCurrentTextColor());
    }

    @Test
    public void showsTheNewIconOnlyBesideAShownEndText() {
        // With no attributes the item shows end text, so the new icon can be toggled here.
        SettingsItemLayout text = shown(Robolectric.buildAttributeSet());
        text.showNewIcon(true);
        assertEquals(View.VISIBLE, text.findViewById(R.id.ic_new).getVisibility());
        text.showNewIcon(false);
        assertEquals(View.GONE, text.findViewById(R.id.ic_new).getVisibility());

        SettingsItemLayout withSwitch = shown(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemSwitchShow, "true"));
        // With the switch shown, asking for the icon still leaves it gone.
        withSwitch.showNewIcon(true);
        assertEquals(View.GONE, withSwitch.findViewById(R.id.ic_new).getVisibility());
    }
}
