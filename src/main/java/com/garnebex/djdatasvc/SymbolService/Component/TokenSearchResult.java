/*
 * Carries the symbol ids found for one search token as a SymbolList.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.news.SymbolList;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenSearchResult implements SymbolList, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(TokenSearchResult.class);

    List<String> mList = new ArrayList<>();
    String mSearchToken;

    public TokenSearchResult(String token) {
        mSearchToken = token;
    }

    /**
     * Stored by reference, so close empties the list the caller passed in.
     */
    public void setTokenList(List<String> list) {
        mList = list;
    }

    @Override
    public List<String> getSymbolIds() {
        return mList;
    }

    @Override
    public String getName() {
        return mSearchToken;
    }

    /**
     * After close, getSymbolIds returns null; a second close does nothing.
     */
    @Override
    public void close() throws IOException {
        if (mList != null) {
            mList.clear();
            mList = null;
        }
    }
}
