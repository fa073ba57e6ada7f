/*
 * Tests AppActionBar, a view that takes its title, title colour and action colour from attributes.
 * It shows an inflated menu either as one text action or as an ActionMenuView. Every click, the
 * back button included, reaches one listener as a MenuItem. setUp builds a themed activity and the
 * bar, and records each reported item in clicked, in order.
 */
package com.quavador.companion.module.wechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quavador.companion.module.wechat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActionBarTest {
    private Activity activity;
    private AppActionBar bar;
    private final List<MenuItem> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the bar is built so that its attributes resolve against
        // AppTheme.
        activity.setTheme(R.style.AppTheme);
        bar = new AppActionBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "WeChat")
                .addAttribute(R.attr.titleColor, "#FF00AA00")
                .addAttribute(R.attr.actionColor, "#FF0000AA")
                .build());
        bar.setOnMenuItemClickListener(item -> clicked.add(item));
    }

    /** Stands in for a menu resource: adds the given titles as items. */
    private MenuInflater items(String... titles) {
        // Ignores menuRes and adds one item per title, with ids 1 to n and order equal to the
        // index; items("Save", "Delete") gives ids 1 and 2.
        return new MenuInflater(activity) {
            @Override
            public void inflate(int menuRes, Menu menu) {
                for (int i = 0; i < titles.length; i++) {
                    menu.add(0, i + 1, i, titles[i]);
                }
            }
        };
    }

    @Test
    public void takesTitleAndColoursFromAttributes() {
        TextView title = bar.findViewById(R.id.header_title);
        assertEquals("WeChat", title.getText().toString());
        assertEquals(Color.parseColor("#FF00AA00"), title.getCurrentTextColor());
        // The action colour is checked only after inflating one item, because that item is what
        // fills tv_right.
        bar.inflateMenu(items("Save"), 0);
        assertEquals(Color.parseColor("#FF0000AA"), ((TextView) bar.findViewById(R.id.tv_right)).getCurrentTextColor());
    }

    @Test
    public void oneItemIsATextActionReportedAsItsItem() {
        bar.inflateMenu(items("Save"), 0);
        TextView action = bar.findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, action.getVisibility());
        // With a single item the text action shows and the menu view is gone.
        assertEquals(View.GONE, bar.findViewById(R.id.action_menu).getVisibility());
        assertEquals("Save", action.getText().toString());

        action.performClick();
        assertEquals(1, clicked.get(0).getItemId());
        // The view's tag is the very MenuItem handed to the listener, not a copy with the same id.
        assertSame(action.getTag(), clicked.get(0));
    }

    @Test
    public void twoItemsStayAMenu() {
        bar.inflateMenu(items("Save", "Delete"), 0);
        ActionMenuView menu = bar.findViewById(R.id.action_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.tv_right).getVisibility());
        // Two items keep the ActionMenuView and hide the text action.
        assertEquals(2, menu.getMenu().size());
    }

    @Test
    public void backIsReportedAsHome() {
        // Back is reported as an item whose id is android.R.id.home, so one listener handles it
        // like any menu item.
        bar.findViewById(AppActionBar.ID_BACK).performClick();
        assertEquals(android.R.id.home, clicked.get(0).getItemId());
    }
}
