package com.quavador.companionapp.module.device;

/**
 * Constant copies of the R ids that WiFiResetActivity names in ButterKnife annotations (the
 * ButterKnife Gradle plugin would generate this class). The values are pinned for aapt in
 * res/values/public.xml, so R.id holds the same ones.
 */
public final class R2 {
    private R2() {
    }

    public static final class id {
        public static final int ct_wifi_reset = 0x7f0a0000;
        public static final int back = 0x7f0a0001;

        private id() {
        }
    }
}
