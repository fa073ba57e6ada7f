package com.quavador.libvprint;

import com.quavador.libbase.c;

/**
 * Subclass of c; each instance builds its own a helper at construction.
 */
public class Init extends c {

    private a helper = new a();

    public Init() {
    }

}
