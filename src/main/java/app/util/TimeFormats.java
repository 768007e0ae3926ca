/*
 * Turns epoch-millisecond times into display strings. Each method builds its own formatter from
 * DateFormat.getInstance, so it uses the default locale and time zone and shares no state between
 * calls or threads. formatMonth, formatMonthYear, formatDateTime, formatDateTimeSeconds and
 * formatDate switch on the app's language setting through AppUtils.isNonChineseLanguage. A
 * non-Chinese setting gets an abbreviated month name, with the month first. The Chinese setting
 * gets numeric forms, with the year first where one is shown. The other methods always use one
 * fixed pattern.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormats {

    public static String formatHourMinute(long time) {
        // applyPattern replaces the default instance's pattern; HH is the 24-hour clock, so there
        // is no AM/PM marker.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatMonth(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        // The Chinese setting gives a two-digit month followed by 月; otherwise the pattern is
        // replaced by the abbreviated month name from the default locale.
        sdf.applyPattern("MM月");
        if (AppUtils.isNonChineseLanguage()) {
            sdf.applyPattern("MMM");
        }
        return sdf.format(new Date(time));
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("MM/dd");
        return sdf.format(new Date(time));
    }

    public static String formatDayOfMonth(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("d");
        return sdf.format(new Date(time));
    }

    /**
     * Only the seconds field, always two digits from 00 to 59.
     */
    public static String formatSeconds(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("ss");
        return sdf.format(new Date(time));
    }

    public static String formatMonthYear(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM");
        if (AppUtils.isNonChineseLanguage()) {
            sdf.applyPattern("MMM yyyy");
        }
        return sdf.format(new Date(time));
    }

    public static String formatYearMonth(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM");
        return sdf.format(new Date(time));
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        // ReportExporter uses this for every time cell: a non-Chinese setting gives month
        // abbreviation, day, a slash, year and then the time; the Chinese setting gives yyyy-MM-dd
        // HH:mm.
        if (AppUtils.isNonChineseLanguage()) {
            sdf.applyPattern("MMM dd/yyyy HH:mm");
        } else {
            sdf.applyPattern("yyyy-MM-dd HH:mm");
        }
        return sdf.format(new Date(time));
    }

    public static String formatDateTimeSeconds(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        if (AppUtils.isNonChineseLanguage()) {
            sdf.applyPattern("MMM dd/yyyy HH:mm:ss");
        } else {
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        }
        return sdf.format(new Date(time));
    }

    /**
     * Same output as the Chinese branch of formatDateTimeSeconds, but it never switches with the
     * language setting.
     */
    public static String formatIsoDateTimeSeconds(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    public static String formatDate(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        if (AppUtils.isNonChineseLanguage()) {
            sdf.applyPattern("MMM dd/yyyy");
        } else {
            sdf.applyPattern("yyyy-MM-dd");
        }
        return sdf.format(new Date(time));
    }

    public static String formatIsoDate(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public static String formatYear(long time) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy");
        return sdf.format(new Date(time));
    }

}
