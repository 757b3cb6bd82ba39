/*
 * Shows one URL in a WebView with JavaScript enabled and zoom disabled. createIntent packs the URL
 * and a type into extras, and onCreate reads them back. Only for type 1, which is also the default
 * when the extra is missing, does it install a WebViewClient that loads every followed link inside
 * this same WebView. Long clicks are disabled both through a listener and through
 * setLongClickable.
 */
package com.minedor.tvnet.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webView;

    public static Intent createIntent(Context context, String url, int typeURL) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL_TAG", url);
        intent.putExtra("URL_TYPE", typeURL);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        // The activity must be started with extras, as createIntent provides, because getExtras()
        // is dereferenced directly.
        String url = getIntent().getExtras().getString("URL_TAG");
        int typeURL = getIntent().getIntExtra("URL_TYPE", 1);

        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        // For any other type no WebViewClient is set, so WebView's default handling of followed
        // links applies.
        if (typeURL == 1) {
            webView.setWebViewClient(new WebViewClient() {
                                         @Override
                                         public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                                             view.loadUrl(urlNewString);
                                             return true;
                                         }
                                     }
            );
        }
        webView.setLongClickable(false);
        webView.loadUrl(url);


    }

    @Override
    protected String getScreenName() {
        return "WebViewActivity";
    }
}
