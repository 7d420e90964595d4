/*
 * Screen that fills its layout's version line from the installed version name and reports its
 * resume and pause to MobclickAgent analytics; the base class inflates the given layout and runs
 * setupViews to find the views.
 */
package com.solrenor.news.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.solrenor.news.R;
import com.solrenor.news.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于: the app's name, its installed version and a short description.
 */
public class AboutActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_about_layout);
    }

    @Override
    protected void setupViews() {
        TextView version = getViewById(R.id.text_about_version);
        // The installed version name fills the format string's placeholder, so the text always
        // matches the build that is running.
        version.setText(getString(R.string.format_about_version, Utils.getCurrentVersionName(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics count time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_about;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
