/*
 * Displays the URL passed in the "map" extra in a full-screen WebView with JavaScript enabled.
 */
package com.valmerel.imdcf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the maps link given in the extra "map".
 */
public class Act_MapView extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_view);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        WebView wv_map = (WebView) findViewById(R.id.wv_map);
        wv_map.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the map page follows inside this WebView instead
        // of handing them to another app.
        wv_map.setWebViewClient(new WebViewClient());
        wv_map.loadUrl(getIntent().getStringExtra("map"));
    }
}
