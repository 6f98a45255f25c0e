/*
 * Robolectric tests of login, registration and logout against StandInServer. Each test starts with
 * firstLaunch set, no ApiClient session and a fresh LoginActivity, drives the form through the
 * view helpers, and waits on toasts, visibility or finishing. They check that registration sends a
 * code and rejects a wrong one, and that a code login stores the session in both AccountManager
 * and ApiClient. They also check that the home screen rechecks the stored token on every resume,
 * that logout clears it, and that bad input or a refused or unreadable answer leaves the form
 * usable.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StandInTest {
    private static final String EMAIL = "tester@example.com";
    private final AccountManager account = AccountManager.getInstance();
    private LoginActivity login;

    @Before
    public void freshApp() {
        // Reset before the activity starts, so LoginActivity sees a first launch and no session
        // left over from an earlier test.
        BaseActivity.firstLaunch = true;
        ApiClient.session = null;
        login = start(LoginActivity.class, new Intent());
    }

    private TextView view(int id) {
        return (TextView) login.findViewById(id);
    }

    private void type(int id, String text) {
        view(id).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private void loginWithCode(String code) {
        // Switches the form to the mode for an existing code, then fills in the email and code and
        // submits.
        click(R.id.login_already_has_csr_button);
        type(R.id.login_email, EMAIL);
        type(R.id.login_csr, code);
        click(R.id.login_button);
    }

    /** The app started anew: the token comes back from the store only. */
    private ActivityController<IndexActivity> restartHome() throws Exception {
        // Logs in fully so the token is stored, then clears the in-memory session and relaunches
        // IndexActivity with ACTION_MAIN; the wait ends when the header button shows the logout
        // label.
        loginWithCode(StandInServer.code(EMAIL));
        waitFor(() -> login.isFinishing());
        ApiClient.session = null;
        BaseActivity.firstLaunch = true;
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor(() -> "登出".equals(home.get().loginButton.getText().toString()));
        return home;
    }

    @Test
    public void registrationTakesNameAndEmailThenTheMailedCodeAndLogsIn() throws Exception {
        type(R.id.login_email, "neo@example.com");
        type(R.id.login_username, "neouser");
        // Submits the registration step through the username field's editor action rather than a
        // button.
        view(R.id.login_username).onEditorAction(R.id.login);
        waitFor(() -> login.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_csr_layout).getVisibility());
        assertEquals("CSR已发送到 neo@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("neouser", account.getUsername());
        assertEquals("neo@example.com", account.getEmail());
        assertFalse(account.isLoggedIn());
        // A wrong code must show the error toast and leave the code field and the button enabled
        // for another try.
        type(R.id.login_csr, "wrong");
        click(R.id.login_button);
        waitFor(() -> "CSR不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.login_csr).isEnabled() && login.findViewById(R.id.login_button).isEnabled());
        type(R.id.login_csr, StandInServer.code("neo@example.com"));
        click(R.id.login_button);
        waitFor(() -> login.isFinishing());
        assertTrue(account.isLoggedIn());
        assertEquals("neouser", account.getUsername());
    }

    @Test
    public void aCodeLoginStoresTheSessionForLaterRequests() throws Exception {
        loginWithCode(StandInServer.code(EMAIL));
        waitFor(() -> login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(account.isLoggedIn());
        assertEquals(account.getAuth(), ApiClient.session);
    }

    @Test
    public void theHomeScreenChecksTheStoredLoginOnEveryReturn() throws Exception {
        ActivityController<IndexActivity> home = restartHome();
        // The restored login puts the stored user's name in the title.
        assertEquals("tester", home.get().getTitle().toString());
        assertEquals(EMAIL, account.getEmail());
        home.pause();
        // With the API pointed at an address where nothing answers, the check on resume fails at
        // the network level, and the account must stay logged in.
        ApiClient.apiBaseUrl = "http://127.0.0.1:1/";
        home.resume();
        settle(1000);
        assertTrue(account.isLoggedIn());
        // Back at StandInServer but with its data reset, the stored token is no longer known, so
        // the next resume must log out and bring back the default title.
        StandInServer.pointAppHere();
        StandInServer.reset();
        home.pause().resume();
        waitFor(() -> "登录/注册".equals(home.get().loginButton.getText().toString()));
        assertEquals("萌萌安卓", home.get().getTitle().toString());
        assertFalse(account.isLoggedIn());
    }

    @Test
    public void logoutFromTheHomeHeaderClearsTheAccount() throws Exception {
        IndexActivity home = restartHome().get();
        home.loginButton.performClick();
        assertFalse(account.isLoggedIn());
        assertEquals("您已登出", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", home.loginButton.getText().toString());
        assertEquals("萌萌安卓", home.getTitle().toString());
    }

    @Test
    public void theLoginScreenClosesWhenAlreadyLoggedIn() {
        account.setAuth("0123456789abcdef0123456789abcdef");
        login = start(LoginActivity.class, new Intent());
        assertEquals("您已登录", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theFieldChecksStopBadInputBeforeAnyRequest() throws Exception {
        // An empty email, then an email without @, then a 4-character and a 13-character username
        // must each stop at a field error, and the email error must clear once the email is valid.
        click(R.id.email_sign_in_button);
        assertEquals(login.getString(R.string.error_field_required), view(R.id.login_email).getError().toString());
        type(R.id.login_email, "neo.example.com");
        click(R.id.email_sign_in_button);
        assertEquals(login.getString(R.string.error_invalid_email), view(R.id.login_email).getError().toString());
        type(R.id.login_email, "neo@example.com");
        for (String name : new String[]{"neou", "neouser123456"}) {
            type(R.id.login_username, name);
            click(R.id.email_sign_in_button);
            assertNull(view(R.id.login_email).getError());
            assertTrue(view(R.id.login_username).getError().toString().startsWith("用户名长度"));
        }
        // A 5-character code fails the check on the code layout; after a short settle, the button
        // must be enabled again and show its submit label.
        loginWithCode("short");
        assertEquals("CSR貌似不正确", ((TextInputLayout) login.findViewById(R.id.login_csr_layout)).getError().toString());
        settle(300);
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertEquals(login.getString(R.string.action_sign_in_submit), view(R.id.email_sign_in_button).getText().toString());
    }

    @Test
    public void aRefusedLoginUnlocksTheForm() throws Exception {
        // A 128-character code reaches the server, which refuses it, and the form must unlock
        // without finishing or logging in.
        loginWithCode(new String(new char[128]).replace('\0', 'a'));
        waitFor(() -> "邮箱或CSR不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertTrue(login.findViewById(R.id.login_csr).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(account.isLoggedIn());
        // an answer that is a web page, not the API's JSON, unlocks the form too
        ApiClient.apiBaseUrl = "http://www.google.com/";
        click(R.id.login_button);
        waitFor(() -> "登录时发生网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertTrue(login.findViewById(R.id.login_csr).isEnabled());
    }
}
