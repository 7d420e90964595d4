/*
 * Stand-in for ConvenientBanner's CBViewHolderCreator: a small working replacement, written from
 * the app's calls.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * Gives ConvenientBanner a fresh {@link Holder} for each page.
 */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
