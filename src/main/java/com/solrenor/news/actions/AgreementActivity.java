/*
 * Static screen showing the agreement layout under its toolbar title with an Up arrow, reporting
 * resume and pause to MobclickAgent analytics.
 */
package com.solrenor.news.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solrenor.news.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议: the sign-up agreement, opened from the register screen; the text is in the layout.
 */
public class AgreementActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_agreement_layout);
    }

    /**
     * Left empty because the layout needs no views filled in or listeners set.
     */
    @Override
    protected void setupViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is closed by the onPause report below, keeping visits paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_agreement;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
