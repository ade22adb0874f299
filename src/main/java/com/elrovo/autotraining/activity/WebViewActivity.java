/*
 * Shows one web page whose address arrives in the "url" intent extra, with a back button that
 * closes the screen; a missing or empty extra leaves the WebView blank.
 */
package com.elrovo.autotraining.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrovo.autotraining.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findViewById(R.id.wv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.my_webview);
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty is true for both null and empty strings.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
