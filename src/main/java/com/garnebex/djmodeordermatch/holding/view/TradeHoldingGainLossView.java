/*
 * Shows a line of per-currency profit totals for the rows of a holdings entry agent, with an
 * optional premiums line. setTradeQueryEntryAgent starts refreshRows, which records each row's
 * symbol IDs, requests their quotes from the shared TradePriceQuery when quote reference is on,
 * and computes each row's profit through the HoldingProfitHelper. onEvent receives quote arrivals,
 * recomputes the rows holding that symbol and rebuilds the summary. rebuildGainLossSummary sums
 * per currency, and setGainLossDesc orders the totals by the broker's currency list and notifies
 * the listener. updateGainLossText then writes the text.
 */
package com.garnebex.djmodeordermatch.holding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.holding.list.core.ColumnLabelProvider;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeHoldingGainLossView extends RelativeLayout implements EventReceiver {

    public interface GainLossListener {
        void onGainLossChanged(List<Pair<String, String>> gainLossList);
    }

    /**
     * Must be set before setNeedQuoteRef, setPriceRefPreClose, setFactionDigits or any row
     * refresh, since all of them call into it.
     */
    protected HoldingProfitHelper mHoldingProfitHelper;

    /**
     * refreshRows reads this flag to decide whether quotes are requested and whether the summary
     * waits for them, so set it before the entry agent.
     */
    private boolean mNeedQuoteRef;
    private final Logger logger = LoggerFactory.getLogger(TradeHoldingGainLossView.class);

    private TextView mGainlossTitle;
    private TextView mGainlossDesc;
    private TextView mPremiumnsTitle;
    private TextView mPremiumsDesc;

    private GainLossListener mTradeHoldingGainLossViewListener;

    private EntryAgent mTradeQueryEntryAgent;
    protected TradePriceQuery mTradePriceEntry;
    /**
     * Symbols this view has asked TradePriceQuery for: onEvent ignores every other symbol, and
     * cancelPriceQueries removes exactly these.
     */
    protected Set<String> mTradePriceQuerySet = new HashSet<>();
    protected Set<String> mTradePriceReadySet = new HashSet<>();
    private boolean mEnablePremiumsDesc;

    /**
     * Both lists are indexed by agent row number, and a null entry stands for an agent row that
     * had no data.
     */
    protected List<String[]> mRowSymbolIDs = new ArrayList<>();
    protected List<HoldingProfitInfo> mProfitItems = new ArrayList<>();
    private List<Pair<String, String>> mGainLossDescList;

    /**
     * Currency codes in the broker's map order. When set, the list decides which currencies the
     * summary shows and in what order.
     */
    protected List<String> mECurrencyList;

    public TradeHoldingGainLossView(Context context) {
        super(context);
        initView();
    }

    public TradeHoldingGainLossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TradeHoldingGainLossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_holding_gainloss, this);
        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.holding_query_gainloss_background));
        mGainlossTitle = findViewById(AppResources.IdRes.id_trade_holding_gainloss_title);
        mGainlossDesc = findViewById(AppResources.IdRes.id_trade_holding_gainloss_desc);
        mPremiumnsTitle = findViewById(AppResources.IdRes.id_trade_holding_premiums_title);
        mPremiumsDesc = findViewById(AppResources.IdRes.id_trade_holding_premiums_desc);

        // Runs during construction while the flag is still false, so the premiums title and text
        // start hidden.
        setEnablePremiumsDesc(mEnablePremiumsDesc);
    }

    public void setTradeHoldingGainLossViewListener(GainLossListener listener) {
        mTradeHoldingGainLossViewListener = listener;
    }

    public void setHoldingProfitHelper(HoldingProfitHelper helper) {
        mHoldingProfitHelper = helper;
    }

    public void setNeedQuoteRef(boolean needQuoteRef) {
        mNeedQuoteRef = needQuoteRef;
        mHoldingProfitHelper.setNeedQuoteRef(mNeedQuoteRef);
    }

    public boolean isNeedQuoteRef() {
        return mNeedQuoteRef;
    }

    public void setPriceRefPreClose(boolean isRefPreClose) {
        mHoldingProfitHelper.setPriceRefPreClose(isRefPreClose);
    }

    public void setFactionDigits(boolean useFaction) {
        mHoldingProfitHelper.setFactionDigits(useFaction);
    }

    public HoldingProfitHelper getHoldingProfitHelper() {
        return mHoldingProfitHelper;
    }

    /**
     * Finds the account's broker by TSID. If the account, broker or currency map is missing, the
     * previous list is kept.
     */
    public void loadCurrencyList(TradeAccount account){
        if(account != null){
            Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.get(account.getTSID());
            if(broker != null) {
                LinkedHashMap<String, String> currencyMap = broker.getCurrencyMap();
                if(currencyMap != null) {
                    mECurrencyList = new ArrayList<String>(currencyMap.keySet());
                }
            }
        }
    }

    public void setEnablePremiumsDesc(boolean enable) {
        mEnablePremiumsDesc = enable;
        mPremiumsDesc.setVisibility(mEnablePremiumsDesc ? View.VISIBLE : View.GONE);
        mPremiumnsTitle.setVisibility(!mEnablePremiumsDesc ? View.GONE : View.VISIBLE);
    }

    public void setGainLossTitle(int gainLossDescId) {
        mGainlossTitle.setText(getContext().getString(gainLossDescId));
    }

    /**
     * Each item is {currency, currency description, formatted total} and becomes a (description,
     * total) pair. The list object is reused, so the listener receives the same instance that
     * updateGainLossText prunes right afterwards.
     */
    protected void setGainLossDesc(List<String[]> itemList) {
        if (mGainLossDescList == null) {
            mGainLossDescList = new ArrayList<>();
        }else{
            mGainLossDescList.clear();
        }
        if (itemList != null) {
            if (mECurrencyList != null && mECurrencyList.size() > 0) {
                logger.debug("mECurrencyList have value");
                for (String currency : mECurrencyList){
                    if(currency == null || DjHelper.isNullOrEmpty(currency)){
                        continue;
                    }

                    // Only the first row matching each listed currency (ignoring case) is used,
                    // and rows whose currency is not listed are dropped.
                    String[] itemArr = findRowByCurrency(itemList, currency);
                    if (itemArr != null) {
                        mGainLossDescList.add(new Pair(itemArr[1], itemArr[2]));
                    }
                }
            }else{
                logger.debug("mECurrencyList is null or size is 0");
                for (String itemArr[] : itemList) {
                    mGainLossDescList.add(new Pair(itemArr[1], itemArr[2]));
                }
            }
        }
        if (mTradeHoldingGainLossViewListener != null) {
            mTradeHoldingGainLossViewListener.onGainLossChanged(mGainLossDescList);
        }
        updateGainLossText();
    }

    private String[] findRowByCurrency(List<String[]> itemList, String currency){
        for (String[] row : itemList) {
            if (row == null || DjHelper.isNullOrEmpty(row[0])) {
                continue;
            }
            if (!row[0].equalsIgnoreCase(currency)) {
                continue;
            }
            return row;
        }
        return null;
    }

    /**
     * Removes null pairs and pairs with a blank amount, then joins the rest as "description
     * amount" separated by two spaces; for example, ("A","1,200.00") and ("B","-300") give "A
     * 1,200.00  B -300". When nothing is left, it shows "-".
     */
    protected void updateGainLossText() {
        if (mGainLossDescList == null || mGainLossDescList.size() == 0) {
            mGainlossDesc.setText("-");
            return;
        }
        Iterator<Pair<String, String>> it = mGainLossDescList.iterator();
        while(it.hasNext()){
            Pair<String, String> info = it.next();
            if (info == null) {
                it.remove();
                continue;
            }
            if (QuoteFormatUtil.isBlankValue(info.second)) {
                it.remove();
            }
        }
        StringBuilder summaryText = new StringBuilder();
        for (int i = 0; i < mGainLossDescList.size(); i++) {
            if (i > 0) {
                summaryText.append("  ");
            }
            Pair<String, String> info = mGainLossDescList.get(i);
            summaryText.append(info.first);
            summaryText.append(" ");
            summaryText.append(info.second);
        }

        if (summaryText.length() == 0) {
            mGainlossDesc.setText("-");
        } else {
            mGainlossDesc.setText(summaryText.toString());
        }
    }

    /**
     * Unregisters from price events and drops every collection, so clear and refreshRows cannot
     * run on this view afterwards.
     */
    public void release() {
        clear();
        if (mTradePriceEntry != null) {
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }

        mTradeQueryEntryAgent = null;
        mTradePriceEntry = null;
        mHoldingProfitHelper = null;

        mRowSymbolIDs = null;
        mTradePriceQuerySet = null;
        mTradePriceReadySet = null;
        mProfitItems = null;
        mGainLossDescList = null;
    }

    public void clear() {
        // Cancelling comes first because cancelPriceQueries walks mTradePriceQuerySet, which is
        // emptied right after.
        cancelPriceQueries();
        mRowSymbolIDs.clear();
        mTradePriceQuerySet.clear();
        mTradePriceReadySet.clear();
        mProfitItems.clear();
        if (mGainLossDescList != null) {
            mGainLossDescList.clear();
        }
        // Shows "-" and hands the listener an empty list.
        setGainLossDesc(null);
    }

    protected void cancelPriceQueries() {
        if (mTradePriceEntry == null) {
            return;
        }
        for (String symbolId : mTradePriceQuerySet) {
            mTradePriceEntry.removeSymbols(symbolId);
        }
    }

    public void setPremiumsDesc(String premiumtsDesc) {
        mPremiumsDesc.setText(premiumtsDesc);
    }

    public void setTradeQueryEntryAgent(EntryAgent queryEntryAgent) {
        mTradeQueryEntryAgent = queryEntryAgent;
        refreshRows();
    }

    /**
     * Rebuilds one HoldingProfitInfo per non-null provider row; null rows keep a null placeholder in
     * mProfitItems and mRowSymbolIDs, so their indexes match the agent's row numbers.
     */
    public void refreshRows() {
        if (mTradeQueryEntryAgent == null) {
            return;
        }

        // Fetches the shared query instance and registers this view once; later refreshes reuse
        // it.
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            // Add as event handler
            mTradePriceEntry.addCallback(this);
        }

        // mTradePriceQuerySet is kept across refreshes, so a symbol already requested is not
        // requested again.
        mRowSymbolIDs.clear();
        mProfitItems.clear();
        for (int row = 0; row < mTradeQueryEntryAgent.getCount(); row++) {
            ColumnLabelProvider provider = (ColumnLabelProvider) mTradeQueryEntryAgent.getRow(row);
            if (provider == null) {
                mProfitItems.add(null);
                mRowSymbolIDs.add(null);
                continue;
            }
            String[] symbolIDs = new String[2];
            for (int i = 0; i < 2; i++) {
                String symbolID = provider.getLabel(i);
                if (!DjHelper.isNullOrEmpty(symbolID)) {
                    symbolIDs[i] = symbolID;
                    if (mNeedQuoteRef && !mTradePriceQuerySet.contains(symbolID)) {
                        mTradePriceEntry.querySymbols(symbolID);
                        mTradePriceQuerySet.add(symbolID);
                    }
                }
            }
            // An empty placeholder that computeRowProfit fills in, keeping the row index aligned.
            mProfitItems.add(new HoldingProfitInfo());
            mRowSymbolIDs.add(symbolIDs);

            // Recomputes every row added so far that holds either symbol, this row included; a
            // null symbol matches no row.
            for (int i = 0; i < 2; i++) {
                String symbolID = symbolIDs[i];
                updateRowsForSymbol(symbolID);
            }
        }
        // With quote reference on, the summary is built only as quotes arrive in onEvent.
        if (!mNeedQuoteRef) {
            rebuildGainLossSummary();
        }
    }

    protected void updateRowsForSymbol(String symbolID) {
        ArrayList<Integer> rowList = findRowsForSymbol(symbolID);
        for (Integer row : rowList) {
            computeRowProfit(row);
        }
    }

    /**
     * Groups the filled items by mCurrency in first-seen order and emits one row per group: the
     * currency, the first item's description and the formatted sum.
     */
    protected void rebuildGainLossSummary() {
        LinkedHashMap<String, List<HoldingProfitInfo>> currencyMap = new LinkedHashMap<>();
        for (HoldingProfitInfo item : mProfitItems) {
            if (item == null) {
                continue;
            }
            List<HoldingProfitInfo> currencyList = currencyMap.get(item.mCurrency);
            if (currencyList == null) {
                currencyList = new ArrayList<>();
                currencyMap.put(item.mCurrency, currencyList);
            }
            currencyList.add(item);
        }
        List<String[]> itemList = new ArrayList<>();
        Set<String> currencies = currencyMap.keySet();
        for (String currency : currencies) {
            List<HoldingProfitInfo> currencyList = currencyMap.get(currency);
            if (currencyList.size() > 0) {
                itemList.add(new String[]{
                        currencyList.get(0).mCurrency,
                        currencyList.get(0).mCurrencyDesc,
                        formatTotalProfit(currencyList)
                });
            }
        }
        setGainLossDesc(itemList);
    }

    /**
     * Matches against both legs, ignoring case, and lists a row only once even if both legs hold
     * the symbol. For example, rows [A,B], [C,null], null and [a,a] searched for "A" give rows 0
     * and 3.
     */
    protected ArrayList<Integer> findRowsForSymbol(String symbolID) {
        ArrayList<Integer> rowList = new ArrayList<>();
        int row = 0;
        for (String[] symbolIDs : mRowSymbolIDs) {
            if (symbolIDs != null) {
                for (String symbol : symbolIDs) {
                    if (DjHelper.isNullOrEmpty(symbol)) {
                        continue;
                    }
                    if (!symbol.equalsIgnoreCase(symbolID)) {
                        continue;
                    }
                    if (rowList.indexOf(row) == -1) {
                        rowList.add(row);
                    }
                }
            }
            row++;
        }
        return rowList;
    }

    /**
     * Updates the placeholder in place so mProfitItems keeps its row alignment. A row past the
     * list or with a null placeholder returns null, and a null result from the helper keeps the
     * old values.
     */
    protected Double computeRowProfit(int row) {
        HoldingProfitInfo profitInfo = null;
        if (row < mProfitItems.size()) {
            profitInfo = mProfitItems.get(row);
        }
        if (profitInfo == null) {
            return null;
        }
        HoldingProfitInfo result = mHoldingProfitHelper.computeProfitItem(mTradePriceEntry, mTradeQueryEntryAgent, row);
        if (result != null) {
            profitInfo.mCurrency = result.mCurrency;
            profitInfo.mCurrencyDesc = result.mCurrencyDesc;
            profitInfo.mProfit = result.mProfit;
        }
        return profitInfo.mProfit;
    }

    /**
     * Skips null profits, and an exact zero total shows "-". For example, 100.5 and -100.5 give
     * "-", while 100.5 and -40.25 give 60.25 formatted by the helper.
     */
    private String formatTotalProfit(List<HoldingProfitInfo> profitList) {
        double totalProfit = 0;
        for (HoldingProfitInfo info : profitList) {
            if (info.mProfit != null) {
                totalProfit += info.mProfit;
            }
        }
        if (totalProfit == 0) {
            return "-";
        }
        return mHoldingProfitHelper.formatProfit(totalProfit);
    }

    @Override
    public void onEventWithData(Object source, String event, String data) {
    }

    @Override
    public void onEvent(Object source, Object data) {
        // Only string events from this view's price query count, and the string is the symbol
        // whose quote arrived.
        if (mTradePriceEntry == source) {
            if (data instanceof String) {
                String symbol = (String) data;
                // 不是自己去query的，別的地方的時候就略過不理
                if (!mTradePriceQuerySet.contains(symbol)) {
                    return;
                }

                mTradePriceReadySet.add(symbol);
                updateRowsForSymbol(symbol);

                rebuildGainLossSummary();
            }
        }
    }
}
