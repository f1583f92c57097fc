// Stand-in for the Kakao SDK's access token info (the Kakao SDK is not on Maven Central): the
// token Kakao issued to an open session.
package com.kakao.auth;

public final class AccessToken {
    private final String accessToken;

    AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
