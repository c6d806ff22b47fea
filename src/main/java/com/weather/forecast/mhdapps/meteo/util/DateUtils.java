/*
 * Formats instants as text with Joda-Time. Methods that take a timeZoneOffset treat it as
 * milliseconds east of UTC and build a fixed-offset zone from it; the localized methods take their
 * locale from the context's configuration. Every method catches any failure, logs it, and returns
 * an empty string instead of throwing.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.Context;
import android.os.Build;

import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    /**
     * Example: milliseconds 0, offset 3600000 and pattern "HH:mm" give "01:00". An invalid pattern
     * yields "".
     */
    public static String formatTime(long milliseconds, int timeZoneOffset, String pattern) {
        String formatTime = "";
        try {
            DateTimeFormatter patternFormat = DateTimeFormat.forPattern(pattern);
            // forOffsetMillis throws for offsets of a full day or more, and the catch turns that
            // into an empty result.
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffset);
            DateTime dateTime = new DateTime(milliseconds, timeZone);
            formatTime = patternFormat.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formatTime;
    }

    /**
     * Same as formatTime, but it uses the current clock instead of a given instant.
     */
    public static String formatCurrentTime(int timeZoneOffset, String pattern) {
        String formatTime = "";
        try {
            DateTimeFormatter patternFormat = DateTimeFormat.forPattern(pattern);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffset);
            DateTime dateTime = new DateTime(System.currentTimeMillis(), timeZone);
            formatTime = patternFormat.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formatTime;
    }

    public static String formatLongDate(long milliseconds, int timeZoneOffset, Context context) {
        String result = "";
        try {
            // API 24 and later take the first locale in the configuration's list; earlier versions
            // read the single locale field.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0)
                    : context.getResources().getConfiguration().locale;
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffset);
            DateTime dateTime = new DateTime(milliseconds, timeZone);
            // longDate is Joda's long date style, so the exact text depends on the locale.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.longDate().withLocale(locale);
            result = dateTimeFormatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;
    }

    /**
     * Like formatTime, except that month and day names follow the context's locale.
     */
    public static String formatTimeLocalized(long milliseconds, int timeZoneOffset, String pattern, Context context) {
        String formatTime = "";
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0)
                    : context.getResources().getConfiguration().locale;
            DateTimeFormatter patternFormat = DateTimeFormat.forPattern(pattern).withLocale(locale);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timeZoneOffset);
            DateTime dateTime = new DateTime(milliseconds, timeZone);
            formatTime = patternFormat.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formatTime;
    }

    public static String formatCurrentDateLocalized(Context context) {
        String formatDate = "";
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0)
                    : context.getResources().getConfiguration().locale;
            long milliseconds = Calendar.getInstance().getTime().getTime();
            // Style "M-" means a medium date with no time part; the instant is printed in the
            // default time zone, not at a given offset.
            DateTimeFormatter patternFormat = DateTimeFormat.forStyle("M-").withLocale(locale);
            formatDate = patternFormat.print(milliseconds);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formatDate;
    }

    public static String formatCurrentDatePattern(Context context, String pattern) {
        String formatDate = "";
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0)
                    : context.getResources().getConfiguration().locale;
            long milliseconds = Calendar.getInstance().getTime().getTime();
            // Pattern-based, but like formatCurrentDateLocalized it prints in the default time
            // zone.
            DateTimeFormatter patternFormat = DateTimeFormat.forPattern(pattern);
            patternFormat = patternFormat.withLocale(locale);
            formatDate = patternFormat.print(milliseconds);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formatDate;
    }

    /**
     * Time of day at the offset, "hh:mm a" while the 12-hour clock is chosen, else "HH:mm".
     */
    public static String getTimeString(long milliseconds, int timeZoneOffset, Context context) {
        // parseBoolean treats only "true", in any letter case, as true; a missing or different
        // stored value selects the 24-hour form.
        boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        return formatTime(milliseconds, timeZoneOffset, is12Hour ? "hh:mm a" : "HH:mm");
    }
}
