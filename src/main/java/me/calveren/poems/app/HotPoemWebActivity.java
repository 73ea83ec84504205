package me.calveren.poems.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a banner's or splash's web link. The URL comes as the intent data.
 */
public class HotPoemWebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_poem_web);
        webView = (WebView) findViewById(R.id.hot_poem_web_view);
        // Links open inside this screen, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }
}
