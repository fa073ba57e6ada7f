package com.quavador.libdms;

import com.quavador.libbase.c;

/**
 * Subclass of c; each instance builds its own b helper at construction.
 */
public class InitDms extends c {

    private b helper = new b();
    public InitDms() {

    }
}
