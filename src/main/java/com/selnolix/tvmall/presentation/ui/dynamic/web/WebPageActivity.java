package com.selnolix.tvmall.presentation.ui.dynamic.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import iapp.eric.utils.base.Trace;

/**
 * Shows a home tile's web page: webid is the page's address; web_pid is the process that opened
 * it.
 */
public class WebPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("webid");
        Trace.Info("WebPageActivity url = " + url + " from pid " + getIntent().getIntExtra("web_pid", -1));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
