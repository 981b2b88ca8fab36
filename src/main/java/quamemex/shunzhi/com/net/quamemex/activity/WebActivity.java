/*
 * Shows one URL in a WebView under a title bar with a progress bar. Both launch methods put the
 * URL in the intent. initView turns on JavaScript, no-cache loading and file access, keeps link
 * navigation inside the view, and feeds the page title and load progress into tv_title and the
 * progress bar. Back, from the header arrow or the system key, walks the page history first and
 * leaves the screen only when none is left.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;

import quamemex.shunzhi.com.net.quamemex.R;

/**
 * In-app browser for the given URL (reports, award pages, activity card links).
 */
public class WebActivity extends BaseCompatActivity {

    private WebView webView;
    private ProgressBar progress;
    private TextView tv_title;

    public static void getInstance(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        // A non-activity context needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * type 1 is an activity card's link; the page is shown the same way.
     */
    public static void getInstance(Context context, String url, int type) {
        getInstance(context, url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        webView = findViewById(R.id.webView);
        progress = findViewById(R.id.progress);
        tv_title = findViewById(R.id.tv_title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // Every load goes to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        // Links open in this view, not in the system browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress.setProgress(newProgress);
                // The bar follows the load and hides at 100: for example, 40 shows it at 40, and
                // 100 hides it.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Routed through onBackPressed so the header arrow also steps back through page
                // history.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super so the WebView's resources are released with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
