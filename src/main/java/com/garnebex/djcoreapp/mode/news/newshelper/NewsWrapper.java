/*
 * Acts as the news data store for one news screen, sending each request to one of three backends:
 * a real-time table provider made from provider ids, a search store, or a symbol-news history.
 * mNewsModeType picks the backend, so getNewsContent, getNewsItem, saveNews, deleteNews and
 * updateNews give different results after saveSortState changes it. Headlines are cached by news
 * id and detail tables by headline format, with one cache per ContentMode. Two further caches hold
 * SymbolKeys for relation and content-relation symbols, grouped by an outer key, and each sets a
 * readiness flag. Each backend, and the single SymbolKey, exists only after its own creating call
 * (addFavorites, removeNewsContent, saveNewsList, deleteNewsById); until then the methods that use
 * it return false, null or an empty list, or do nothing.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNews;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableProvider;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.data.news.TableStore;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.mode.news.newsprovider.NewsProvider;

import dj.util.LRUCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the backend references, the caches and the flags for one screen; none of them are guarded
 * for use from more than one thread.
 */
public class NewsWrapper extends NewsDataStore {
	
	/**
	 * Request count passed to getSymbolState each time removeNewsContent builds a search store.
	 */
	public static final int NEWS_DEFAULT_SEARCH_COUNT = 350;
	
	/**
	 * Receives the keys passed to removeFavorite and setReadState; this class keeps no state for
	 * them.
	 */
	protected final NewsSelectionListener mNewsMode;
	protected DataManager mSymbolSvc;
	protected SystemStatus mUserSvc;
	protected final UIConfig mUIConfig;
	
	/**
	 * Chooses the backend: NEWS_MODE_RT uses mNewsKey, NEWS_MODE_SEARCH uses mNewsSearch,
	 * NEWS_MODE_SYMBOL uses mSymbolNews; with any other value, or a null backend, lookups give
	 * null and writes do nothing.
	 */
	protected NewsHelper.NewsMode mNewsModeType;
	
	/**
	 * Created once by addFavorites and null until then; isExpired reports exactly that null state.
	 */
	protected TableProvider mNewsKey;
	/**
	 * Set by deleteNewsById and read by isFavorite, isOffline, resetState and getSettings.
	 */
	protected SymbolKey mSymbolKey;
	/**
	 * Replaced on each removeNewsContent call; read by the NEWS_MODE_SEARCH branches and the
	 * search queries near the end of the class.
	 */
	protected TableStore mNewsSearch;
	/**
	 * Replaced on each saveNewsList call; read by the NEWS_MODE_SYMBOL branches and the history
	 * methods.
	 */
	protected SymbolNews mSymbolNews;
	/**
	 * Provider ids last applied to mNewsKey; set together with it in addFavorites and changed by
	 * removeNewsIds.
	 */
	protected String[] mSelectedProviders;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	// 新聞標題 cache
	protected LRUCache<String, ColumnInfo> mNewsHeadlineCachemNewsHeadlineCache = new LRUCache<String, ColumnInfo>(50);
	// 新聞內容 cache
	protected LRUCache<String, TableSpec> mNewsDetailContentCache = new LRUCache<String, TableSpec>(3);
	// 相關連結 cache
	protected LRUCache<String, TableSpec> mNewsDetailRelationCache = new LRUCache<String, TableSpec>(3);
	// 內容關聯商品 cache
	protected LRUCache<String, TableSpec> mNewsDetailContentRelationCache = new LRUCache<String, TableSpec>(3);
	
	/**
	 * Outer key to (symbol id to SymbolKey) for relation symbols; filled by saveValue, read by
	 * getDataItem and getItemMap, drained by removeNews.
	 */
	protected LRUCache<String, Map<String, SymbolKey>> mNewsDetailRelationSymbolKeyCache = new LRUCache<String, Map<String, SymbolKey>>(3);
	/**
	 * Same layout as the relation map, for content-relation symbols; filled by updateValue, read
	 * by getDataItemByKey and getItemMapByKey, drained by removeKey.
	 */
	protected LRUCache<String, Map<String, SymbolKey>> mNewsDetailContentRelationSymbolKeyCache = new LRUCache<String, Map<String, SymbolKey>>(3);
	
	/**
	 * Readiness of the SymbolKey handled by the latest saveValue call; false when that call found
	 * or created none.
	 */
	protected boolean mIsCurrentRelationSymbolInfoReady = false;
	/**
	 * Readiness of the SymbolKey handled by the latest updateValue call; isEmpty and hasData
	 * expose these two flags.
	 */
	protected boolean mIsCurrentContentRelationSymbolInfoReady = false;
	
