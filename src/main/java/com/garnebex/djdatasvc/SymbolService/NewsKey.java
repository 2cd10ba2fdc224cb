/*
 * Tracks a paged news request over a list of news providers behind the table-provider interface.
 * The key stamps itself with the session's last update time as a date int and a time int. flush()
 * asks the news manager for more items, raising the requested count in steps of 30 and passing the
 * last known token as an anchor. reset() and refresh() take and release a single provider
 * reference through SymbolDataManager, using provider names with a "U8" suffix. setSymbols()
 * either replaces the provider list or compares it with the current one while a reference is held.
 * Table calls are forwarded to the news manager when one is set.
 */
package com.garnebex.djdatasvc.SymbolService;

import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableProvider;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djdatasvc.SymbolService.database.NewsManager;
import com.garnebex.djdatasvc.session.SessionDataService;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsKey implements TableProvider, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(NewsKey.class);

    protected NewsManager mNewsMgr;

    protected Date mKeyCreateDate;
    private int mKeyCreateDateInt;
    private int mKeyCreateTimeInt;
    /**
     * Stays 0 or 1, because reset() raises it only from 0 and refresh() lowers it only above 0;
     * setSymbols() reads it to decide whether providers must be re-referenced one by one.
     */
    private Integer mNewrRefCount = 0;
    protected List<String> mProviders;

    /**
     * Tokens of loaded news; flush() uses the last one as its paging anchor, and isLoaded() passes
     * their number.
     */
    public List<String> NewsTokenList = new ArrayList<>();
    /**
     * Number of news items requested so far for this key.
     */
    private int mNewsCount;

    public NewsKey(String[] providers, NewsManager mgr) {
        logger.debug("TRACE_NEWS_PROV, new NewsKey, providers={}", providers);
        // The array is copied into a resizable list so setSymbols() can add and remove providers.
        mProviders = new ArrayList<>(Arrays.asList(providers));
        mNewsMgr = mgr;
        resetKey();
    }

    public void resetKey() {
        mKeyCreateDate = SessionDataService.getInstance4().getLastUpdate();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = format.format(mKeyCreateDate);
        // The 14-digit stamp is split, with the first 8 digits becoming the date int and the last
        // 6 the time int.
        mKeyCreateDateInt = Integer.valueOf(str.substring(0, 8));
        mKeyCreateTimeInt = Integer.valueOf(str.substring(8, 14));

        // A new stamp restarts paging with no tokens and a requested count of 0.
        NewsTokenList.clear();
        mNewsCount = 0;
    }

    public List<String> getProviders() {
        return mProviders;
    }

    public int getKeyCreateDateInt() {
        return mKeyCreateDateInt;
    }

    public int getKeyCreateTimeInt() {
        return mKeyCreateTimeInt;
    }

    public int getNewsCount() {
        return mNewsCount;
    }

    @Override
    public void reset() {
        // A reference is taken only when none is held, so repeated calls do nothing.
        if (mNewrRefCount == 0) {
            if ((mProviders == null) || (mProviders.size() == 0)) {
                logger.error("addRef, mProviders error");
            }

            // The count rises even when the provider list is empty and only the error is logged.
            mNewrRefCount += 1;

            List<String> u8Provs = toU8Names(mProviders);
            logger.debug("TRACE_NEWS_PROV, addRef, mProviders={}, u8Provs={}", mProviders, u8Provs);

            // toU8Names returns null for an empty or null provider list, in which case the loop is
            // skipped.
            SymbolDataManager.getInstance().refNews(u8Provs, false);
            // After referencing the news, each U8 topic is passed to unsubscribeTopic and the
            // temporary list is cleared.
            if (u8Provs != null) {
                for(String u8Name : u8Provs) {
                    SymbolDataManager.getInstance().unsubscribeTopic(u8Name);
                }
                u8Provs.clear();
            }
        }
    }

    @Override
    public void refresh() {
        // Only a held reference is released, so extra calls, such as the one from close(), do
        // nothing.
        if (mNewrRefCount > 0) {
            mNewrRefCount -= 1;

            if ((mProviders == null) || (mProviders.size() == 0)) {
                logger.error("delRef, mProviders error");
            }

            List<String> u8Provs = toU8Names(mProviders);
            logger.debug("TRACE_NEWS_PROV, delRef, mProviders={}, u8Provs={}", mProviders, u8Provs);

            SymbolDataManager.getInstance().refNews(u8Provs, true);
        }
    }

    @Override
    public List<String> getSymbols() {
        return NewsTokenList;
    }

    @Override
    public void flush() {
        if (mNewsMgr != null) {
            int availableNewCount = mNewsMgr.getAvailableNewsCount(mProviders, mKeyCreateDateInt, mKeyCreateTimeInt, mNewsCount);

            // The request grows only while it has not passed the available count: requested 30
            // with 45 available becomes 60, but requested 60 with 45 available stays 60, and that
            // page is asked for again.
            if (mNewsCount <= availableNewCount) {
                mNewsCount += 30;
                logger.debug("News:  reqdy to get more news avaliable news {} , newsKey desire news: {}", String.valueOf(availableNewCount), String.valueOf(mNewsCount));
            }

            String vP = null;
            // With no tokens yet the anchor is null.
            if (NewsTokenList.size() > 0) {
                vP = NewsTokenList.get(NewsTokenList.size()-1);
            }

            mNewsMgr.requestNews(mProviders, mKeyCreateDateInt, mKeyCreateTimeInt, mNewsCount, vP);
        }
    }

    @Override
    public boolean isLoaded() {
        boolean result = false;

        if (mNewsMgr != null) {
            result = mNewsMgr.isNewsLoaded(mProviders, mKeyCreateTimeInt, mKeyCreateDateInt, NewsTokenList.size());
        }

        return result;
    }

    @Override
    public boolean containsSymbol(String symbol) {
        boolean found = false;

        // Provider names must match exactly, and an empty string never matches.
        if (!symbol.isEmpty() && (mProviders != null)) {
            found = mProviders.indexOf(symbol) >= 0;
        }

        return found;
    }

    @Override
    public void setSymbols(String[] newProviders) {
        // A null or empty list is ignored and the current providers are kept.
        if ((newProviders == null) || (newProviders.length <= 0)) {
            return;
        }

        logger.debug("TRACE_NEWS_PROV, changeNewsProviders, mNewrRefCount={}, provs={}", mNewrRefCount, (Object) newProviders);

        List<String> prevProv;
        // With no reference held, the new list simply replaces the old one and nothing is
        // subscribed or released.
        if (mNewrRefCount == 0) {
            mProviders = new ArrayList<>(Arrays.asList(newProviders));
        } else {
            if (mProviders == null) {
                return;
            }
            // Providers that stay in use are removed from this copy, so after the loop it holds
            // only the dropped ones.
            prevProv = new ArrayList<>(mProviders);
            for(String p : newProviders) {
                if(prevProv.indexOf(p) == -1) { // did not find
                    mProviders.add(p);
                    // subscribe
                    String u8Name = toU8Name(p);
                    // A newly added provider gets its U8 news referenced and its topic passed to
                    // unsubscribeTopic, the same as in reset().
                    List<String> testSyms = new ArrayList<>();
                    testSyms.add(u8Name);
                    SymbolDataManager.getInstance().refNews(testSyms, false);
                    SymbolDataManager.getInstance().unsubscribeTopic(u8Name);
                } else {
                    // found, remove from old provider list since not changed
                    prevProv.remove(p);
                }
            }

            // remained members in prevProv is not found in new vector, do unsubscribe
            for(String p : prevProv) {
                // Each dropped provider leaves the list and its U8 news reference is released.
                mProviders.remove(p);

                // unsubscribe
                String u8Name = toU8Name(p);
                List<String> testSyms = new ArrayList<>();
                testSyms.add(u8Name);
                SymbolDataManager.getInstance().refNews(testSyms, true);
            }
        }

        // After any change the key takes a new timestamp, the manager receives the full new list,
        // and the first page is requested.
        resetKey();
        mNewsMgr.updateProviders(newProviders);
        flush();
    }

    @Override
    public boolean isBusy() {
        boolean busy = false;

        if (mNewsMgr != null) {
            int availableNewCount = mNewsMgr.getAvailableNewsCount(mProviders, mKeyCreateDateInt, mKeyCreateTimeInt, mNewsCount);
            // Busy once the requested count has reached or passed what the manager reports as
            // available.
            busy = mNewsCount >= availableNewCount;
        }

        return busy;
    }

    @Override
    public ColumnInfo getColumnInfo(String columnName) {
        ColumnInfo columnInfo = null;

        if (mNewsMgr != null) {
            columnInfo = mNewsMgr.getColumnInfo(columnName);
        }
        return columnInfo;
    }

    @Override
    public TableSpec openTable(ColumnInfo colInfo, ContentMode mode) {
        TableSpec retTblSpec = null;

        if (mNewsMgr != null) {
            retTblSpec = mNewsMgr.openTable(colInfo, mode);
        }

        return retTblSpec;
    }

    @Override
    public void addTable(TableSpec tableInfo) {
        if (mNewsMgr != null) {
            mNewsMgr.addTable(tableInfo);
        }
    }

    @Override
    public void removeTable(TableSpec tableInfo) {
        if (mNewsMgr != null) {
            mNewsMgr.removeTable(tableInfo);
        }
    }

    @Override
    public void updateTable(TableSpec tableInfo) {
        if (mNewsMgr != null) {
            mNewsMgr.updateTable(tableInfo);
        }
    }

    /**
     * Example: "ABC" becomes "ABCU8"; an empty name stays empty.
     */
    public static String toU8Name(String orgName) {
        if (orgName.isEmpty()) {
            return "";
        }

        return String.format("%sU8", orgName);
    }

    public static String fromU8Name(String u8Name) {
        if (u8Name.isEmpty()) {
            return "";
        }

        String retName;
        int u8Len = u8Name.length();
        // Only a name longer than two characters that ends in "U8" is stripped, so "ABCU8" gives
        // "ABC" while "U8" stays unchanged.
        if ((u8Len > 2) && (u8Name.substring(u8Len-2).contentEquals("U8"))) {
            retName = u8Name.substring(0, u8Len-2);
        } else {
            retName = u8Name;
        }

        return retName;
    }

    @Override
    public void close() throws IOException {
        logger.debug("TRACE_NEWS_PROV, close, mProviders = null");
        // Release any provider reference still held before the list is dropped.
        refresh();
        // Afterwards mProviders is null, so containsSymbol() returns false and toU8Names() yields
        // null.
        if (mProviders != null) {
            mProviders.clear();
            mProviders = null;
        }
    }

    /**
     * Returns null for a null or empty list; otherwise each name gets the U8 suffix, in the same
     * order.
     */
    private List<String> toU8Names(List<String> orgNames) {
        List<String> u8Names = null;

        if ((orgNames != null) && (orgNames.size() > 0)) {
            u8Names = new ArrayList<>();

            for(String orgName : orgNames) {
                u8Names.add(toU8Name(orgName));
            }
        }
        return u8Names;
    }
}
