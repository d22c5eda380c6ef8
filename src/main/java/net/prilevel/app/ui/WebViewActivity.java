/*
 * Sets up a WebView with JavaScript and DOM storage, drives a progress bar and the title from its
 * chrome client, and loads the url extra.
 */
package net.prilevel.app.ui;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;

/**
 * Shows the web page of the "url" extra under the "title" extra, or under the page's own title when
 * none is given. Back goes back in the page's history first.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleTv;
    private ProgressBar progressBar;

    @Override
    protected int createLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view);
        titleTv = findViewById(R.id.title_tv);
        progressBar = findViewById(R.id.progress_bar);
        String title = getIntent().getStringExtra("title");
        // A missing title leaves the text empty, which lets onReceivedTitle fill it in.
        titleTv.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once loading reaches 100.
                progressBar.setVisibility(newProgress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page title is used only while the view is empty, so a title from the extra
                // is kept, and the first page title received stays through later pages.
                if (TextUtils.isEmpty(titleTv.getText())) {
                    titleTv.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // webView is null if back is pressed before initViews has run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before the activity's own teardown so that it releases its
            // resources.
            webView.destroy();
        }
        super.onDestroy();
    }
}
