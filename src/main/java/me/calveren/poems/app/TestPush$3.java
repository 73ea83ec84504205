package me.calveren.poems.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class TestPush$3 extends WebViewClient {
    final TestPush push;

    TestPush$3(TestPush push) {
        this.push = push;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }
}
