// Stand-in for the DUI account SDK's AccountManager (sign-in SDK outside this source): logged out,
// with no access token, until the host side logs in through login(accessToken).
package com.quavador.dui.account;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private volatile String accessToken;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** Host side: the user signed in and the account service issued this access token. */
    public void login(String token) {
        accessToken = token;
    }

    /** Host side: the user signed out. */
    public void logout() {
        accessToken = null;
    }

    public boolean isLogined() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Asks the account service for a fresh access token; only a signed-in user gets one. */
    public void refreshToken(RefreshTokenListener listener) {
        if (!isLogined()) {
            listener.onError(401, "not logged in");
            return;
        }
        listener.onSuccess();
    }
}
