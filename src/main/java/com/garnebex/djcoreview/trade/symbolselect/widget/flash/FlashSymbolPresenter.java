package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the flash-order symbol menu (FlashPlaceMenuView): loads the group tree of one
 * product type, the symbols of an opened group into the SymbolDataEntry, the futures contracts of
 * a product and keyword search results, and hands them back to the view.
 */
public class FlashSymbolPresenter implements FlashContract.FlashPresenter {
    /**
     * Upper bound on results requested per keyword search.
     */
    private static final int mSearchSize = 100;

    private FlashContract.FlashView mView;
    private DataManager mSymbolSvc;
    private ProductType mTradeType;
    private SymbolDataEntry mSymbolDataEntry;
    private QuoteSymbolGroup mQuoteSymbolIDList;
    /** Emerging-stock trading: stocks and emerging stocks share one group tree and one search. */
    private boolean mIsSymbolTradeStockEmg;

    /** The category last looked up; Group and WebAPIResponse events of other categories are skipped. */
    private DataCategory mSelectedGroupCategory;
    /**
     * Keyword and page of the latest search (-1: none sent yet). Results for another page belong
     * to that page's presenter; results for an older keyword are handed back unread.
     */
    private String mTradeSearchToken = "";
    private int mSearchPosition = -1;

    private IContractProvider mFutureTradeInfo;
    private IFutureContract mFutureData;
    private String mFutureContractID;

    public FlashSymbolPresenter(FlashContract.FlashView view, DataManager svc, ProductType tradeType,
                                SymbolDataEntry symbolDataEntry, QuoteSymbolGroup quoteSymbolIDList,
                                boolean isSymbolTradeStockEmg) {
        mView = view;
        mSymbolSvc = svc;
        mTradeType = tradeType;
        mSymbolDataEntry = symbolDataEntry;
        mQuoteSymbolIDList = quoteSymbolIDList;
        mIsSymbolTradeStockEmg = isSymbolTradeStockEmg;
    }

    private DataCategory toGroupCategory() {
        if (mIsSymbolTradeStockEmg) {
            return SymbolUtils.toEmgTradePageKind(mTradeType);
        }
        return SymbolUtils.toTradePageKind(mTradeType);
    }

    //region Group

    @Override
    public void getQuote() {
        if (mTradeType == null) {
            return;
        }

        mSelectedGroupCategory = toGroupCategory();
        SymbolTree tree = mSymbolSvc.getGroup(mSelectedGroupCategory);
        if (tree != null) {
            mView.showQuote(SymbolUtils.copyNodeTree(null, tree));
        } else {
            // Nothing cached yet: the view shows progress and the tree arrives later through
            // loadSymbol (a Group event).
            mSymbolSvc.removeRequest(mSelectedGroupCategory);
            mView.showLoading();
        }
    }

    @Override
    public void loadSymbol(String requestId) {
        if (mSelectedGroupCategory == null || mSymbolSvc.getRequestKey(requestId) != mSelectedGroupCategory) {
            return;
        }

        getQuote();
    }

    @Override
    public void handleResult(Object data) {
        if (data == null || mSelectedGroupCategory == null) {
            return;
        }

        Pair2<Boolean, String> result = (Pair2<Boolean, String>) data;
        if (mSymbolSvc.getRequestKey(result.second) != mSelectedGroupCategory) {
            return;
        }

        boolean bSuccess = result.first;
        mView.setSuccessGetData(bSuccess);
        // On failure the group load is attempted again at once.
        if (!bSuccess) {
            getQuote();
        }
    }

    @Override
    public void removeSymbol(String groupId) {
        if (DjHelper.isNullOrEmpty(groupId) || mTradeType == null) {
            return;
        }

        mQuoteSymbolIDList.clear();
        mQuoteSymbolIDList.getRowsFor(toGroupCategory(), groupId);
        // The group is not loaded yet: its symbols come with a GroupItems event, which asks again.
        if (mQuoteSymbolIDList.getSymbolGroup() == null) {
            return;
        }

        mSymbolDataEntry.clearAll();
        // Groups that need their symbols verified for trading let the page drop halted ones.
        mSymbolDataEntry.IsNeedVerifyTrade = mQuoteSymbolIDList.getSymbolGroup().isNeedVerifyTrade();
        mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptyFirsts(mQuoteSymbolIDList.getRows()));

