/*
 * Declares, with no implementation and no fields, the operations a news store subclass must
 * supply. Its signatures cover news entries keyed by string ids or tokens and carried as TableSpec
 * and ColumnInfo values, favorite and read id lists, sort and offline state, cache-keyed maps of
 * SymbolKey entries, and store lifecycle calls. Any call order, persistence or thread rules come
 * from the subclass, not from here.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcoreapp.mode.news.newsprovider.NewsProvider;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every member is abstract, so a concrete subclass must implement all of them, and no default
 * behaviour is inherited.
 */
public abstract class NewsDataStore {

    /**
     * Takes a ColumnInfo and a ContentMode plus a flag, and returns a TableSpec; what the flag
     * changes is decided by the subclass.
     */
    public abstract TableSpec getNewsItem(ColumnInfo columnInfo, ContentMode type, boolean isLoadContent);

    public abstract boolean hasNews(String itemId);

    /**
     * Takes a whole array of ids but returns a single boolean; whether that means any or all of
     * them is left to the subclass.
     */
    public abstract boolean hasFavorites(String[] ids);

    public abstract boolean isFavorite(String itemId);

    /*News sort state*/
    public abstract void saveSortState(NewsHelper.NewsMode sortState);

    public abstract void addFavorites(String[] ids);

    public abstract void removeFavorite(String id);

    public abstract void saveNewsContentType(ContentMode mode,String token);

    /**
     * Uses the same NewsHelper.NewsMode type that saveSortState accepts.
     */
    public abstract NewsHelper.NewsMode getSortState();

    public abstract void removeNews(String newsID);

    public abstract List<NewsProvider> getNewsProviders(String[] params);

    public abstract void saveValue(String key, String value);

    public abstract void updateValue(String key, String value);

    public abstract void closeStore();

    public abstract void clearAll();

    public abstract void clearCache();

    public abstract void saveNews(TableSpec newsBean);

    public abstract void updateNews(TableSpec newsBean);

    public abstract ColumnInfo getNewsContent(String newsID);

    public abstract void deleteNewsById(String token);

    public abstract void resetState();

    public abstract void setReadState(String id);

    public abstract void deleteNews(TableSpec newsBean);

    public abstract void removeNewsContent(String token);

    public abstract void setOfflineMode(boolean isOfflineMode);

    public abstract boolean isOffline();

    public abstract boolean isCached(String newsID);

    /**
     * Stores a list of ids under a cache key together with a year, a date and a page number; how
     * these combine is left to the subclass.
     */
    public abstract void saveNewsList(List<String> newsIds, String cacheKey, int year, Date date, int page);

    public abstract List<String> getReadIds();

    public abstract void removeKey(String key);

    public abstract void migrateStore();

    public abstract UIConfig getUiConfig();

    public abstract void flush();

    public abstract List<String> getPendingIds();

    public abstract boolean isReady();

    public abstract boolean isExpired();

    public abstract boolean isSyncing();

    public abstract void openStore();

    public abstract boolean hasData();

    public abstract boolean isEmpty();

    public abstract void startSync();

    public abstract boolean hasPendingWrites();

    public abstract List<String> getFavoriteIds();

    public abstract void compact();

    public abstract void removeNewsIds(String[] ids);

    public abstract void releaseLocks();

    public abstract void trimOldEntries();

    /**
     * This lookup and getItemMapByKey share one signature, and this class defines no difference
     * between them; the same holds for the two single-item lookups below.
     */
    public abstract Map<String, SymbolKey> getItemMap(String cacheKey);

    public abstract Map<String, SymbolKey> getItemMapByKey(String cacheKey);

    public abstract SymbolKey getDataItemByKey(String cacheKey,String key);

    public abstract SymbolKey getDataItem(String cacheKey,String key);

    public abstract List<String> getFailedIds();

    public abstract Date getLastUpdateTime();

    public abstract StockDetail getSettings();

}
