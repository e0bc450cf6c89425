package com.velsavo.util.time.timeago;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Times are epoch milliseconds. Weekdays are numbered 0 for Sunday to 6 for Saturday, as the
 * server keys weekly opening times.
 */
public class OHDateUtils {

    public static int getTodayWeekdayNormalized() {
        // Calendar counts from SUNDAY = 1.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    public static String getWeekdayString(int weekday, Context context) {
        return new DateFormatSymbols(context.getResources().getConfiguration().locale)
                .getWeekdays()[weekday + Calendar.SUNDAY];
    }

    /**
     * Relative to now, e.g. "in 3 days" or "2 hours ago".
     */
    public static CharSequence getRelativeTimeSpanString(long time) {
        return DateUtils.getRelativeTimeSpanString(time);
    }

    /**
     * The date alone, e.g. "Saturday, March 4, 2017" with both flags and "March 4" with neither.
     */
    public static String getDateString(Context context, long time, boolean showWeekday, boolean showYear) {
        int flags = DateUtils.FORMAT_SHOW_DATE
                | (showWeekday ? DateUtils.FORMAT_SHOW_WEEKDAY : 0)
                | (showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR);
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * The clock times from start to end, e.g. "10:00 – 14:00", in the device's 12/24 hour setting.
     */
    public static String getTimeIntervalString(Context context, long start, long end) {
        return DateUtils.formatDateRange(context, start, end, DateUtils.FORMAT_SHOW_TIME);
    }
}
