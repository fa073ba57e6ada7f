package com.quavador.companionapp.sdk.basemvp;

/**
 * Holds the presenter's view. It is null once the screen is destroyed, so callbacks check it
 * before use.
 */
public class BasePresenterImpl<V> implements BasePresenter {
    protected volatile V view;

    public BasePresenterImpl(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
