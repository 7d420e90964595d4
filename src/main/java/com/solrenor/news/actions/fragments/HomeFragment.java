/*
 * Hosts two tabbed pages, ChoiceFragment and NewFragment, in a ViewPager whose tabs are drawn by
 * SmartTabLayout.
 */
package com.solrenor.news.actions.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.solrenor.news.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class HomeFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_layout;
    }

    @Override
    protected void setupViews(View view) {
        // The child fragment manager is used because the pages are nested inside this fragment;
        // tab titles come from the two string resources, in that order.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(mContext)
                .add(R.string.toolbar_title_choice, ChoiceFragment.class)
                .add(R.string.toolbar_title_new, NewFragment.class)
                .create());

        ViewPager viewPager = getViewById(R.id.golf_views_container);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = getViewById(R.id.tabs);
        // Binding after setAdapter lets the tab strip read the adapter's page titles.
        viewPagerTab.setViewPager(viewPager);
    }
}