	/**
	 * Only stores its collaborators; no backend exists until the matching creating method is
	 * called.
	 */
	public NewsWrapper(NewsSelectionListener ns, DataManager symbolSvc, SystemStatus userSvc, UIConfig uiConfig, NewsHelper.NewsMode type) {
		this.mNewsMode = ns;
		this.mSymbolSvc = symbolSvc;
		this.mUserSvc = userSvc;
		this.mUIConfig = uiConfig;
		this.mNewsModeType = type;
	}
	
	/**
	 * Switches the backend for later calls without clearing caches, so a headline already cached
	 * under an earlier mode is still returned by getNewsContent.
	 */
	@Override
	public void saveSortState(NewsHelper.NewsMode type) {
		this.mNewsModeType = type;
	}
	
	@Override
	public NewsHelper.NewsMode getSortState() {
		return this.mNewsModeType;
	}
	
	/**
	 * 建立新聞 key，keyValues 為空時不建立
	 */
	@Override
	public void addFavorites(String[] keyValues) {
		// mNewsKey is built only when none exists yet; a second call with new ids is ignored, so a
		// change of providers goes through removeNewsIds. A null or empty array logs an error and
		// leaves the state unchanged.
		logger.debug("TRACE_NEWS_PROV, createNewsKey, initProvs={}", keyValues);
		if (keyValues == null || keyValues.length == 0) {
			logger.error("createNewsKey, initProvs error");
		}
		// Sets mNewsKey and mSelectedProviders together so that openStore and removeNewsIds see
		// matching values.
		if ((mNewsKey == null) && (keyValues != null && keyValues.length > 0)) {
			mNewsKey = mSymbolSvc.loadSymbols(keyValues);
			mSelectedProviders = keyValues;
		}
	}
	
	@Override
	public void flush() {
		// Passes mNewsKey to removeSymbolInfo but keeps the reference, so the other mNewsKey
		// methods still act on it afterwards.
		logger.debug("updateNewsKey, mNewsKey={}", mNewsKey);
		if (mNewsKey != null) {
			mSymbolSvc.removeSymbolInfo(mNewsKey);
		}
	}
	
	@Override
	public void releaseLocks() {
		// Refreshes mNewsKey before handing it to addSymbolInfo; the reference is kept.
		logger.debug("destroyNewsKey");
		if (mNewsKey != null) {
			mNewsKey.refresh();
			mSymbolSvc.addSymbolInfo(mNewsKey);
		}
	}
	
	@Override
	public UIConfig getUiConfig() {
		return mUIConfig;
	}
	
	@Override
	public Date getLastUpdateTime() {
		return mUserSvc.getLastUpdate();
	}
	
	@Override
	public void clearAll() {
		// Swaps in empty headline and detail caches of the same sizes; the two SymbolKey maps and
		// the readiness flags are left as they are.
		mNewsHeadlineCachemNewsHeadlineCache = new LRUCache<String, ColumnInfo>(50);
		mNewsDetailContentCache = new LRUCache<String, TableSpec>(3);
		mNewsDetailContentRelationCache = new LRUCache<String, TableSpec>(3);
		mNewsDetailRelationCache = new LRUCache<String, TableSpec>(3);
	}

	@Override
	public boolean isEmpty() {
		// Reports the readiness flag from the latest saveValue call.
		return mIsCurrentRelationSymbolInfoReady;
	}

