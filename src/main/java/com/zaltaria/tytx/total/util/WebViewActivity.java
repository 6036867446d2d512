/*
 * Shows the page named by the "url" extra. The layout is built in code as a vertical LinearLayout:
 * a toolbar inflated from view_toolbar, and below it a WebView that fills the rest. JavaScript is
 * enabled, and a WebViewClient sets the toolbar title from each finished page. The toolbar's back
 * arrow and the device back key share one path: onBackPressed first steps back through the
 * WebView's history and leaves the activity only when there is none.
 */
package com.zaltaria.tytx.total.util;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.MyActivity;

/**
 * Shows the page of the "url" extra in a WebView under a toolbar titled with the page title.
 */
public class WebViewActivity extends MyActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // The toolbar is inflated with rootView as parent so its LinearLayout layout params apply,
        // but not attached, because addView attaches it on the next line.
        final Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, rootView, false);
        rootView.addView(toolbar);
        webView = new WebView(this);
        rootView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // setSupportActionBar has to run before any page finishes, because onPageFinished sets the
        // title through getSupportActionBar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this view; the toolbar follows the loaded page's title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getSupportActionBar().setTitle(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one page of in-view navigation; only at the first page does the
        // activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
