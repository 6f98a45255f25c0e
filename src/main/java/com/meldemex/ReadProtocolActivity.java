/*
 * Asks the user to accept a named protocol and always reports back with result code 66 and an int
 * "result" extra. That extra is -1 when no name was given and 1 when the protocol is accepted,
 * either earlier or here. Acceptance is saved through appConfig, so the next visit returns 1 right
 * away without showing anything. Until then, the protocol is shown in a WebView and accepted once
 * the input field holds the exact agreement sentence.
 */
package com.meldemex;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ReadProtocolActivity extends BaseActivity{

    private WebView webView;
    private String protocolName;
    private EditText inputField;
    private NestedScrollView scrollView;
    private View navigationPadding;
    private int resultCode = 0;
    private boolean accepted = false;

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_read_protocol, null);
    }

    @Override
    protected void initViews() {
        // Resizes the layout for the keyboard and keeps it hidden at first, so the page is
        // readable before the user taps the input.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Returns early so none of the views below are set up for a screen that is already
        // closing.
        if (!getIntent().hasExtra("name")){
            Toast.makeText(this,"未指定协议",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("result", -1);
            setResult(66, intent);
            finish();
            return;
        }
        protocolName = getIntent().getStringExtra("name");
        if (appConfig.isProtocolAccepted(protocolName)){
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            setResult(66, intent);
            finish();
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        webView = (WebView) findViewById(R.id.webview);
        inputField = (EditText) findViewById(R.id.input);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the agreement sentence accepts the protocol
                if (s.toString().equals("我已阅读并同意上方内容")){
                    BaseActivity.appConfig.setProtocolAccepted(protocolName);
                    Intent intent = new Intent();
                    intent.putExtra("result", 1);
                    setResult(66, intent);
                    finish();
                }
            }
        });
        // The name is URL-encoded so characters such as spaces or "&" can't break the query
        // string.
        webView.loadUrl("https://api.protocol-host.example/UserProtocol/displayProtocolContent?name=" + Uri.encode(protocolName));
        navigationPadding = findViewById(R.id.navigation_padding);
        // Adds half the screen height below the content so the input can be scrolled well up. For
        // example, a 96 px bar on a 1920 px screen gives 96 + 960 = 1056 px.
        navigationPadding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight+screenHeight/2));
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top of the input's parent so the field stays in view above the
                // keyboard.
                scrollView.smoothScrollTo(0, ((View)inputField.getParent()).getTop());
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving this way sets no result, so the caller gets the default cancelled result
                // with no data.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears focus from the input on each resume when signatureValid from BaseActivity is
        // true.
        if (signatureValid){
            inputField.clearFocus();
        }
    }
}
