package com.quavador.libbase;

/**
 * Base of the module initialisers (libdms.InitDms, libvprint.Init).
 */
public class BaseInit {
}
