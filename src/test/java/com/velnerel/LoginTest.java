/*
 * Drives the login flows of LoginActivity, ForgetPasswordActivity and ChangePasswordActivity
 * through their views under Robolectric, checking toasts, button state, saved preferences and the
 * session's login flag. Each test types into fields and clicks views by id, then polls with
 * waitFor until a later reply becomes visible: a toast, a code recorded by `server`, or a started
 * activity. askCode and await link the screens together. askCode requests a code on one screen and
 * reads it back from `server`. await waits for each screen change and then builds the new screen
 * with start, so the next steps act on it. loginByPassword is the shared last step that proves a
 * password is accepted.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnerel.activity.ChangePasswordActivity;
import com.velnerel.activity.ForgetPasswordActivity;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.MainActivityNew;
import com.velnerel.content.MySession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Replaces the whole text of the EditText found by id; an id that names another view type
     * fails with a ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's click listener at once. Any reply it triggers arrives
        // later, so callers follow it with waitFor.
        a.findViewById(id).performClick();
    }

    private static void waitToast(final String text) throws Exception {
        // Compares only with the latest toast, so an earlier toast with the same text no longer
        // counts once another has replaced it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts the expected screen, which is then built. */
    private static <T extends Activity> T await(final Activity from, Class<T> cls) throws Exception {
        // Polls until from has started some activity. next(from, cls) then yields that intent, and
        // start builds it into a live cls instance for the caller.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(cls, next(from, cls));
    }

    /** Asks for a code on a screen's phone and code fields, waits for the stand-in to issue it. */
    private String askCode(Activity a, int getCode) throws Exception {
        click(a, getCode);
        // lastCode stays null until a code for PHONE has been issued, so this poll is what shows
        // that the request finished. The phone field must already hold PHONE.
        waitFor(() -> server.lastCode(PHONE) != null);
        return server.lastCode(PHONE);
    }

    /** Logs in on the password tab; MainActivityNew opens. */
    private static void loginByPassword(LoginActivity login, String pwd) throws Exception {
        click(login, R.id.login_by_pwd_btn);
        type(login, R.id.login_phone_name, PHONE);
        type(login, R.id.login_phone_pwd, pwd);
        click(login, R.id.login_btn);
        await(login, MainActivityNew.class);
    }

    /** A code for an 11-digit phone, the countdown; a 10-digit phone sends nothing. */
    @Test
    public void getCodeCountsDown() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        Button getCode = (Button) login.findViewById(R.id.get_code);
        // Ten digits fails the length check before any request, so the button stays enabled and
        // the final assertion finds no code for this number.
        type(login, R.id.login_phone_num, "1380000000");
        click(login, R.id.get_code);
        waitToast("请输入11位手机号");
        assertTrue(getCode.isEnabled());
        type(login, R.id.login_phone_num, PHONE);
        // A valid number yields a four-digit code such as 0427.
        assertTrue(askCode(login, R.id.get_code).matches("\\d{4}"));
        // During the countdown the label becomes a number followed by the suffix character, and
        // the button stays disabled.
        waitFor(() -> getCode.getText().toString().matches("\\d+“") && !getCode.isEnabled());
        assertNull(server.lastCode("1380000000"));
    }

    /** A code the server refuses shows its message and starts no countdown; a network failure frees the button. */
    @Test
    public void refusedOrFailedCodeFreesButton() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        Button getCode = (Button) login.findViewById(R.id.get_code);
        type(login, R.id.login_phone_num, "13900000000");
        click(login, R.id.get_code);
        waitToast("该手机号未注册商家");
        assertTrue(getCode.isEnabled());
        // No countdown started: the label never gained the suffix character that ends countdown
        // values.
        assertFalse(getCode.getText().toString().endsWith("“"));
        // Stopping the server makes the next code request fail, rather than be refused.
        server.stop();
        type(login, R.id.login_phone_num, PHONE);
        click(login, R.id.get_code);
        // Checked right after the click: the button is disabled while the request is outstanding.
        // The wait below then shows that the failure enables it again.
        assertFalse(getCode.isEnabled());
        waitFor(getCode::isEnabled);
    }

    /** A wrong code toasts the stand-in's message; the right one logs in and sets the alias. */
    @Test
    public void codeLogin() throws Exception {
        ShadowLog.clear();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_phone_num, PHONE);
        String code = askCode(login, R.id.get_code);
        // Builds a code that surely differs: one more than the issued code, wrapped to four
        // digits. For example, 0427 becomes 0428 and 9999 becomes 0000.
        type(login, R.id.login_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(login, R.id.login_btn);
        waitToast("验证码错误");
        // A refused code must leave the session logged out.
        assertFalse(MySession.getInstance().isLogin());
        type(login, R.id.login_code, code);
        click(login, R.id.login_btn);
        await(login, MainActivityNew.class);
        // The login reply is stored in the default shared preferences, where each key is checked;
        // the token only has to be non-empty.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("7", p.getString("hotelId", ""));
        assertEquals(PHONE, p.getString("userName", ""));
        assertEquals("西湖畔精品酒店", p.getString("hotelName", ""));
        assertFalse(p.getString("token", "").isEmpty());
        String alias = null;
        // Scans every JPushInterface log line and keeps the last one that starts with "alias ", so
        // a later alias call overrides an earlier one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
            alias = item.msg.startsWith("alias ") ? item.msg : alias;
        }
        assertEquals("alias 7", alias);
    }

    /** The password tab; a 5-character password is refused before anything is sent. */
    @Test
    public void passwordLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_by_pwd_btn);
        type(login, R.id.login_phone_name, PHONE);
        type(login, R.id.login_phone_pwd, "12345");
        click(login, R.id.login_btn);
        // Asserted without waiting, because the length check runs inside the click, before any
        // request.
        assertEquals("请输入正确的6-16位密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_pwd, "654321");
        click(login, R.id.login_btn);
        waitToast("手机号或密码错误");
        // Exactly two toasts so far, one per refused attempt, so the wrong password produced a
        // single message.
        assertEquals(2, ShadowToast.shownToastCount());
        loginByPassword(login, PASSWORD);
        assertTrue(MySession.getInstance().isLogin());
    }

    /** Forgotten password: phone, code, new password; the login screen then takes it. */
    @Test
    public void forgetPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_forget_img);
        ForgetPasswordActivity forget = await(login, ForgetPasswordActivity.class);
        type(forget, R.id.set_pwd_phone_num, PHONE);
        type(forget, R.id.set_pwd_code, askCode(forget, R.id.set_pwd_get_code));
        type(forget, R.id.set_password_edit, "newpass88");
        click(forget, R.id.set_pwd_btn);
        // Submitting the reset returns to LoginActivity, and logging in there with the new
        // password proves the reset stored it.
        loginByPassword(await(forget, LoginActivity.class), "newpass88");
    }

    /** The Me tab's change_pwd: mismatched passwords refused; success logs out, new password works. */
    @Test
    public void changePassword() throws Exception {
        // Starts logged in, because change_pwd is reached from the Me tab of MainActivityNew.
        login();
        MainActivityNew main = start(MainActivityNew.class);
        click(main, R.id.radio_button_me);
        // Runs pending main-looper work so the Me fragment's views, including change_pwd, exist
        // before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.change_pwd);
        // The intent is read straight after the click, with no await, and built here.
        ChangePasswordActivity change = start(ChangePasswordActivity.class, next(main, ChangePasswordActivity.class));
        // The phone field comes filled from the logged-in account; nothing is typed into it.
        assertEquals(PHONE, ((TextView) change.findViewById(R.id.change_phone_num)).getText().toString());
        type(change, R.id.change_pwd_code, askCode(change, R.id.change_pwd_get_code));
        type(change, R.id.change_pwd, "abc12345");
        type(change, R.id.change_pwd_again, "abc12346");
        click(change, R.id.change_btn);
        // The mismatch is caught inside the click, before any request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.change_pwd_again, "abc12345");
        click(change, R.id.change_btn);
        // A successful change leads to LoginActivity with the session logged out, and the login
        // that follows uses only the new password.
        LoginActivity login = await(change, LoginActivity.class);
        assertFalse(MySession.getInstance().isLogin());
        loginByPassword(login, "abc12345");
    }
}
