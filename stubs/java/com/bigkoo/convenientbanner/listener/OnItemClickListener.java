/*
 * Stand-in for ConvenientBanner's OnItemClickListener: a small working replacement, written from
 * the app's calls.
 */
package com.bigkoo.convenientbanner.listener;

/**
 * Told the position of a tapped banner page.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
