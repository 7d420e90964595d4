package com.solrenor.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import java.io.File;

import permissions.dispatcher.PermissionRequest;

/**
 * App helpers: the location setting, the permission rationale, the installed version and the
 * cache folder.
 */
public class Utils {

    private static final String KEY_LOCATION_STATE = "location_state";

    /**
     * Stores whether the user allowed the location permission.
     */
    public static void setLocationState(Context context, boolean state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_LOCATION_STATE, state).apply();
    }

    public static boolean getLocationState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_STATE, false);
    }

    /**
     * Explains why a permission is needed; OK goes on to the system prompt, cancel denies it.
     */
    public static void showRationaleDialog(Activity activity, @StringRes int messageRes,
                                           final PermissionRequest request) {
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The installed versionCode, 0 when unknown.
     */
    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The installed versionName, "" when unknown.
     */
    public static String getCurrentVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Deletes the folder's content, and the folder itself when deleteItself is true.
     */
    public static void deleteFolder(File folder, boolean deleteItself) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file, true);
            }
        }
        if (deleteItself) folder.delete();
    }

    /**
     * The size in bytes of a file, or of everything in a folder.
     */
    public long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) return file.length();
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }
}
