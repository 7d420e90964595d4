package com.solrenor.news.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the screens that may have to be closed from elsewhere (a finished sign-up closes the
 * register screen, "cancel" on a required update closes the app). Finished screens are dropped
 * whenever a new one is added.
 */
public final class ActivityManager {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private ActivityManager() {
    }

    public static void addActivity(Activity activity) {
        Iterator<Activity> iterator = ACTIVITIES.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next();
            if (item.isFinishing() || item.isDestroyed()) iterator.remove();
        }
        if (!ACTIVITIES.contains(activity)) ACTIVITIES.add(activity);
    }

    /**
     * Finishes every kept screen of that class.
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        Iterator<Activity> iterator = ACTIVITIES.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass() == cls) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * Finishes every kept screen.
     */
    public static void finishActivities() {
        for (Activity activity : ACTIVITIES) {
            activity.finish();
        }
        ACTIVITIES.clear();
    }
}
