/*
 * Groups static helpers for showing news. It packs yyyyMMdd and HHmmss integers into display text,
 * and builds NewsItem and NewsList objects from TableSpec rows and SymbolKey maps. It also reads
 * and writes the provider parameter and text size index in app settings, and checks whether HTML
 * content is blank. For thumbnails it loads them into an ImageView and trims their folder on a
 * background task by deleting the oldest files. The only shared state is the app settings reached
 * through AppContextHolder.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.news.model.NewsItem;
import com.garnebex.djcoreapp.mode.news.model.NewsList;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, and the class keeps no instance state.
 */
public class NewsHelper2 {

    public final static Logger logger = LoggerFactory.getLogger(NewsHelper2.class);

    public static final String UTF8StringEncoding = "UTF-8";

    public static final String BIG5StringEncoding = "Big5";

    public static final String BIG5StringEncoding_HKSCS = "Big5_HKSCS";

    /**
     * Passed to sortFilesByModified: 1 orders files from oldest to newest modification time, and
     * -1 from newest to oldest.
     */
    public static final int SORT_TYPE_INCREMENY = 1;

    public static final int SORT_TYPE_DECREMENT = -1;

    private static final String SEP_DATE = "/";

    private static final String SEP_TIME = ":";

    private static final String STR_BLANK = " ";

    /**
     * Folder under the app's files directory that cleanThumbnailFolder measures and trims.
     */
    public static final String NEWS_THUMBNAIL_FOLDER_NAME = "NewsThumbnail";
    public static final String NEWS_THUMBNAIL_TMP_FOLDER_NAME = "NewsThumbnailTmp";

    public static final int NEWSHEADLINE_CACHE_SIZE = 30;

    public static final int NEWSDETAIL_CACHE_SIZE = 3;

    /**
     * Content longer than this many bytes, in the platform default charset, is taken as non-blank
     * without stripping tags.
     */
    private static final int NEWS_HTMLCONTENT_MIN_BYTES = 100;

    /**
     * Index 1 selects the second entry of the size arrays when no index has been stored.
     */
    private static final int NEWS_CONTENT_TEXT_SIZE_INDEX_DEFAULT = 1;

    /**
     * Indexed by the stored text size index; an index above 4 is clamped to 4 by
     * getContentTextSize.
     */
    private static final int[] NEWS_CONTENT_TEXT_SIZE_RESOURCE_ARRAY = {

            AppResources.DimenRes.dimen_size_16sp,
            AppResources.DimenRes.dimen_size_18sp,
            AppResources.DimenRes.dimen_size_20sp,
            AppResources.DimenRes.dimen_size_24sp,
            AppResources.DimenRes.dimen_size_28sp,

    };

    /**
     * Holds the same five dimens as the content array and is read with the same stored index.
     */
    private static final int[] NEWS_CONTENT_SYMBOL_TAG_TEXT_SIZE_RESOURCE_ARRAY = {

            AppResources.DimenRes.dimen_size_16sp,
            AppResources.DimenRes.dimen_size_18sp,
            AppResources.DimenRes.dimen_size_20sp,
            AppResources.DimenRes.dimen_size_24sp,
            AppResources.DimenRes.dimen_size_28sp,

    };

    /**
     * 設為預設顯示的日期範圍；
     */
    public static final int NEWS_SYMBOLNEWS_DEFAULT_DAY = 30;

    /**
     * 將 yyyyMMdd 與 HHmmss 的數字格式化為 yyyy/MM/dd HH:mm；
     */
    public static String formatDateTime(final int date, final int time) {

        // Splits both integers into zero-padded parts, then joins them. For example, time 93005
        // gives hour 9, minute 30 and second 5, padded to "09", "30" and "05", and the text ends
        // in "09:30".
        DateParts parse = new DateParts();
        setDate(parse, date);
        setTime(parse, time);
        return toDateTimeString(parse);
    }

    /**
     * Uses plain integer division with no range check, so a month value of 13 stays "13", and a
     * year is padded only up to two digits.
     */
    private static void setDate(DateParts parse, int date) {
        int year = date/10000;
        int month = (date%10000)/100;
        int day = (date%10000)%100;

        parse.year = String.valueOf(year);
        parse.month = String.valueOf(month);
        parse.day = String.valueOf(day);

        parse.year = fillZero(parse.year);
        parse.month = fillZero(parse.month);
        parse.day = fillZero(parse.day);
    }

