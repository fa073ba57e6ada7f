/*
 * Checks that WiFiResetActivity starts, has its ctWifiReset field bound after setup, and finishes
 * when back is clicked. It also checks that the R2 ids used in annotations equal the R ids.
 */
package com.quavador.companionapp.module.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quavador.companionapp.module.device.R;
import com.quavador.companionapp.module.device.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WiFiResetActivityTest {

    @Test
    public void opensBindsItsViewsAndFinishesOnBack() {
        WiFiResetActivity activity = Robolectric.buildActivity(WiFiResetActivity.class).setup().get();
        // The field is read directly, so the test relies on it being visible within the package.
        assertNotNull(activity.ctWifiReset);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void annotationIdsAreTheResourceIds() {
        // Binding annotations take R2 ids; equality means they point at the same views as R at
        // runtime.
        assertEquals(R.id.ct_wifi_reset, R2.id.ct_wifi_reset);
        assertEquals(R.id.back, R2.id.back);
    }
}
