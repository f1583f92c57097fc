// Stand-in for the Kakao SDK's AuthType (the Kakao SDK is not on Maven Central): the way a Kakao
// session is opened.
package com.kakao.auth;

public enum AuthType {
    KAKAO_ACCOUNT
}
