/*
 * Keeps one billing pipeline for each of three account types (Stock, Future, Sub), each keyed by a
 * config id ("1022", "2022", "3022") and made of an entry agent plus a quote controller.
 * queryBilling picks the controller for the account's type, gives it a query string and the
 * account, and asks it to refresh. When that controller's listener reports updated fields,
 * queryHoldingSummary reads the first one or two rows from the billing data provider. It turns
 * them into quantity, price and profit texts plus a buy/sell side and hands them to the listener
 * set by publishHoldings. All three pipelines are built in the constructor, so a listener
 * registered later only sees summaries from updates that arrive after it is set.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.quote.QuoteListener;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder;
import com.garnebex.djmodebilling2.quote.SpotBillingQuoteController;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashPlaceOrderQueryHelper {

    protected final static Logger logger = LoggerFactory.getLogger(FlashPlaceOrderQueryHelper.class);

    /**
     * Entry agents, one per account type; each is passed to showBillingView and then set as the
     * trade query controller of the matching quote controller below, and its count is what the
     * update log reports.
     */
    private SpotEntryAgentHolder.SpotEntryAgent mStkBillingEntryAgent;
    private SpotEntryAgentHolder.SpotEntryAgent mFutBillingEntryAgent;
    private SpotEntryAgentHolder.SpotEntryAgent mOverseaBillingEntryAgent;

    /**
     * Quote controllers, one per account type; only their onFieldsUpdated callback does anything,
     * recomputing the summary for that type, while the other three callbacks are empty.
     */
    private SpotBillingQuoteController mStkBillingSvcAdapter;
    private SpotBillingQuoteController mFutBillingSvcAdapter;
    private SpotBillingQuoteController mOverseaBillingSvcAdapter;

    /**
     * Null until publishHoldings is called; while null, summaries are still computed but are
     * dropped.
     */
    private HoldingQueryListener mFlashplaceHoldingQueryListener;

    /**
     * Argument order: side derived from the quantity text, quantity text, row 0 price text, a copy
     * of it when there are two rows (else empty), row 1 price text (else empty), profit
     * description, and the numeric profit summed over the rows read.
     */
    public interface HoldingQueryListener {
        void onHoldingLoaded(OrderSide orderSide, String qtyLabel, String priceLabel, String priceLabel2, String priceLabel3, String profitLabel, double value);
    }

    public FlashPlaceOrderQueryHelper() {
        init();
    }

    /**
     * Replaces any earlier listener; passing null stops delivery of later summaries.
     */
    public void publishHoldings(HoldingQueryListener  listener) {
        mFlashplaceHoldingQueryListener = listener;
    }

    /**
     * Runs from the constructor, so an override in a subclass runs before that subclass's own
     * field initialisers.
     */
    protected void init() {
        logger.info("setActiveTraceAccount, init FlashPlaceOrderQueryHelper");

        initStkBilling();
        initFutBilling();
        initOverseaBilling();
    }

    /**
     * Stock pipeline: the agent is registered with the billing helper under "BILLING_1022"/"1022",
     * and a quote controller on "1022" queries through it; queryHoldingSummary's default branch
     * reads back the same ids. The cast throws ClassCastException if the configured helper is not
     * a BillingModeBase.
     */
    private void initStkBilling() {
        mStkBillingEntryAgent = new SpotEntryAgentHolder.SpotEntryAgent();
        BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        billingHelper.showBillingView("BILLING_1022", "1022", mStkBillingEntryAgent);
        mStkBillingSvcAdapter = new SpotBillingQuoteController("1022");
        mStkBillingSvcAdapter.setTradeQueryController(mStkBillingEntryAgent);
        mStkBillingSvcAdapter.setQuoteServiceListener(new QuoteListener() {
            @Override
            public void onFieldsUpdated(int topIndex, int[] updatedFieldIDs) {
                logger.info("onModelDataUpdate, stk count:{}", mStkBillingEntryAgent.getCount());
                // The top index and updated field ids are ignored; any field update recomputes the
                // whole stock summary.
                queryHoldingSummary(AccountType.Stock);
            }

            @Override
            public void onFieldsUpdatedFlagged(int topIndex, int[] updatedFieldIDs, boolean isOverlapping) {

            }

            @Override
            public void onSymbolData(Object key, NamedItem item) {

            }

            @Override
            public void onSymbolDataUpdate(Object key, CommandStatus status) {

            }
        });
    }

    /**
     * Same wiring as initStkBilling, using "BILLING_2022"/"2022" and summarising
     * AccountType.Future.
     */
    private void initFutBilling() {
        mFutBillingEntryAgent = new SpotEntryAgentHolder.SpotEntryAgent();
        BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        billingHelper.showBillingView("BILLING_2022", "2022", mFutBillingEntryAgent);
        mFutBillingSvcAdapter = new SpotBillingQuoteController("2022");
        mFutBillingSvcAdapter.setTradeQueryController(mFutBillingEntryAgent);
        mFutBillingSvcAdapter.setQuoteServiceListener(new QuoteListener() {
            @Override
            public void onFieldsUpdated(int topIndex, int[] updatedFieldIDs) {
                logger.info("onModelDataUpdate, fut count:{}", mFutBillingEntryAgent.getCount());
                queryHoldingSummary(AccountType.Future);
            }

            @Override
            public void onFieldsUpdatedFlagged(int topIndex, int[] updatedFieldIDs, boolean isOverlapping) {

            }

            @Override
            public void onSymbolData(Object key, NamedItem item) {

            }

            @Override
            public void onSymbolDataUpdate(Object key, CommandStatus status) {

            }
        });
    }

    /**
     * Same wiring as initStkBilling, using "BILLING_3022"/"3022" and summarising AccountType.Sub.
     */
    private void initOverseaBilling() {
        mOverseaBillingEntryAgent = new SpotEntryAgentHolder.SpotEntryAgent();
        BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        billingHelper.showBillingView("BILLING_3022", "3022", mOverseaBillingEntryAgent);
        mOverseaBillingSvcAdapter = new SpotBillingQuoteController("3022");
        mOverseaBillingSvcAdapter.setTradeQueryController(mOverseaBillingEntryAgent);
        mOverseaBillingSvcAdapter.setQuoteServiceListener(new QuoteListener() {
            @Override
            public void onFieldsUpdated(int topIndex, int[] updatedFieldIDs) {
                logger.info("onModelDataUpdate, oversea count:{}", mOverseaBillingEntryAgent.getCount());
                queryHoldingSummary(AccountType.Sub);
            }

            @Override
            public void onFieldsUpdatedFlagged(int topIndex, int[] updatedFieldIDs, boolean isOverlapping) {

            }

            @Override
            public void onSymbolData(Object key, NamedItem item) {

            }

            @Override
            public void onSymbolDataUpdate(Object key, CommandStatus status) {

            }
        });
    }

    /**
     * Returns without querying for a null account or a symbol id DjHelper reports as null or
     * empty, and ignores account types other than Stock, Future and Sub. Nothing is returned; the
     * result arrives later through the matching controller's onFieldsUpdated and then
     * queryHoldingSummary.
     */
    public void queryBilling(TradeAccount account, String symbolId, com.garnebex.djcoretrade.data.order.AccountType orderType) {
        if (account == null || DjHelper.isNullOrEmpty(symbolId))
            return;

        logger.info("query account:{}, symbolId:{}, OT:{}", account.getAccount(), symbolId, orderType);
        if (account.getAccType() == AccountType.Stock) {
            // The three branches set identical flags and differ only in the controller used and
            // the query builder; the parameters and account are set before the symbol is cleared
            // and the active range refreshed.
            SpotOrderParams params = new SpotOrderParams();
            params.mIsFilter = true;
            params.mIsQuery = true;
            params.mIsGetSpotFilter = false;
            params.mIsNativeBillingEntry = true;
            params.setExtra("query", buildStkQuery(symbolId, orderType));
            mStkBillingSvcAdapter.setQueryParam(params);
            mStkBillingSvcAdapter.setTradeAccount4(account);
            mStkBillingSvcAdapter.onSymbolChanged((String)null);
            mStkBillingSvcAdapter.refreshActiveRange();
        } else if (account.getAccType() == AccountType.Future) {
            // Futures use buildFutQuery, which sends only the symbol, so orderType has no effect
            // here.
            SpotOrderParams params = new SpotOrderParams();
            params.mIsFilter = true;
            params.mIsQuery = true;
            params.mIsGetSpotFilter = false;
            params.mIsNativeBillingEntry = true;
            params.setExtra("query", buildFutQuery(symbolId, orderType));
            mFutBillingSvcAdapter.setQueryParam(params);
            mFutBillingSvcAdapter.setTradeAccount4(account);
            mFutBillingSvcAdapter.onSymbolChanged((String)null);
            mFutBillingSvcAdapter.refreshActiveRange();
        } else if (account.getAccType() == AccountType.Sub) {
            // Sub accounts likewise send only the symbol through buildOverseaQuery.
            SpotOrderParams params = new SpotOrderParams();
            params.mIsFilter = true;
            params.mIsQuery = true;
            params.mIsGetSpotFilter = false;
            params.mIsNativeBillingEntry = true;
            params.setExtra("query", buildOverseaQuery(symbolId, orderType));
            mOverseaBillingSvcAdapter.setQueryParam(params);
            mOverseaBillingSvcAdapter.setTradeAccount4(account);
            mOverseaBillingSvcAdapter.onSymbolChanged((String)null);
            mOverseaBillingSvcAdapter.refreshActiveRange();
        }
    }

    /**
     * Builds "xqId=<symbol>&orderType=<code>"; for symbol "ABC", STK_MARGIN_LONG gives
     * "xqId=ABC&orderType=3" and None gives "xqId=ABC&orderType=3,4". Any order type not listed
     * leaves the value empty, giving "xqId=ABC&orderType=". The symbol is appended as given,
     * without encoding.
     */
    private String buildStkQuery(String symbol, com.garnebex.djcoretrade.data.order.AccountType orderType) {
        StringBuilder builder = new StringBuilder();
        builder.append("xqId");
        builder.append("=");
        builder.append(symbol);
        builder.append("&");
        builder.append("orderType");
        builder.append("=");

        // orderType codes: 0 cash / day trade, 3 margin long, 4 margin short
        if (orderType == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH || orderType == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE) {
            builder.append("0");
        } else if (orderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG) {
            builder.append("3");
        } else if (orderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT) {
            builder.append("4");
        } else if (orderType == com.garnebex.djcoretrade.data.order.AccountType.None) {
            builder.append("3,4");
        }

        return builder.toString();
    }

    private String buildFutQuery(String symbol, com.garnebex.djcoretrade.data.order.AccountType orderType) {

        return "xqId=" + symbol;
    }
    private String buildOverseaQuery(String symbol, com.garnebex.djcoretrade.data.order.AccountType orderType) {

        return "xqId=" + symbol;
    }

    protected void queryHoldingSummary(AccountType accountType) {
        OrderSide orderSide = OrderSide.None;
        String qtyLabel = "";
        String priceLabel = "";
        String priceLabel2 = "";
        String priceLabel3 = "";
        String profitLabel = "";
        double profit = 0.0;
        String SBillingId = "";
        String MBillingId = "";
        // Any type other than Future or Sub, including Stock, falls through to the stock ids.
        switch (accountType) {
            case Future:
                SBillingId = "BILLING_2022";
                MBillingId = "2022";
                break;
            case Sub:
                SBillingId = "BILLING_3022";
                MBillingId = "3022";
                break;
            case Stock:
            default:
                SBillingId = "BILLING_1022";
                MBillingId = "1022";
                break;
        }

        BillingModeBase billingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        BillingDataProvider provider = billingHelper.getModelDataProvider(billingHelper.getAccountConfig(MBillingId));
        // With no provider, the listener still receives OrderSide.None, empty texts and a profit
        // of 0.0.
        if (provider != null) {
            int count = provider.getEntryAgent(SBillingId).getCount();
            // With two or more rows, the quantity and profit descriptions come from GENERAL_ATTR
            // and only rows 0 and 1 are read; profits "120.5" and "-20" give 100.5, and text that
            // fails to parse counts as 0.
            if (count > 1) {
                qtyLabel = provider.getText(SBillingId, BillingColumnType.GENERAL_ATTR, "qtyDesc", new int[0]);
                profitLabel = provider.getText(SBillingId, BillingColumnType.GENERAL_ATTR, "profitDesc", new int[0]);
                profit =  DjHelper.parseDoubleOr(provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "profit", new int[]{0}), 0)
                        + DjHelper.parseDoubleOr(provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "profit", new int[]{1}), 0);
                priceLabel = provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "priceDesc", new int[]{0});
                priceLabel3 = provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "priceDesc", new int[]{1});
                priceLabel2 = priceLabel;
            } else {
                // With a count of 1 or less, every text comes from row 0, and priceLabel2 and
                // priceLabel3 stay empty.
                qtyLabel = provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "qtyDesc", new int[]{0});
                profitLabel = provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "profitDesc", new int[]{0});
                profit =  DjHelper.parseDoubleOr(provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "profit", new int[]{0}), 0);
                priceLabel = provider.getText(SBillingId, BillingColumnType.GENERAL_ROW, "priceDesc", new int[]{0});
            }

            // Side from the quantity text: empty or exactly "-" gives None, any other text
            // containing "-" (for example "-2") gives S, and anything else (for example "3") gives
            // B.
            if (qtyLabel.isEmpty() || qtyLabel.equals("-")) {
                orderSide = OrderSide.None;
            } else if (qtyLabel.contains("-")) {
                orderSide = OrderSide.S;
            } else {
                orderSide = OrderSide.B;
            }
        }

        if (mFlashplaceHoldingQueryListener != null) {
            mFlashplaceHoldingQueryListener.onHoldingLoaded(orderSide, qtyLabel, priceLabel, priceLabel2, priceLabel3, profitLabel, profit);
        }
    }

    public void onAccountChanged(TradeAccount account) {
    }

    public void onStart() {
    }
}
