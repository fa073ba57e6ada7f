package com.quavador.libdms;

/**
 * Helper that InitDms builds.
 */
public class DmsHelper {
}
