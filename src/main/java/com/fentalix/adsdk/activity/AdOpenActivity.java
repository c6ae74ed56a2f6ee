/*
 * Shows a web page inside the app: a TopTitleView sits above a WebView in a vertical LinearLayout,
 * and the url comes from the intent extra "openUrl". The page title is passed to the title bar as
 * it arrives. The bar's close action finishes the activity, and onDestroy destroys the WebView.
 */
package com.fentalix.adsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fentalix.adsdk.widget.TopTitleView;

/**
 * 应用内打开广告落地页：标题栏（页面标题、关闭按钮）+ WebView。链接由 "openUrl" 传入
 */
public class AdOpenActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        final TopTitleView titleView = new TopTitleView(this);
        titleView.setOnClick(new TopTitleView.OnViewClick() {
            @Override
            public void onCloseClick() {
                finish();
            }
        });
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setTitle(title);
            }
        });
        // A height of 0 with weight 1 makes the WebView take all the height left below the title
        // bar, whose own height wraps its content.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String url = getIntent().getStringExtra("openUrl");
        // With no "openUrl" extra the page stays blank; nothing is loaded and no error is raised.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still exists, so its
        // native resources are freed with the page.
        webView.destroy();
        super.onDestroy();
    }
}
