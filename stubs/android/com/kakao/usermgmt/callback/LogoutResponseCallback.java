// Stand-in for the Kakao SDK's LogoutResponseCallback (the Kakao SDK is not on Maven Central):
// told when the Kakao logout is done.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
