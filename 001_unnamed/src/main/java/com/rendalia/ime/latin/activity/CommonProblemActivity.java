/*
 * Shows a help web page in a WebView with a progress bar and a back button. The title and address
 * come from the intent extras "title" and "url", falling back to a string resource and
 * ServerUrls.COMMON_QUESTIONS_URL when an extra is absent. Views are set up in onResume, so each
 * resume reloads the page without cache, or shows an inline red offline message when no network is
 * available.
 */
package com.rendalia.ime.latin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import unnamed.NetworkUtil;
import unnamed.ServerUrls;

public class CommonProblemActivity extends BaseActivity {

    ProgressBar progressBar;
    private LinearLayout backButtonLayout;
    private TextView titleView;
    private WebView webView;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        Intent intent = getIntent();
        // hasExtra decides the fallback, so a present extra is used as given even if it reads back
        // as null.
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        } else {
            title = getString(R.string.lbl_common_problem);
        }
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        } else {
            url = ServerUrls.COMMON_QUESTIONS_URL;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: views are looked up again, listeners reattached and the page
        // loaded again.
        setupViews();
    }

    private void setupViews() {
        // Any exception during lookup or loading is printed and swallowed, which can leave the
        // screen partly set up.
        try {
            progressBar = (ProgressBar) findViewById(R.id.pb);
            progressBar.setMax(100);
            backButtonLayout = (LinearLayout) findViewById(R.id.layout_back);
            backButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            titleView = (TextView) findViewById(R.id.txt_title);
            titleView.setText(title);

            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebChromeClient(new ProgressChromeClient());
            //让WebView不使用缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Network state is checked only at setup, so coming back online needs another resume
            // to load the page.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                //加载本地资源
                webView.loadData("<html><body><font color='red'>current network useless!</font></body></html>", "text/html", "UTF-8");
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Uses the activity's progressBar, which setupViews assigns before installing this
            // client.
            progressBar.setProgress(newProgress);
            // Hidden at 100 and shown for any other value, so a new load makes the bar visible
            // again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
