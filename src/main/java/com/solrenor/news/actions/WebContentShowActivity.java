package com.solrenor.news.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the web page whose url comes as EXTRA_KEY_DATA. Opened from the splash advert
 * ("data.iswelcome.income" true), leaving it goes on to the main screen, since the splash screens
 * have already finished.
 */
public class WebContentShowActivity extends BaseAppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_web_content_show_layout);
        mWebView.loadUrl(getIntent().getStringExtra(App.Key.EXTRA_KEY_DATA));
    }

    @Override
    protected void setupViews() {
        mWebView = getViewById(R.id.web_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Both back and the Up arrow end here.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("data.iswelcome.income", false)) {
            startActivity(new Intent(this, GolfDoorActivity.class));
        }
        super.finish();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_web;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
