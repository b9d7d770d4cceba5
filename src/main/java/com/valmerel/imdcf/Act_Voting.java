package com.valmerel.imdcf;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.imdcf.util.BudUtil;

public class Act_Voting extends AppCompatActivity  {

    private Context mContext;
    private WebView mWebView;
    private Intent intent;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voting);

        mContext = this;

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        // 잠금 해제
        KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyLock = km.newKeyguardLock("keyguard");
        keyLock.reenableKeyguard();
        // These flags let the vote show over the lock screen, dismiss a non-secure keyguard and
        // keep the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWebView = (WebView) findViewById(R.id.wv_voting);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume rather than onCreate so an intent replaced by onNewIntent is used.
        intent = getIntent();
        final String vID = intent.getStringExtra("vid");

        try {
            String eventUrl = "http://cf2-front.example/#/event/";
            String votePath = "/vote/";
            // Example: USER_ID "abc" and vid "7" give the event base plus "abc/vote/7"; Uri.encode
            // escapes characters such as "/" or spaces in the vid, and a null USER_ID or vid ends
            // in the NullPointerException caught below, with no page loaded.
            String voteUrl = eventUrl.concat(BudUtil.getShareValue(mContext, "USER_ID").concat(votePath).concat(Uri.encode(vID)));

            loadUrl(voteUrl);

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * A new client is installed on each call; it captures pageUrl so later links are compared with
     * the host of the page that was first loaded.
     */
    public void loadUrl(String pageUrl) {

        mWebView.loadUrl(pageUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("cfm://close")) {
                    finish();
                } else if (isSameHost(url, pageUrl)) {
                    mWebView.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true stops the WebView from loading the URL itself; same-host pages
                // load only through the explicit loadUrl above.
                return true;
            }
        });

    }

    /**
     * Compares hosts only and ignores case, so scheme and port differences still match; a URL with
     * no host, such as the close scheme, never matches.
     */
    private static boolean isSameHost(String url, String baseUrl) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the vid extra from the intent read in onResume.
        intent.removeExtra("vid");
    }

    // It is called on re-starting from the background by FCM
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // from notification
        if(intent != null)
        {
            // onResume runs after onNewIntent, so setting the intent here makes it load the new
            // vid.
            setIntent(intent);
        }
    }


}
