package com.solrenor.news.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * The player's view helper (show/hide with animation) plus what the news screens add.
 */
public class ViewUtil extends com.evleto.player.util.ViewUtil {

    public ViewUtil(Context context) {
        super(context);
    }

    /**
     * Sets the window's alpha, e.g. 0.5 to dim the screen behind a popup and 1 to restore it.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
