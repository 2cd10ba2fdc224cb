/*
 * Holds the outcome of one search: the token it ran for, a cursor position the caller sets, and a
 * list of GroupInfo entries. setList stores the given list reference and does not copy it. size
 * and hasResults treat a null list as empty, so they still answer 0 and false after close has
 * dropped the list. getList returns that same reference, which is null once the object is closed.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.OrderRecord;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see com.garnebex.djcore.data.model.GroupInfo
 * List is a snapshot of search result
 */

public class SearchResult2 implements OrderRecord, Closeable {

    private static final Logger logger = LoggerFactory.getLogger(SearchResult2.class);
    String mSearchToken;
    /**
     * Defaults to 0. setCurrentPosition does not check it against size().
     */
    int mCurrentPosition;
    List<GroupInfo> mList = new ArrayList<>();

    public SearchResult2(String searchToken) {
        this.mSearchToken = searchToken;
    }

    public void setList(List<GroupInfo> rText) {
        this.mList = rText;
    }

    @Override
    public String getSearchToken() {
        return this.mSearchToken;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public boolean hasResults() {
        return this.size() > 0 ? true : false;
    }

    @Override
    public int size() {
        // A null list counts as zero entries, so this works both before a list is set to null and
        // after close.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public List<GroupInfo> getList() {
        return this.mList;
    }

    @Override
    public void close() throws IOException {
        // The list is cleared before the reference is dropped, so any other holder of the same
        // list, such as the caller that passed it to setList, also sees it emptied.
        if (this.mList != null) {
            this.mList.clear();
            this.mList = null;
        }
    }
}
