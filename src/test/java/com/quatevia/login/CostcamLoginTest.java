/*
 * Tests the CostcamLogin page plugin through a Cordova Page: the splash dialog shown at start,
 * doLogin, doLogout, and errors for bad calls. doLogin makes the page's activity start
 * SignInActivity. The tests build that activity from the recorded intent, press its buttons, and
 * pass its result back with receiveResult, which lets the page's pending callback answer. Sign-in
 * state outlives a test, so setUp clears it first with LoginRun.reset.
 */
package com.quatevia.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.quatevia.login.LoginRun;
import io.quatevia.login.PreferenceHelper;
import io.quatevia.login.R;
import io.quatevia.login.SignIn;
import io.quatevia.login.SignInActivity;

import java.time.Duration;

import org.apache.cordova.Page;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The page's sign-in plugin: the splash at start, doLogin and doLogout. */
@RunWith(RobolectricTestRunner.class)
public class CostcamLoginTest {

    @Before
    public void setUp() throws Exception {
        LoginRun.reset();
    }

    @Test
    public void splashShowsUntilSpinnerStopThenClosesHalfASecondLater() {
        Page page = Page.start();
        Dialog splash = ((CostcamLogin) page.plugins().getPlugin("CostcamLogin")).getSplashDialog();
        // Idling five seconds, then one more below, shows that time alone does not close the
        // splash while no spinner stop has come.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Other messages pass by, also those without data such as Cordova's "exit"
        page.plugins().postMessage("exit", null);
        page.plugins().postMessage("spinner", "start");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isShowing());

        // Stop schedules the close: at 499 ms the dialog still shows and at 500 ms it is gone, so
        // the delay is exactly half a second.
        page.plugins().postMessage("spinner", "stop");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(splash.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(splash.isShowing());
    }

    @Test
    public void doLoginAnswersTheMemberOfTheGoogleAccount() throws Exception {
        Page page = Page.start();

        JSONObject answer = loginWithGoogle(page, "google-5128");

        // The member-id is the one the backend links to the account google-5128, here 101.
        assertEquals("101", answer.getString("member-id"));
        assertFalse(answer.getString("x-access-token").isEmpty());
    }

    @Test
    public void doLogoutSignsOutOfTheProviderAndForgetsIt() throws Exception {
        Page page = Page.start();
        loginWithGoogle(page, "google-5128");
        assertEquals(PreferenceHelper.PreviousSignIn.GOOGLE, previous());

        // doLogout answers ok at once and clears SignIn's user. The remembered provider turns to
        // NONE only later, so the test waits for it.
        assertTrue(page.result(page.exec("CostcamLogin", "doLogout")).ok);
        assertNull(SignIn.Companion.getInstance().getUser());

        Page.waitFor(() -> previous() == PreferenceHelper.PreviousSignIn.NONE);
    }

    @Test
    public void withoutTokenOrOnSkipSignInEndsCanceledAndDoLoginAnswersNoMember() throws Exception {
        // An intent without FCM_TOKEN makes the screen finish during setup with RESULT_CANCELED.
        SignInActivity noToken = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get();
        assertTrue(noToken.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noToken).getResultCode());

        Page page = Page.start();
        String id = page.exec("CostcamLogin", "doLogin", "fcm-skip");
        Intent open = shadowOf(page.activity).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, open).setup().get();
        // Skip also ends the screen canceled. Handing that result back makes doLogin answer
        // member-id -1 and an empty token.
        signIn.findViewById(R.id.sign_in_skip_btn).performClick();

        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        shadowOf(page.activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        JSONObject answer = page.result(id).json();
        assertEquals("-1", answer.getString("member-id"));
        assertEquals("", answer.getString("x-access-token"));
    }

    @Test
    public void doLoginWithoutTokenAndUnknownActionsAnswerErrors() {
        Page page = Page.start();

        // doLogin with no argument fails reading its token, so the error text is a
        // JSONException's; an unknown action answers "Invalid action".
        Page.Result missing = page.result(page.exec("CostcamLogin", "doLogin"));
        Page.Result unknown = page.result(page.exec("CostcamLogin", "doSomething", "x"));

        assertFalse(missing.ok);
        assertTrue(missing.text(), missing.text().startsWith("org.json.JSONException"));
        assertFalse(unknown.ok);
        assertEquals("Invalid action", unknown.text());
    }

    /** doLogin, with the user choosing that Google account on Google's sign-in screen. */
    static JSONObject loginWithGoogle(Page page, String googleId) throws Exception {
        // The token passed to doLogin reaches SignInActivity as the FCM_TOKEN extra, which is
        // checked below.
        String id = page.exec("CostcamLogin", "doLogin", "fcm-" + googleId);
        ShadowActivity host = shadowOf(page.activity);
        Intent open = host.getNextStartedActivity();
        assertEquals("fcm-" + googleId, open.getStringExtra(SignInActivity.FCM_TOKEN));
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, open).setup().get();

        signIn.findViewById(R.id.sign_in_google_btn).performClick();
        // The Google button starts Google's sign-in activity. Answering it with RESULT_OK and a
        // GoogleSignInAccount that carries an ID token is how the user's choice of that account
        // arrives.
        Intent google = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA,
                new GoogleSignInAccount(googleId, googleId + "@mail.example", null, "id-token-" + googleId)));
        // The screen finishes only after the backend answers, not at once, so its result is read
        // after the wait.
        Page.waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        // Returning the screen's result code and intent to the page's activity completes doLogin's
        // callback, which page.result then reads.
        host.receiveResult(open, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return page.result(id).json();
    }

    private static PreferenceHelper.PreviousSignIn previous() {
        return PreferenceHelper.INSTANCE.previousSignIn(RuntimeEnvironment.getApplication());
    }
}