    /**
     * Splits the time the same way as setDate, but toDateTimeString does not append the second
     * part.
     */
    private static void setTime(DateParts parse, int time) {
        int hh = time/10000;
        int mm = (time%10000)/100;
        int ss = (time%10000)%100;

        parse.hour = String.valueOf(hh);
        parse.minute = String.valueOf(mm);
        parse.second = String.valueOf(ss);

        parse.hour = fillZero(parse.hour);
        parse.minute = fillZero(parse.minute);
        parse.second = fillZero(parse.second);
    }

    /**
     * Adds at most one leading zero, and only when the text is shorter than two characters, so
     * "-5" stays as it is.
     */
    private static String fillZero(String text) {
        if (text.length()<2) {
            text = "0" + text;
        }
        return text;
    }

    /**
     * Output stops at the minute, giving the form yyyy/MM/dd HH:mm; formatDateTime never passes
     * null here.
     */
    private static String toDateTimeString(DateParts parse) {
        if(parse == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        text.append(parse.year);
        text.append(SEP_DATE);
        text.append(parse.month);
        text.append(SEP_DATE);
        text.append(parse.day);
        text.append(STR_BLANK); // 分隔
        text.append(parse.hour);
        text.append(SEP_TIME);
        text.append(parse.minute);
        return text.toString();
    }

    /**
     * Returns null unless the spec and its ColumnInfo are present and the mode is
     * ContentMode.Content. The time text comes from getAlign as the yyyyMMdd value and
     * getSortOrder as the HHmmss value, and the read flag comes from isVisible.
     */
    public static NewsItem buildNewsItem(TableSpec spec, final boolean isShowAds){
        if(spec == null || spec.getColumnInfo() == null || spec.getMode() != ContentMode.Content){
            return null;
        }else{
            String format = spec.getColumnInfo().getFormat();
            String title = spec.getTitle();
            boolean isReady = spec.isReady();
            String content = spec.getColumnInfo().getValue();
            String time = formatDateTime(spec.getColumnInfo().getAlign(), spec.getColumnInfo().getSortOrder());
            boolean isRead = spec.getColumnInfo().isVisible();
            String id = spec.getToken();
            return new NewsItem(title,format,isReady,content,time,isRead,id,isShowAds);
        }
    }

    /**
     *  僅包含顯示所有symbol name而已
     * */
    public static NewsList buildNewsList(String id, NewsList.ListType type, Map<String, SymbolKey> keys) {

        // Entries are added in the map's key iteration order, so a HashMap gives no fixed order.
        NewsList newsList = new NewsList(id,type);

        if(keys != null && keys.size() > 0) {

            for (String key : keys.keySet()) {
                SymbolKey symbolKey = keys.get(key);

                // Entries the quote service knows use their own id and name, and all others use the map key. A null
                // SymbolKey falls to the else branch and is passed on as null.
                if (symbolKey != null && symbolKey.isValid()) {
                    newsList.add(NewsList.SymbolEntry.fromId(symbolKey,symbolKey.getStockDetail().getCode(),symbolKey.getStockDetail().getName()));
                } else {
                    newsList.add(NewsList.SymbolEntry.fromId(symbolKey,key,null));
                }
            }


        }
        return newsList;
    }


    /**
     * Reads the provider parameter from app settings. When it is null or empty, the default is
     * written back, so later reads find a stored value.
     */
    public static String getNewsProviderParams() {

        String newsID = AppContextHolder.getAppSetting().getString(
                ((AppPreferences)AppObjectStore.get(DataTableType.AppPreference)).keyOf(PreferenceKey.NewsProviderParams), false);

        if (newsID == null || newsID.equals("")) {
            newsID = "XN;JN"; //預設XN和JN
            setNewsProviderParams(newsID);
        }

        return newsID;
    }

    public static void setNewsProviderParams(String params) {

        // Uses the same key lookup and the same false flag as the read in getNewsProviderParams.
        AppContextHolder.getAppSetting().putString(
                ((AppPreferences)AppObjectStore.get(DataTableType.AppPreference)).keyOf(PreferenceKey.NewsProviderParams), params, false);
    }



    /**
     * These helpers return the object cast to the type, or null when it is null or of another
     * type, instead of throwing.
     */
    public static String asString(Object object){
        return object instanceof String ? (String) object : null;
    }

    public static List asList(Object object){
        return object instanceof List ? (List) object : null;
    }

    public static Boolean asBoolean(Object object){
        return object instanceof Boolean ? (Boolean) object : null;
    }

    public static Pair2 asPair(Object object){
        return object instanceof  Pair2 ? (Pair2) object : null;
    }

    public static ContentMode asContentType(Object object){
        return object  instanceof ContentMode ? (ContentMode) object : null;
    }

    public static SymbolKey asDataItem(Object object){
        return object instanceof SymbolKey ? (SymbolKey) object : null;
    }

    /**
     * Works like buildNewsList, but each entry also carries the pair value found in the spec for
     * that map key. A null spec gives null values for every entry.
     */
    public static NewsList buildNewsListWithContent(String id, TableSpec spec, NewsList.ListType type, Map<String, SymbolKey> keys) {

        NewsList newsList = new NewsList(id,type);

        if(keys != null && keys.size() > 0) {

            for (String key : keys.keySet()) {
                SymbolKey symbolKey = keys.get(key);

                // The extra value is looked up by the map key even when a known entry is labelled
                // with its own id.
                if (symbolKey != null && symbolKey.isValid()) {
                    newsList.add(NewsList.SymbolEntry.fromId(symbolKey,symbolKey.getStockDetail().getCode(),findParamValue(spec, key)));
                } else {
                    String src = findParamValue(spec, key);
                    newsList.add(NewsList.SymbolEntry.fromId(symbolKey,key,src));
                }
            }
        }
        return newsList;
    }

    /**
     * Returns the second value of the first pair whose first value matches the key, ignoring case.
     * Null pairs and pairs with an empty first value are skipped. For example, items [("ABC","x")]
     * with key "abc" give "x".
     */
    private static String findParamValue(TableSpec content, String key){
        if(content == null){
            return null;
        }else{

            List<Pair2<String,String>> param = content.getItems();

            for (Pair2<String, String> paramPair: param) {
                if(paramPair != null && !DjHelper.isNullOrEmpty(paramPair.first) && paramPair.first.equalsIgnoreCase(key)){
                    return paramPair.second;
                }
            }

        }
        return null;
    }

    /**
     * 找出 index 對應的 key；找不到時回傳 null
     * */
    public static String findKeyByValue(IndexMap indexMap,int index){
        // Scans in key iteration order and returns the first match, so with duplicate values,
        // which key wins depends on that order.
        for (String key : indexMap.keySet()){
            int value = indexMap.get(key);
            if(value == index){
                return key;
            }
        }
        return null;
    }

    /**
     * Html type content empty check;
     * */
    public static boolean isBlankHtml(String content){
        // For example, "<p>&nbsp;</p>" strips to "" and counts as blank, while "<p> </p>" leaves "
        // " and does not.
        if(DjHelper.isNullOrEmpty(content)){
            return true;
        }else if(content.getBytes().length > NEWS_HTMLCONTENT_MIN_BYTES){
            return false;
        }else{
            // Tags are removed non-greedily and "&nbsp;" is dropped. Any other whitespace left
            // over still counts as content.
            String removeTag = content.replaceAll("\\<.*?\\>","").replace("&nbsp;","");
            if(removeTag.length() == 0){
                return true;
            }else{
                return false;
            }
        }
    }

    public static void cleanThumbnailFolder(Context context){
        // Must match the folder path that thumbnails are stored under, or nothing is trimmed.
        final File folder = new File(context.getFilesDir().getPath() + '/' + NEWS_THUMBNAIL_FOLDER_NAME);

        if(!folder.exists()){
            return;
        }

        // Integer division truncates to whole megabytes, so 9.9 MB counts as 9 and is skipped,
        // while 10.9 MB counts as 10 and is trimmed.
        final long folderSizeM = AppFileUtil.calculateSize(folder)/1024/1024;
        if(folderSizeM < 10){
            return; // 未達10M不自動清除
        }

        // The size check runs on the calling thread, and only listing and deleting move to
        // TaskRunner.
        TaskRunner.runTask(new Runnable() {
            @Override
            public void run() {

                File[] files = folder.listFiles();
                // Ascending order puts the oldest files first, so the loop removes the older half.
                // With 5 files, 5/2 = 2 are deleted. A failed delete is logged, and the loop
                // carries on.
                files = sortFilesByModified(files, SORT_TYPE_INCREMENY);

                for(int index=0;index<files.length/2;index++) {
                    boolean success = files[index].delete();
                    if(!success) {
                        logger.warn("checkNewsThumbnailFolderSize ： 刪除檔案失敗 檔案名稱 ： {}",files[index].getName());
                    }
                }
            }
        });
    }

    /**
     * File to ImageView
     * @param imageViewIcon 圖片view
     * @param thumbnailFile 圖片file
     * */
    public static boolean loadThumbnail(Context context, ImageView imageViewIcon, File thumbnailFile){
        // A file that exists but does not decode returns false and leaves the view untouched. The
        // context parameter is not read.
        if(thumbnailFile != null && thumbnailFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(thumbnailFile.getPath());
            if(bitmap == null){
                return false;
            }
            // The view is detached from its parent before the bitmap is set.
            ViewUtils.detachFromParent(imageViewIcon);

            imageViewIcon.setImageBitmap(bitmap);

            return true;

        }else{
            logger.error("updateThumbnail ： 圖檔不存在");
            return false;
        }
    }

    /**
     * 以最後編輯時間排序，mode = {@link #SORT_TYPE_INCREMENY}
     * 由新至舊排序，{@link #SORT_TYPE_DECREMENT}
     * @param files 要排序的檔案集合
     * @param sortType 排序的模式
     * @return 排序後的檔案集合
     * */
    public static File[] sortFilesByModified(File[] files, final int sortType) {
        // Sorts the given array in place and returns that same array.
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLastModified((File) o1, (File) o2);
            }

            public int compareLastModified(File o1, File o2) {

                // The difference is kept as a long and only its sign is used, so large timestamps
                // cannot overflow an int. With sortType 1, a newer o1 returns 1 and sorts after
                // o2.
                long diff = o1.lastModified() - o2.lastModified();

                if (diff > 0) {
                    return sortType;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -sortType;
                }
            }
        });

        return files;
    }

    /***
     * 取得新聞內文字體大小；
     */
    public static int getContentTextSize(Context context){
        // The stored index is clamped and the clamped value is saved back. The pixel size is
        // divided by density and truncated; for example, 36 px at density 2.0 gives 18.
        final float density = context.getResources().getDisplayMetrics().density;
        int index = getContentTextSizeIndex();
        if(index > NEWS_CONTENT_TEXT_SIZE_RESOURCE_ARRAY.length - 1){ // 超出範圍時改存最大的 index
            index = NEWS_CONTENT_TEXT_SIZE_RESOURCE_ARRAY.length - 1;
            AppContextHolder.getAppSetting().setInt(PreferenceKey.NewsContentTextSizeIndex, index);
        }
        return (int)(context.getResources().getDimensionPixelSize(NEWS_CONTENT_TEXT_SIZE_RESOURCE_ARRAY[index])/density);
    }

    /**
     * Shares the stored index with getContentTextSize, so clamping here also rewrites the index
     * used for content text.
     */
    public static int getSymbolTagTextSize(Context context){
        final float density = context.getResources().getDisplayMetrics().density;
        int index = getContentTextSizeIndex();
        if(index > NEWS_CONTENT_SYMBOL_TAG_TEXT_SIZE_RESOURCE_ARRAY.length - 1){ // 超出範圍時改存最大的 index
            index = NEWS_CONTENT_SYMBOL_TAG_TEXT_SIZE_RESOURCE_ARRAY.length - 1;
            AppContextHolder.getAppSetting().setInt(PreferenceKey.NewsContentTextSizeIndex, index);
        }
        return (int)(context.getResources().getDimensionPixelSize(NEWS_CONTENT_SYMBOL_TAG_TEXT_SIZE_RESOURCE_ARRAY[index])/density);
    }

    public static int getContentTextSizeIndex(){
        // Falls back to NEWS_CONTENT_TEXT_SIZE_INDEX_DEFAULT when no index is stored.
        return AppContextHolder.getAppSetting().getInt(PreferenceKey.NewsContentTextSizeIndex, NEWS_CONTENT_TEXT_SIZE_INDEX_DEFAULT);
    }

    public static int[] getContentTextSizeResourceArray(){
        // Returns the array itself rather than a copy, so writing into it changes the sizes for
        // every later call.
        return NEWS_CONTENT_TEXT_SIZE_RESOURCE_ARRAY;
    }
}
