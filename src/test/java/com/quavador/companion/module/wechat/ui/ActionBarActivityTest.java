/*
 * Checks that ActionBarActivity.showFragment starts the activity with an Intent that carries the
 * fragment class and bundle, and that the activity built from that Intent hosts a new instance of
 * the fragment, with those arguments, in id_frag_content.
 */
package com.quavador.companion.module.wechat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quavador.companion.module.wechat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {
    /**
     * A public static class with an implicit no-argument constructor is what fragment
     * instantiation by class needs.
     */
    public static class PageFragment extends AppBaseFragment {
    }

    @Test
    public void showFragmentStartsTheActivityShowingTheFragmentWithTheBundle() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("friend", "Li Lei");
        ActionBarActivity.showFragment(app, PageFragment.class, bundle);

        // Replaying the captured Intent into buildActivity means the activity sees exactly what
        // showFragment put in it.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class, started).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.id_frag_content);
        // Only the class is compared, since the activity creates its own instance of the fragment.
        assertEquals(PageFragment.class, shown.getClass());
        assertEquals("Li Lei", shown.getArguments().getString("friend"));
    }
}
