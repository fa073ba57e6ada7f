/*
 * Checks under Robolectric that destroying an activity built on the base MVP classes releases the
 * presenter in both directions and unbinds the views: the presenter drops its view, the activity
 * drops its presenter, and a bound click listener is gone.
 */
package com.quavador.companionapp.sdk.basemvp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quavador.companionapp.module.device.R;
import com.quavador.companionapp.module.device.activity.WiFiResetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void destroyUnbindsTheViewsAndLetsThePresenterGoOfTheView() {
        ActivityController<WiFiResetActivity> controller = Robolectric.buildActivity(WiFiResetActivity.class).setup();
        WiFiResetActivity activity = controller.get();
        // The cast reaches the presenter's package-visible view field, so the test can see the
        // link before and after destroy.
        BasePresenterImpl<?> presenter = (BasePresenterImpl<?>) activity.mPresenter;
        assertSame(activity, presenter.view);

        // Pause and stop run first so destroy is reached in the normal lifecycle order.
        controller.pause().stop().destroy();
        assertNull(presenter.view);
        assertNull(activity.mPresenter);
        // The back view losing its listener shows that the view binding was undone, not just the
        // presenter.
        assertFalse(activity.findViewById(R.id.back).hasOnClickListeners());
    }
}
