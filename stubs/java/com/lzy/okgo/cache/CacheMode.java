/*
 * Stand-in for OkGo's CacheMode: a small working replacement, written from the app's calls (NO_CACHE only).
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
