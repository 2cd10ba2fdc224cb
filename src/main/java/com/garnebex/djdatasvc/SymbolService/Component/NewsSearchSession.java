/*
 * Holds the result of one news search (its token, hit count, symbol list and per-id column info)
 * and exposes it as a TableStore, passing table operations through to a NewsManager. The session
 * reads as not ready, and getSymbols returns null, until setHeadlines is called; close empties the
 * held collections.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableStore;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djdatasvc.SymbolService.database.NewsManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsSearchSession implements TableStore, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(NewsSearchSession.class);

    public NewsSearchSession(String token, int count, NewsManager mgr) {
        mSearch = token;
        mSearchCount = count;
        mNewsMgr = mgr;
    }

    public void setHeadlines(HashMap<String, ColumnInfo> headlines) {
        // Any call, even with null, marks the session ready; a null map makes every getColumnInfo
        // lookup return null.
        isValid = true;
        if (headlines != null) {
            mHashSearchHeadlines = headlines;
        } else {
            mHashSearchHeadlines = null;
        }
    }

    @Override
    public int getCount() {
        return mSearchCount;
    }

    @Override
    public String getKey() {
        return mSearch;
    }

    /**
     * The list is kept by reference, so close later clears the caller's list too.
     */
    public void setTokenList(ArrayList<String> list) {
        mTokenList = list;
    }

    @Override
    public boolean hasSymbol(String id) {
        // True only for an exact match with the search token; an empty id is always false.
        boolean has = false;
        if (!id.isEmpty()) {
            if (id.equals(mSearch)) {
                has = true;
            }
        }
        return has;
    }

    @Override
    public boolean isReady() {
        return isValid;
    }

    @Override
    public ArrayList<String> getSymbols() {
        if (!isValid) return null;
        return mTokenList;
    }

    @Override
    public ColumnInfo getColumnInfo(String aid) {
        // Returns null for an empty id, for an id with no headline, or once headlines are null.
        ColumnInfo dg = null;
        if (!aid.isEmpty() && mHashSearchHeadlines != null) {
            dg = mHashSearchHeadlines.get(aid);
        }
        return dg;
    }

    @Override
    public void close() throws IOException {
        // After close, getSymbols on a ready session returns null.
        if (mHashSearchHeadlines != null) {
            mHashSearchHeadlines.clear();
            mHashSearchHeadlines = null;
        }
        if (mTokenList != null) {
            mTokenList.clear();
            mTokenList = null;
        }
    }

    @Override
    public TableSpec openTable(ColumnInfo description, ContentMode contentMode) {
        // Without a manager, openTable yields null and the other table calls do nothing.
        if (mNewsMgr != null) {
            return mNewsMgr.openTable(description, contentMode);
        }
        return null;
    }

    @Override
    public void addTable(TableSpec table) {
        if (mNewsMgr != null) {
            mNewsMgr.addTable(table);
        }
    }

    @Override
    public void removeTable(TableSpec table) {
        if (mNewsMgr != null) {
            mNewsMgr.removeTable(table);
        }
    }

    @Override
    public void updateTable(TableSpec table) {
        if (mNewsMgr != null) {
            mNewsMgr.updateTable(table);
        }
    }

    public String mSearch;
    boolean isValid = false;
    int mSearchCount;
    ArrayList<String> mTokenList = new ArrayList<>();
    HashMap<String, ColumnInfo> mHashSearchHeadlines = new HashMap<>();
    NewsManager mNewsMgr;
}
