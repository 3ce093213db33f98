/*
 * Loads the url extra in a WebView with JavaScript enabled and shows the title extra above it;
 * tapping the nav view closes the screen.
 */
package net.renlerix.ddb.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.renlerix.ddb.R;

/**
 * 网页：攻略、协议、提现等，参数 url、title
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        ((TextView) findViewById(R.id.browser_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.browser_nav).setOnClickListener(v -> finish());
    }
}
