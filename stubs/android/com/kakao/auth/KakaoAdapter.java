// Stand-in for the Kakao SDK's KakaoAdapter (the Kakao SDK is not on Maven Central): what the app
// gives KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();

    public abstract ISessionConfig getSessionConfig();
}
