package com.quavador.libvprint;

/**
 * Helper that libvprint.Init builds.
 */
public class VprintHelper {
}