	@Override
	public void saveValue(String key, String subkey) {
		// key is the outer group and subkey the symbol id; a null or empty value for either skips
		// the call and leaves the flag as it was.
		if (DjHelper.isNullOrEmpty(key) || DjHelper.isNullOrEmpty(subkey)) {
			return;
		}
		
		// The flag is cleared first, so it ends false unless a non-null SymbolKey is found or
		// created below.
		mIsCurrentRelationSymbolInfoReady = false;
		// For a new group the map is stored only if createSymbolKey returns non-null. Example:
		// saveValue("n1", "2330") with a null result caches nothing, so getItemMap("n1") stays
		// null.
		if (!mNewsDetailRelationSymbolKeyCache.containsKey(key)) {
			Map<String, SymbolKey> tempSymbolKeyCacheMap = new LinkedHashMap<String, SymbolKey>();
			
			SymbolKey info = mSymbolSvc.createSymbolKey(subkey);
			if (info != null) {
				mIsCurrentRelationSymbolInfoReady = info.isReady();
				tempSymbolKeyCacheMap.put(subkey, info);
				
				mNewsDetailRelationSymbolKeyCache.flash(key, tempSymbolKeyCacheMap);
			}
		} else {
			// For a known group the existing map is reused, so a subkey already present does not
			// call createSymbolKey again.
			Map<String, SymbolKey> tempSymbolKeyCacheMap = mNewsDetailRelationSymbolKeyCache.get(key);
			SymbolKey info = null;
			if (!tempSymbolKeyCacheMap.containsKey(subkey)) {
				info = mSymbolSvc.createSymbolKey(subkey);
				tempSymbolKeyCacheMap.put(subkey, info);
			} else {
				info = tempSymbolKeyCacheMap.get(subkey);
			}
			if (info != null) {
				mIsCurrentRelationSymbolInfoReady = info.isReady();
			}
		}
		
	}
	
	@Override
	public SymbolKey getDataItem(String key, String subkey) {
		// Read-only lookup: it never creates a key and returns null when the group or symbol was
		// never added by saveValue or has left the cache.
		if (DjHelper.isNullOrEmpty(key) || DjHelper.isNullOrEmpty(subkey)) {
			return null;
		}
		
		SymbolKey info = null;
		Map<String, SymbolKey> tempSymbolKeyCacheMap = mNewsDetailRelationSymbolKeyCache.get(key);
		if (tempSymbolKeyCacheMap != null) {
			info = tempSymbolKeyCacheMap.get(subkey);
		}
		return info;
	}
	
	@Override
	public Map<String, SymbolKey> getItemMap(String key) {
		// Returns null for a null or empty key, and otherwise whatever the relation cache holds
		// for it, which is null if saveValue never stored the group.
		if (DjHelper.isNullOrEmpty(key)) { 
			return null;
		}
		return mNewsDetailRelationSymbolKeyCache.get(key);
	}
	
	@Override
	public void removeNews(String key) {
		// Gives each SymbolKey in the group back to releaseSymbolKey and then drops the group, so
		// later getDataItem calls for it return null; an unknown key does nothing.
		if (DjHelper.isNullOrEmpty(key)) { 
			return;
		}
		
		if (mNewsDetailRelationSymbolKeyCache.containsKey(key)) {
			Map<String, SymbolKey> tempSymbolKeyCacheMap = mNewsDetailRelationSymbolKeyCache.get(key);
			
			for (SymbolKey accountKey : tempSymbolKeyCacheMap.values()) {
				mSymbolSvc.releaseSymbolKey(accountKey);
				tempSymbolKeyCacheMap.remove(accountKey);
			}
			
			mNewsDetailRelationSymbolKeyCache.remove(key);
		}
	}

	@Override
	public boolean hasData() {
		// Reports the readiness flag from the latest updateValue call.
		return mIsCurrentContentRelationSymbolInfoReady;
	}
	
	@Override
	public void updateValue(String key, String subkey) {
		// Same steps as saveValue but on the content-relation map and its own flag, so the two
		// kinds of symbol never share SymbolKey entries.
		if (DjHelper.isNullOrEmpty(key) || DjHelper.isNullOrEmpty(subkey)) {
			return;
		}
		
		mIsCurrentContentRelationSymbolInfoReady = false;
		// As in saveValue, a new group is stored only when createSymbolKey returns non-null.
		if (!mNewsDetailContentRelationSymbolKeyCache.containsKey(key)) {
			Map<String, SymbolKey> tempSymbolKeyCacheMap = new LinkedHashMap<String, SymbolKey>();
			
			SymbolKey info = mSymbolSvc.createSymbolKey(subkey);
			if (info != null) {
				mIsCurrentContentRelationSymbolInfoReady = info.isReady();
				tempSymbolKeyCacheMap.put(subkey, info);
				
				mNewsDetailContentRelationSymbolKeyCache.flash(key, tempSymbolKeyCacheMap);
			}
		} else {
			Map<String, SymbolKey> tempSymbolKeyCacheMap = mNewsDetailContentRelationSymbolKeyCache.get(key);
			SymbolKey info = null;
			if (!tempSymbolKeyCacheMap.containsKey(subkey)) {
				info = mSymbolSvc.createSymbolKey(subkey);
				
				tempSymbolKeyCacheMap.put(subkey, info);
			} else {
				info = tempSymbolKeyCacheMap.get(subkey);
			}
			if (info != null) {
				mIsCurrentContentRelationSymbolInfoReady = info.isReady();
			}
		}
	}
	
