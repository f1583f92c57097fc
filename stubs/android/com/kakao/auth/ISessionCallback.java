// Stand-in for the Kakao SDK's ISessionCallback (the Kakao SDK is not on Maven Central): told
// when a Kakao session opens or fails to open.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
