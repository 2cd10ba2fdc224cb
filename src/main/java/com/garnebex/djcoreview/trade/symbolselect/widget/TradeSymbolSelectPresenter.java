/*
 * Presenter for the symbol-select view. It finds the symbol group tree for one trade type in the
 * DataManager, passes it to the view and runs keyword searches whose results it forwards to the
 * view. The view feeds it dispatcher events through onGroupDataUpdated, onWebApiResponse and
 * onSymbolSearchResult. mTradeSearchToken ties results to the latest search.
 * mSelectedGroupCategory, set on every group fetch, filters group updates.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.symbol.SymbolUtils;

import java.util.HashMap;
import java.util.Map;

public class TradeSymbolSelectPresenter implements SymbolSelectContract.Presenter {
    /**
     * Upper bound on results requested per keyword search, passed to setFutureOptionRange.
     */
    private static final int mSearchSize = 100;

    private ProductType mTradeType;

    private DataManager mSymbolSvc;
    private SymbolSelectContract.View mView;
    /**
     * Latest search text sent to the service. Results carrying any other token are dropped.
     */
    private String mTradeSearchToken = "";
    protected SymbolNode mGroupRowData;
    protected DataCategory mSelectedGroupCategory;
    protected boolean mIsWebAPIResponseReady = false;
    protected boolean mIsRequestStockGroupSuccess = false;
    protected boolean mIsRequestEmergeGroupSuccess = false;
    protected boolean mIsRequestFutureGroupSuccess = false;
    protected boolean mIsRequestOptionGroupSuccess = false;
    protected boolean mIsGroupUpdateReady = false;
    protected boolean mIsRequestSearch = false;
    protected boolean mIsRequestSymbolSearch = false;

    public TradeSymbolSelectPresenter(SymbolSelectContract.View view, DataManager svc,
        ProductType tradeType) {
        mView = view;
        mSymbolSvc = svc;
        mTradeType = tradeType;
    }
    //region Group

    @Override
    public SymbolNode loadGroupRowData() {
        if (mTradeType == null) {
            return mGroupRowData;
        }

        SymbolTree stockGroup = findSymbolGroup(mTradeType);
        if (stockGroup != null) {
            mGroupRowData = SymbolUtils.copyNodeTree(null, stockGroup);
            mView.onGroupDataLoaded(mGroupRowData);
        } else {
            requestSymbolGroup(SymbolUtils.toTradePageKind(mTradeType));
            mView.showProgress();
        }

        return mGroupRowData;
    }

    private SymbolTree findSymbolGroup(ProductType tradeType) {
        return fetchSymbolGroup(tradeType);
    }

    public SymbolTree fetchSymbolGroup(ProductType tradeType) {
        // Records the category on every fetch, and onGroupDataUpdated compares against it later.
        mSelectedGroupCategory = SymbolUtils.toTradePageKind(tradeType);
        return mSymbolSvc.getGroup(mSelectedGroupCategory);
    }

    public void requestSymbolGroup(DataCategory category) {
        mSymbolSvc.removeRequest(category);
    }

    @Override
    public void onGroupDataUpdated(String requestId) {
        DataCategory category = mSymbolSvc.getRequestKey(requestId);
        if (category != mSelectedGroupCategory) {
            return;
        }

        mIsGroupUpdateReady = true;

        applyGroupUpdate(requestId);
    }

    private void applyGroupUpdate(String requestId) {
        // Reloads through loadGroupRowData and sends mGroupRowData to the view when a tree
        // results. The flag is cleared afterwards, so each update causes a single reload.
        if (mIsGroupUpdateReady) {
            mSymbolSvc.getRequestKey(requestId);
            SymbolNode node = loadGroupRowData();
            if (node != null) {
                mView.onGroupDataLoaded(mGroupRowData);
            }

            mIsGroupUpdateReady = false;
        }
    }

    @Override
    public void onWebApiResponse(Object data) {
        if (data == null) {
            return;
        }

        // The payload is a pair of a success flag and a category name. Success marks data as
        // loaded only when the name matches the trade type: "GROUPCATEGORY_SELECTFUTURE" for
        // Future or FutureM, "GROUPCATEGORY_SELECTOPTION" for Option or OptionM. Failure clears
        // the mark and retries loadGroupRowData.
        Pair2<Boolean, String> result = (Pair2<Boolean, String>) data;
        boolean bSuccess = result.first;
        String strType = result.second;

        if (bSuccess) {
            if (mTradeType == ProductType.Future || mTradeType == ProductType.FutureM) {
                if (strType.equals("GROUPCATEGORY_SELECTFUTURE")) {
                    mView.setSuccessGetData(true);
                }
            } else if (mTradeType == ProductType.Option || mTradeType == ProductType.OptionM) {
                if (strType.equals("GROUPCATEGORY_SELECTOPTION")) {
                    mView.setSuccessGetData(true);
                }
            }
        }

        if (!bSuccess) {
            mView.setSuccessGetData(false);
            loadGroupRowData();
        }
    }

    //endregion

    //region Search

    @Override
    public void searchSymbols(String searchToken, String groupID, int queryMarket) {
        if (DjHelper.isNullOrEmpty(searchToken)) {
            return;
        }

        if (mTradeType == null) {
            return;
        }

        // The token is stored before the request so the matching result can be recognised.
        // queryMarket is the view's page index, and progress stays shown until results arrive.
        mTradeSearchToken = searchToken;

        mSymbolSvc.setFutureOptionRange(searchToken, mTradeType.getValueSvc(), mSearchSize, groupID,
            queryMarket);

        mView.showProgress();
    }

    @Override
    public void onSymbolSearchResult(OrderRecord record) {
        if (record == null) {
            return;
        }

        // Results whose token differs from the latest search are dropped, so with quick typing
        // only the last query's results reach the view.
        String searchToken = record.getSearchToken();
        if (DjHelper.isNullOrEmpty(searchToken) || !searchToken.equals(mTradeSearchToken)) {
            return;
        }
        handleSearchResult(record);
    }

    private void handleSearchResult(OrderRecord record) {
        if (record == null) {
            return;
        }

        // A record without results still reaches the view as an empty map, so the page list is
        // replaced by an empty search list rather than kept.
        if (record.hasResults()) {
            Map<String, SymbolDetail> items = SymbolUtils
                .toSymbolMap(record.getResults());
            showSearchResult(items, record.getCurrentPosition());
        } else {
            mView.showSearchResults(new HashMap<String, SymbolDetail>(), record.getCurrentPosition());
        }
    }

    private void showSearchResult(Map<String, SymbolDetail> symbolData, int queryType) {
        if (symbolData == null) {
            return;
        }

        mView.showSearchResults(symbolData, queryType);
    }

    //endregion

}
