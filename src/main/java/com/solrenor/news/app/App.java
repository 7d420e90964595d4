/*
 * Holds app-wide constants and toast helpers. Each show method has a string-resource overload that
 * resolves the text and delegates to its CharSequence version. That version skips null or empty
 * text and shows a StyleableToast with white text on a green background for success or a red one
 * for alerts. The nested Key class gathers the string keys used to pass values between screens.
 */
package com.solrenor.news.app;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.muddzdev.styleabletoast.StyleableToast;

public final class App {

    public static final String WXAPPID = "WX_APP_ID_PLACEHOLDER";
    public static final int MAX_PAGE_SIZE = 20;

    public static void showSuccessToast(Context context,@StringRes int res){
        showSuccessToast(context,context.getResources().getString(res));
    }

    public static void showSuccessToast(Context context,CharSequence msg){
        // Null or empty text returns before any toast is built, so callers may pass optional
        // messages directly.
        if (TextUtils.isEmpty(msg)) return;

        new StyleableToast.Builder(context).text(msg.toString())
                .textColor(Color.WHITE)
                .backgroundColor(Color.parseColor("#34cc99"))
                .show();
    }

    public static void showAlertToast(Context context,@StringRes int res){
        showAlertToast(context,context.getResources().getString(res));
    }

    public static void showAlertToast(Context context,CharSequence msg){
        if (TextUtils.isEmpty(msg)) return;

        new StyleableToast.Builder(context).text(msg.toString())
                .textColor(Color.WHITE)
                .backgroundColor(Color.parseColor("#EF4738"))
                .show();
    }

    /**
     * Each key carries the full package prefix, which keeps it distinct from keys other code may
     * place in the same Bundle.
     */
    public static final class Key {

        public static final String EXTRA_KEY_HOST_IP = "com.solrenor.news.app.key.EXTRA_KEY_HOST_IP";
        public static final String EXTRA_KEY_PAGE = "com.solrenor.news.app.key.EXTRA_KEY_PAGE";
        public static final String EXTRA_KEY_TITLE = "com.solrenor.news.app.key.EXTRA_KEY_TITLE";
        public static final String EXTRA_KEY_DATA_ID = "com.solrenor.news.app.key.EXTRA_KEY_DATA_ID";
        public static final String EXTRA_KEY_DATA_TYPE = "com.solrenor.news.app.key.EXTRA_KEY_DATA_TYPE";
        public static final String EXTRA_KEY_DATA = "com.solrenor.news.app.key.EXTRA_KEY_DATA";
        public static final String EXTRA_KEY_FIRST_RUN = "com.solrenor.news.app.key.EXTRA_KEY_FIRST_RUN";
        public static final String EXTRA_KEY_MOBILE = "com.solrenor.news.app.key.EXTRA_KEY_MOBILE";
    }
}
