package io.quatevia.login;

import com.google.firebase.auth.FirebaseAuth;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import loopback.BackendServer;
import loopback.NaverServer;

/** What every sign-in run needs: the replacement servers, and nothing left by an earlier run. */
public final class LoginRun {
    private LoginRun() {}

    public static void reset() throws IOException {
        BackendServer.start();
        NaverServer.start();
        // The user, the provider accounts and the Firebase session live as long as the process.
        SignIn.Companion.getInstance().setUser(null);
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.loginUid = null;
        FirebaseAuth.loginEmail = null;
        Session.loginAccount = null;
        OAuthLogin.loginId = null;
    }

    /** Runs the taps, holding back the requests they start on the io scheduler, and returns those. */
    public static List<Runnable> holdingIoRequests(Runnable taps) {
        List<Runnable> requests = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(requests::add));
        try {
            taps.run();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        return requests;
    }
}
