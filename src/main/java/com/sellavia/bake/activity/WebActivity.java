/*
 * Opens the "url" string extra in a WebView with JavaScript enabled, under a title taken from the
 * "title" extra, and keeps followed links inside this WebView.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellavia.bake.R;
import com.sellavia.bake.common.BaseActivity;

/**
 * 网页（标题 title，地址 url）
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setBack();
        setTopTitle(getIntentFromBundle("title"));

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntentFromBundle("url"));
    }
}
