// Stand-in for the Kakao SDK's ApprovalType (the Kakao SDK is not on Maven Central): how the app's
// use of Kakao login is approved.
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}
