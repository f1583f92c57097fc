// Stand-in for the Kakao SDK's Session (the Kakao SDK is not on Maven Central): the Kakao login
// session. Kakao's login screen is played by the run: it sets loginAccount to the account the user
// signs in with there (null: the user backs out). Callbacks are told on the main thread.
package com.kakao.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Session {
    public static volatile MeV2Response loginAccount;

    private static Session currentSession;

    private final ISessionConfig config;
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccessToken tokenInfo;
    private MeV2Response account;

    private Session(ISessionConfig config) {
        this.config = config;
    }

    static synchronized void initialize(ISessionConfig config) {
        currentSession = new Session(config);
    }

    /** Throws before KakaoSDK.init, as there is no session yet. */
    public static synchronized Session getCurrentSession() {
        if (currentSession == null) {
            throw new IllegalStateException("KakaoSDK.init must be called first");
        }
        return currentSession;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isOpened() {
        return tokenInfo != null;
    }

    public synchronized AccessToken getTokenInfo() {
        return tokenInfo;
    }

    /** The account signed in to the open session, or null. */
    public synchronized MeV2Response getAccount() {
        return account;
    }

    public void open(AuthType authType, Activity activity) {
        MeV2Response chosen = loginAccount;
        mainHandler.post(() -> {
            boolean allowed = false;
            for (AuthType type : config.getAuthTypes()) {
                allowed |= type == authType;
            }
            List<ISessionCallback> toTell;
            synchronized (this) {
                if (allowed && chosen != null) {
                    tokenInfo = new AccessToken(UUID.randomUUID().toString());
                    account = chosen;
                }
                toTell = new ArrayList<>(callbacks);
            }
            for (ISessionCallback callback : toTell) {
                if (chosen == null) {
                    callback.onSessionOpenFailed(new KakaoException("Login canceled"));
                } else if (!allowed) {
                    callback.onSessionOpenFailed(new KakaoException("Auth type not allowed: " + authType));
                } else {
                    callback.onSessionOpened();
                }
            }
        });
    }

    public synchronized void close() {
        tokenInfo = null;
        account = null;
    }
}
