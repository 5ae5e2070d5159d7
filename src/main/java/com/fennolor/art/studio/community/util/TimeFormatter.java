package com.fennolor.art.studio.community.util;

import android.content.Context;
import android.text.format.DateUtils;

import cas.winter.photo.editor.R;

public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** "Just now" within a minute, else relative text such as "5 minutes ago", "Yesterday" or a date. */
    public static String format(Context context, long time) {
        long now = System.currentTimeMillis();
        // Math.abs also covers times up to a minute ahead of now, for example from a device clock
        // that runs slightly fast.
        if (Math.abs(now - time) < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.social_just_now);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
