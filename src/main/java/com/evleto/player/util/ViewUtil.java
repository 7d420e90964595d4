package com.evleto.player.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows and hides views with a short fade. The visibility changes at once, so it is known right
 * after the call, and the fade only draws the change. A timed show hides the view again after its
 * time; any later call for the same view cancels that pending hide. Every method accepts a null
 * view and then does nothing.
 */
public class ViewUtil {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDuration;

    public ViewUtil(Context context) {
        mDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Makes the view visible with a fade-in (none when it is already visible).
     */
    public void showAnimView(View view) {
        if (view == null) return;
        mHandler.removeCallbacksAndMessages(view);
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f);
    }

    /**
     * Hides the view with a fade-out: isGone true makes it GONE (its space is freed), false
     * INVISIBLE (its space is kept).
     */
    public void hideAnimView(View view, boolean isGone) {
        if (view == null) return;
        mHandler.removeCallbacksAndMessages(view);
        boolean wasVisible = view.getVisibility() == View.VISIBLE;
        view.setVisibility(isGone ? View.GONE : View.INVISIBLE);
        if (wasVisible) fade(view, 1f, 0f);
    }

    /**
     * Hides the view at once, without a fade; isGone as in hideAnimView.
     */
    public void hideView(View view, boolean isGone) {
        if (view == null) return;
        mHandler.removeCallbacksAndMessages(view);
        view.clearAnimation();
        view.setVisibility(isGone ? View.GONE : View.INVISIBLE);
    }

    /**
     * Shows the view, then hides it (GONE) after ms milliseconds; a new call restarts the time.
     */
    public void setTimeShowAnimView(final View view, int ms) {
        if (view == null) return;
        showAnimView(view);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                hideAnimView(view, true);
            }
        }, view, SystemClock.uptimeMillis() + ms);
    }

    // A view that is hidden while its animation runs is still drawn until the animation ends.
    private void fade(View view, float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(mDuration);
        view.startAnimation(animation);
    }
}
