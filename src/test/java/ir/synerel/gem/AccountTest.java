/*
 * Runs the account flows against the stub backend through MainActivity: sign-up, login, the
 * saved-login check at start, account details with password change, logout, guest prompts and the
 * refer link. Each test starts from home() and drives real activities and dialogs with the
 * StoreTest helpers. It then checks the outcome through assertLoggedIn, which compares the home
 * buttons with the stored login flag. The stub knows user "ali" with password "123456".
 */
package ir.synerel.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.synerel.gem.Classes.S;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends StoreTest {

    /**
     * Logged in means exit and info are visible, login and sign-up are hidden, and S.PREF_LOGIN is
     * true; logged out is the exact opposite on all five checks.
     */
    private static void assertLoggedIn(MainActivity a, boolean in) {
        assertEquals(in, shown(a, R.id.btn_exit));
        assertEquals(in, shown(a, R.id.btn_info));
        assertEquals(!in, shown(a, R.id.btn_login));
        assertEquals(!in, shown(a, R.id.btn_signup));
        assertEquals(in, S.getPref(S.PREF_LOGIN, false));
    }

    @Test
    public void signUpShowsTheNewUserOrRefuses() {
        MainActivity a = home();
        click(a, R.id.btn_signup);
        ShadowActivity.IntentForResult request = forResult(a);
        // Sign-up is started for a result with request code 200, and MainActivity later receives
        // the outcome under that code.
        assertEquals(200, request.requestCode);
        SignupActivity s = open(SignupActivity.class, request.intent);
        // The empty email is caught on the client, so this attempt never reaches the server.
        fill(s, "reza", "secret", "رضا", "محمدی", "", "09120000000");
        assertEquals("لطفا همه موارد را پر کنید", toast());
        // "ali" already exists, so the server refuses and the screen stays open.
        fill(s, "ali", "secret", "رضا", "محمدی", "reza@example.com", "09120000000");
        assertEquals("این نام کاربری پیش از این ثبت شده است", toast());
        assertFalse(s.isFinishing());
        fill(s, "reza", "secret", "رضا", "محمدی", "reza@example.com", "09120000000");
        assertTrue(s.isFinishing());
        // Hands SignupActivity's result code back to MainActivity as the system would, so the home
        // screen refreshes its name and balance.
        shadowOf(a).receiveResult(request.intent, shadowOf(s).getResultCode(), null);
        idle();
        assertEquals("رضا محمدی", text(a, R.id.tv_name));
        // A new account starts with a wallet of 0.
        assertEquals("موجودی: 0 تومان", text(a, R.id.tv_ref_point));
        assertLoggedIn(a, true);
    }

    @Test
    public void logInTakesOnlyTheRightPassword() {
        MainActivity a = home();
        // "12" has only 2 characters and is refused before sending.
        SignupActivity s = login(a, "ali", "12");
        assertEquals(a.getString(R.string.t_ett_pass_min_length), toast());
        s = login(a, "ali", "654321");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", toast());
        assertFalse(s.isFinishing());
        assertLoggedIn(a, false);
        login(a, "ali", "123456");
        assertEquals("علی رضایی", text(a, R.id.tv_name));
        // The stub wallet is divided by 10 at login and then formatted with a thousands separator.
        assertEquals("موجودی: 15,000 تومان", text(a, R.id.tv_ref_point));
        assertLoggedIn(a, true);
    }

    @Test
    public void savedLoginIsCheckedAtTheNextStart() {
        login(home(), "ali", "123456");
        MainActivity again = home();
        assertEquals("علی رضایی", text(again, R.id.tv_name));
        assertLoggedIn(again, true);
        // A token the server no longer accepts makes the next home screen show the logged-out
        // state.
        S.setPref(S.LOGIN_TOKEN, "a token the server no longer knows");
        assertLoggedIn(home(), false);
    }

    @Test
    public void accountDetailsAndPasswordChange() {
        MainActivity a = home();
        login(a, "ali", "123456");
        click(a, R.id.btn_info);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        View v = info.getCustomView();
        assertEquals("ali", ((TextView) v.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("09121234567", ((TextView) v.findViewById(R.id.tv_mobilephone)).getText().toString());
        assertEquals("2", ((TextView) v.findViewById(R.id.tv_invitedusers)).getText().toString());
        assertEquals("15,000", ((TextView) v.findViewById(R.id.tv_wallet)).getText().toString());
        // The neutral button of the account-details dialog opens the password-change dialog.
        info.getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        // Each try fails on one rule in order: an empty old password, a new password that is too
        // short, a confirmation that differs, and a wrong old password.
        String[][] tries = {{"", "abcdef", "abcdef"}, {"123456", "ab", "ab"}, {"123456", "abcdef", "abcdeg"}, {"654321", "abcdef", "abcdef"}};
        String[] says = {a.getString(R.string.t_err_pass_enter_pre_pass), a.getString(R.string.t_ett_pass_min_length),
                a.getString(R.string.t_err_pass_not_same), "رمز عبور فعلی درست نیست"};
        for (int i = 0; i < tries.length; i++) {
            changePassword(change, tries[i]);
            assertEquals(says[i], toast());
            assertLoggedIn(a, true);
        }
        // A correct change logs the user out and asks for a new login, in login mode rather than
        // sign-up.
        changePassword(change, new String[]{"123456", "abcdef", "abcdef"});
        assertEquals(a.getString(R.string.t_pass_changed_login_again), toast());
        assertLoggedIn(a, false);
        Intent relogin = forResult(a).intent;
        assertEquals(SignupActivity.class.getName(), relogin.getComponent().getClassName());
        assertFalse(relogin.getBooleanExtra(S.ISSIGNUP, true));
        login(a, "ali", "abcdef");
        assertLoggedIn(a, true);

        // With the server stopped, opening the details does not log the user out.
        stub.stop();
        click(a, R.id.btn_info);
        assertLoggedIn(a, true);
    }

    /**
     * Fills old, new and confirmation passwords in that order and presses OK; the loop reuses the
     * same dialog for every try.
     */
    private static void changePassword(AlertDialog d, String[] values) {
        int[] ids = {R.id.et_pass_old, R.id.et_pass_new, R.id.et_pass_new_confirm};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(values[i]);
        }
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.performClick();
        idle();
    }

    @Test
    public void logOutAfterConfirming() {
        MainActivity a = home();
        login(a, "ali", "123456");
        click(a, R.id.btn_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertLoggedIn(a, false);
        // Logging out also clears the stored token to "".
        assertEquals("", S.getPref(S.LOGIN_TOKEN, ""));
    }

    @Test
    public void guestTilesAskToLogInOrSignUp() {
        MainActivity a = home();
        click(a, R.id.iv_wallet);
        // A guest tapping the wallet tile gets a toast and no prompt while sign-up is not
        // required.
        assertEquals(a.getString(R.string.t_err_wallrt_login), toast());

        // Once the version data marks sign-up as required, guest tiles open a dialog instead: its
        // positive button leads to sign-up and its neutral button to login.
        stub.data.getAsJsonObject("version").addProperty(S.SIGN_UP_IS_REQUIRED, true);
        a = home();
        click(a, R.id.iv_clash);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(forResult(a).intent.getBooleanExtra(S.ISSIGNUP, false));
        click(a, R.id.iv_wallet);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        Intent login = forResult(a).intent;
        assertEquals(SignupActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(S.ISSIGNUP, true));
    }

    @Test
    public void referTileShowsAndSharesTheReferLink() {
        MainActivity a = home();
        login(a, "ali", "123456");
        click(a, R.id.iv_refer);
        ReferActivity r = open(ReferActivity.class, started());
        // The link shown is the reflink from the stub's login reply for "ali".
        assertEquals("http://www.store.example/?ref=ali", text(r, R.id.tv_refer));
        click(r, R.id.btn_share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.store.example/?ref=ali", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
