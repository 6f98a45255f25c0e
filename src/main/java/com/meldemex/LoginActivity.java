/*
 * Runs a two-step sign-up and a CSR-based login on one screen. Registration starts in
 * attemptRegistration, which checks the fields and then calls submitRegistration for step one. On
 * success, showCsrStep reveals the CSR field, and its button runs step two and then submitLogin.
 * The flat button's first listener, set in initViews, skips registration and goes through
 * showCsrEntry and attemptLogin to the same submitLogin. Inputs are disabled while a request runs
 * and re-enabled on failure. A successful login stores the user and session in AccountManager,
 * copies the session into ApiClient.session and closes the screen.
 */
package com.meldemex;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.user.Register2ORLoginReceiveModel;
import com.rey.material.widget.Button;

import okhttp3.Response;

public class LoginActivity extends BaseActivity {

    private NestedScrollView formScroll;
    private TextInputLayout csrLayout;
    /**
     * Its click listener is set in initViews to switch to CSR entry. After a successful step one
     * it is replaced with one that opens a mail page.
     */
    private ButtonFlat alreadyHasCsrButton;
    private EditText csrInput;

    /**
     * Sends step one of registration. The form is locked first so a second tap can't send a
     * duplicate request while this one runs.
     */
    private void submitRegistration(final String username, final String email){
        signInButton.setEnabled(false);
        signInButton.setText("请稍候");
        emailInput.setEnabled(false);
        usernameInput.setEnabled(false);
        ApiClient.getInstance().registerStep1(username, email, new CallBack() {
            @Override
            public void onCache() {

            }

            @Override
            public void onError(Response response, Exception ex) {
                Toast.makeText(activity,"注册请求(第一步)发生错误", Toast.LENGTH_LONG).show();
                signInButton.setEnabled(true);
                signInButton.setText(R.string.action_sign_in_submit);
                emailInput.setEnabled(true);
                usernameInput.setEnabled(true);
            }

            @Override
            public void onResponse(RootReceiveModel model) {
                // On success the sign-in button stays disabled, so step one can't be resent. The
                // user is moved on to the CSR field instead.
                if (model.isSuccess()){
                    // Saves the submitted name and email, because step two in showCsrStep reads
                    // them back from AccountManager rather than from the fields.
                    AccountManager.getInstance().setUserInfo(username, email);
                    signInButton.setText("继续填写下面表格");
                    alreadyHasCsrButton.setText("点击这里打开QQ邮箱");
                    alreadyHasCsrButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl("http://mail.qq.com");
                        }
                    });
                    showCsrStep();
                }else{
                    signInButton.setEnabled(true);
                    signInButton.setText(R.string.action_sign_in_submit);
                    emailInput.setEnabled(true);
                    usernameInput.setEnabled(true);
                }
                // Shows the server's message on success and on failure alike.
                Toast.makeText(activity,model.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs in with an email and CSR. The two buttons hidden here are not shown again on failure;
     * only the input fields and the login button are re-enabled.
     */
    private void submitLogin(String email, String csr){
        signInButton.setVisibility(View.GONE);
        alreadyHasCsrButton.setVisibility(View.GONE);
        emailInput.setEnabled(false);
        usernameInput.setEnabled(false);
        csrInput.setEnabled(false);
        loginButton.setEnabled(false);
        ApiClient.getInstance().clientLogin(email, csr, new CallBack(){
            // A plain helper, not a CallBack override, that onResponse calls after the cast.
            public void handleLoginResponse(Register2ORLoginReceiveModel model){
                if (model.isSuccess()){
                    // Takes the name and email from the server's user data, so they overwrite
                    // whatever was typed in the fields.
                    AccountManager.getInstance().setUserInfo(model.getUser().getData().getUsername(), model.getUser().getData().getEmail());
                    AccountManager.getInstance().setAuth(model.getUser().getData().getSession());
                    // Must follow setAuth, because ApiClient.session is read back from the auth
                    // that was just stored.
                    ApiClient.session = AccountManager.getInstance().getAuth();
                    Toast.makeText(activity,model.getMessage(),Toast.LENGTH_LONG).show();
                    finish();
                }else {
                    Toast.makeText(activity,model.getMessage(),Toast.LENGTH_LONG).show();
                    emailInput.setEnabled(true);
                    usernameInput.setEnabled(true);
                    csrInput.setEnabled(true);
                    loginButton.setEnabled(true);
                }

            }

            @Override
            public void onCache() {

            }

            @Override
            public void onError(Response response, Exception ex) {
                Toast.makeText(activity,"登录时发生网络错误",Toast.LENGTH_LONG).show();
                emailInput.setEnabled(true);
                usernameInput.setEnabled(true);
                csrInput.setEnabled(true);
                loginButton.setEnabled(true);
            }

            @Override
            public void onResponse(RootReceiveModel model) {
                // Relies on clientLogin delivering a Register2ORLoginReceiveModel; any other model
                // type would throw ClassCastException here.
                handleLoginResponse((Register2ORLoginReceiveModel) model);
            }
        });
    }

    /**
     * Checks only for an "@" anywhere in the text, so "a@" passes and "ab.com" fails.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * Accepts lengths 5 to 12. For example, 4 characters returns true (invalid), 5 and 12 return
     * false, and 13 returns true.
     */
    private boolean isInvalidUsernameLength(String username){
        int length = username.length();
        return length <= 4 || length > 12;
    }

    private AutoCompleteTextView emailInput;
    private EditText usernameInput;
    private Button signInButton;
    private Button loginButton;
    private TextInputLayout usernameLayout;

    /**
     * Runs the checks in order and shows only the first error found. The username is checked only
     * once the email has passed.
     */
    private void attemptRegistration(){
        // Reset errors.
        emailInput.setError(null);
        usernameInput.setError(null);

        // Store values at the time of the registration attempt.
        String email = emailInput.getText().toString();
        String username = usernameInput.getText().toString();

        // Check for a valid email address, then the username length.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
        } else if (!isValidEmail(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
        } else if (isInvalidUsernameLength(username)){
            usernameInput.setError("用户名长度在4~16个字符之间");
        } else {
            submitRegistration(username, email);
        }
    }

    /**
     * Validates the fields before submitLogin. The username is not checked here, because this path
     * skips registration.
     */
    private void attemptLogin(){
        // Reset errors.
        emailInput.setError(null);
        usernameInput.setError(null);
        csrLayout.setError(null);

        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString();
        String csr = csrInput.getText().toString();

        // Check for a valid email address, then the csr length.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
        } else if (!isValidEmail(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
        } else if (csrInput.getText().toString().length() < 100){
            csrLayout.setError("CSR貌似不正确");
        } else {
            submitLogin(email, csr);
        }
    }

    /**
     * Shown after a successful step one. Its login button finishes registration and then logs in
     * with the same CSR.
     */
    private void showCsrStep(){
        csrLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csrInput.setEnabled(false);
                loginButton.setEnabled(false);
                // Name and email come from AccountManager as saved in submitRegistration, not from
                // the fields, which the user could have edited since.
                ApiClient.getInstance().registerStep2(AccountManager.getInstance().getUsername(), AccountManager.getInstance().getEmail(), csrInput.getText().toString(), new CallBack() {
                    @Override
                    public void onCache() {

                    }

                    @Override
                    public void onError(Response response, Exception ex) {
                        Toast.makeText(activity,"完成注册时发生了一些错误,请重试", Toast.LENGTH_LONG).show();
                        csrInput.setEnabled(true);
                        loginButton.setEnabled(true);
                    }

                    @Override
                    public void onResponse(RootReceiveModel model) {
                        if (model.isSuccess()){
                            // A successful step two goes straight into login with the CSR still in
                            // the field. The toast below then shows while that login request runs.
                            submitLogin(AccountManager.getInstance().getEmail(), csrInput.getText().toString());
                        }else{
                            csrInput.setEnabled(true);
                            loginButton.setEnabled(true);
                        }
                        Toast.makeText(activity,model.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Used when the user already has a CSR. The login button goes straight to attemptLogin,
     * without step two.
     */
    private void showCsrEntry(){
        csrLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入了CSR，直接进行登录
                attemptLogin();
            }
        });
        // Hidden so the user can't switch modes again from here.
        alreadyHasCsrButton.setVisibility(View.GONE);
    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_login,null);
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (SystemUtils.hasNavigationBar(this)){
            // Sizes the padding view to the navigation bar height so the form isn't covered by the
            // system buttons.
            findViewById(R.id.navigation_padding).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight));
        }
        // finish() doesn't return from this method, so the views below are still looked up and
        // wired while the activity closes.
        if (AccountManager.getInstance().isLoggedIn()){
            Toast.makeText(activity,"您已登录",Toast.LENGTH_LONG).show();
            finish();
        }
        emailInput = (AutoCompleteTextView) findViewById(R.id.login_email);
        // Prefills the fields from the details AccountManager holds, so a returning user can go on
        // without retyping.
        String lastEmail = AccountManager.getInstance().getEmail();
        if (lastEmail != null)
            emailInput.setText(lastEmail);

        usernameLayout = (TextInputLayout) findViewById(R.id.login_username_layout);

        usernameInput = (EditText) findViewById(R.id.login_username);
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent keyEvent) {
                // The keyboard's custom login action, or IME_NULL from an Enter key, submits
                // registration; any other action is left to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptRegistration();
                    return true;
                }
                return false;
            }
        });
        String lastUsername = AccountManager.getInstance().getUsername();
        if (lastUsername != null)
            usernameInput.setText(lastUsername);

        signInButton = (Button) findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegistration();
            }
        });

        formScroll = (NestedScrollView) findViewById(R.id.login_form);
        alreadyHasCsrButton = (ButtonFlat) findViewById(R.id.login_already_has_csr_button);
        // The first listener: it hides the registration controls and shows CSR entry.
        // submitRegistration replaces it after step one succeeds.
        alreadyHasCsrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInButton.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.GONE);
                showCsrEntry();
            }
        });
        loginButton = (Button) findViewById(R.id.login_button);
        csrLayout = (TextInputLayout) findViewById(R.id.login_csr_layout);
        csrInput = (EditText) findViewById(R.id.login_csr);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
