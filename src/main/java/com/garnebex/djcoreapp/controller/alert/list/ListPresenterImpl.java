/*
 * Drives the alert message list. A PushMsgDataReceiver delivers push messages and history pages,
 * and its data and subscription callbacks rebuild mDataList from the receiver's contents, then
 * show either the list or an empty state. Changing types, filter or BsFlag replaces the receiver,
 * while symbol and keyword changes re-subscribe the current one and fetch a page when visible.
 * Each listed symbol is subscribed in the shared ListRepository, whose quote and min-tick updates
 * are forwarded to the screen; onDestroy releases the receiver and unregisters from the
 * repository.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgDataReceiver;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListPresenterImpl implements PushMsgDataReceiver.Callback, ListContract.ListPresenter {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected ListContract.ListScreen mView;
    protected PushMsgType mPushMsgType;
    protected String mFilterFlag;
    protected BsFlag mBSFlag = BsFlag.N;

    protected ListRepository mRepository;

    /**
     * Items shown on screen, rebuilt from scratch on every data update and handed to the screen by
     * reference in showData.
     */
    protected List<SensorMessageItem> mDataList;

    protected PushMsgDataReceiver mMsnDataReceiver;
    /**
     * Set by onShow and cleared by onHide or onDestroy; while it is false, symbol and search
     * changes skip fetching and a rebuilt receiver is not started.
     */
    private boolean mIsVisible = false;
    private String mSymbolId = "";

    private static final int FETCH_MAX = 50;

    private String mSearchKeyword;

    public ListPresenterImpl(ListContract.ListScreen view, PushMsgType type, String filterFlag, ListRepository repository) {
        mView = view;
        mPushMsgType = type;
        mFilterFlag = filterFlag;
        mRepository = repository;
        mDataList = new ArrayList<>();
        mRepository.addListener(mDataUpdateListener);

        //建立資料接收物件
        mMsnDataReceiver = createDataReceiver(type, filterFlag, mBSFlag);
    }

    /**
     * Creates, subscribes and hooks up a fresh receiver, storing it in mMsnDataReceiver before
     * returning it, so callers that assign the result hold the same object.
     */
    private PushMsgDataReceiver createDataReceiver(PushMsgType type, String filterFlag, BsFlag bsFlag) {
        mMsnDataReceiver = new PushMsgDataReceiver(mRepository.getModeHost().SymbolSvc(), type, filterFlag, bsFlag);
        mMsnDataReceiver.subscribeAll();
        mMsnDataReceiver.addCallback(this);
        return mMsnDataReceiver;
    }

    @Override
    public void onDataUpdate(PushMsgInfo info) {
        logger.info("onSensorDataUpdate()");
        rebuildDataList();
        refreshView();
    }

    @Override
    public void onHistUpdate(PushMsgDataList data) {
        logger.info("onSensorHistoryDataUpdate()");
        rebuildDataList();
        refreshView();
    }

    @Override
    public void onSubscribed() {
        logger.info("onSensorSubscribeChanged()");
        rebuildDataList();
        refreshView();
        // After a subscription change, the list is rebuilt from what the receiver already holds
        // and another page is requested.
        loadMore();
    }

    @Override
    public void onDataReset() {
        logger.info("onSensorClearData()");
        mDataList.clear();
        mView.notifyDataCleared();
    }

    @Override
    public void onSunrise() {
        logger.info("onSensorSunrise()");
        mDataList.clear();
        refreshView();
    }

    private void refreshView() {
        if (mDataList.isEmpty()) {
            mView.showEmptyState(mPushMsgType, mFilterFlag, mSymbolId, !DjHelper.isNullOrEmpty(mSearchKeyword));
        } else {
            mView.showData(mDataList);
        }
    }

    /**
     * Only SensorPushMsg entries whose type is a symbol type or SC_Announcement become items;
     * createItem returns null for the rest, so they are dropped. Each kept message's symbol is
     * also subscribed in the repository, which skips ids it already has.
     */
    public void rebuildDataList() {
        Collection<PushMsgInfo> msgs = mMsnDataReceiver.mPushMsn.getDataList();
        SensorMessageItem item;

        mDataList.clear();
        for (PushMsgInfo data : msgs) {
            if (data instanceof SensorPushMsg) {
                SensorPushMsg sensor = (SensorPushMsg) data;
                item = createItem(sensor);

                if (item == null) {
                    continue;
                }

                mDataList.add(item);
                mRepository.subscribeSymbol(sensor.mSymbolID);
            }
        }
        // Newest first by numeric message id. Ids that do not parse are placed after all numeric
        // ids and compare as equal to each other.
        Collections.sort(mDataList, mDataComparator);
    }

    /**
     * Returns null instead of throwing when the id is null or not a decimal long, for example when
     * it has letters or lies beyond the long range.
     */
    private Long parseSortKey(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Comparator<SensorMessageItem> mDataComparator = new Comparator<SensorMessageItem>() {
        @Override
        public int compare(SensorMessageItem msn1, SensorMessageItem msn2) {
            Long id1 = parseSortKey(msn1.getMsgId());
            Long id2 = parseSortKey(msn2.getMsgId());
            if (id1 != null && id2 != null) {
                // The comparison is reversed for descending order: ids 12 and 30 sort as 30, then
                // 12.
                return id2.compareTo(id1);
            } else if (id1 != null) {
                return -1;
            } else if (id2 != null) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    private SensorMessageItem createItem(SensorPushMsg data) {
        SensorMessageItem item = null;
        if (PushMsgType.isSymbolType(data.mSensorType)) {
            // Symbol messages get a view model built with the repository's own quote, min-tick,
            // field and symbol-info maps, which the getters return directly rather than as copies.
            item = new SensorMessageViewModel(data, mRepository.getModeHost().SymbolSvc(), mRepository.getQuoteTableMap(), mRepository.getMinTickMap(), mRepository.getFieldMap(), mRepository.getSymbolInfoMap());
        } else if (PushMsgType.SC_Announcement == data.mSensorType) {
            item = new SensorMessageItem(data);
        }
        return item;
    }

    public void resetDataReceiver() {
        mMsnDataReceiver.clearData();
    }

    public void loadMore() {
        mMsnDataReceiver.setSuspendedFor(false, FETCH_MAX);
    }

    @Override
    public void onPushTypeChanged(PushMsgType[] types, String filterFlag, BsFlag bsFlag) {
        mPushMsgType.setChildren(types);
        mFilterFlag = filterFlag;
        mBSFlag = bsFlag;
        rebuildReceiver();
    }

    /**
     * Order matters: the old receiver is released before the new one is built, the symbol is
     * re-applied, the receiver is started only when visible, and applySearch then re-applies the
     * keyword, clears the list and fetches a page if visible.
     */
    private void rebuildReceiver() {
        mMsnDataReceiver.release();
        mMsnDataReceiver = createDataReceiver(mPushMsgType, mFilterFlag, mBSFlag);
        if (!DjHelper.isNullOrEmpty(mSymbolId)) {
            mMsnDataReceiver.subscribeSymbol(mSymbolId);
        }
        if (mIsVisible) mMsnDataReceiver.start();
        applySearch(mSearchKeyword);
    }

    @Override
    public void onSymbolChanged(String symbolId) {
        mView.clearList();
        mSymbolId = symbolId;
        mMsnDataReceiver.subscribeSymbol(mSymbolId);
        if (mIsVisible) loadMore();
    }

    @Override
    public void onSearchChanged(String keyWord) {
        mSearchKeyword = keyWord;
        applySearch(keyWord);
    }

    private void applySearch(String keyWord) {
        mView.clearList();
        // A null or empty keyword switches the keyword flag off, but it is still passed to
        // subscribeToken.
        mView.setKeywordActive(!DjHelper.isNullOrEmpty(keyWord));
        mMsnDataReceiver.subscribeToken(keyWord);
        if (mIsVisible) loadMore();
    }

    @Override
    public void onShow() {
        if (!mIsVisible) {
            mIsVisible = true;
            mMsnDataReceiver.start();
            mRepository.startListening();
            mView.clearList();
            loadMore();
        }
    }

    @Override
    public void onHide() {
        if (mIsVisible) {
            mIsVisible = false;
            // Stopping the repository also unsubscribes all of its quote symbols, so they are
            // subscribed again only when rebuildDataList runs.
            mRepository.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        mIsVisible = false;
        mMsnDataReceiver.release();
        mRepository.removeListener(mDataUpdateListener);
    }

    @Override
    public void onRefresh() {
        mView.clearList();
        resetDataReceiver();
        loadMore();
    }

    @Override
    public void onScrolled(int lastVisibleItem, int totalItemCount) {
        // Loads more only while the server reports messages left and the last visible row is past
        // totalItemCount minus 16: with 100 items, row 85 triggers a fetch and row 84 does not.
        if (mMsnDataReceiver.getRemainServerCount() > 0 && lastVisibleItem > (totalItemCount - 16)) {
            loadMore();
        }
    }

    @Override
    public String getSymbolIds() {
        // Builds a comma-separated list of distinct symbol ids in list order; items for A, B, A
        // give "A,B", and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        HashSet<String> requested = new HashSet<>();
        for (SensorMessageItem item : mDataList) {
            if (requested.contains(item.getSymbolId())) continue;
            requested.add(item.getSymbolId());
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(item.getSymbolId());
        }
        return builder.toString();
    }

    private ListRepository.DataListener mDataUpdateListener = new ListRepository.DataListener() {
        @Override
        public void onMinTickUpdated(String symbolId, Object data) {
            mView.updateMinTick(symbolId, data);
        }

        @Override
        public void onQuoteUpdated(String symbolId, QuoteTable quoteTable) {
            mView.updateQuote(symbolId, quoteTable);
        }
    };
}
