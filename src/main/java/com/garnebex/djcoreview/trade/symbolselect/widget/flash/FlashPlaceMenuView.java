/*
 * A LinearLayout symbol picker that inflates a page view with a progress overlay, builds a
 * FlashSymbolPresenter, and asks it for the quote tree as soon as it is constructed. The
 * presenter, the page view and this class share one SymbolDataEntry, so results the presenter
 * writes there are what the page view lists. Page-view callbacks are routed by trade type and tab
 * position to the presenter, to the host window (option box) or out to a FlashActionListener.
 * Presenter results return through the FlashView methods, which toggle the spinner and the no-data
 * layout. Dispatcher events go to the presenter by kind, and destroy() unregisters and clears the
 * shared state.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlashPlaceMenuView extends LinearLayout implements DataEventDispatcher.SymbolDataListener,
        FlashContract.FlashView {
    protected ModeWindowListener mHost = null;
    private Context mContext;
    private View mContentView = null;
    private FlashPlacePageView mPageView;
    private FlashActionListener mFlashPlaceMenuViewListener;
    private ViewGroup mKeywordViewGroup;
    private ClearableEditText mKeywordEditText;
    private SoftKeyboardHelper mKeyboardStateWatcher;
    private ViewGroup mProgressBar;
    private boolean mIsViewVisible = false;

    private ProductType mTradeType;
    /**
     * Tab index. Tab 0 routes a picked symbol by its own trade type, while tabs 1 and 2 always use
     * a fixed listener call.
     */
    private int mPosition;
    private SymbolDataEntry mSymbolDataEntry;
    private QuoteSymbolGroup mQuoteSymbolIDList;
    private FlashContract.FlashPresenter mPresenter;
    private boolean mIsSuccessGetData = false;
    private boolean mIsSymbolTradeStockEmg;

    private String mListID;
    private String mSymbolID;
    /**
     * Last group node loaded or clicked. It lets repeat loads of the same group be skipped, and it
     * picks which GroupItems events trigger a reload.
     */
    private SymbolNode mCurrentNode = null;

    public FlashPlaceMenuView(Context context, ModeWindowListener modeWindowListener, DataManager symbolService,
                              ProductType tradeType, int position, boolean isSymbolTradeStockEmg, String listID, String symbolID) {
        super(context);
        mContext = context;
        mHost = modeWindowListener;
        mTradeType = tradeType;
        mPosition = position;
        mIsSymbolTradeStockEmg = isSymbolTradeStockEmg;
        mListID = listID;
        mSymbolID = symbolID;

        mSymbolDataEntry = new SymbolDataEntry(symbolService);
        mQuoteSymbolIDList = new QuoteSymbolGroup();
        mQuoteSymbolIDList.setSymbolService(symbolService);
        mQuoteSymbolIDList.setGroupCategory(DataCategory.SymbolSearch);
        // The presenter gets the same entry and group objects held here, and this view as its
        // FlashView, so its results come back through the override methods below.
        mPresenter = new FlashSymbolPresenter(this, symbolService, tradeType, mSymbolDataEntry, mQuoteSymbolIDList, mIsSymbolTradeStockEmg);

        // This must run after the presenter exists, because setupView hands it to the page view
        // and calls getQuote on it.
        setupView(mContext);
    }

    public void setFlashPlaceMenuViewListener(FlashActionListener listener) {
        mFlashPlaceMenuViewListener = listener;
    }

    public void setSoftKeyboardStateWatcher(SoftKeyboardHelper keyboardHelper) {
        mKeyboardStateWatcher = keyboardHelper;
    }

    public void destroy() {
        // Once unregistered, dispatcher events no longer reach onSymbolDataEventCallback, which
        // needs the presenter that is dropped below, so destroy is meant to be the last call on
        // this view.
        DataEventDispatcher.removeListener(this);
        if (mSymbolDataEntry != null) {
            mSymbolDataEntry.clearAll();
        }

        if (mQuoteSymbolIDList != null)
            mQuoteSymbolIDList.reload();

        if (mPresenter != null) {
            mPresenter = null;
        }
    }

    private void setupView(Context context) {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below find them.
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_flash_place_trade_select_menu_view, this);
        mPageView = (FlashPlacePageView) findViewById(R.id.id_flash_place_trade_select_menu_page_view);
        mProgressBar = (ViewGroup) findViewById(R.id.id_flash_place_trade_select_menu_progressbar);
        mPageView.setTradeType(mTradeType);
        mPageView.setPresenter(mPresenter);
        mPageView.setSymbolDataEntry(mSymbolDataEntry);

        mPageView.setOnGroupListClickListener(new FlashCallback() {
            @Override
            public void onDataUpdated(SymbolNode data, boolean isFirstLevelLeaf) {
                // Storing the clicked node here is what lets a later GroupItems event with the
                // same symbol reload this group.
                mCurrentNode = data;
                mPageView.updateLastLevel(false, mCurrentNode);

                //隱藏「無資料」布局
                if(isFirstLevelLeaf && mPageView != null){
                    mPageView.setNoDataVisible(false);
                }
            }

            @Override
            public void onDataLoaded(SymbolNode data) {
                // None, Stock, EmgStock and Oversea drill into the group list, Future selects the
                // node's symbol directly, and Option opens the option box; any other trade type
                // does nothing.
                switch (mTradeType) {
                    case None:
                    case Stock:
                    case EmgStock:
                    case Oversea:
                        loadGroupNode(data);
                        break;
                    case Future:
                        loadSelectedNode(data, null);
                        break;
                    case Option:
                        openOptionBox(data, null);
                        break;
                }
            }

            @Override
            public void onMenuItemSelected(SymbolQuery symbol) {
                if (mFlashPlaceMenuViewListener != null) {
                    if (mPosition == 0) { //全部
                        // The trade type comes from the symbol's market code and subtype. Stock
                        // goes to onMenuItemSelected, Future to onMenuItemRemoved, Option is
                        // wrapped in a SymbolSelectionData, and any other result sends nothing.
                        ProductType tradeType = TradeUtil.getTradeType(symbol.symbolBaseInfo.getMarketCode(), symbol.symbolBaseInfo.getSubType());

                        if (tradeType == ProductType.Stock) {
                            mFlashPlaceMenuViewListener.onMenuItemSelected(symbol);
                        } else if (tradeType == ProductType.Future) {
                            mFlashPlaceMenuViewListener.onMenuItemRemoved(symbol);
                        } else if (tradeType == ProductType.Option) {
                            SymbolSelectionData data = new SymbolSelectionData();
                            data.setChangeSymbolData(symbol);
                            mFlashPlaceMenuViewListener.onSymbolSelected(data);
                        }
                    } else if (mPosition == 1) {
                        mFlashPlaceMenuViewListener.onMenuItemSelected(symbol);
                    } else if (mPosition == 2) {
                        mFlashPlaceMenuViewListener.onMenuItemRemoved(symbol);
                    }
                }
            }

            @Override
            public void onSymbolInfoSelected(SymbolInfo symbolInfo) {
                // Only Future and Option act on a symbol-info pick; for any other trade type it is
                // ignored.
                switch (mTradeType) {
                    case Future:
                        loadSelectedNode(null, symbolInfo);
                        break;
                    case Option:
                        openOptionBox(null, symbolInfo);
                        break;
                }
            }
        });

        initViews();
        // The view registers with the dispatcher before getQuote issues the first request.
        DataEventDispatcher.addListener(this);

        mPresenter.getQuote();
    }

    private void initViews() {
        mKeywordViewGroup = (ViewGroup) findViewById(R.id.id_flash_place_trade_select_menu_keyword_view_group);
        // None has no keyword search. Returning here leaves mKeywordEditText null, which
        // setKeyboardVisible checks before touching focus.
        if (mTradeType == ProductType.None) {
            mKeywordViewGroup.setVisibility(View.GONE);
            return;
        }

        mKeywordEditText = (ClearableEditText) findViewById(R.id.id_flash_place_trade_select_menu_keyword_edit_text);
        mKeywordEditText.getEditText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });

        if (mTradeType == ProductType.Future || mTradeType == ProductType.Option) {
            mKeywordEditText.getEditText().setHint(R.string.quote_sidebar_search_hint_text_category);
        }

        mKeywordEditText.getEditText().addTextChangedListener(new KeywordTextWatcher());
    }

    private void loadGroupNode(SymbolNode data) {
        // Picking the node that is already current sends no new request and shows no spinner. The
        // node is recorded only after the request is made.
        if (data != null && mCurrentNode != data) {
            showLoading();
            mPresenter.removeSymbol(data.getSymbol());
            mCurrentNode = data;
        }
    }

    /**
     * The spinner shows even if both arguments are null, and if both are given, selectSymbol is
     * called twice, node first.
     */
    private void loadSelectedNode(SymbolNode data, SymbolInfo symbolInfo) {
        showLoading();
        if (data != null) {
            mPresenter.selectSymbol(data.getSymbol());
        }

        if (symbolInfo != null) {
            mPresenter.selectSymbol(symbolInfo.getSymbolID());
        }
    }

    protected void openOptionBox(SymbolNode data, SymbolInfo symbolInfo) {
        // The keyboard is closed before the host is asked to open the option box window.
        setKeyboardVisible(false);

        // Exactly one id is sent: the node's symbol if a node is given, otherwise the symbolInfo's
        // id, so symbolInfo must be non-null when data is null.
        ArrayList<String> symbolId = new ArrayList<>();
        if (data != null) {
            symbolId.add(data.getSymbol());
        } else {
            symbolId.add(symbolInfo.getSymbolID());
        }
        mHost.onModeWindowNotify(FlashPlaceMenuView.this, ModeAction.OpenFlashPlaceMenuOptionBox, symbolId, FlashPlaceMenuView.this);
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    /**
     * The checks skip setVisibility when the overlay is already in the wanted state. Hiding uses
     * GONE, so the overlay takes no layout space.
     */
    private void showProgress(boolean visibility) {
        if (visibility) {
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showQuote(SymbolNode data) {
        showProgress(false);

        // For None the tree is narrowed to the RECENTSYMBOL subtree if one exists, otherwise the
        // full tree is kept. For Stock the first top-level child named RECENTSYMBOL is removed, so
        // recent symbols are not listed.
        if (mTradeType == ProductType.None) {
            SymbolNode node = findNodeById(data, "RECENTSYMBOL");
            if (node != null) {
                data = node;
            }
        } else if (mTradeType == ProductType.Stock) {
            // This loop reads data's children without null checks, so a Stock quote must have a
            // non-null root and child list.
            for (int i = 0; i < data.getChildren().size(); i++) {
                SymbolNode node = data.getChildren().get(i);
                if (node.getSymbol().equals("RECENTSYMBOL")) {
                    data.getChildren().remove(i);
                    break;
                }
            }
        }

        if (mPageView != null) {
            mPageView.setSymbolID(mSymbolID);
            mPageView.setGivenCID(mListID);
            mPageView.setGroupRowData(data);

            // For None the no-data layout is left as it is; every other trade type hides it once a
            // tree is shown.
            if(mTradeType != ProductType.None){
                mPageView.setNoDataVisible(false);
            }
        }
    }

    /**
     * Depth-first pre-order search that returns the first node whose symbol equals searchId. For
     * Option it returns that node's parent, which may itself be null for a matching root.
     */
    private SymbolNode findNodeById(SymbolNode root, String searchId) {
        if (root == null) return null;

        if (root.getSymbol().equals(searchId)) {
            if (mTradeType == ProductType.Option) {
                return root.getParent();
            }
            return root;
        }

        if (root.getChildren() != null) {
            for (SymbolNode child : root.getChildren()) {
                SymbolNode result = findNodeById(child, searchId);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    @Override
    public void showSymbolList(Map<String, SymbolDetail> symbolMap, int position) {
        // Results are applied only when the presenter answered for this view's tab. For example, a
        // reply for tab 1 reaching the tab 2 view changes no list, though the no-data layout is
        // still hidden.
        if (mPosition == position) {
            showProgress(false);
            mPageView.showSearchResults(symbolMap);
        }

        if (mPageView != null) {
            mPageView.setNoDataVisible(false);
        }
    }

    public void resetPosition(int position) {
        // Swaps the page view back from search results to its normal list adapter. The position
        // argument is not read.
        mPageView.restoreListAdapter();

        if (mPageView != null) {
            mPageView.setNoDataVisible(false);
        }
    }

    @Override
    public void hideLoading() {
        showProgress(false);
        mPageView.showSymbolEntries();

        // A missing entry or an entry with zero symbols counts as empty and shows the no-data
        // layout instead of the list.
        if (mSymbolDataEntry == null || mSymbolDataEntry.getSymbolCount() == 0) {
            showEmptyPage();
        } else {
            if (mPageView != null) {
                mPageView.setNoDataVisible(false);
            }
        }
    }

    @Override
    public void setFutureOrderDataList(List<ContractDetail> data) {
        // A null list leaves the spinner and rows untouched. An empty list still clears the rows,
        // then shows the no-data layout.
        if (data != null) {
            showProgress(false);
            mPageView.showFutureRows(data);

            if (data == null || data.size() == 0) {
                showEmptyPage();
            } else {
                if (mPageView != null) {
                    mPageView.setNoDataVisible(false);
                }
            }
        }
    }

    public void showEmptyPage() {
        if (mPageView != null) {
            mPageView.setNoDataVisible(true);
        }
    }

    @Override
    public void setSuccessGetData(boolean successGetData) {
        mIsSuccessGetData = successGetData;
    }

    @Override
    public void setIsInitActiveRange(boolean isInitActiveRange) {
        mPageView.setIsInitActiveRange(isInitActiveRange);
    }

    @Override
    public void showEmpty() {
        if (mPageView != null) {
            mPageView.refreshList();
        }
    }

    @Override
    public void showPage(int position) {
        if (mPageView != null) {
            // Redraws the single row at position instead of the whole list.
            mPageView.refreshItemAt(position);
        }
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent ev) {
        // Each listed event kind maps to one presenter call, and kinds not listed are ignored.
        // FOSymbolTradeSearch events must carry an OrderRecord, or the cast throws.
        switch (ev.mKind) {
            case Group:
                mPresenter.loadSymbol(ev.mTypeObj.toString());
                break;
            case WebAPIResponse:
                mPresenter.handleResult(ev.mTypeObj);
                break;
            case FOSymbolTradeSearch:
                mPresenter.showOrder((OrderRecord) ev.mTypeObj);
                break;
            case GroupItems:
                // mCurrentNode is only set after a group row is loaded or clicked, so a GroupItems
                // event that arrives before that is ignored. Only the currently
                // shown group is reloaded.
                if (mCurrentNode != null && ev.mTypeObj.equals(mCurrentNode.getSymbol())) {
                    mPresenter.removeSymbol(mCurrentNode.getSymbol());
                }
                break;
            case SymbolInfo:
                mPresenter.handleError(ev.mTypeObj);
                break;
            case TradeFutureInfo:
                mPresenter.clear();
                break;
        }
    }

    // ======== 鍵盤 ========
    private void toggleKeyboard() {
        // Without a keyboard helper, a tap on the search field does nothing.
        if (mKeyboardStateWatcher == null) {
            return;
        }

        if (!mKeyboardStateWatcher.isKeyboardOpened()) {
            setKeyboardVisible(true);
        } else {
            setKeyboardVisible(false);
        }
    }

    public void setKeyboardVisible(boolean openKeyboard) {
        if (mKeyboardStateWatcher == null || mKeywordEditText == null) // 鍵盤事件監聽器及關鍵字搜尋欄 必須存在
            return;

        // The helper is only asked to change the keyboard when the state differs, but focus is
        // always requested or cleared so the field matches the wanted state.
        if (openKeyboard != mKeyboardStateWatcher.isKeyboardOpened()) {
            mKeyboardStateWatcher.setKeyboardVisible(openKeyboard);
        }

        if (openKeyboard) {
            mKeywordEditText.getEditText().requestFocus();
        } else {
            mKeywordEditText.getEditText().clearFocus();
        }
    }

    /**
     * Runs a range search on each edit of the keyword field, scoped to this view's tab, and
     * restores the normal list when the field is cleared.
     */
    class KeywordTextWatcher implements TextWatcher {
        private String mGid = null;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text is trimmed first, so "  ab " searches "ab" and a field holding only spaces
            // counts as empty, which restores the normal list and leaves search state.
            if (!DjHelper.isNullOrEmpty(editable.toString().trim())) {
                mPresenter.loadRange(editable.toString().trim(), mGid, mPosition);
                if (mPageView != null)
                    mPageView.setIsSearchState(true);
            } else {
                resetPosition(mPosition);
                if (mPageView != null) {
                    mPageView.setIsSearchState(false);
                }
            }
        }
    }
}
