package dj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class DateUtil {
    /**
     * 建立一個 SimpleDateFormat Map , key 為 pattern , value 為 SimpleDateFormat 物件
     * <br>用來處理重複性 SimpleDateFormat 物件, 減少不必要的建立
     */
    private static HashMap<String, SimpleDateFormat> gSimpleDateFormatMap = new HashMap<String, SimpleDateFormat>();

    /**
     * 取得一個 SimpleDateFormat instance , 如果重複物件會重複使用
     *
     * @param pattern 格式, 如 yyyy/MM/dd
     * @return SimpleDateFormat
     */
    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        SimpleDateFormat retval = null;

        if (gSimpleDateFormatMap.containsKey(pattern)) {
            retval = gSimpleDateFormatMap.get(pattern);
        } else {
            retval = new SimpleDateFormat(pattern);
            gSimpleDateFormatMap.put(pattern, retval);
        }

        return retval;
    }

    /**
     * 取得目前的時間
     *
     * @return Date
     */
    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    /**
     * 取得目前時間的某格式字串
     *
     * @param pattern 格式, 如 yyyy/MM/dd
     * @return String
     */
    public static String formatDate(String pattern) {
        return formatDate(now(), pattern);
    }

    public static String formatDate(Date pDate, String pattern) {
        SimpleDateFormat format = getSimpleDateFormat(pattern);
        return format.format(pDate);
    }

    public static Date parseDate(String date, String pattern) throws java.text.ParseException {
        SimpleDateFormat format = getSimpleDateFormat(pattern);
        return format.parse(date);
    }

    /**
     * Catches every Exception, not only ParseException, so any failure, including a null argument,
     * yields defaultDate.
     */
    public static Date parseDate(String date, String pattern, Date defaultDate) {
        try {
            SimpleDateFormat format = getSimpleDateFormat(pattern);
            return format.parse(date);
        } catch (Exception e) {
            return defaultDate;
        }
    }

    /**
     * 建立一個日期物件, 時分秒皆為 0
     *
     * @param year00Y year
     * @param month01 month
     * @param dayOfMonth day
     * @return Date
     */
    public static Date makeDate(int year00Y, int month01, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        now.set(year00Y, month01 - 1, dayOfMonth, 0, 0, 0);
        // getInstance carries the current milliseconds, so they are cleared here to make equal
        // inputs give equal Dates.
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    public static Date makeDate(int year00Y, int month01, int dayOfMonth, int hourOfDay, int minute, int second) {
        Calendar now = Calendar.getInstance();
        now.set(year00Y, month01 - 1, dayOfMonth, hourOfDay, minute, second);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    /**
     * 將一個日期物件加上某些時間單位
     *
     * @param date 日期物件
     * @param field 時間單位 (see java.util.Calendar.DATE)
     * @param amount 增加的數量
     * @return Date
     */
    public static Date add(Date date, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    /**
     * The offset is applied to the current clock time, not to a given date. A negative value gives
     * a past time.
     */
    public static Date add(long millisecond) {
        return new Date(System.currentTimeMillis() + millisecond);
    }

    public static int compareDate(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /**
     * 將一個日期size 依單位 sizeType 去除
     * e.g. 原本為 2007/01/01 23:59:59 , 除到 2007/01/01 00:00:00
     *
     * @param date Date
     * @param sizeType String
     * @return Date
     */
    public static Date truncTo(Date date, String sizeType) {
        return getDate(DateUtil.getDateString(date, sizeType), sizeType);
    }

    public static Date truncToYear(Date date) {
        return truncTo(date, "yyyy");
    }

    public static Date truncToMonth(Date date) {
        return truncTo(date, "yyyy/MM");
    }

    /**
     * 取得去除到日的 Date , 時分秒初始為零的 Date
     */
    public static Date truncToDay(Date date) {
        return truncTo(date, "yyyy/MM/dd");
    }

    public static Date truncToHour(Date date) {
        return truncTo(date, "yyyy/MM/dd/HH");
    }

    public static Date truncToMinute(Date date) {
        return truncTo(date, "yyyy/MM/dd/HH:mm");
    }

    public static Date truncToSecond(Date date) {
        return truncTo(date, "yyyy/MM/dd/HH:mm:ss");
    }

    public static Date assignTime(Date date, String time) {
        return assignTime(date, time, "HH:mm:ss");
    }

    /**
     * The date part and time are concatenated with no separator, so pattern must describe exactly
     * the text of time. For example, "2024/03/05" + "08:30:00" is parsed with
     * "yyyy/MM/ddHH:mm:ss".
     */
    public static Date assignTime(Date date, String time, String pattern) {
        return getDate(getDateString(date, "yyyy/MM/dd") + time, "yyyy/MM/dd" + pattern);
    }

    public static Date getDay(Date date) {
        return truncToDay(date);
    }

    /**
     * The formatted text must be all digits. For example, "yyyyMMdd" gives 20240305. Any other
     * character throws NumberFormatException.
     */
    public static int getDateInt(Date value, String formatter) {
        return Integer.parseInt(getDateString(value, formatter));
    }

    /**
     * 取得一段指定之時間格式化字串
     *
     * @param date 日期物件
     * @param formatter <br>日期的格式
     * @return 日期字串
     */
    public static String getDateString(Date date, String formatter) {
        if (date == null) {
            return null;
        } else {
            return new SimpleDateFormat(formatter, Locale.US).format(date);
        }
    }

    /**
     * 取得目前時間格式化字串 : [HH:mm:ss]
     *
     * @return String 時間字串
     */
    public static String getTimeNowString() {
        return getDateString(new Date(), "[HH:mm:ss]");
    }

    /**
     * 取得目前日期格式化字串 : [yyyy/MM/dd]
     *
     * @return String 日期字串
     */
    public static String getDateNowString() {
        return getDateString(new Date(), "[yyyy/MM/dd]");
    }

    /**
     * 取得目前時間日期格式字串 : [yyyy/MM/dd-HH:mm:ss]
     *
     * @return String 時間日期字串
     */
    public static String getDateTimeNowString() {
        return getDateString(new Date(), "[yyyy/MM/dd-HH:mm:ss]");
    }

    /**
     * 取得來自另外一個日期字串之日期
     *
     * @param date 日期字串
     * @param formatter <br>日期的格式
     * @return Date 日期
     */
    public static Date getDate(String date, String formatter) {
        return getDate(date, formatter, true);
    }

    /**
     * The five-letter "yyyyy" pads the year to five digits and parseInt drops the padding. For
     * example, 2024 gives "02024", then 2024 - 1911 = 113.
     */
    public static String getRocYYYY(Date date) {
        return ((getDateInt(date, "yyyyy") - 1911) + "");
    }

    /**
     * This assumes the formatted year has exactly four digits, since substring(0, 4) is taken as
     * the year and the rest, "/MM/dd", is appended unchanged. For example, 2024/03/05 becomes
     * "113/03/05".
     */
    public String getRocDateString(Date date) {
        String ad = getDateString(date, "yyyy/MM/dd");
        int adyyyy = StringUtil.parseInt(ad.substring(0, 4));
        int royyyy = adyyyy - 1911;

        return (royyyy + ad.substring(4));
    }

    /**
     * 取得來自另外一個日期字串之日期
     *
     * @param date 日期字串
     * @param formatter 日期的格式
     * @param printException true 表示顯示錯誤訊息
     * @return Date<br>如果格式化錯誤, 則傳回null
     */
    public static Date getDate(String date, String formatter, boolean printException) {
        SimpleDateFormat dateForm = new SimpleDateFormat(formatter, Locale.US);

        try {
            return dateForm.parse(date);
        } catch (ParseException e) {

            if (printException) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * 取得來自另外一個日期字串之日期
     *
     * @param date 日期字串
     * @param dateForm <br>日期的格式
     * @param printException true 表示顯示錯誤訊息
     * @return Date 日期
     */
    public static Date getDate(String date, SimpleDateFormat dateForm, boolean printException) {
        try {
            return dateForm.parse(date);
        } catch (ParseException e) {

            if (printException) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Converts a Republic of China date "yyy/MM/dd" to a Gregorian Date by adding 1911 to the
     * year. For example, "113/03/05" becomes "20240305", which is then parsed as yyyyMMdd. Month
     * and day are only trimmed, never zero-padded, so they should be two digits each. If either
     * "/" is missing, indexOf returns -1 and substring throws. On a parse failure the stack trace
     * is printed and null is returned.
     */
    public static Date Roc2Ad(String inputDate) {
        int pos = inputDate.indexOf("/");
        int pos2 = inputDate.indexOf("/", (pos + 1));
        String yearStr = inputDate.substring(0, pos);
        int year = Integer.parseInt(yearStr.trim()) + 1911;
        String monthStr = inputDate.substring((pos + 1), pos2);

        String dayStr = inputDate.substring(pos2 + 1);
        String retStr = "" + year + monthStr.trim() + dayStr.trim();
        return getDate(retStr, "yyyyMMdd");
    }

    public static Date getDateFromRoc(String rocStr) {
        return Roc2Ad(rocStr);
    }

    /**
     * 取得前一年的日期
     *
     * @param date 日期
     * @return Date
     */
    public static Date prevYear(Date date) {
        return addYear(date, -1);
    }

    /**
     * 取得下一年的日期
     *
     * @param date 日期
     * @return Date
     */
    public static Date nextYear(Date date) {
        return addYear(date, 1);
    }

    /**
     * 對一個日期進行 year 年的加減
     *
     * @param date 日期
     * @param year 年數
     * @return Date
     */
    public static Date addYear(Date date, int year) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * 對一個日期進行 month 月數的加減
     *
     * @param date 日期
     * @param month 月數
     * @return Date
     */
    public static Date addMonth(Date date, int month) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.MONTH, month);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    /**
     * 前一月份
     *
     * @param date 日期
     * @return Date
     */
    public static Date prevMonth(Date date) {
        return addMonth(date, -1);
    }

    /**
     * 下一月份
     *
     * @param date 日期
     * @return Date
     */
    public static Date nextMonth(Date date) {
        return addMonth(date, 1);
    }

    /**
     * 對一個日期進行 day 天數的加減,與nextDate,prevDate同
     *
     * @param date 日期
     * @param day 天數
     * @return Date
     */
    public static Date addDay(Date date, int day) {
        return addDate(date, day);
    }

    /**
     * 對一個日期進行 day 天數的加減,與nextDate,prevDate同
     *
     * @param date 日期
     * @param day 天數
     * @return Date
     */
    public static Date addDate(Date date, int day) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DAY_OF_YEAR, day);
        return cal.getTime();
    }

    /**
     * 前一天, 與prevDate,addDay同
     *
     * @param date 日期
     * @return Date
     */
    public static Date prevDay(Date date) {
        return prevDate(date);
    }

    /**
     * 前一天, 與prevDay,addDay同
     *
     * @param date 日期
     * @return Date
     */
    public static Date prevDate(Date date) {
        return addDate(date, -1);
    }

    /**
     * 下一天, 與nextDate, addDay同
     *
     * @param date 日期
     * @return Date
     */
    public static Date nextDay(Date date) {
        return nextDate(date);
    }

    /**
     * 下一天, 與nextDay, addDay同
     *
     * @param date 日期
     * @return Date
     */
    public static Date nextDate(Date date) {
        return addDate(date, 1);
    }

    /**
     * 對一個日期進行 hour 小時數的加減
     *
     * @param date 日期
     * @param hour 小時數
     * @return Date
     */
    public static Date addHour(Date date, int hour) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.HOUR_OF_DAY, hour);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    /**
     * 下一小時
     */
    public static Date nextHour(Date date) {
        return addHour(date, 1);
    }

    public static Date prevHour(Date date) {
        return addHour(date, -1);
    }

    /**
     * 對一個日期進行 minute 分鐘數的加減
     *
     * @param date 日期
     * @param minute 分鐘數
     * @return Date
     */
    public static Date addMinute(Date date, int minute) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.MINUTE, minute);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    public static Date nextMinute(Date date) {
        return addMinute(date, 1);
    }

    public static Date prevMinute(Date date) {
        return addMinute(date, -1);
    }

    /**
     * 對一個日期進行 second 秒數的加減
     *
     * @param date 日期
     * @param second 秒數
     * @return Date
     */
    public static Date addSecond(Date date, int second) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.SECOND, second);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    public static Date nextSecond(Date date) {
        return addSecond(date, 1);
    }

    public static Date prevSecond(Date date) {
        return addSecond(date, -1);
    }

    public static Date setHour(Date date, int hour) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(GregorianCalendar.HOUR_OF_DAY, hour);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    public static Date setMinute(Date date, int minute) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(GregorianCalendar.MINUTE, minute);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    public static Date setSecond(Date date, int second) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(GregorianCalendar.SECOND, second);
        return cal.getTime();    // 計算完再設給 date, 好處為參數 date 不會被改變
    }

    public static boolean isWeekday(Date date) {
        return (! (isSunday(date) || isSaturday(date)));
    }

    public static boolean isSunday(Date date) {
        return (getDayOfWeek(date) == Calendar.SUNDAY);
    }

    public static boolean isSaturday(Date date) {
        return getDayOfWeek(date) == Calendar.SATURDAY;
    }

    /**
     * 日期的星期 參考 GregorianCalendar 之 SUNDAY(日), MONDAY(一), TUESDAY(二) ...
     *
     * @param date 日期
     * @return 1(SUNDAY), 2(MONDAY), 3(TUESDAY), ..., 7(SATURDAY)
     */
    public static int getDayOfWeek(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(GregorianCalendar.DAY_OF_WEEK);
    }

    /**
     * 判斷兩個日期是否在 month 個月之內, 會先去除到月
     *
     * @param date1 日期1
     * @param date2 日期2
     * @param month 月份數
     * @return 在 month 個月之內則為 true
     */
    public static boolean withinMonth_Trunc(Date date1, Date date2, int month) {
        return withinMonth(date1, date2, month, TruncType.Month);
    }

    /**
     * Both dates are truncated to the given unit first, so only whole units are compared. The
     * result is true when the later date is at or before the earlier date plus month months, so
     * the boundary counts as within. For example, with Month truncation, Jan 31 and Mar 15 with
     * month = 1 become Jan 1 and Mar 1. Jan 1 plus one month is Feb 1, so the result is false. A
     * null type throws NullPointerException at the switch.
     */
    public static boolean withinMonth(Date date1, Date date2, int month, TruncType type) {
        switch (type) {
            case Year:
                date1 = DateUtil.truncToYear(date1);
                date2 = DateUtil.truncToYear(date2);
                break;
            case Month:
                date1 = DateUtil.truncToMonth(date1);
                date2 = DateUtil.truncToMonth(date2);
                break;
            case Day:
                date1 = DateUtil.truncToDay(date1);
                date2 = DateUtil.truncToDay(date2);
                break;
            case Hour:
                date1 = DateUtil.truncToHour(date1);
                date2 = DateUtil.truncToHour(date2);
                break;
            case Minute:
                date1 = DateUtil.truncToMinute(date1);
                date2 = DateUtil.truncToMinute(date2);
                break;
            case Second:
                date1 = DateUtil.truncToSecond(date1);
                date2 = DateUtil.truncToSecond(date2);
                break;
        }

        Date earlier = date1;
        Date later = date2;

        // Orders the pair so argument order does not matter. Equal dates fall to the else branch,
        // which gives the same result.
        if (date2.after(date1)) {
            earlier = date1;
            later = date2;
        } else {
            earlier = date2;
            later = date1;
        }

        return (!later.after(addMonth(earlier, month)));
    }

    /**
     * Token names are listed with longer ones before the shorter tokens they contain ("roc_yyyy"
     * before "yyyy" before "yy", "MM" before "M", "dd" before "d"). Keep that order when adding
     * tokens.
     */
    public static String replaceDateString(String source, Date date) {
        String yyyy0 = DateUtil.getRocYYYY(date);
        String yyyy = DateUtil.getDateString(date, "yyyy");

        String yy   = DateUtil.getDateString(date, "yy");
        String MM   = DateUtil.getDateString(date, "MM");
        String M    = DateUtil.getDateString(date, "M");
        String dd   = DateUtil.getDateString(date, "dd");
        String d    = DateUtil.getDateString(date, "d");

        return StringUtil.replaceVar(source, new String[] {
            "roc_yyyy", "yyyy", "yy", "MM", "M", "dd", "d"
        }, new String[] {
            yyyy0, yyyy, yy, MM, M, dd, d
        });
    }

    public static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);
    }

}
