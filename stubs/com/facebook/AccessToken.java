/* Stand-in for the Facebook SDK's AccessToken (sign-in is not rebuilt here). */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final long expiresAtMillis;

    /**
     * Takes only a token and expiry, unlike the SDK's multi-argument constructor.
     */
    public AccessToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
