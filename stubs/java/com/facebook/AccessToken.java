// Stand-in for the Facebook SDK's AccessToken (not served here): the token of the logged-in Facebook user.
package com.facebook;

public class AccessToken {

    private final String token;

    /**
     * The SDK's constructor also takes app and user ids and permissions.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
