/*
 * Stand-in for EasyRefreshLayout's LoadModel: a small working replacement, written from the
 * app's calls.
 */
package com.ajguan.library;

/**
 * When EasyRefreshLayout asks for more: at the last item, some items before it, or never.
 */
public enum LoadModel {
    COMMON_MODEL, ADVANCE_MODEL, NONE
}