        // A new list: the page fetches its active range again once laid out.
        mView.setIsInitActiveRange(false);
        mView.hideLoading();
    }

    @Override
    public void refresh() {
        // Rows of the active range without a symbol key get one, and each such row is redrawn.
        for (int i = mSymbolDataEntry.mActiveStart; i <= mSymbolDataEntry.mActiveEnd; ++i) {
            if (mSymbolDataEntry.getSymbolKeyAt(i) == null) {
                SymbolKey key = mSymbolDataEntry.fetchSymbolKey(mSymbolDataEntry.getSymbolIdAt(i));
                if (key != null) {
                    mView.showPage(i);
                }
            }
        }
    }

    @Override
    public void handleError(Object data) {
        if (data == null) {
            return;
        }

        // first: the symbol whose information arrived; second: the same id when it is invalid.
        Pair2<String, String> symbolInfo = (Pair2<String, String>) data;
        String symbolID = symbolInfo.first;
        if (DjHelper.isNullOrEmpty(symbolID)) {
            return;
        }

        SymbolKey key = mSymbolDataEntry.getSymbolKey(symbolID);
        if (key == null) {
            return;
        }
        key.refresh();

        // In verify mode an invalid symbol leaves the list.
        if (mSymbolDataEntry.IsNeedVerifyTrade && !DjHelper.isNullOrEmpty(symbolInfo.second)) {
            mSymbolDataEntry.getSymbolIDs().remove(symbolID);
            mView.showEmpty();
            return;
        }

        int index = mSymbolDataEntry.indexOfSymbol(symbolID);
        if (index >= 0 && mSymbolDataEntry.isInActiveRange(index)) {
            mView.showPage(index);
        }
    }

    //endregion

    //region Futures

    @Override
    public void selectSymbol(String symbolId) {
        if (DjHelper.isNullOrEmpty(symbolId)) {
            return;
        }

        mFutureContractID = symbolId;
        // The contract table is taken once, the first time a product is opened.
        if (mFutureTradeInfo == null) {
            mFutureTradeInfo = mSymbolSvc.getTradeSession();
        }

        if (mFutureTradeInfo == null) {
            // The futures table is not loaded: the page shows that there are no contracts.
            mView.setFutureOrderDataList(new ArrayList<ContractDetail>());
            return;
        }

        mFutureData = mFutureTradeInfo.getFutureContract(symbolId);
        if (mFutureData == null || !mFutureData.isReady()) {
            // A product the table does not know has no contracts.
            mView.setFutureOrderDataList(new ArrayList<ContractDetail>());
            return;
        }
        showFutureContract();
    }

    @Override
    public void clear() {
        showFutureContract();
    }

    private void showFutureContract() {
        // Only the contract last asked for is shown, and only once it is ready; a TradeFutureInfo
        // event shows it again with its symbols' data.
        if (mFutureData == null || !mFutureData.matchesContractID(mFutureContractID) || !mFutureData.isReady()) {
            return;
        }

        List<ContractDetail> rows = TradeDataConverter.toItemList(mFutureData);
        mView.setFutureOrderDataList(rows != null ? rows : new ArrayList<ContractDetail>());
    }

    //endregion

    //region Search

    @Override
    public void loadRange(String keyword, String groupId, int position) {
        if (DjHelper.isNullOrEmpty(keyword) || mTradeType == null) {
            return;
        }

        mTradeSearchToken = keyword;
        mSearchPosition = position;
        // The page position travels with the request and comes back on the result.
        mSymbolSvc.setFotoptionRange(keyword, mTradeType.getValueSvc(), mSearchSize, groupId, position,
                mIsSymbolTradeStockEmg);
        mView.showLoading();
    }

    @Override
    public void showOrder(OrderRecord record) {
        if (record == null) {
            return;
        }

        if (mSearchPosition < 0 || record.getCurrentPosition() != mSearchPosition) {
            return;
        }

        int position = record.getCurrentPosition();
        Map<String, SymbolDetail> items = null;
        if (mTradeSearchToken.equals(record.getSearchToken())) {
            items = record.hasResults()
                    ? SymbolUtils.toSymbolMap(record.getResults())
                    : new HashMap<String, SymbolDetail>();
        }
        // Every result of this page's searches goes back to the data manager once, from the
        // presenter that asked for it.
        mSymbolSvc.addPosition(record);
        if (items != null) {
            // An empty map still reaches the view, which hides the progress bar.
            mView.showSymbolList(items, position);
        }
    }

    //endregion
}
