/*
 * Tests UserInfoActivity, the sign-up form. It covers the path from the page's doLogin through a
 * new Naver account to the member the backend stores. It also covers the nickname check against
 * the backend, the cap on chosen interests, and when finish is enabled. Helpers act as the user:
 * nickname types into the field and idles the main looper, click presses views by id, and pickYear
 * works the year dialog; SignUpScreensTest reuses click.
 */
package io.quatevia.login.signup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.nhn.android.naverlogin.OAuthLogin;

import io.quatevia.login.LoginRun;
import io.quatevia.login.R;
import io.quatevia.login.SignInActivity;

import java.util.Collections;
import java.util.List;

import loopback.BackendServer;

import org.apache.cordova.Page;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing a new member up, from the page's doLogin to its answer, and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        LoginRun.reset();
    }

    @Test
    public void newNaverAccountSignsUpAndDoLoginAnswersTheNewMember() throws Exception {
        OAuthLogin.loginId = "daisy_k";
        Page page = Page.start();
        String id = page.exec("CostcamLogin", "doLogin", "fcm-daisy");
        Intent open = shadowOf(page.activity).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, open).setup().get();
        // Clearing the starts from setup lets the wait below see only the sign-up form that the
        // Naver click opens.
        shadowOf(signIn).clearNextStartedActivities();
        signIn.findViewById(R.id.sign_in_naver_btn).performClick();
        Page.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        nickname(form, "daisy");
        // The nickname check is answered asynchronously, so the test waits for the valid label
        // before filling in the rest.
        Page.waitFor(() -> label(form).equals(form.getString(R.string.activity_user_info_nickname_valid_label)));
        click(form, R.id.male_btn, R.id.skin_type_b_btn, R.id.skin_interest_a_btn, R.id.skin_interest_k_btn,
                R.id.skin_tone_c_btn, R.id.personal_color_d_btn, R.id.check_btn);
        pickYear(form, 1996);
        assertEquals("1996", ((TextView) form.findViewById(R.id.year_text_label)).getText().toString());
        click(form, R.id.register_finish);

        Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button makes the form start SignInActivity with EXIT set.
        shadowOf(getMainLooper()).idle();
        Intent exit = shadowOf(form).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra(SignInActivity.EXIT, false));
        // The sign-in screen under the form is cleared; the one the intent makes ends at once
        assertTrue(Robolectric.buildActivity(SignInActivity.class, exit).create().get().isFinishing());
        // The page's doLogin answers only when its SignInActivity returns; even with
        // RESULT_CANCELED the answer carries the new member's id.
        shadowOf(page.activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        JSONObject answer = page.result(id).json();

        JsonObject member = BackendServer.member(Integer.parseInt(answer.getString("member-id")));
        assertEquals("nv-K7h3QZ2m", member.get("uid").getAsString());
        assertTrue(member.get("joined").getAsBoolean());
        assertEquals("daisy", member.get("nickname").getAsString());
        assertEquals("M", member.get("gender").getAsString());
        assertEquals(1996, member.get("birthYear").getAsInt());
        // Interests a and k are saved as [1,11], male_btn as M, and the picked year as 1996.
        assertEquals("[1,11]", member.get("skinWorry").toString());
        assertEquals("normal", member.get("referrerCode").getAsString());
    }

    @Test
    public void nicknameIsInvalidDuplicatedOrValid() {
        UserInfoActivity form = start("fcm-1");
        String invalid = form.getString(R.string.activity_user_info_nickname_invalid_label);
        // Each of these gets the invalid label at once, with no backend wait: a single letter, a
        // name with a space, and eleven characters.
        for (String name : new String[] {"a", "two words", "elevenchars"}) {
            nickname(form, name);
            assertEquals(name, invalid, label(form));
        }

        // The backend answers the first name as taken and "ok" as free. Both answers arrive later,
        // hence the waits.
        nickname(form, "rosy");
        Page.waitFor(() -> label(form).equals(form.getString(R.string.activity_user_info_nickname_duplicate_label)));
        nickname(form, "ok");
        Page.waitFor(() -> label(form).equals(form.getString(R.string.activity_user_info_nickname_valid_label)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.nickname_valid_icon).getVisibility());

        // A check the backend refuses (no FCM token) counts as duplicated
        UserInfoActivity noToken = start("");
        nickname(noToken, "ok");
        Page.waitFor(() -> label(noToken).equals(form.getString(R.string.activity_user_info_nickname_duplicate_label)));
    }

    @Test
    public void aLateAnswerForAnEarlierNicknameLeavesTheCurrentOne() {
        UserInfoActivity form = start("fcm-1");
        // Both nickname checks are held instead of sent, in the order typed: the earlier nickname
        // first, then "ok".
        List<Runnable> checks = LoginRun.holdingIoRequests(() -> {
            nickname(form, "rosy");
            nickname(form, "ok");
        });
        // The backend answers for "ok" first and for "rosy" after it
        Collections.reverse(checks);
        checks.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        // The label still reads valid after both answers, so the earlier nickname's answer, run
        // last, does not overwrite the label for the current text.
        assertEquals(form.getString(R.string.activity_user_info_nickname_valid_label), label(form));
    }

    @Test
    public void atMostFiveInterestsAreSelected() {
        // The same cap is checked on the form and on SkinTypeActivity.
        Activity[] screens = {start("fcm-1"), Robolectric.buildActivity(SkinTypeActivity.class).setup().get()};
        int[] interests = {R.id.skin_interest_a_btn, R.id.skin_interest_b_btn, R.id.skin_interest_c_btn,
                R.id.skin_interest_d_btn, R.id.skin_interest_e_btn, R.id.skin_interest_f_btn};
        for (Activity screen : screens) {
            // Clicking a to f selects a to e and leaves f off, so at most five interests are
            // chosen.
            click(screen, interests);
            assertTrue(screen.findViewById(R.id.skin_interest_e_btn).isSelected());
            assertFalse(screen.findViewById(R.id.skin_interest_f_btn).isSelected());

            // Clicking a again deselects it, which makes room for f.
            click(screen, R.id.skin_interest_a_btn, R.id.skin_interest_f_btn);
            assertFalse(screen.findViewById(R.id.skin_interest_a_btn).isSelected());
            assertTrue(screen.findViewById(R.id.skin_interest_f_btn).isSelected());
        }
    }

    @Test
    public void finishIsEnabledOnlyWithEveryFieldFilled() {
        UserInfoActivity form = start("fcm-1");
        View finish = form.findViewById(R.id.register_finish);
        nickname(form, "someone");
        Runnable[] fields = {() -> pickYear(form, 1990), () -> click(form, R.id.skin_type_a_btn),
                () -> click(form, R.id.skin_interest_b_btn), () -> click(form, R.id.skin_tone_a_btn),
                () -> click(form, R.id.personal_color_a_btn), () -> click(form, R.id.check_btn)};
        // Finish is still disabled before each field is filled, so each of the six, along with the
        // nickname, is required.
        for (Runnable field : fields) {
            assertFalse(finish.isEnabled());
            field.run();
        }
        assertTrue(finish.isEnabled());

        // Clicking b again removes the only interest and disables finish. Picking c restores an
        // interest, but clicking check_btn again turns the agreement off, so finish stays
        // disabled.
        click(form, R.id.skin_interest_b_btn);
        assertFalse(finish.isEnabled());
        click(form, R.id.skin_interest_c_btn, R.id.check_btn);
        assertFalse(finish.isEnabled());
    }

    private static UserInfoActivity start(String fcmToken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(UserInfoActivity.FCM_TOKEN, fcmToken);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    static void click(Activity screen, int... ids) {
        // Clicks run in the given order, which matters for toggles and for the interest cap.
        for (int id : ids) screen.findViewById(id).performClick();
    }

    private static void nickname(Activity form, String name) {
        ((TextView) form.findViewById(R.id.nickname_text)).setText(name);
        // Idling the main looper runs the form's reaction to the text change, so a label that
        // needs no backend is set when this returns.
        shadowOf(getMainLooper()).idle();
    }

    private static String label(Activity form) {
        return ((TextView) form.findViewById(R.id.nickname_warning_label)).getText().toString();
    }

    /** The user turns the year picker to that year and presses OK. */
    private static void pickYear(Activity form, int year) {
        click(form, R.id.year_text_label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // setValue alone calls no listener, so the form's OnValueChangeListener is invoked by hand
        // with the old and new year before OK is pressed.
        int old = picker.getValue();
        picker.setValue(year);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, year);
        dialog.findViewById(R.id.ok_btn).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
