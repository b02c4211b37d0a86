/*
 * Shows a web page in a WebView, taking the page address and the screen title from the launching
 * intent's load_url and header_title extras, with an up arrow that acts like Back.
 */
package com.ralvozo.lawyercase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ralvozo.lawyercase.R;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        // The caller chooses the title through the header_title extra.
        setTitle(intent.getStringExtra("header_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        webView = (WebView) findViewById(R.id.web_view);
        // The page address comes from the load_url extra, so the caller decides what is shown.
        webView.loadUrl(intent.getStringExtra("load_url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow arrives as android.R.id.home and is handled as a Back press.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return false;
        }

        return true;
    }
}
