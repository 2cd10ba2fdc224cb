/*
 * Formats, parses and builds java.util.Date values in the default time zone and locale, and tests
 * whether two dates share a day, month or week. Every pattern string goes through getFormat, which
 * keeps one SimpleDateFormat per pattern in a static map, so all formatting and parsing calls with
 * the same pattern share one instance. The fixed-pattern helpers at the end also keep that
 * instance in a static field on first use. Parsing comes in throwing, defaulting, logging and
 * null-returning variants, and all day arithmetic goes through shiftDays.
 */
package com.garnebex.djcore.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * The fields that the private getters below use are set on first call to the same instance
     * that getFormat caches for that pattern.
     */
    private static SimpleDateFormat yMdhmsFormat, yMdThmsFormat, yMdhmsFormat2, yMdFormat, yMdFormat2,
            yMdhmFormat, HHmmFormat, MdHmsFormat;

    /**
     * Maps each pattern to its formatter. Entries are added on first use and never removed, so
     * repeated calls with one pattern get the same object.
     */
    private static HashMap<String, SimpleDateFormat> gSimpleDateFormatMap = new HashMap<>();
    /**
     * Returns the cached formatter on a hit, or creates, stores and returns a new one on a miss.
     * An invalid pattern makes the SimpleDateFormat constructor throw before anything is stored.
     */
    public static SimpleDateFormat getFormat(String format) {
        if (gSimpleDateFormatMap.containsKey(format)) {
            return gSimpleDateFormatMap.get(format);
        }
        else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            gSimpleDateFormatMap.put(format, dateFormat);
            return dateFormat;
        }
    }

    public static Date now() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    public static String formatNow(String format) {
        return format2(now(), format);
    }

    public static String format2(Date date, String format) {
        SimpleDateFormat formatter = getFormat(format);
        return formatter.format(date);
    }

    /**
     * Throws ParseException when the start of the text does not match. The formatter is lenient by
     * default, so out-of-range fields roll over instead of failing, and text after a matching
     * prefix is ignored.
     */
    public static Date parse2(String dateStr, String format) throws ParseException {
        SimpleDateFormat formatter = getFormat(format);
        return formatter.parse(dateStr);
    }

    /*
     * The same calls under the names the modes use.
     */
    public static String format(Date date, String format) {
        return format2(date, format);
    }

    public static String formatDate(Date date, String format) {
        return format2(date, format);
    }

    public static SimpleDateFormat getDateFormat(String format) {
        return getFormat(format);
    }

    public static Date parse(String dateStr, String format) throws ParseException {
        return parse2(dateStr, format);
    }

    /**
     * Any exception from building the formatter or parsing yields defaultValue, not only
     * ParseException.
     */
    public static Date parseOrDefault(String dateStr, String format, Date defaultValue) {
        try {
            SimpleDateFormat formatter = getFormat(format);
            return formatter.parse(dateStr);
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * month is 1-based and is shifted to Calendar's 0-based months, so createDate(2024, 3, 5)
     * gives midnight local time on 5 March.
     */
    public static Date createDate(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, date, 0, 0, 0);
        // Calendar.getInstance starts from the current instant, so without this the result would
        // carry the current millisecond, and two calls for the same day would differ.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date createDate(int year, int month, int date, boolean isZeroBased) {
        // When isZeroBased is false, month 1 means January; when it is true, month 0 means
        // January.
        if (!isZeroBased) month -= 1;
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, date, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Takes a 1-based month like createDate. The calendar is lenient, so out-of-range values roll
     * over, e.g. hour 24 lands on midnight of the next day.
     */
    public static Date createDateTime(int year, int month, int date, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, date, hour, minute, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Returns negative, zero or positive as d1 is before, equal to or after d2.
     */
    public static int compareDates(Date d1, Date d2) {
        return d1.compareTo(d2);
    }

    /**
     * Drops every field the pattern does not print by formatting the date and parsing it back.
     * With "yyyy-MM", any instant in a month comes back as midnight on its first day. A parse
     * failure is printed and gives null through parseDate.
     */
    public static Date normalizeDate(Date date, String format) {
        return parseDate(formatNullable(date, format), format);
    }

    /**
     * Returns midnight on 1 January of the date's year in the default zone.
     */
    public static Date truncateToYear(Date date) {
        return normalizeDate(date, "yyyy");
    }

    public static String formatNullable(Date date, String format) {
        if (date == null)
            return null;
        else {
            SimpleDateFormat formatter = getFormat(format);
            return formatter.format(date);
        }
    }

    /**
     * Parse failures are always printed, and the result is then null.
     */
    public static Date parseDate(String dateStr, String format) {
        final boolean alert = true;
        return parseDateLogged(dateStr, format, alert);
    }

    /**
     * On ParseException, prints the stack trace only when alert is set and returns null. Other
     * exceptions are not caught here.
     */
    public static Date parseDateLogged(String dateStr, String format, boolean alert) {
        SimpleDateFormat formatter = getFormat(format);
        Date d = null;
        try {
            d = formatter.parse(dateStr);
        } catch (ParseException e) {
            if (alert)
                e.printStackTrace();
        }
        return d;
    }

    /**
     * Behaves like parseDateLogged but uses the formatter the caller passes, so the getFormat
     * cache is bypassed.
     */
    public static Date parseWithFormat(String dateStr, SimpleDateFormat formatter, boolean alert) {
        Date d = null;
        try {
            d = formatter.parse(dateStr);
        } catch (ParseException e) {
            if (alert)
                e.printStackTrace();
        }
        return d;
    }

    public static Date addDays(Date date, int amount) {
        return shiftDays(date, amount);
    }

    /**
     * Adds calendar days in the default zone, so the wall-clock time is kept across
     * daylight-saving changes instead of adding fixed 24-hour spans. Adding to DAY_OF_YEAR rolls
     * into neighbouring years, so one day after 31 December gives 1 January, and a negative amount
     * moves back.
     */
    public static Date shiftDays(Date date, int amount) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        gc.add(Calendar.DAY_OF_YEAR, amount);
        return gc.getTime();
    }

    public static Date previousDay(Date date) {
        return subtractOneDay(date);
    }

    public static Date subtractOneDay(Date date) {
        return shiftDays(date, -1);
    }

    public static Date nextDay(Date date) {
        return shiftDays(date, 1);
    }

    /**
     * Compares only year and month in the default zone, so the day and time are ignored. Both
     * months use the same 0-based scale, so the scale does not affect the result.
     */
    public static boolean isSameYearMonth(Date d1, Date d2) {
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(d1);
        int y1, m1;
        y1 = g.get(Calendar.YEAR);
        m1 = g.get(Calendar.MONTH);

        GregorianCalendar g2 = new GregorianCalendar();
        g2.setTime(d2);
        int y2, m2;
        y2 = g2.get(Calendar.YEAR);
        m2 = g2.get(Calendar.MONTH);
        
        return (y1==y2 && m1==m2);
    }

    /**
     * Compares year, month and day of month in the default zone, so two instants one millisecond
     * apart across local midnight count as different days.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        GregorianCalendar g1 = new GregorianCalendar();
        g1.setTime(d1);

        GregorianCalendar g2 = new GregorianCalendar();
        g2.setTime(d2);

        int y1, m1, d1d;
        y1 = g1.get(Calendar.YEAR);
        m1 = g1.get(Calendar.MONTH);
        d1d = g1.get(Calendar.DATE);

        int y2, m2, d2d;
        y2 = g2.get(Calendar.YEAR);
        m2 = g2.get(Calendar.MONTH);
        d2d = g2.get(Calendar.DATE);

        return (y1 == y2 && m1 == m2 && d1d == d2d);
    }

    /**
     * Compares the first day of each date's week, so the same week number in two different years
     * counts as different weeks.
     */
    public static boolean isSameWeek(Date d1, Date d2) {
        GregorianCalendar g1 = new GregorianCalendar();
        g1.setTime(d1);
        GregorianCalendar g2 = new GregorianCalendar();
        g2.setTime(d2);

        // The first day of the week depends on the default locale, e.g. Sunday or Monday. A week
        // that spans New Year has a single start day, so its dates in both years still match on
        // year and day of year.
        g1.set(Calendar.DAY_OF_WEEK, g1.getFirstDayOfWeek());
        g2.set(Calendar.DAY_OF_WEEK, g2.getFirstDayOfWeek());
        return g1.get(Calendar.YEAR) == g2.get(Calendar.YEAR)
                && g1.get(Calendar.DAY_OF_YEAR) == g2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Takes the absolute difference, so argument order does not matter. The TimeUnit conversion
     * from milliseconds to milliseconds leaves the value unchanged.
     */
    public static long millisBetween(Date d1, Date d2) {
        long diff = Math.abs(d2.getTime() - d1.getTime());
        return TimeUnit.MILLISECONDS.toMillis(diff);
    }

    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /**
     * Returns a 0-based month, so January gives 0, unlike the 1-based month that createDate takes.
     */
    public static int getMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses "yyyyMMdd-HHmmss" text and returns null instead of throwing on a ParseException.
     */
    public static Date parseCompactDateTime(String s) {
        try {
            return getCompactDateTimeFormat().parse(s);
        } catch(ParseException ignored) {
            return null;
        }
    }

    private static SimpleDateFormat getCompactDateTimeFormat() {
        // Set once from getFormat, so this field holds the same object as the map entry for the
        // pattern. The other private getters follow the same rule.
        if (yMdhmsFormat == null)
            yMdhmsFormat = getFormat("yyyyMMdd-HHmmss");
        return yMdhmsFormat;
    }

    public static String formatDateTime(Date date) {
        return getDateTimeFormat().format(date);
    }

    private static SimpleDateFormat getDateTimeFormat() {
        if (yMdhmsFormat2 == null)
            yMdhmsFormat2 = getFormat("yyyy/MM/dd HH:mm:ss");
        return yMdhmsFormat2;
    }

    public static String formatDateMinute(Date date) {
        return getDateMinuteFormat().format(date);
    }

    private static SimpleDateFormat getDateMinuteFormat() {
        if (yMdhmFormat == null)
            yMdhmFormat = getFormat("yyyy/MM/dd HH:mm");
        return yMdhmFormat;
    }

    /**
     * Parses eight-digit "yyyyMMdd" text and returns null when it does not parse.
     */
    public static Date parseCompactDate(String s) {
        try {
            return getCompactDateFormat().parse(s);
        } catch(ParseException ignored) {
            return null;
        }
    }

    public static String formatCompactDate(Date d) {
        return getCompactDateFormat().format(d);
    }

    private static SimpleDateFormat getCompactDateFormat() {
        if (yMdFormat2 == null)
            yMdFormat2 = getFormat("yyyyMMdd");
        return yMdFormat2;
    }

    public static String formatSlashDate(Date date) {
        return getSlashDateFormat().format(date);
    }

    private static SimpleDateFormat getSlashDateFormat() {
        if (yMdFormat == null)
            yMdFormat = getFormat("yyyy/MM/dd");
        return yMdFormat;
    }

}
