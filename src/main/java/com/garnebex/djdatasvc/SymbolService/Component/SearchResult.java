/*
 * Holds a symbol search token and the list of matching groups, with index-checked access and
 * counts that treat a null list as empty. close clears the list it holds and sets it to null,
 * after which getCount returns 0 and getItem returns null.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolSearchResponse;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResult implements SymbolSearchResponse, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(SearchResult.class);
    String mSearchToken;
    List<GroupInfo> mList = new ArrayList<>();
    public SearchResult(String searchToken) {
        mSearchToken = searchToken;
    }
    /**
     * Keeps the caller's list object itself, so a later close clears that same list.
     */
    public void setList(List<GroupInfo> list) {
        this.mList = list;
    }

    @Override
    public boolean hasResults() {
        return getCount() > 0;
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public String getSearchToken() {
        return mSearchToken;
    }

    @Override
    public List<GroupInfo> getList() {
        return mList;
    }

    /**
     * Returns null for a negative index or one at or past getCount, instead of throwing.
     */
    @Override
    public GroupInfo getItem(int index) {
        GroupInfo item = null;
        if (index >= 0 && index < this.getCount()) {
            item = mList.get(index);
        }
        return item;
    }
    @Override
    public void close() throws IOException {
        if(mList != null) {
            mList.clear();
            mList = null;
        }
    }

}
