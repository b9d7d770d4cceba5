/*
 * Shows the event's notice page in a full-screen WebView and closes the screen when the page asks.
 * The page URL is built from the stored USER_ID, and the attached WebViewClient watches for the
 * close request.
 */
package com.valmerel.imdcf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.imdcf.util.BudUtil;

/**
 * Shows the event's notice page, opened by a "notice" push.
 */
public class Act_CallNotifications extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call_notifications);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        WebView wv_notice = (WebView) findViewById(R.id.wv_notice);
        wv_notice.getSettings().setJavaScriptEnabled(true);
        wv_notice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("cfm://close")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        wv_notice.loadUrl("http://cf2-front.example/#/event/".concat(BudUtil.getShareValue(this, "USER_ID") + "/notice"));
    }
}
