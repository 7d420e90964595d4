package com.solrenor.news.util;

import android.content.Context;

import com.solrenor.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns sizes and times into display texts.
 */
public final class ParseText {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private ParseText() {
    }

    /**
     * A byte count as text with two decimals, e.g. 0.00B, 1.50KB, 2.30MB, 1.00GB.
     */
    public static String formatByteSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern.
     */
    public static String parseTimeFormat(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * How long ago a time in milliseconds was: just now, minutes, hours, days, or the date after a
     * week.
     */
    public static String parseTimestampToText(Context context, long ms) {
        long diff = System.currentTimeMillis() - ms;
        if (diff < MINUTE) return context.getString(R.string.label_just_now);
        if (diff < HOUR) return context.getString(R.string.format_minutes_ago, (int) (diff / MINUTE));
        if (diff < DAY) return context.getString(R.string.format_hours_ago, (int) (diff / HOUR));
        if (diff < 7 * DAY) return context.getString(R.string.format_days_ago, (int) (diff / DAY));
        return parseTimeFormat("yyyy-MM-dd", ms);
    }
}
