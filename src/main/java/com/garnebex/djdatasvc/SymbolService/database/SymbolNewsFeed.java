/*
 * Represents one symbol's news over a list of providers. It holds a token list set through
 * setTokenList and forwards data queries and add, remove and update calls to its NewsManager.
 * setAutoRefresh(true) starts a Timer that calls refresh at once and then every five minutes. Each
 * refresh asks the manager to request this symbol's news for the session's last-update date. reset
 * clears the tokens and has the manager reset this feed, while close stops the timer and clears
 * the fields. All instances share one lock for their token lists.
 */
package com.garnebex.djdatasvc.SymbolService.database;

import com.garnebex.djcore.data.model.SymbolNews;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.session.SessionDataService;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SymbolNewsFeed implements SymbolNews, Closeable {

    /**
     * Static, so one lock guards the token lists of every feed instance at once.
     */
    static final Object lockObj = new Object();

    public List<String> mProviderIds;
    public String mSymbolID;
    public int mSymbolType;
    public Date mStartDate;
    public int mDayCount;

    protected NewsManager mMgr;
    protected ArrayList<String> mSymbolNewsTokenList;
    /**
     * Set true on construction, on reset and on each refresh; nothing in this class sets it false.
     */
    boolean mValid = false;
    protected Timer mTimer = null;

    public SymbolNewsFeed(List<String> providerIDs,
                          String symbolId,
                          int symbolType,
                          Date startDate,
                          int dayCount,
                          NewsManager newsMgr
    ) {
        mProviderIds = providerIDs;
        mSymbolID = symbolId;
        mSymbolType = symbolType;
        mStartDate = startDate;
        mDayCount = dayCount;
        mMgr = newsMgr;

        // Stays null until setTokenList supplies a list, and getTokenList returns null until then.
        mSymbolNewsTokenList = null;
        mValid = true;
    }

    /**
     * Stores the caller's list itself, not a copy, under lockObj.
     */
    public void setTokenList(ArrayList<String> newsTokenList) {
        synchronized (lockObj) {
            if (newsTokenList != null) {
                mSymbolNewsTokenList = newsTokenList;
            } else {
                mSymbolNewsTokenList = null;
            }
        }
    }

    public Date getStartDate() {
        return mStartDate;
    }

    @Override
    public ArrayList<String> getTokenList() {
        synchronized (lockObj) {
            if (mSymbolNewsTokenList != null) {
                // Returns a copy, so callers can use it without the lock while setTokenList, reset
                // or close replace or clear the original.
                return new ArrayList<>(mSymbolNewsTokenList);
            }
        }
        return null;
    }

    @Override
    public ColumnInfo getNewsData(String token) {
        // A null or empty token, or a missing manager, yields null without calling the manager.
        if (mMgr != null && !DjHelper.isNullOrEmpty(token)) {
            return mMgr.getNewsData(token, this);
        }
        return null;
    }

    @Override
    public TableSpec queryNews(ColumnInfo columnInfo, ContentMode mode) {
        if (mMgr != null && columnInfo != null) {
            return mMgr.queryNews(columnInfo, mode);
        }
        return null;
    }

    @Override
    public void addNews(TableSpec tableSpec) {
        if (mMgr != null && tableSpec != null) {
            mMgr.addNews(tableSpec);
        }
    }

    @Override
    public void removeNews(TableSpec tableSpec) {
        if (mMgr != null && tableSpec != null) {
            mMgr.removeNews(tableSpec);
        }
    }

    @Override
    public void updateNews(TableSpec tableSpec) {
        if (mMgr != null && tableSpec != null) {
            mMgr.updateNews(tableSpec);
        }
    }

    // 定時刷新資料
    public void startTimer() {
        // The guard makes repeated calls harmless, so a feed never has more than one timer.
        if (mTimer == null) {
            final SymbolNewsFeed news = SymbolNewsFeed.this;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    news.refresh();
                }
            }, 0, 1000 * 60 * 5);
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Dropping the reference lets startTimer build a new Timer, since a cancelled Timer
            // cannot take new tasks.
            mTimer = null;
        }
    }

    @Override
    public void setAutoRefresh(boolean on) {
        if (on) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    public void close() throws IOException {
        // The timer is stopped first, so no further refresh is scheduled once the fields below are
        // cleared. mMgr and mSymbolType are kept.
        stopTimer();
        synchronized (lockObj) {
            if (mSymbolNewsTokenList != null) {
                mSymbolNewsTokenList.clear();
                mSymbolNewsTokenList = null;
            }
        }
        mProviderIds = null;
        mSymbolID = null;
        mStartDate = null;
    }

    public void reset() {
        mValid = true;
        // The start date moves to the session's last-update time before the manager is asked to
        // reset this feed.
        mStartDate = SessionDataService.getInstance().getLastUpdate();

        synchronized (lockObj) {
            if (mSymbolNewsTokenList != null) {
                mSymbolNewsTokenList.clear();
                mSymbolNewsTokenList = null;
            }
        }
        if (mMgr != null) {
            mMgr.resetSymbolNews(this);
        }
    }

    protected void refresh() {
        if (mMgr != null) {
            mValid = true;
            // Formats the session's last-update date as eight digits, year then month then day,
            // for the request.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String date = df.format(SessionDataService.getInstance().getLastUpdate());
            // The symbol type is sent as its decimal string, and the provider ids are joined with
            // commas.
            mMgr.requestSymbolNews(this,
                    mSymbolID,
                    String.valueOf(mSymbolType),
                    DjHelper.joinWith(mProviderIds, ","),
                    date,
                    "1");
        }
    }
}
