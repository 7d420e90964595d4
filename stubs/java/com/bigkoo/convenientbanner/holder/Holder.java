/*
 * Stand-in for ConvenientBanner's Holder: a small working replacement, written from the app's calls.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills one banner page; ConvenientBanner uses a new holder for every page.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
