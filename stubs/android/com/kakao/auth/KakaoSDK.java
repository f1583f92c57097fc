// Stand-in for the Kakao SDK's KakaoSDK (the Kakao SDK is not on Maven Central): sets up the
// current Session from the adapter's session settings.
package com.kakao.auth;

public final class KakaoSDK {
    private KakaoSDK() {}

    public static void init(KakaoAdapter adapter) {
        Session.initialize(adapter.getSessionConfig());
    }
}