	@Override
	public SymbolKey getDataItemByKey(String key, String subkey) {
		// Read-only lookup in the content-relation map; null for blank input or an unknown group
		// or symbol.
		if (DjHelper.isNullOrEmpty(key) || DjHelper.isNullOrEmpty(subkey)) {
			return null;
		}
		
		SymbolKey info = null;
		Map<String, SymbolKey> tempSymbolKeyCacheMap = mNewsDetailContentRelationSymbolKeyCache.get(key);
		if (tempSymbolKeyCacheMap != null) {
			info = tempSymbolKeyCacheMap.get(subkey);
		}
		return info;
	}
	
	@Override
	public Map<String, SymbolKey> getItemMapByKey(String key) {
		// Returns the content-relation map for a group, or null when it is blank or was never
		// stored.
		if (DjHelper.isNullOrEmpty(key)) {
			return null;
		}
		return mNewsDetailContentRelationSymbolKeyCache.get(key);
	}
	
	@Override
	public void removeKey(String key) {
		if (DjHelper.isNullOrEmpty(key)) {
			return;
		}
		
		// An unknown key does nothing; after removal getItemMapByKey returns null for it until
		// updateValue adds it again.
		if (mNewsDetailContentRelationSymbolKeyCache.containsKey(key)) {
			Map<String, SymbolKey> tempSymbolKeyCacheMap = mNewsDetailContentRelationSymbolKeyCache.get(key);
			
			// Each cached SymbolKey is passed to releaseSymbolKey before the whole entry for this
			// key is dropped.
			for (SymbolKey accountKey : tempSymbolKeyCacheMap.values()) {
				mSymbolSvc.releaseSymbolKey(accountKey);
				tempSymbolKeyCacheMap.remove(accountKey);
			}
			
			mNewsDetailContentRelationSymbolKeyCache.remove(key);
		}
	}
	
	@Override
	public void removeFavorite(String key) {
		// Passes the key straight to the listener's selectNewsList.
		mNewsMode.selectNewsList(key);
	}
	
	@Override
	public void setReadState(String key) {
		// Passes the key straight to the listener's selectNewsContent.
		mNewsMode.selectNewsContent(key);
	}
	
	@Override
	public void openStore() {
		logger.debug("TRACE_NEWS_PROV, doNewsKeyAddRef, mNewsKey={}", mNewsKey);
		// Only works after addFavorites; otherwise it logs and returns.
		if (mNewsKey == null) {
			logger.error("doNewsKeyAddRef, mNewsKey is null");
			return;
		}
		// mSelectedProviders can be empty here if removeNewsIds was given an empty array; in that
		// case the error is logged and reset is skipped.
		if (mSelectedProviders == null || mSelectedProviders.length == 0) {
			logger.error("doNewsKeyAddRef, mSelectedProviders error");
		}
		if ((mSelectedProviders != null && mSelectedProviders.length > 0)) {
			mNewsKey.reset();
		}
	}
	
	@Override
	public void closeStore() {
		// No-op before addFavorites; otherwise refreshes mNewsKey.
		if (mNewsKey == null)
			return;
		mNewsKey.refresh();
	}
	
	@Override
	public void migrateStore() {
		// No-op before addFavorites; otherwise calls flush on mNewsKey.
		if (mNewsKey == null)
			return;
		mNewsKey.flush();
	}
	
	@Override
	public boolean isSyncing() {
		// False before addFavorites; otherwise the backend's isLoaded result.
		if (mNewsKey == null) {
			return false;
		}
		return mNewsKey.isLoaded();
	}
	
	@Override
	public boolean hasNews(String newsId) {
		// False before addFavorites even for an id that exists, since there is no table to ask.
		if (mNewsKey == null) {
			return false;
		}
		return mNewsKey.containsSymbol(newsId);
	}
	
	/**
	 * 更新新聞類別
	 */
	@Override
	public void removeNewsIds(String[] newProvs) {
		logger.debug("changeNewsProviders, provs={}, mSelectedProviders={}, mNewsKey={}", newProvs, mSelectedProviders, mNewsKey);
		// Applies the new ids only when mNewsKey exists and the sets differ; a null array on
		// either side counts as unchanged.
		if (mNewsKey != null && isProvidersChanged(newProvs, mSelectedProviders)) {
			logger.debug("changeNewsProviders, mNewsKey.changeNewsProviders");
			mSelectedProviders = newProvs;
			mNewsKey.setSymbols(newProvs);
		}
	}
	
