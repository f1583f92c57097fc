/*
 * Tests SkinTypeActivity, SkinToneActivity and AgreementActivity started on their own, with
 * SignIn's user and sign-up info already set. Each test gets a new member from the backend in
 * newMemberSigningUp and clicks the answers and finish. It then reads the member that
 * BackendServer stored to check which values were sent.
 */
package io.quatevia.login.signup;

import static android.os.Looper.getMainLooper;
import static io.quatevia.login.signup.UserInfoActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import io.quatevia.login.LoginRun;
import io.quatevia.login.R;
import io.quatevia.login.SignIn;
import io.quatevia.login.SignInActivity;
import io.quatevia.login.User;
import io.quatevia.login.request.SignUpInfo;
import io.quatevia.login.request.UserInfo;
import io.quatevia.login.request.UserRequest;

import java.util.List;

import loopback.BackendServer;

import org.apache.cordova.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The sign-up screens of their own, started with SignIn's user and sign-up info set. */
@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {
    private int memberId;

    @Before
    public void newMemberSigningUp() throws Exception {
        LoginRun.reset();
        // System.nanoTime makes the uid differ on each run, so each test signs up a member of its
        // own.
        String uid = "kakao-" + System.nanoTime();
        // blockingGet waits for the backend's answer on this thread, so the member exists before
        // any screen starts.
        UserInfo info = UserRequest.INSTANCE.me(UserRequest.LoginType.KAKAO, uid, "kakao-token").blockingGet();
        memberId = Integer.parseInt(info.getId());
        // The screens read the user and the sign-up info from SignIn's singleton. Both use the new
        // member's id and FCM token fcm-2.
        SignIn.Companion.getInstance().setUser(new User(info.getId(), null, null, info.getToken(), "fcm-2"));
        SignIn.Companion.getInstance().setSignUpInfo$lowcost(
                new SignUpInfo(info.getId(), "fcm-2", "lumi" + memberId, "F", 1993, null, null, null, null, null));
    }

    @Test
    public void skinTypeScreenSignsTheUserUp() {
        SkinTypeActivity screen = Robolectric.buildActivity(SkinTypeActivity.class).setup().get();
        click(screen, R.id.skin_type_c_btn, R.id.skin_interest_b_btn, R.id.skin_tone_a_btn,
                R.id.personal_color_b_btn, R.id.register_finish);

        // The dialog appears once the backend has answered, so the member read after it holds the
        // stored answers: skin_type_c_btn as 2, skin_interest_b_btn as [2], skin_tone_a_btn as 1
        // and personal_color_b_btn as 2.
        Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        JsonObject member = BackendServer.member(memberId);
        assertTrue(member.get("joined").getAsBoolean());
        assertEquals(2, member.get("skinType").getAsInt());
        assertEquals("[2]", member.get("skinWorry").toString());
        assertEquals(1, member.get("skinTone").getAsInt());
        assertEquals(2, member.get("personalColor").getAsInt());
    }

    @Test
    public void skinTypeScreenLeftBeforeTheAnswerShowsNoDialog() {
        ActivityController<SkinTypeActivity> controller = Robolectric.buildActivity(SkinTypeActivity.class).setup();
        // The finish click's backend request is held and runs only after the screen is destroyed.
        // With the looper idled, no dialog shows for an answer that arrives after destroy.
        List<Runnable> requests = LoginRun.holdingIoRequests(() -> click(controller.get(), R.id.skin_type_a_btn,
                R.id.skin_interest_a_btn, R.id.skin_tone_a_btn, R.id.personal_color_a_btn, R.id.register_finish));
        controller.pause().stop().destroy();
        requests.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void skinToneThenAgreementSignsTheUserUp() {
        SkinToneActivity tone = Robolectric.buildActivity(SkinToneActivity.class).setup().get();
        click(tone, R.id.skin_tone_d_btn, R.id.personal_color_a_btn, R.id.register_finish);
        Intent next = shadowOf(tone).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        // The agreement's finish stays disabled until check_btn is clicked.
        assertFalse(agreement.findViewById(R.id.register_finish).isEnabled());

        click(agreement, R.id.check_btn, R.id.register_finish);

        // After sign-up the agreement screen starts SignInActivity with EXIT set. skin_tone_d_btn
        // is saved as 4, personal_color_a_btn as 1, and the referrer code as normal.
        Page.waitFor(() -> shadowOf(agreement).peekNextStartedActivity() != null);
        Intent exit = shadowOf(agreement).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra(SignInActivity.EXIT, false));
        JsonObject member = BackendServer.member(memberId);
        assertTrue(member.get("joined").getAsBoolean());
        assertEquals(4, member.get("skinTone").getAsInt());
        assertEquals(1, member.get("personalColor").getAsInt());
        assertEquals("normal", member.get("referrerCode").getAsString());
    }
}
