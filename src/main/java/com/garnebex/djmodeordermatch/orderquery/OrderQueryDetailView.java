/*
 * Shows one order from an order-query result as a detail card. bindData takes the row at an index,
 * builds the layout, fills the header texts and a detail list, and then starts async lookups for
 * symbol info and, for sub accounts, oversea symbol info. Each reply stores its data in shared
 * fields and then rewrites the symbol and situation texts from them, so replies can arrive in any
 * order and the texts improve step by step. setTradeAccount must be called before bindData,
 * because filling the card and choosing the lookups both read the account. The close button, the
 * delete/modify button and the back key report to the listener and unregister this view from the
 * key-event bus.
 */
package com.garnebex.djmodeordermatch.orderquery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodeordermatch.AppResources;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderDetailPage;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderDetailView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryDetailView extends RelativeLayout implements SymbolInfoCallback, TradeService.TradeCallback, OrderDetailPage.OrderDetailListener {

    /**
     * Set through setTradeAccount. It decides the broker name, the futures title key and whether
     * the oversea info lookup runs, and it may be null.
     */
    protected TradeAccount mSelectedAccount;
    protected OrderQueryView mOrderQuerySvcAdapter;
    protected FieldTableLoader mFieldSchemaConfig;
    protected TitleTableManager mEntryTitleConfig;
    /**
     * Drives the list of detail fields under the header. Its detail reply comes back through
     * onOrderQueryReady.
     */
    protected OrderDetailView mTradeOrderDetailListViewController;
    /**
     * The row picked out in bindData. All the texts are built from its order entry.
     */
    protected PlainOptions mOrderQueryRow;
    /**
     * Position of the row in the adapter's data. It is passed unchanged to onDelModClick.
     */
    protected int mDataIndex;
    /**
     * Switched to TITLE_KEY_FUT in fillDetail for Future accounts. Nothing here sets it back.
     */
    protected String mTitleKey = TITLE_KEY_STOCK;

    protected static final String TITLE_KEY_STOCK = "TRADEQUERYORDER_DETAIL";
    protected static final String TITLE_KEY_FUT = "TRADEQUERYORDER_DETAIL_FUT";

    private SymbolInfoWrapper mSymbolInfoWrapper;
    /**
     * First-leg symbol info, filled in by onSymbolInfoReady. While it is null, the stock text
     * falls back to the normalized symbol and no spread is known.
     */
    private TradeSymbolInfo mSuperSymbolInfo = null;
    /**
     * Second-leg symbol info. It is only set for two-leg orders.
     */
    private TradeSymbolInfo mSuperSymbolInfo2 = null;
    protected ButtonClickListener mOnButtonClickListener;
    private UIFontTextView mDateText;
    private ViewGroup mDateTextDock;
    private UIFontTextView mDispNoText;
    private ViewGroup mDispNoTextDock;
    private UIFontTextView mAccountText;
    private UIFontTextView mBSText;
    private UIFontTextView mSellOverText;
    private UIFontTextView mSymbolText1;
    private UIFontTextView mSymbolText2;
    private LinearLayout mSymbolGroup;
    private LinearLayout mTableGroup;
    private TextView mSituationText;
    private TextView mErrorMsg;
    private LinearLayout mErrorGroup;
    private XButton mCloseBtn;
    private XButton mDelModBtn;
    private OrderQueryListController.OrderTextFormatter mTableInfo;
    /**
     * Built from the first leg's sp and dp. It stays null until symbol info arrives, so the first
     * situation text is built without it.
     */
    private Spread mSpread;
    /**
     * Kept so that onOverseaResult can ignore replies from any other service.
     */
    private TradeService mTSInfoSvc;

    // Swallows the next back-key release once; cleared when the delete/modify button is used
    private Boolean mBlockKeyUp = true;

    /**
     * Oversea item for the entry's symbol from the info-query reply. While it is null, the oversea
     * text uses the raw symbol.
     */
    private OverseaItem mOverseaItem;

    /**
     * Lets the detail request run only once, even if fillDetail runs again.
     */
    protected Boolean mHasSendRequest = false;

    /**
     * Lets the anonymous click listeners pass this view to EventBus.unregister, because inside
     * them this refers to the listener.
     */
    private final OrderQueryDetailView mSelf = this;

    public OrderQueryDetailView(Context context, OrderQueryListController.OrderTextFormatter tableInfo) {
        this(context, null, tableInfo);
    }

    public OrderQueryDetailView(Context context, AttributeSet attrs, OrderQueryListController.OrderTextFormatter tableInfo) {
        super(context, attrs);
        mTableInfo = tableInfo;
    }

    public void setTradeAccount(TradeAccount account){
        mSelectedAccount = account;
    }

    /**
     * Order matters here: the layout must exist before fillDetail writes to it, and both async
     * requests are started last, after every view they update has been found.
     */
    public void bindData(OrderQueryView orderQuerySvcAdapter, int dataIndex) {
        mOrderQuerySvcAdapter = orderQuerySvcAdapter;
        mDataIndex = dataIndex;
        // The item at the index is assumed to be a PlainOptions; any other type makes this cast
        // throw.
        mOrderQueryRow = (PlainOptions) orderQuerySvcAdapter.getTradeDataEntry()
                .getItemAt(mDataIndex);

        initViews();
        fillDetail();
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        // The oversea info lookup only runs for sub accounts that have an order entry; all other
        // accounts keep the symbol-based oversea text.
        if(mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Sub) {
            if (entry != null)
                queryTsInfo(mSelectedAccount.getTsId(), entry.symbol);
        }
        requestSymbolInfo();
    }

    private void requestSymbolInfo() {
        if(mSymbolInfoWrapper == null)
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        // A bs2 other than null or None means a two-leg order, so both legs are requested.
        // onSymbolInfoReady uses the same bs2 test to route each reply to the first or second info slot.
        if(hasSecondSymbol(entry)) {
            mSymbolInfoWrapper.requestSymbolInfo(entry.symbol, this);
            mSymbolInfoWrapper.requestSymbolInfo(entry.symbol2, this);
        } else {
            mSymbolInfoWrapper.requestSymbolInfo(mOrderQueryRow.getOrderEntry().symbol, this);
        }
    }

    @Override
    public void onOrderQueryReady(OrderQueryAgent orderQueryAgent) {
        // Only the first item of the agent's data is read.
        PlainOptions options = (PlainOptions) orderQueryAgent.getTradeDataEntry().getItemAt(0);
        OrderEntry orderEntry = options.getOrderEntry();
        // An error is shown if either the fail flag is 1 or a code message is present; for
        // example, codeMsg "Rejected" with code "12" gives "Rejected(12)".
        if(orderEntry.isFail == 1 || !DjHelper.isNullOrEmpty(orderEntry.codeMsg)) {
            mErrorGroup.setVisibility(View.VISIBLE);
            mErrorMsg.setText(String.format("%s(%s)", orderEntry.codeMsg, orderEntry.code));
        } else {
            mErrorGroup.setVisibility(View.GONE);
        }
    }

    protected void initViews() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as its parent, so every findViewById below
        // searches the new children.
        mInflater.inflate(AppResources.LayoutRes.layout_oq_detail, this);
        mTableGroup = (LinearLayout) findViewById(AppResources.IdRes.oq_detail_table);
        mDateTextDock = (ViewGroup) findViewById(AppResources.IdRes.oq_detail_date_dock);
        mDateText = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_date);
        mDispNoTextDock = (ViewGroup) findViewById(AppResources.IdRes.oq_detail_order_no_dock);
        mDispNoText = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_order_no);
        mAccountText = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_account);
        mBSText = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_bs);
        mSellOverText = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_sellover);
        mSymbolGroup = (LinearLayout) findViewById(AppResources.IdRes.oq_bs_symbol_group);
        mSymbolText1 = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_symbol1);
        mSymbolText2 = (UIFontTextView) findViewById(AppResources.IdRes.oq_detail_symbol2);
        mSituationText = (TextView) findViewById(AppResources.IdRes.oq_detail_situation);
        mErrorMsg = (TextView) findViewById(AppResources.IdRes.error_msg);
        mErrorGroup = (LinearLayout) findViewById(AppResources.IdRes.error_group);
        mCloseBtn = (XButton) findViewById(AppResources.IdRes.close_btn);
        // Uses the current background as the pressed-state drawable for the button.
        mCloseBtn.setPressedDrawable(mCloseBtn.getBackground(), true, false);
        mDelModBtn = (XButton) findViewById(AppResources.IdRes.del_mod_btn);
        mDelModBtn.setPressedDrawable(mDelModBtn.getBackground(), true, false);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons do nothing until a listener has been set.
                if(mOnButtonClickListener != null) {
                    mOnButtonClickListener.onCloseClick();
                    EventBus.unregister("CALLBACK_KEYEVENT", mSelf);
                }

            }
        });
        mDelModBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnButtonClickListener != null) {
                    // Here the view unregisters before calling the listener, while close does it
                    // after; it also clears mBlockKeyUp so a later back release is not swallowed.
                    EventBus.unregister("CALLBACK_KEYEVENT", mSelf);
                    mOnButtonClickListener.onDelModClick(mDataIndex);
                    mBlockKeyUp = false;
                }

            }
        });
    }

    protected void fillDetail() {
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        setTableColor(entry);

        // The delete/modify button is hidden unless the row is a detail, sorted or refreshing row.
        if(!mOrderQueryRow.isDetail() && !mOrderQueryRow.isSorted() && !mOrderQueryRow.isRefreshing()) {
            mDelModBtn.setVisibility(View.INVISIBLE);
        }

        mDateText.setText(mTableInfo.formatDate(entry));

        String orderId = "";
        // The shared field schema is also handed to the detail list controller below.
        mFieldSchemaConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        String lang = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();
        // Takes the display label of field 40009 in the current language as the order-number
        // prefix. If the field is missing, the prefix stays blank.
        FieldDefinition def = mFieldSchemaConfig.getField(40009);
        if (def != null)
            orderId = def.getDisplay(lang);

        mDispNoText.setText(String.format("%s : %s", orderId, entry.dispNo));
        // Gets its name from mSelectedAccount, which is why the account has to be set before
        // bindData.
        mAccountText.setText(TradeUtil.getBrokerDisplayName(mSelectedAccount));

        mBSText.setText(mTableInfo.getTradeSideText(entry));

        mSellOverText.setText(entry.sellOver);
        // The sell-over line is hidden when it is empty, so it takes no space.
        mSellOverText.setVisibility(DjHelper.isNullOrEmpty(entry.sellOver) ? View.GONE : View.VISIBLE);

        updateSymbolText();

        // On the first bind mSpread is usually still null; onSymbolInfoReady writes this text
        // again once a spread is found.
        mSituationText.setText(String
                .format("%s   %s", mTableInfo.getStatusText(entry), mTableInfo.getPriceText(entry, mSpread)));

        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        QuoteListView orderquery_detail_listview = (QuoteListView) findViewById(AppResources.IdRes.orderquery_detail_listview);

        if(mSelectedAccount != null && mSelectedAccount.getAccountType() == AccountType.Future) {
            mTitleKey = TITLE_KEY_FUT;
        }

        // The list controller is set up fully, loaded and shown before the listener is attached,
        // and the quote request waits for layout.
        mTradeOrderDetailListViewController = new OrderDetailView(getContext(), orderquery_detail_listview, mTitleKey, "0", "",
                mEntryTitleConfig, mFieldSchemaConfig);
        mTradeOrderDetailListViewController.setOrderQueryRow(mOrderQueryRow);
        mTradeOrderDetailListViewController.setSelectedAccount(mSelectedAccount);
        mTradeOrderDetailListViewController.load();
        mTradeOrderDetailListViewController.onShow();
        mTradeOrderDetailListViewController.isReady().setOrderDetailListener(this);

        // Send the detail request only once, after the first layout pass
        mTableGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before doing any work, so it runs only on the first
                // layout pass.
                mTableGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(!mHasSendRequest) {
                    mTradeOrderDetailListViewController.requestQuote();
                    mHasSendRequest = true;
                }
            }
        });

        // Cleared after the symbol text is built, so the oversea name only comes back when
        // onOverseaResult supplies a fresh item.
        mOverseaItem = null;
    }

    private void setTableColor(OrderEntry entry) {
        Drawable bg = null;
        Drawable borderBg = null;
        // Only B and MB get the buy colours; every other side, None included, uses the sell
        // colours.
        if(entry.bs == OrderSide.B || entry.bs == OrderSide.MB) {
            bg = getResources().getDrawable(AppResources.DrawableRes.bg_orderquery_table_buy);
            borderBg = getResources().getDrawable(
                    AppResources.DrawableRes.bg_oq_table_buy_bottom_border);
            mBSText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.query_table_buy_text));
        } else {
            bg = getResources().getDrawable(AppResources.DrawableRes.bg_orderquery_table_sell);
            borderBg = getResources().getDrawable(
                    AppResources.DrawableRes.bg_oq_table_sell_bottom_border);
            mBSText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.query_table_sell_text));
        }

        int orderLeftRight = (int) getResources().getDimension(AppResources.DimenRes.order_query_view_left_right);
        int outline = (int) getResources().getDimension(AppResources.DimenRes.order_query_table_outline);
        // A separate drawable built from the same constant state, so the symbol group and the
        // account text do not share one drawable object.
        Drawable groupBorderBg = borderBg.getConstantState().newDrawable(getResources());
        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable, and both branches do the same steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTableGroup.setBackground(bg);
            mAccountText.setBackground(borderBg);
            // Two-leg orders clear the first symbol text's background and one-leg orders clear the
            // second's, leaving the group border to frame the symbols.
            if(hasSecondSymbol(entry))
                mSymbolText1.setBackground(null);
            else
                mSymbolText2.setBackground(null);
            mSymbolGroup.setBackground(groupBorderBg);
        } else {
            mTableGroup.setBackgroundDrawable(bg);
            mAccountText.setBackgroundDrawable(borderBg);

            if(hasSecondSymbol(entry))
                mSymbolText1.setBackgroundDrawable(null);
            else
                mSymbolText2.setBackgroundDrawable(null);

            mSymbolGroup.setBackgroundDrawable(groupBorderBg);
        }

        mDateTextDock.setPadding(orderLeftRight, 0, 0, 0);
        mDispNoTextDock.setPadding(0, 0, orderLeftRight, 0);
        mAccountText.setPadding(orderLeftRight, 0, 0, 0);
        mBSText.setPadding(orderLeftRight, 0, 0, 0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAccountText.getLayoutParams();
        // Changes the account text's current layout params in place, giving it the table outline
        // margin on both sides.
        lp.setMargins(outline, 0, outline, 0);
    }

    /**
     * Carries the card's user actions to its owner. onDelModClick receives mDataIndex, and
     * onCloseClick is used by both the close button and the back key.
     */
    public static interface ButtonClickListener {
        void onDelModClick(int index);

        void onCloseClick();
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Runs once when the card is filled and again after every symbol-info or oversea reply. Option
     * and future orders go to the formatter together with both leg infos, which may still be null;
     * oversea types use the oversea item, and everything else uses the stock form.
     */
    private void updateSymbolText() {
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        if((entry.tt == ProductType.F_OPTION || entry.tt == ProductType.F_FUTURE)) {
            mTableInfo.bindLegViews(getContext(), entry, mSymbolGroup.getLayoutParams(), mSymbolText1, mSymbolText2, mSuperSymbolInfo, mSuperSymbolInfo2);
        } else if(TradeUtil.isOverseaType(entry.tt)) {
            updateOverseaSymbolText(entry.symbol);
        } else {
            updateStockSymbolText(entry.symbol);
        }
    }

    private void updateStockSymbolText(String symbol) {
        // Stock orders show a single symbol, so the second leg view is hidden.
        if(mSymbolText2 != null)
            mSymbolText2.setVisibility(View.GONE);

        if(mSymbolText1 == null)
            return;

        // With symbol info the text reads "id display-id"; without it, only the normalized base id
        // is shown.
        if(mSuperSymbolInfo != null) {
            mSymbolText1.setText(String.format("%s %s", mSuperSymbolInfo.getSymbolId(), mSuperSymbolInfo
                    .getDisplaySymbolId()));
        } else {
            mSymbolText1.setText(String.format("%s", SymbolId.normalizeBaseId(symbol)));
        }

    }

    private void updateOverseaSymbolText(String symbol) {
        if(mSymbolText2 != null)
            mSymbolText2.setVisibility(View.GONE);

        if(mSymbolText1 == null)
            return;

        // An oversea item without an xqId counts as missing. A null name leaves just the parent
        // code and a trailing space.
        if(mOverseaItem != null && !DjHelper.isNullOrEmpty(mOverseaItem.xqId)) {
            String symbolName = "";
            if(mOverseaItem.name != null)
                symbolName = mOverseaItem.name;
            mSymbolText1.setText(String.format("%s %s", TradeUtil.getParentCode(mOverseaItem.xqId, mOverseaItem.tradeId), symbolName));
        } else {
            // With no usable item, the raw symbol is passed both as the id and as the trade id.
            mSymbolText1.setText(String.format("%s", TradeUtil.getParentCode(symbol,symbol)));
        }
    }

    private void queryTsInfo(String tsId, String symbol) {
        // An empty symbol starts no lookup, so mTSInfoSvc stays unset and onOverseaResult ignores
        // every reply.
        if(DjHelper.isNullOrEmpty(symbol))
            return;
        // Gets the info-query service for the account's trade-service id; the same object is
        // compared as the sender in onOverseaResult.
        mTSInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(tsId).getService(SubSvcType.InfoQuery);
        // A fresh token is made for each request and is not stored anywhere.
        Object token = new Object();
        List<String> code = new ArrayList<>();
        code.add(symbol);
        mTSInfoSvc.requestSymbolList(code, null, this, token);
    }

    /**
     * Shared by requestSymbolInfo, setTableColor and onSymbolInfoReady, so all three agree on when
     * an order has two legs.
     */
    private boolean hasSecondSymbol(OrderEntry entry) {
        return entry.bs2 != null && entry.bs2 != OrderSide.None;
    }

    @Override
    public void onSymbolInfoReady(String symbol, SymbolInfoCallback callback, TradeSymbolInfo result) {
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        if(hasSecondSymbol(entry)) {
            // Symbols are compared ignoring case, and a reply that matches neither leg changes no
            // slot.
            if(symbol.equalsIgnoreCase(entry.symbol)) {
                mSuperSymbolInfo = result;
            } else if(symbol.equalsIgnoreCase(entry.symbol2)) {
                mSuperSymbolInfo2 = result;
            }
        } else {
            if(symbol.equalsIgnoreCase(entry.symbol)) {
                mSuperSymbolInfo = result;
            }
        }

        // Only the first leg's sp and dp choose the spread, so a reply for the second leg can also
        // set it once the first leg has arrived.
        if(mSuperSymbolInfo != null) {
            int sp = mSuperSymbolInfo.getSp();
            int dp = mSuperSymbolInfo.getDp();
            mSpread = ((SpreadTable) AppObjectStore
                    .get(DataTableType.SpreabTable)).getSpread(sp, dp);
            // The situation text is rewritten only when a spread is found; otherwise it keeps its
            // earlier text.
            if(mSituationText != null && mSpread != null)
                mSituationText.setText(String
                        .format("%s   %s", mTableInfo.getStatusText(entry), mTableInfo.getPriceText(entry, mSpread)));
        }

        updateSymbolText();
    }

    @Override
    public void onSymbolInfoError(String symbol, String status, String msg) {

    }

    @Override
    public void onInfoResult(TradeService sender, MarginInfoResult result) {
    }

    @Override
    public void onLotSizeResult(TradeService sender, PairLotSizeResult result) {
    }

    @Override
    public void onStrResult(TradeService sender, StrResult result, Object token) {
    }

    @Override
    public void onOverseaResult(TradeService sender, OverseaItemMapResult result) {
        if(sender == mTSInfoSvc) {
            OrderEntry entry = mOrderQueryRow.getOrderEntry();
            // Goes ahead only when the map holds the entry's symbol as an exact key; an empty map
            // or a missing key leaves the oversea item unchanged.
            if(result != null && result.mOverseaItemMap.size() > 0 && entry != null && result.mOverseaItemMap.containsKey(entry.symbol)) {
                mOverseaItem = result.mOverseaItemMap.get(entry.symbol);
                updateSymbolText();
                updateCurrency();
            }
        }
    }

    private void updateCurrency() {
        OrderEntry entry = mOrderQueryRow.getOrderEntry();
        // Fills in the currency only when the entry has none. This writes into the order entry
        // held by the row, so the adapter's data sees the change too.
        if(entry != null && DjHelper.isNullOrEmpty(entry.currenyDesc) && mOverseaItem != null) {
            // Only reached after a reply from the sub-account lookup, which ran only when
            // mSelectedAccount was non-null.
            entry.currenyDesc = TradeUtil.resolveBrokerName(mSelectedAccount.getTsId(), mOverseaItem.currencyCode);
            // Needs a known spread too; if the spread is still null, the next onSymbolInfoReady
            // rewrite picks up the new currency from the entry.
            if(!DjHelper.isNullOrEmpty(entry.currenyDesc) && mSituationText != null && mSpread != null)
                mSituationText.setText(String
                        .format("%s   %s", mTableInfo.getStatusText(entry), mTableInfo.getPriceText(entry, mSpread)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are never consumed here; all back handling happens on release.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is handled, and only when a listener is set; without a listener the
        // release is not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mOnButtonClickListener != null) {
                mOnButtonClickListener.onCloseClick();
                EventBus.unregister("CALLBACK_KEYEVENT", mSelf);
                // The first back release after binding is consumed; later ones, or any after
                // delete/modify was used, return false and go on to the rest of the view tree.
                if(mBlockKeyUp) {
                    mBlockKeyUp = false;
                    return true;
                }
            }
        }
        return false;
    }
}
