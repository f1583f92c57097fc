/*
 * Tests SignInActivity against the providers and backend that LoginRun resets. It covers automatic
 * sign-in with a remembered provider, new accounts sent to UserInfoActivity, failures that bring
 * the buttons back, and repeated Kakao sign-ins that open only one sign-up form. Each provider's
 * outcome is chosen by setting static fields such as Session.loginAccount, OAuthLogin.loginId or
 * FirebaseAuth.loginUid before the sign-in. Screens come from start with a fixed FCM token, or
 * from fromThePage, which goes through the page's doLogin first.
 */
package io.quatevia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.Profile;
import com.kakao.usermgmt.response.model.UserAccount;
import com.nhn.android.naverlogin.OAuthLogin;

import io.quatevia.login.PreferenceHelper.PreviousSignIn;
import io.quatevia.login.logins.SignInProviderFactory;
import io.quatevia.login.signup.UserInfoActivity;

import kotlin.Unit;

import org.apache.cordova.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sign-in screen: the remembered provider, new members, and failures. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @Before
    public void setUp() throws Exception {
        LoginRun.reset();
    }

    @Test
    public void storedProviderSignsInAgainWithoutAClickAndAFailedOneIsForgotten() {
        // With KAKAO remembered and a Kakao account present, the screen signs in by itself: the
        // Kakao button is hidden, the screen finishes, and member 102 becomes SignIn's user.
        PreferenceHelper.INSTANCE.setPreviousSignIn(RuntimeEnvironment.getApplication(), PreviousSignIn.KAKAO);
        Session.loginAccount = new MeV2Response(48213377L, new UserAccount("minty@kakao.example", new Profile(null)));
        SignInActivity kakao = start().get();
        assertEquals(View.INVISIBLE, kakao.findViewById(R.id.sign_in_kakao_btn).getVisibility());
        Page.waitFor(kakao::isFinishing);
        assertEquals("102", SignIn.Companion.getInstance().getUser().getId());

        SignIn.Companion.getInstance().setUser(null);
        // NAVER is remembered but OAuthLogin.loginId is still null from reset, so that automatic
        // sign-in fails. The Naver button comes back and the remembered provider is cleared to
        // NONE.
        PreferenceHelper.INSTANCE.setPreviousSignIn(RuntimeEnvironment.getApplication(), PreviousSignIn.NAVER);
        SignInActivity naver = start().get();
        Page.waitFor(() -> naver.findViewById(R.id.sign_in_naver_btn).getVisibility() == View.VISIBLE);
        assertEquals(PreviousSignIn.NONE, previous());
    }

    @Test
    public void newAccountOpensSignUpAndComingBackSignsOut() {
        // These static fields give the account that the Apple button's Firebase sign-in returns.
        FirebaseAuth.loginUid = "apple-000771.d2f";
        FirebaseAuth.loginEmail = "hidden@privaterelay.example";
        ActivityController<SignInActivity> controller = start();
        SignInActivity signIn = controller.get();
        signIn.findViewById(R.id.sign_in_apple_btn).performClick();

        Page.waitFor(() -> SignIn.Companion.getInstance().getUser() != null);
        // The new account opens UserInfoActivity and carries over the screen's FCM token fcm-1.
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fcm-1", next.getStringExtra(UserInfoActivity.FCM_TOKEN));
        assertEquals(PreviousSignIn.APPLE, previous());

        // Resuming the screen after the form has opened signs the new user out, shows the buttons
        // again and forgets APPLE.
        controller.pause().resume();
        assertNull(SignIn.Companion.getInstance().getUser());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.sign_in_apple_btn).getVisibility());
        assertEquals(PreviousSignIn.NONE, previous());
    }

    @Test
    public void kakaoAfterABackedOutKakaoSignInOpensOneSignUpForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // signed out of Kakao earlier
        SignInProviderFactory.INSTANCE.create(app, SignInProviderFactory.Provider.KAKAO).requestSignOut(app, done -> Unit.INSTANCE);
        SignInActivity signIn = fromThePage();
        // No Kakao account is set yet, so this first sign-in fails and the button returns, as when
        // the user backs out.
        signIn.findViewById(R.id.sign_in_kakao_btn).performClick();
        Page.waitFor(() -> signIn.findViewById(R.id.sign_in_kakao_btn).getVisibility() == View.VISIBLE);

        Session.loginAccount = new MeV2Response(55500017L, new UserAccount("new@kakao.example", new Profile(null)));
        signIn.findViewById(R.id.sign_in_kakao_btn).performClick();
        // waitFor takes the first started activity off the queue. After 300 ms of real time and an
        // idle main looper the queue must still be empty, so exactly one sign-up form was opened.
        Page.waitFor(() -> shadowOf(signIn).getNextStartedActivity() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void kakaoSignInAgainInTheSameProcessOpensOneSignUpForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Signs out of Kakao through the provider first, as the test above does; the callback's
        // result is ignored.
        SignInProviderFactory.INSTANCE.create(app, SignInProviderFactory.Provider.KAKAO).requestSignOut(app, done -> Unit.INSTANCE);
        Page page = Page.start();
        Session.loginAccount = new MeV2Response(55500023L, new UserAccount("first@kakao.example", new Profile(null)));
        SignInActivity first = fromThePage(page, "fcm-k1");
        first.findViewById(R.id.sign_in_kakao_btn).performClick();
        Page.waitFor(() -> shadowOf(first).getNextStartedActivity() != null);

        // The stored Kakao sign-in runs again at once, and the resumed screen signs its user out
        SignInActivity again = fromThePage(page, "fcm-k2");
        // Idling runs the queued main-thread work before the second account is set.
        shadowOf(Looper.getMainLooper()).idle();
        Session.loginAccount = new MeV2Response(55500029L, new UserAccount("second@kakao.example", new Profile(null)));
        again.findViewById(R.id.sign_in_kakao_btn).performClick();
        Page.waitFor(() -> shadowOf(again).getNextStartedActivity() != null);
        // Same check as above: after waitFor has taken one start, no further start may follow.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void naverAccountWithoutAPictureSignsIn() {
        // The Naver account has only an id; the signed-in user gets a null photo URI and the
        // sign-up form opens.
        OAuthLogin.loginId = "mina.s";
        SignInActivity signIn = fromThePage();
        signIn.findViewById(R.id.sign_in_naver_btn).performClick();
        Page.waitFor(() -> SignIn.Companion.getInstance().getUser() != null);
        assertNull(SignIn.Companion.getInstance().getUser().getPhotoUri());
        assertEquals(UserInfoActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedBackendRequestShowsTheButtonsAgain() {
        // The screen comes from start rather than fromThePage, and the Google result is fed
        // straight to it.
        SignInActivity signIn = start().get();
        signIn.findViewById(R.id.sign_in_google_btn).performClick();
        Intent google = shadowOf(signIn).getNextStartedActivity();
        // Without an ID token the backend refuses the account
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA,
                new GoogleSignInAccount("google-404", null, null, null)));

        // A refused account leaves no user, clears the remembered provider and shows the Google
        // button again.
        Page.waitFor(() -> signIn.findViewById(R.id.sign_in_google_btn).getVisibility() == View.VISIBLE);
        assertNull(SignIn.Companion.getInstance().getUser());
        assertEquals(PreviousSignIn.NONE, previous());
    }

    private static ActivityController<SignInActivity> start() {
        // Every screen made here carries FCM token fcm-1, which the sign-up intent is expected to
        // pass on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .putExtra(SignInActivity.FCM_TOKEN, "fcm-1");
        return Robolectric.buildActivity(SignInActivity.class, intent).setup();
    }

    /** The sign-in screen that the page's doLogin opens. */
    private static SignInActivity fromThePage() {
        return fromThePage(Page.start(), "fcm-1");
    }

    private static SignInActivity fromThePage(Page page, String fcmToken) {
        // The doLogin answer is never read here; only the SignInActivity intent that the page
        // starts is used.
        page.exec("CostcamLogin", "doLogin", fcmToken);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get();
        // Dropping the starts made during setup means later waits see only the starts caused by
        // the test's clicks.
        shadowOf(signIn).clearNextStartedActivities();
        return signIn;
    }

    private static PreviousSignIn previous() {
        return PreferenceHelper.INSTANCE.previousSignIn(RuntimeEnvironment.getApplication());
    }
}
