// Stand-in for the Migu SDK's ResultCallback (com.rich.czlylibary, not served).
package com.rich.czlylibary.sdk;

public interface ResultCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onFailed(String code, String message);

    void onFinish();
}
