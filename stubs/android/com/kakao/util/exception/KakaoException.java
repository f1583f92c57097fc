// Stand-in for the Kakao SDK's KakaoException (the Kakao SDK is not on Maven Central): why a
// Kakao session failed to open.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
