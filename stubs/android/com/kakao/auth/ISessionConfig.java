// Stand-in for the Kakao SDK's ISessionConfig (the Kakao SDK is not on Maven Central): the
// settings of Kakao sessions.
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    boolean isSecureMode();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}