	/**
	 * Compares two id arrays ignoring order. Example: old {A,B} and new {B,A} give false; new {A}
	 * gives true because the lengths differ. A duplicate also passes: new {A,A} against {A,B}
	 * gives false.
	 */
	private boolean isProvidersChanged(String[] newProv, String[] oldProv) {
		if (newProv == null || oldProv == null) {
			return false;
		}
		List<String> oldList = Arrays.asList(oldProv);
		if (newProv.length != oldProv.length) {
			return true;
		} else {
			for (String item : newProv) {
				if (!oldList.contains(item)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean isReady() {
		// False before addFavorites; otherwise mNewsKey.isBusy().
		if (mNewsKey == null)
			return false;
		return mNewsKey.isBusy();
	}
	
	@Override
	public List<String> getPendingIds() {
		// A new empty list before addFavorites, so callers can loop without a null check.
		if (mNewsKey == null)
			return new ArrayList<String>();
		return mNewsKey.getSymbols();
	}
	
	@Override
	public ColumnInfo getNewsContent(String newsId) {
		ColumnInfo newsHeadline = null;
		// The cache is checked before the mode, so a hit is returned whatever backend is active.
		if (mNewsHeadlineCachemNewsHeadlineCache.containsKey(newsId)) {
			newsHeadline = mNewsHeadlineCachemNewsHeadlineCache.get(newsId);
			logger.debug("getNewsHeadline 1, token={}, newsHeadline={}", newsId, newsHeadline);
		} else {
			// On a miss the active backend is asked; in NEWS_MODE_SYMBOL it is
			// mSymbolNews.getNewsData.
			if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT && mNewsKey != null) {
				newsHeadline = mNewsKey.getColumnInfo(newsId);
			} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH && mNewsSearch != null) {
				newsHeadline = mNewsSearch.getColumnInfo(newsId);
			} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL && mSymbolNews != null) {
				logger.info("TRACE_NEWSUSERLOG_CRASH, getNewsHeadline, token={}", newsId);
				newsHeadline = mSymbolNews.getNewsData(newsId);
			}
			logger.debug("getNewsHeadline 2, token={}, mNewsModeType={}, newsHeadline={}", newsId, mNewsModeType, newsHeadline);
			// Only non-null headlines are cached, so an id that is not yet available is asked for
			// again on the next call.
			if (newsHeadline != null) {
				mNewsHeadlineCachemNewsHeadlineCache.flash(newsId, newsHeadline);
			}
		}

		return newsHeadline;
	}
	
	/**
	 * 取得新聞 detail
	 */
	@Override
	public TableSpec getNewsItem(ColumnInfo headline, ContentMode type, boolean isForceUpdate) {
		// The cache key is headline.getFormat(), and each ContentMode has its own cache; a null
		// type throws NullPointerException at the switch.
		if (headline == null) {
			return null;
		}
		
		TableSpec newsDetail = null;
		String format = headline.getFormat();
		
		switch (type) {
		case Content:
			// Without force, a cached Content table is returned as it is.
			if (!isForceUpdate && mNewsDetailContentCache.containsKey(format)) {
				// 沒有強制更新，有在快取
				newsDetail = mNewsDetailContentCache.get(format);
			} else if (isForceUpdate && mNewsDetailContentCache.containsKey(format)) {
				// 有快取之覆蓋
				newsDetail = mNewsDetailContentCache.get(format);
				// With force and a cached table, the old table goes to the backend's update call
				// and is then dropped, so the reload below always runs.
				if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT && mNewsKey != null) {
					mNewsKey.updateTable(newsDetail);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH && mNewsSearch != null) {
					mNewsSearch.updateTable(newsDetail);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL && mSymbolNews != null) {
					mSymbolNews.updateNews(newsDetail);
				}
				newsDetail = null;
			}
			// Reached on force or on a miss. Example: force with nothing cached opens the table
			// once; a result whose getTitle() is null is returned but not cached.
			if (isForceUpdate || (newsDetail == null)) {
				if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT && mNewsKey != null) {
					newsDetail = mNewsKey.openTable(headline, type);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH && mNewsSearch != null) {
					newsDetail = mNewsSearch.openTable(headline, type);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL && mSymbolNews != null) {
					newsDetail = mSymbolNews.queryNews(headline, type);
				}

				if (newsDetail != null && newsDetail.getTitle() != null) {
					mNewsDetailContentCache.flash(format, newsDetail);
				}
			}
			break;
		case Relations:
			// Relations and ContentRelations ignore isForceUpdate; a stale entry is dropped
			// through saveNewsContentType or updateNews.
			if (mNewsDetailRelationCache.containsKey(format)) {
				newsDetail = mNewsDetailRelationCache.get(format);
			} else {
				if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT && mNewsKey != null) {
					newsDetail = mNewsKey.openTable(headline, type);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH && mNewsSearch != null) {
					newsDetail = mNewsSearch.openTable(headline, type);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL && mSymbolNews != null) {
					newsDetail = mSymbolNews.queryNews(headline, type);
				}

				// A Relations table is cached only when getItems() is non-null.
				if (newsDetail != null && newsDetail.getItems() != null) {
					mNewsDetailRelationCache.flash(format, newsDetail);
				}
			}
			break;
		case ContentRelations:
			if (mNewsDetailContentRelationCache.containsKey(format)) {
				newsDetail = mNewsDetailContentRelationCache.get(format);
				logger.debug("TEST_CONTENT_RELATION, getNewsDetail, in cache, newsDetail={}", newsDetail);
				if (newsDetail != null) {
					logger.debug("TEST_CONTENT_RELATION, getNewsDetail, in cache, token={}, newsDetail.getContentRelationSymbols={}", format, newsDetail.getOptions());
				}
			} else {
				if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT && mNewsKey != null) {
					newsDetail = mNewsKey.openTable(headline, type);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH && mNewsSearch != null) {
					newsDetail = mNewsSearch.openTable(headline, type);
				} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL && mSymbolNews != null) {
					newsDetail = mSymbolNews.queryNews(headline, type);
				}
				
				logger.debug("TEST_CONTENT_RELATION, getNewsDetail, newsDetail={}, mNewsModeType={}", newsDetail, mNewsModeType);
				
				// A ContentRelations table is cached only when getOptions() is non-null, so a
				// table without options is fetched again next time.
				if (newsDetail != null && newsDetail.getOptions() != null) {
					logger.debug("TEST_CONTENT_RELATION, getNewsDetail, token={}, newsDetail.getContentRelationSymbols={}", format, newsDetail.getOptions());
					mNewsDetailContentRelationCache.flash(format, newsDetail);
				}
			}
			break;
		}

		// null when the headline is null, the mode has no backend, or the backend returns nothing.
		return newsDetail;
	}
	
	/**
	 * 清除快取
	 */
	@Override
	public void saveNewsContentType(ContentMode type, String format) {
		// Drops the cached detail for this format in the chosen mode's cache so the next
		// getNewsItem call fetches it again; a blank format is ignored.
		if (DjHelper.isNullOrEmpty(format)) {
			return;
		}
		switch (type) {
		case Content:
			if (mNewsDetailContentCache.containsKey(format)) {
				mNewsDetailContentCache.remove(format);
			}
			break;
		case Relations:
			if (mNewsDetailRelationCache.containsKey(format)) {
				mNewsDetailRelationCache.remove(format);
			}
			break;
		case ContentRelations:
			if (mNewsDetailContentRelationCache.containsKey(format)) {
				mNewsDetailContentRelationCache.remove(format);
			}
			break;
		}
	}
	
	@Override
	public void saveNews(TableSpec newsDetail) {
		// Forwards the table to the active backend's add call; the local caches are not touched.
		if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT) {
			if (mNewsKey != null) {
				mNewsKey.addTable(newsDetail);
			}
		} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH) {
			if (mNewsSearch != null) {
				mNewsSearch.addTable(newsDetail);
			}
		} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL) {
			if (mSymbolNews != null) {
				mSymbolNews.addNews(newsDetail);
			}
		}
	}
	
	/**
	 * refresh新聞detail
	 */
	@Override
	public void deleteNews(TableSpec newsDetail) {
		// Forwards the table to the active backend's remove call; the local caches are not
		// touched.
		if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT) {
			if (mNewsKey != null) {
				logger.debug("NewsWrapper, onNewsDetailUpdate, refreshNewsDetail, type={}", mNewsModeType);
				mNewsKey.removeTable(newsDetail);
			}
		} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH) {
			if (mNewsSearch != null) {
				logger.debug("NewsWrapper, onNewsDetailUpdate, refreshNewsDetail, type={}", mNewsModeType);
				mNewsSearch.removeTable(newsDetail);
			}
		} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL) {
			if (mSymbolNews != null) {
				logger.debug("NewsWrapper, onNewsDetailUpdate, refreshNewsDetail, type={}", mNewsModeType);
				mSymbolNews.removeNews(newsDetail);
			}
		}
	}
	
	@Override
	public void updateNews(TableSpec newsDetail) {
		// Forwards the table to the active backend's update call first, then removes the matching
		// cached entry.
		if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_RT) {
			if (mNewsKey != null) {
				mNewsKey.updateTable(newsDetail);
			}
		} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SEARCH) {
			if (mNewsSearch != null) {
				mNewsSearch.updateTable(newsDetail);
			}
		} else if (mNewsModeType == NewsHelper.NewsMode.NEWS_MODE_SYMBOL) {
			if (mSymbolNews != null) {
				mSymbolNews.updateNews(newsDetail);
			}
		}
		
		// The cache key comes from the table's own headline format, the same key getNewsItem used;
		// newsDetail and its getColumnInfo() must be non-null.
		String format = newsDetail.getColumnInfo().getFormat();
		if (!DjHelper.isNullOrEmpty(format)) {
			// Only the cache for the table's own mode is cleared, so a Content update leaves
			// cached Relations tables in place.
			switch (newsDetail.getMode()) {
			case Content:
				if (mNewsDetailContentCache.containsKey(format)) {
					mNewsDetailContentCache.remove(format);
				}
				break;
			case Relations:
				if (mNewsDetailRelationCache.containsKey(format)) {
					mNewsDetailRelationCache.remove(format);
				}
				break;
			case ContentRelations:
				if (mNewsDetailContentRelationCache.containsKey(format)) {
					mNewsDetailContentRelationCache.remove(format);
				}
				break;
			}
		}
	}
	
	/**
	 * 新聞類別清單
	 */
	@Override
	public List<NewsProvider> getNewsProviders(String[] selectedprov) {
		// One NewsProvider per key-value pair from mSymbolSvc, marked selected when its id is in
		// selectedprov; a null selectedprov leaves all unselected.
		List<ProviderItem> entries = buildProviderList();
		List<NewsProvider> newsprovider = new ArrayList<NewsProvider>();
		for (ProviderItem entry : entries) {
			NewsProvider item = new NewsProvider();
			item.setId(entry.getProviderId());
			item.setName(entry.getName());
			item.setSelected(containsProvider(entry.getProviderId(), selectedprov));
			newsprovider.add(item);
		}

		return newsprovider;
	}

	/**
	 * 是否與目前選取的新聞類別相同
	 */
	@Override
	public boolean hasFavorites(String[] keyValues) {
		// 如果mSelectedProviders不存在就直接false
		if ((keyValues == null) || (mSelectedProviders == null) || (keyValues.length != mSelectedProviders.length))
			return false;

		// 判断传来的新闻类别，是否在基本新闻类别内
		for (String prov : keyValues) {
			// Lengths already match, so finding every id gives the same set in any order; for
			// example {B,A} against {A,B} returns true.
			if (!containsProvider(prov, mSelectedProviders)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isExpired() {
		// True until addFavorites has created mNewsKey.
		return (mNewsKey == null);
	}
	
	private boolean containsProvider(String id, String[] idArray) {
		if (idArray != null) {
			for (String current : idArray) {
				// Elements of idArray must be non-null because equals is called on them; a null
				// idArray returns false.
				if (current.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	private List<ProviderItem> buildProviderList() {
		List<ProviderItem> entries = new ArrayList<ProviderItem>();
		// Builds one entry per key-value pair, in the order mSymbolSvc returns them, each starting
		// unselected.
		for (Pair2<String, String> item : mSymbolSvc.getKeyValuePairs()) {
			entries.add(new ProviderEntry(item.first, item.second, false));
		}
		return entries;
	}
	
	@Override
	public void deleteNewsById(String newsId) {
		// A null id is ignored and keeps the current mSymbolKey.
		if (newsId == null)
			return;
		// Replaces mSymbolKey without handing the previous one back. clearCache passes only the
		// current one to releaseSymbolKey.
		mSymbolKey = mSymbolSvc.createSymbolKey(newsId);
	}
	
	@Override
	public void clearCache() {
		// Hands mSymbolKey to releaseSymbolKey but keeps the reference, so the queries below still
		// use it.
		if (mSymbolKey == null) {
			return;
		}
		mSymbolSvc.releaseSymbolKey(mSymbolKey);
	}
	
	@Override
	public boolean isFavorite(String newsId) {
		// False before deleteNewsById; otherwise asks mSymbolKey whether it matches the id.
		if (mSymbolKey == null)
			return false;
		else
			return mSymbolKey.matchesSymbol(newsId);
	}

	@Override
	public boolean isOffline() {
		// False before deleteNewsById; otherwise mSymbolKey.isReady().
		if (mSymbolKey == null)
			return false;
		else
			return mSymbolKey.isReady();
	}
	
	@Override
	public void resetState() {
		// No-op before deleteNewsById; otherwise refreshes mSymbolKey.
		if (mSymbolKey == null)
			return;
		mSymbolKey.refresh();
	}
	
	@Override
	public StockDetail getSettings() {
		// null before deleteNewsById; otherwise the key's detail.
		if (mSymbolKey == null)
			return null;
		else
			return mSymbolKey.getDetail();
	}
	
	@Override
	public void saveNewsList(List<String> dates, String phrase, int requestCount, Date date, int providers) {
		// Replaces mSymbolNews with the result of queryHistory; the previous history is not passed
		// to removeHistory here.
		mSymbolNews = mSymbolSvc.queryHistory(dates, phrase, requestCount, date, providers);
	}
	
	@Override
	public void startSync() {
		// Registers the current history with addHistory; no-op when none exists.
		if (mSymbolNews == null)
			return;
		mSymbolSvc.addHistory(mSymbolNews);
	}
	
	@Override
	public List<String> getReadIds() {
		// Returns null rather than an empty list when no history exists.
		if (mSymbolNews == null)
			return null;
		return mSymbolNews.getTokenList();
	}
	
	@Override
	public void compact() {
		// Passes the current history to removeHistory but keeps the reference, so getReadIds still
		// reads it.
		if (mSymbolNews != null) {
			mSymbolSvc.removeHistory(mSymbolNews);
		}
	}
	
	@Override
	public List<String> getFavoriteIds() {
		// Returns the first value of each key-value pair from mSymbolSvc.
		return collectSymbolNames();
	}
	
	@Override
	public void setOfflineMode(boolean active) {
		if (mSymbolNews == null)
			return;
		// Turns automatic refresh of the current history on or off; no-op when none exists.
		logger.debug("setSymbolNewsActive, active={}", active);
		mSymbolNews.setAutoRefresh(active);
	}

	private List<String> collectSymbolNames() {
		// Builds a new list each call, in the order mSymbolSvc returns its pairs.
		List<Pair2<String, String>> pairs = mSymbolSvc.getKeyValuePairs();
		List<String> result = new ArrayList<String>();
		for (Pair2<String, String> pair : pairs) {
			result.add(pair.first);
		}
		return result;
	}
	
	@Override
	public List<String> getFailedIds() {
		// A new empty list when no search store exists.
		if(mNewsSearch != null)
			return mNewsSearch.getSymbols();
		else 
			return new ArrayList<String>();
	}
	
	/**
	 * 建立新聞搜尋 key
	 */
	@Override
	public void removeNewsContent(String value) {
		// Each call replaces mNewsSearch.
		mNewsSearch = mSymbolSvc.getSymbolState(value, NEWS_DEFAULT_SEARCH_COUNT);
		// The new store serves the NEWS_MODE_SEARCH branches and getFailedIds, isCached and
		// hasPendingWrites.
		logger.debug("AliceTest123!!! createNewsSearchKey, phrase={}, mNewsSearch={}", value, mNewsSearch);
	}
	
	/**
	 * 釋放新聞搜尋 key
	 */
	@Override
	public void trimOldEntries() {
		// Passes the current search store to addSymbolExtra; the reference is kept and still used
		// by later search queries.
		if (mNewsSearch != null) {
			mSymbolSvc.addSymbolExtra(mNewsSearch);
		}
		logger.debug("AliceTest123!!! destroyNewsSearchKey, mNewsSearch={}", mNewsSearch);
	}
	
	@Override
	public boolean isCached(String value) {
		// False when no search store exists or the value is null or empty.
		if (mNewsSearch == null || DjHelper.isNullOrEmpty(value))
			return false;
		return mNewsSearch.hasSymbol(value);
	}
	
	@Override
	public boolean hasPendingWrites() {
		// False when no search store exists; otherwise the store's isReady().
		if (mNewsSearch == null)
			return false;
		return mNewsSearch.isReady();
	}

}
