/*
 * Shows one fixed start page in a WebView with pull-to-refresh, handing page events to
 * ProxyWebViewClient, which receives the SwipeRefreshLayout. onCreate wires the views, turns on
 * JavaScript, plugins and file and content access, and on newer API levels blocks cross access
 * from file URLs and all mixed content before loading. onKeyDown lets BACK walk back through the
 * page history.
 */
package com.meldemex;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.meldemex.view.ProxyWebViewClient;

public class FakeDNSWebViewActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefresh;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_dns_webview);
        Toast.makeText(this, "不支持任何登录以及Cookie", Toast.LENGTH_LONG).show();
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.setWebViewClient(new ProxyWebViewClient(this.swipeRefresh));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // These two setters exist only from API 16 and mixed-content mode only from API 21, so
        // older devices keep the WebView defaults for them.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        this.webView.loadUrl("https://www.google.com.hk/ncr");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a BACK press on ACTION_DOWN, with history available, steps back in the page.
        // Everything else gets the default handling, where BACK finishes the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }
}
