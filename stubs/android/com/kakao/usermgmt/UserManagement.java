// Stand-in for the Kakao SDK's UserManagement (the Kakao SDK is not on Maven Central): the profile
// of the account signed in to the current Session, and logout. Answers come on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public final class UserManagement {
    private static final UserManagement instance = new UserManagement();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserManagement() {}

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(MeV2ResponseCallback callback) {
        mainHandler.post(() -> {
            MeV2Response account = Session.getCurrentSession().getAccount();
            if (account != null) {
                callback.onSuccess(account);
            } else {
                callback.onSessionClosed(new ErrorResult("The session is closed"));
            }
        });
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        mainHandler.post(callback::onCompleteLogout);
    }
}
