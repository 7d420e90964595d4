/*
 * Shows the signed-in user's nickname and portrait and turns taps on the profile area and each
 * menu row into navigation. The click listener decides by view id and login state, and setupViews
 * attaches it to the profile container and to every direct child of the row container. onResume
 * redraws the user section each time the fragment returns, so a login or logout made elsewhere
 * shows up. The options menu adds a settings entry.
 */
package com.solrenor.news.actions.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.news.R;
import com.solrenor.news.actions.AboutActivity;
import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.actions.MyCollectionActivity;
import com.solrenor.news.actions.MyOrderActivity;
import com.solrenor.news.actions.PersonalShowActivity;
import com.solrenor.news.actions.SettingsActivity;
import com.solrenor.news.actions.WtachHistoryActivity;
import com.solrenor.news.entitys.UserEntity;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment extends BaseFragment {

    private CircleImageView mPortrait;
    private TextView mNickname, mVipdesc;

    /**
     * Profile taps go to the login page when signed out and to the personal page when signed in.
     * History, collection and order rows do nothing while signed out, and about always opens.
     * Views with other ids are ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_user_container:
                case R.id.action_my_info:
                    if (!UserEntity.getLoginState()) {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        startActivity(new Intent(mContext, PersonalShowActivity.class));
                    }
                    break;
                case R.id.action_wtach_history:
                    if (UserEntity.getLoginState()) {
                        startActivity(new Intent(mContext, WtachHistoryActivity.class));
                    }
                    break;
                case R.id.action_my_collection:
                    if (UserEntity.getLoginState()) {
                        startActivity(new Intent(mContext, MyCollectionActivity.class));
                    }
                    break;
                case R.id.action_my_order:
                    if (UserEntity.getLoginState()) {
                        startActivity(new Intent(mContext, MyOrderActivity.class));
                    }
                    break;
                case R.id.action_about:
                    startActivity(new Intent(mContext, AboutActivity.class));
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected void setupViews(View view) {
        mPortrait = getViewById(R.id.image_user_portrait);
        mNickname = getViewById(R.id.text_show_user_name);
        mVipdesc = getViewById(R.id.text_show_vip_desc);

        getViewById(R.id.action_user_container).setOnClickListener(mClickListener);

        // Every direct child gets the listener, so a row is routed only if its id is one of the
        // switch cases.
        LinearLayout childContainer = getViewById(R.id.linearlayout);
        int childCount = childContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            childContainer.getChildAt(i).setOnClickListener(mClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (UserEntity.getLoginState()) {
            UserEntity entity = UserEntity.getUserData();
            // Missing stored user data falls back to an empty nickname and portrait rather than
            // failing on null.
            if (entity == null) {
                entity = new UserEntity();
                entity.nickname = "";
                entity.portrait = "";
            }
            mNickname.setText(entity.nickname);
            // The default portrait's intrinsic size is used as the decode size, so the loaded
            // portrait matches its dimensions; the same drawable shows while loading and on error.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_portrait);
            Glide.with(mContext)
                    .load("http://images.example/portal/" + entity.portrait)
                    .apply(new RequestOptions().error(R.drawable.ic_portrait)
                            .placeholder(R.drawable.ic_portrait)
                            .circleCrop()
                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                    .into(mPortrait);
        } else {
            // Signed out: reset to the default portrait and clear the name, so a previous user's
            // details do not remain.
            mPortrait.setImageResource(R.drawable.ic_portrait);
            mNickname.setText("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_vip_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_item_settings) {
            startActivity(new Intent(mContext, SettingsActivity.class));
        }
        // Settings opens, but the call still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
