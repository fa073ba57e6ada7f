package com.quavador.companionapp.sdk.basemvp;

/**
 * A screen's presenter. The screen calls {@link #detachView()} when it is destroyed.
 */
public interface BasePresenter {
    /** Lets the view go, so work still running no longer reaches a destroyed screen. */
    void detachView();
}
