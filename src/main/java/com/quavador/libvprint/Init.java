package com.quavador.libvprint;

import com.quavador.libbase.BaseInit;

/**
 * Subclass of BaseInit; each instance builds its own VprintHelper at construction.
 */
public class Init extends BaseInit {

    private VprintHelper helper = new VprintHelper();

    public Init() {
    }

}
