// Stand-in for the DUI account SDK's RefreshTokenListener (sign-in SDK outside this source).
package com.quavador.dui.account;

public interface RefreshTokenListener {
    void onError(int code, String message);

    void onSuccess();
}
