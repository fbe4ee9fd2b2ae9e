/*
 * Opens a web page in an in-app WebView, titled from the "title" extra. It loads the "url" extra
 * with a GET, or with a POST whose body is the "post_data" extra when that extra is present.
 * JavaScript is enabled and links open inside the same view; back in the toolbar just finishes the
 * screen.
 */
package com.alrorel.englishdeep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.alrorel.englishdeep.utility.Utils;

/**
 * Shows a web page: the "url" extra, POSTed with the "post_data" extra when there is one (the
 * payment page).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        // The toolbar title comes straight from the intent's title extra; a missing extra gives a
        // null title.
        Utils.setupToolbar(this, intent.getStringExtra(IKeyConstants.TITLE), false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, followed links load in this view instead of being handed
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = intent.getStringExtra(IKeyConstants.URL);
        String postData = intent.getStringExtra(IKeyConstants.POST_DATA);
        // The POST body is the extra's bytes in the platform default charset, e.g. "a=1&b=2" is
        // sent as that form string.
        if (postData != null)
            webView.postUrl(url, postData.getBytes());
        else
            webView.loadUrl(url);
    }
}
