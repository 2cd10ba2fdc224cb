/*
 * Static helpers for the data layer. They convert service exceptions to ErrorInfo, decode dates
 * packed into integers as yyyyMMdd or yyyyMMddHHmmss, read and write XML through Simple XML's
 * Persister and JSON through GsonUtil, parse strings and numbers with fallbacks, and close streams
 * while printing failures. The largest method, buildFilterPairs, turns a warrant Condition into
 * (StockField, value) pairs according to the condition's field type. For day-offset conditions it
 * shifts from the SystemStatus last-update date. Several small helpers build or test names and
 * keys around the SYSCAMPUS and SYSTRADE constants.
 */
package com.garnebex.djcore.util;

import android.util.SparseArray;

import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.webservice.ServiceException;

import dj.util.Triple;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class DjHelper {

    /**
     * The error code is the service status code as text, and the message puts the exception
     * message and the URL on two lines. mErrDomain is not set here.
     */
    public static ErrorInfo toErrorResult(ServiceException exception) {
        ErrorInfo result = new ErrorInfo();
        result.mErrCode = String.valueOf(exception.getStatusCode());
        result.mErrMsg = String.format("%s\n%s", exception.getMessage(), exception.getUrl());
        return result;
    }

    /**
     * Records the exception's message, which may be null, under the Exception domain. No error
     * code is set.
     */
    public static ErrorInfo fromException(Exception exception) {
        ErrorInfo result = new ErrorInfo();
        result.mErrDomain = ErrorInfo.ErrorDomain.Exception;
        result.mErrMsg = exception.getMessage();
        return result;
    }

    /**
     * Creates a new formatter on every call instead of using the DateUtils cache. An invalid
     * pattern throws IllegalArgumentException.
     */
    public static String formatDate(java.util.Date date, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    /**
     * Unpacks yyyyMMdd by integer division: 20240305 / 10000 gives year 2024, and the remainder
     * 305 gives month 3 (305 / 100) and day 5 (305 % 100). createDate then builds local midnight
     * and takes the month as 1-based.
     */
    public static java.util.Date parseDateYmd(long date) {
        final long DIV = 10000L;
        long y = date / DIV;
        long md = date % DIV;
        long m = md / 100L;
        long d = md % 100L;
        return DateUtils.createDate((int)y, (int)m, (int)d);
    }

    /**
     * Splits the number at 10^6 into a yyyyMMdd date part and an HHmmss time part, and unpacks
     * each like parseDateYmd. For example, the time part 140709 gives hour 14, minute 7 and second
     * 9.
     */
    public static java.util.Date parseDateTime(long datetime) {
        final long DIV = 10000L;
        long date = datetime / 1000000L;
        long time = datetime % 1000000L;
        long y = date / DIV;
        long md = date % DIV;
        long m = md / 100L;
        long d = md % 100L;
        long hh = time / DIV;
        long ms = time % DIV;
        long mm = ms / 100L;
        long ss = ms % 100L;
        return DateUtils.createDateTime((int)y, (int)m, (int)d, (int)hh, (int)mm, (int)ss);
    }

    /**
     * Compares components with equals, so boxed Integers match by value. A null triple on either
     * side gives false. In the year, month, day order that intToTriple builds, the day is checked
     * first.
     */
    public static boolean isSameDate(Triple<Integer, Integer, Integer> d1, Triple<Integer, Integer, Integer> d2) {
        if (d1==null || d2==null) return false;
        if (!d1.get3().equals(d2.get3())) return false;
        if (!d1.get2().equals(d2.get2())) return false;
        if (!d1.get1().equals(d2.get1())) return false;
        return true;
    }

    /**
     * Trims and upper-cases the text before Enum.valueOf, so " bid " matches a constant named BID.
     * An unknown name prints the stack trace and returns null.
     */
    public static <T extends Enum<T>> T parseEnum(Class<T> enumClz, String str) {
        if (enumClz==null || str==null) return null;
        try {
            return Enum.valueOf(enumClz, str.trim().toUpperCase());
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static <T> T parseXml(Class<T> clz, InputStream is) throws Exception {
        return readXml(clz, is);
    }

    public static <T> T readXml(Class<T> clz, InputStream is) throws Exception {
        // Builds a new Persister on every call. AnnotationStrategy lets @Convert annotations on
        // the target class choose custom converters.
        Serializer serializer = new Persister(new AnnotationStrategy());
        return serializer.read(clz, is);
    }

    public static <T> T readXmlString(Class<T> clz, String str) throws Exception {
        Serializer serializer = new Persister(new AnnotationStrategy());
        return serializer.read(clz, str);
    }

    /**
     * Chooses XML or JSON through ContentType.fromString. Any other content type returns null
     * without reading the stream.
     */
    public static <T> T readByFormat(String formatStr, Class<T> clz, InputStream is) throws Exception {
        T result = null;
        ContentType contentType = ContentType.fromString(formatStr);
        if (contentType == ContentType.XML)
            result = readXml(clz, is);
        else if (contentType == ContentType.JSON)
            result = GsonUtil.fromStream(is, clz);
        return result;
    }


    /**
     * ByteArrayOutputStream.toString() decodes the written bytes with the platform default
     * charset.
     */
    public static String toXml(Object obj) throws Exception {
        Serializer serializer = new Persister(new AnnotationStrategy());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        serializer.write(obj, os);
        return os.toString();
    }

    /**
     * Only null or "" fall back to def. Blank or non-numeric text throws NumberFormatException.
     */
    public static double parseDoubleOr(String str, double def) {
        return isNullOrEmpty(str) ? def : Double.parseDouble(str);
    }

    /**
     * Follows the same rule as parseDoubleOr, and values outside the long range also throw.
     */
    public static long parseLongOr(String str, long def) {
        return isNullOrEmpty(str) ? def : Long.parseLong(str);
    }

    public static int parseIntOr(String str, int def) {
        return isNullOrEmpty(str) ? def : Integer.parseInt(str);
    }

    public static String defaultIfEmpty(String str, String def) {
        if (isNullOrEmpty(str))
            return def;
        else
            return str;
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }

    /**
     * A String argument binds to the String overload at compile time, so this overload serves
     * StringBuilder and other CharSequence types.
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Uses the same yyyyMMdd division as parseDateYmd but keeps the month 1-based. tripleToInt
     * reverses it: (2024, 3, 5) gives 2024*10000 + 3*100 + 5 = 20240305.
     */
    public static Triple<Integer, Integer, Integer> intToTriple(int dateInt) {
        int y = dateInt / 10000;
        int md = dateInt % 10000;
        int m = md / 100;
        int d = md % 100;
        return new Triple<Integer,Integer,Integer>(y, m, d);
    }

    public static int tripleToInt(Triple<Integer, Integer, Integer> t) {
        // A null triple packs to 0, which intToTriple turns back into (0, 0, 0).
        if (t == null) return 0;
        return t.get1()*10000 + t.get2()*100 + t.get3();
    }

    /**
     * Splits the version at its last dot. With timeSystem, the suffix is an Exchange name replaced
     * by its numeric ID; otherwise the suffix is a number replaced by that Exchange's code. An
     * empty string or one with no dot gives null, and a non-numeric suffix in the second case
     * throws NumberFormatException.
     */
    public static String formatVersionCode(String ver, boolean timeSystem) {
        if (ver.isEmpty()) return null;
        int pos = ver.lastIndexOf('.');
        if (pos != -1) {
            String main = ver.substring(0, pos);
            String time = ver.substring(pos + 1);
            if (timeSystem) {
                return String.format("%s.%d", main, Exchange.fromName(time).getID());
            }
            else {
                return String.format("%s.%s", main, Exchange.fromValue(Integer.valueOf(time).intValue()).getCode());
            }
        }
        return null;
    }

    public static String escapeXml(String xmlstr) {
        if (isNullOrEmpty(xmlstr)) return xmlstr;
        // The ampersand must be replaced first. Otherwise the ampersands of the entities added
        // next would be escaped again, turning "<" into "&amp;lt;".
        xmlstr = xmlstr.replace("&", "&amp;");
        xmlstr = xmlstr.replace("<", "&lt;");
        xmlstr = xmlstr.replace(">", "&gt;");
        xmlstr = xmlstr.replace("\"", "&quot;");
        xmlstr = xmlstr.replace("'", "&apos;");
        return xmlstr;
    }

    /**
     * Appends the delimiter after every element and then cuts the final one off, so [a, b] with
     * "," builds "a,b," and returns "a,b". Null elements appear as "null".
     */
    public static String joinWith(List<String> strList, String delimiter) {
        String result = "";
        for (String str : strList) {
            result += (str + delimiter);
        }
        // Skipped for an empty list, where nothing was appended, and for an empty delimiter, where
        // there is nothing to remove.
        if (strList.size() > 0 && !delimiter.isEmpty())
            result = result.substring(0, result.length() - delimiter.length());
        return result;
    }

    /**
     * The item at a position that counts only the non-null items of the list, or null past its end.
     */
    public static <T> T getNonNullAt(List<T> list, int position) {
        int index = 0;
        for (T item : list) {
            // Null items are skipped before the index advances, so in [null, a, null, b] position
            // 1 returns b. A negative position never matches and gives null.
            if (item == null) {
                continue;
            }
            if (index == position) {
                return item;
            }
            index++;
        }
        return null;
    }

    /**
     * Returns origin unchanged when text is null or empty. Otherwise text goes in parentheses
     * after origin, e.g. "Name (note)".
     */
    public static String appendInParens(String text, String origin) {
        if (isNullOrEmpty(text)) return origin;
        return String.format("%s (%s)", origin, text);
    }

    /**
     * Field IDs that containsVolumeField reports as volume fields, searched by a linear scan.
     */
    private static int[] gVolumeFieldIDs = {
            51, 52, 13, 22, 23, 24, 25, 26, 236, 237, 238, 239, 240, 6013,
            32, 33, 34, 35, 36, 246, 247, 248, 249, 250, 6014,
            61, 62, 63, 64, 65, 229, 347, 348, 349, 350, 30026, 30027,
            849, 832,
            833, 834, 835, 836, 842, 843, 844, 845, 846
    };

    /**
     * Keeps only the first and last characters around four asterisks, so "abcdef" gives "a****f".
     * A single character is followed by the asterisks, and null or empty input gives "".
     */
    public static String maskString(String str) {
        if (str == null || str.isEmpty())
            return "";
        if (str.length() == 1)
            return str + "****";
        else
            return str.charAt(0) + "****" + str.charAt(str.length() - 1);
    }

    public static boolean containsVolumeField(int fieldID) {
        for (int i = 0; i < gVolumeFieldIDs.length; i++) {
            if (gVolumeFieldIDs[i] == fieldID)
                return true;
        }
        return false;
    }

    /**
     * Drops the ".0" from whole values, so 3.0f gives "3" while 3.5f gives "3.5". NaN never equals
     * its cast, so it prints as "NaN".
     */
    public static String floatToString(float f) {
        int int_val = (int)f;
        if (f == int_val) {
            return String.valueOf(int_val);
        }
        else {
            return String.valueOf(f);
        }
    }

    /**
     * Copies every key and value with append, which is cheapest when keys arrive in increasing
     * order and still replaces an existing key otherwise.
     */
    public static void putAll(SparseArray destArray, SparseArray sourceArray) {
        for (int i = 0; i < sourceArray.size(); i++) {
            int key = sourceArray.keyAt(i);
            destArray.append(key, sourceArray.valueAt(i));
        }
    }

    /**
     * Only SocketTimeoutException and its subclasses count. A timeout wrapped as the cause of
     * another exception is not unwrapped.
     */
    public static boolean isTimeout(Throwable e) {
        return e instanceof SocketTimeoutException;
    }

    public static String escapeSpecialChars(String origin) {
        if (isNullOrEmpty(origin))
            return origin;
        String[] specialArray = specialCharArray;
        for (String str : specialArray) {
            if (origin.contains(str)) {
                // Every entry in specialCharArray is one character, so its first char is the whole
                // entry. Adding 65248 maps, for example, the apostrophe (39) to U+FF07 (65287) and
                // "&" (38) to U+FF06.
                char c = str.toCharArray()[0];
                char c2 = (char)(65248+c); //轉成全型字元
                String text2 = String.valueOf(c2);
                origin = origin.replace(str, text2);
            }
        }
        return origin;
    }

    /**
     * The characters escapeSpecialChars rewrites, each checked and replaced in this order.
     */
    public final static String[] specialCharArray = {"'", "\"", "\\", "|", "^", "$", "!", "*", ">", "<", "#", "=", "%", "+", "&", ";"};

    public static final String SYSCAMPUS = "SYSCAMPUS";
    public static final String SYSTRADE = "SYSTRADE";
    public static final int SEARCH_INTERVAL = 200;
    private static String mSpotIP = null;

    /**
     * Matches the literal case-insensitively, so "systrade" also counts.
     */
    public static boolean isSysTrade(String name) {
        String sysTrade = "SYSTRADE";
        return (name.compareToIgnoreCase(sysTrade) == 0);
    }

    public static boolean isSysCampus(String name) {
        String sysCampus = "SYSCAMPUS";
        return (name.compareToIgnoreCase(sysCampus) == 0);
    }

    /**
     * Returns an empty list for a null condition, a null or empty ID, or a StockField the switch
     * does not handle. SetValue equal to AllValue, ignoring case, is the no-restriction case: it
     * sends an empty value. Range cases split Key and SetValue on ';' and need exactly two set
     * values, one per key, or they add nothing.
     */
    public static List<Pair2<StockField, String>> buildFilterPairs(Condition mCondition) {
        List<Pair2<StockField, String>> list = new ArrayList();
        if (mCondition == null || isNullOrEmpty(mCondition.ID))
            return list;

        StockField field = StockField.fromValue(mCondition.ID);
        switch (field) {
            case BaseID:
            // A selection equal to AllValue sends an empty value for the Key field, and any other
            // selection is sent as it is.
            case BrokerID: {
                String setValue = "";
                if (!mCondition.AllValue.equalsIgnoreCase(mCondition.SetValue))
                    setValue = mCondition.SetValue;
                list.add(Pair2.of(StockField.fromValue(mCondition.Key), setValue));
            }
            break;
            case Kind: {
                String setValue = "";
                // In the all-values case SetValue passes through, but it is cleared when it is
                // "Inf" or "-Inf". Any other selection is kept only if some item carries that
                // value, and otherwise stays empty.
                if (mCondition.AllValue.equalsIgnoreCase(mCondition.SetValue)) {
                    String value = mCondition.SetValue;
                    if (value.equalsIgnoreCase("Inf") || value.equalsIgnoreCase("-Inf"))
                        value = "";
                    setValue = value;
                }
                else {
                    // Later matching items overwrite earlier ones, but they all carry the matched
                    // value, so the result is the same.
                    for (ConditionItem item : mCondition.items) {
                        String value = item.Value;
                        if (value.equalsIgnoreCase(mCondition.SetValue))
                            setValue = item.Value;
                    }
                }
                list.add(Pair2.of(StockField.fromValue(mCondition.Key), setValue));
            }
            break;
            case PDRatio: {
                // Here the all-values pair is keyed by ID, not Key. Otherwise each of the two set
                // values is looked up among the items. Every matching item adds a pair for the key
                // at the same index, with "Inf" or "-Inf" sent as empty.
                if (mCondition.AllValue.equalsIgnoreCase(mCondition.SetValue)) {
                    list.add(Pair2.of(StockField.fromValue(mCondition.ID), ""));
                }
                else {
                    String[] setArray = mCondition.SetValue.split(";");
                    String[] keyArray = mCondition.Key.split(";");
                    // A break inside the case block leaves the whole switch, so a SetValue without
                    // exactly two parts adds no pair.
                    if (setArray.length != 2)
                        break;
                    for (int s = 0; s < setArray.length; s++) {
                        for (ConditionItem item : mCondition.items) {
                            if (setArray[s].equalsIgnoreCase(item.Value)) {
                                String value = item.Value;
                                if (value.equalsIgnoreCase("Inf") || value.equalsIgnoreCase("-Inf"))
                                    value = "";
                                list.add(Pair2.of(StockField.fromValue(keyArray[s]), value));
                            }
                        }
                    }
                }
            }
            break;
            case MatchD: {
                SystemStatus sys = SystemStatus.getInstance();
                Date beginDate = sys.getLastUpdate();
                if (mCondition.AllValue.equalsIgnoreCase(mCondition.SetValue)) {
                    list.add(Pair2.of(StockField.fromValue(mCondition.ID), ""));
                }
                else {
                    String[] setArray = mCondition.SetValue.split(";");
                    String[] keyArray = mCondition.Key.split(";");
                    if (setArray.length != 2)
                        break;
                    for (int s = 0; s < setArray.length; s++) {
                        for (ConditionItem item : mCondition.items) {
                            if (setArray[s].equalsIgnoreCase(item.Value)) {
                                String value = item.Value;
                                // Item values are day offsets from the last update date. "-Inf"
                                // becomes 0, and "Inf" uses the Name of the last item as the
                                // offset. The shifted date is sent as yyyyMMdd, so offset -7 gives
                                // the date one week before the last update. An empty item value is
                                // sent empty.
                                if (isNullOrEmpty(value) == false) {
                                    if (value.equalsIgnoreCase("-Inf"))
                                        value = "0";
                                    if (value.equalsIgnoreCase("Inf")) {
                                        ConditionItem findItem = mCondition.items.get(mCondition.items.size() - 1);
                                        value = findItem.Name;
                                    }
                                    // Integer.parseInt throws NumberFormatException for a
                                    // non-numeric offset or Name, and this method does not catch
                                    // it.
                                    int shiftCount = Integer.parseInt(value);
                                    Date targetDate = DateUtils.shiftDays(beginDate, shiftCount);
                                    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                                    value = fmt.format(targetDate);
                                }
                                list.add(Pair2.of(StockField.fromValue(keyArray[s]), value));
                            }
                        }
                    }
                }
            }
            break;
            case Share:
            case IV:
            case EGR: {
                // Range values come straight from SetValue without an item lookup. With "10;Inf",
                // the first key gets "10" and the second gets "".
                if (mCondition.AllValue.equalsIgnoreCase(mCondition.SetValue)) {
                    list.add(Pair2.of(StockField.fromValue(mCondition.ID), ""));
                }
                else {
                    String[] setArray = mCondition.SetValue.split(";");
                    String[] keyArray = mCondition.Key.split(";");
                    if (setArray.length != 2)
                        break;
                    for (int s = 0; s < setArray.length; s++) {
                        String value = setArray[s];
                        if (value.equalsIgnoreCase("Inf") || value.equalsIgnoreCase("-Inf")) {
                            value = "";
                        }
                        list.add(Pair2.of(StockField.fromValue(keyArray[s]), value));
                    }
                }
            }
            break;
            case WVol: {
                String[] keyArray = mCondition.Key.split(";");
                String[] setArray = mCondition.SetValue.split(";");
                // Unlike the other range cases, the all-values case clears every ';'-separated
                // key, so a Key of "A;B" yields two pairs with empty values.
                if (mCondition.AllValue.equalsIgnoreCase(mCondition.SetValue)) {
                    for (String key : keyArray) {
                        list.add(Pair2.of(StockField.fromValue(key), ""));
                    }
                }
                else {
                    if (setArray.length != 2)
                        break;
                    for (int s = 0; s < setArray.length; s++) {
                        String value = setArray[s];
                        if (value.equalsIgnoreCase("Inf") || value.equalsIgnoreCase("-Inf")) {
                            value = "";
                        }
                        list.add(Pair2.of(StockField.fromValue(keyArray[s]), value));
                    }
                }
            }
            break;
            default:
                break;
        }
        return list;
    }

    public static void closeQuietly(InputStream is)
    {
        // A null stream is ignored, and any exception from close is printed instead of thrown.
        if(is!=null)
            try {
                is.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
    }

    public static void closeQuietly(OutputStream os)
    {
        if(os!=null)
            try {
                os.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
    }

    public static void closeQuietly(BufferedWriter bufferedWriter)
    {
        if(bufferedWriter!=null)
            try {
                bufferedWriter.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
    }

    public static void closeQuietly(Closeable closeable)
    {
        // This overload serves Closeable types without a more specific overload above. It catches
        // only IOException, so a runtime exception from close propagates.
        if(closeable!=null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefixes "SYSCAMPUS_". isSysCampusKey tests for that prefix, and stripSysCampusPrefix
     * removes it.
     */
    public static String toSysCampusKey(String key) { return SYSCAMPUS + "_" + key; }
    public static boolean isSysCampusKey(String key) {
        return key.startsWith(SYSCAMPUS + "_");
    }
    /**
     * String.replace removes every occurrence, not only the leading one, so
     * "SYSCAMPUS_x_SYSCAMPUS_y" becomes "x_y".
     */
    public static String stripSysCampusPrefix(String key) { return key.replace(SYSCAMPUS + "_", ""); }
    public static String getSysCampusName() { return SYSCAMPUS; }
    public static String getSysTradeName() { return SYSTRADE; }
}
