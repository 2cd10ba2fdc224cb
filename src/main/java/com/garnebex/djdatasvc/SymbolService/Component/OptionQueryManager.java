/*
 * Keeps index and stock option contract lists, indexes each contract's strikes numerically, and
 * answers three queries: the all-months strike table, the month list, and one month's call/put
 * rows. A query that needs the at-the-money strike subscribes the contract's spot symbol through
 * SymbolDataManager and tries to compute the strike at once from the spot quote. The quote may not
 * have arrived yet, so the last query's result object and contract are kept in fields. Later
 * SymbolInfo or Quote events from DataEventDispatcher then recompute the strike and post it on
 * EventBus. Queries find nothing until updateContracts has filled the contract maps. The
 * full-option path and the month path each hold their own spot key and quote, which are released
 * when the spot changes or on reload.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.option.ContractIdentifiers;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.FullOptionData;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.OptionGroupData;
import com.garnebex.djcore.data.trade.option.OptionMonthData;
import com.garnebex.djcore.data.trade.option.FileMeta;
import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcore.data.trade.option.ProductSymbol;
import com.garnebex.djcore.data.trade.option.StrikePriceRow;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EMonth;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EOptionContract;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EOptionContracts;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EOptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the contract store that callers query and as a dispatcher listener, and both
 * roles read and write the same subscription fields below.
 */
public class OptionQueryManager implements ContractRepository, DataEventDispatcher.SymbolDataListener {
    private static final Logger logger = LoggerFactory.getLogger(OptionQueryManager.class);

    private SymbolKey mMonthOptionSymbolKey;        //單月選擇權所訂閱的現貨商品
    /**
     * Spot quote for the month path. It is assigned only while mMonthOptionSymbolKey is set and is
     * cleared before that key is dropped, which releaseMonthOptionSymbols relies on.
     */
    private MarketData mMonthOptionQuote;

    /**
     * True while the month spot key holds the refQuote taken by setCacheEnabled(true), so refQuote
     * and unrefQuote are each issued at most once per hold.
     */
    private boolean mMonthOptionSymbolRef = false;

    private EOptionContracts mIdxOptContracts;      //註冊的指數彈性商品
    private EOptionContracts mStkOptContracts;      //註冊的股票彈性商品
    /**
     * Keyed by contract.mID, and filled only by updateContracts.
     */
    private HashMap<String, EOptionContract> mAllOptionMap;   //包括指數及股票彈性商品資訊
    private HashMap<String, TreeMap<String, List<ContractIdentifiers>>> mCIDToExOptPdtMap;   //CID -> 履約價 -> 各月份商品
    /**
     * Besides the call and put keys of the selected month, this also holds the month spot key
     * under its spot ID, so fillMonthOptionData can look the spot up here.
     */
    private HashMap<String, SymbolKey> mMonthOptionSymbolKeyMap;  //某一個月指數選擇權時執行價商品
    /**
     * CID and month of the last month request that had a spot ID, used to drop an identical repeat
     * request. The CID is reset to "" when month symbols are released, so the next request counts
     * as a new contract.
     */
    private String mCurMonthOptionCID;
    private String mCurMonthOptionMID;

    private SymbolKey mFullOptionSymbolKey;         //主力全選擇權所訂閱的現貨商品
    private String mCurFullMonthOptionCID;
    /**
     * Whether the last full-option query keeps products that have a non-empty mWContract.
     */
    private boolean mNeedShortDay;
    /**
     * Spot quote for the full-option path, held together with a refQuote on mFullOptionSymbolKey
     * until releaseFullOptionSymbol.
     */
    private MarketData mFullOptionQuote;

    /**
     * Contract and result object of the last getOptionContract call, completed later by
     * sendFullOptionExercise when spot data arrives.
     */
    private EOptionContract mQueryFullOptContract;
    /**
     * Month whose strikes drive the full-option ATM: the last month with a non-empty mDefault. It
     * is kept from an earlier call when no month of the current contract has one.
     */
    private EMonth mFullOptComparedMonth;
    /**
     * Month picked by the last getOptionMonthData call, whose strikes drive the month ATM.
     */
    private EMonth mOptComparedMonth;
    private String mQueryOptionCID;
    private String mQueryOptionMonth;
    /**
     * Month result and contract kept so refreshMonthOptionQuote can recompute the ATM into the
     * same object on later quote events.
     */
    private OptionMonthData mQueryMonthOptionData;
    private EOptionContract mQueryMonthOptionContract;
    private FullOptionData mQueryFullOpthData;
    /**
     * When false, getOptionMonthData creates no call/put keys and fillMonthOptionData writes
     * placeholder rows that hold only the IDs.
     */
    private boolean mRequestAllMonthOptionSymbolInfo = true;

    /**
     * Registration happens here, so events can arrive before updateContracts. The handlers act
     * only on keys created by the queries, so such early events do nothing.
     */
    public OptionQueryManager() {
        mAllOptionMap = new HashMap<String, EOptionContract>();
        mCIDToExOptPdtMap = new HashMap<String, TreeMap<String, List<ContractIdentifiers>>>();
        mMonthOptionSymbolKeyMap = new HashMap<String, SymbolKey>();
        mCurMonthOptionCID = "";
        mCurMonthOptionMID = "";
        mCurFullMonthOptionCID = "";
        mNeedShortDay = false;
        DataEventDispatcher.addListener(this);
    }

    /**
     * Replaces both contract lists and rebuilds both maps from scratch. key picks the list:
     * OptionIndex reads only the index list, OptionStock only the stock list, and Null reads both.
     * With key Null and cid "ABC", one matching contract can be kept from each list.
     */
    public void updateContracts(EOptionContracts idxOptContracts, EOptionContracts stkOptContracts, OptionKey key, String cid) {
        mIdxOptContracts = idxOptContracts;
        mStkOptContracts = stkOptContracts;
        mAllOptionMap.clear();
        mCIDToExOptPdtMap.clear();
        if (cid == null) {
            cid = "";
        }

        if (key == OptionKey.OptionIndex || key == OptionKey.Null) {
            if (mIdxOptContracts != null && mIdxOptContracts.mContracts != null) {
                for (EOptionContract contract: mIdxOptContracts.mContracts) {
                    // With a non-empty cid only the first matching contract is kept. With an empty
                    // cid every contract is kept.
                    if (DjHelper.isNullOrEmpty(cid) || cid.equalsIgnoreCase(contract.mID)) {
                        mAllOptionMap.put(contract.mID, contract);
                        if (!DjHelper.isNullOrEmpty(cid)) {
                            break;
                        }
                    }
                }
            }
        }
        if (key == OptionKey.OptionStock || key == OptionKey.Null) {
            if (mStkOptContracts != null && mStkOptContracts.mContracts != null) {
                // The stock list follows the same cid rule as the index list.
                for (EOptionContract contract: mStkOptContracts.mContracts) {
                    if (DjHelper.isNullOrEmpty(cid) || cid.equalsIgnoreCase(contract.mID)) {
                        mAllOptionMap.put(contract.mID, contract);
                        if (!DjHelper.isNullOrEmpty(cid)) {
                            break;
                        }
                    }
                }
            }
        }
        // Must follow the filtering, because buildExOptPdtMap reads only mAllOptionMap.
        buildExOptPdtMap();
    }

    //------------------------------------------------------------
    //決定是否為單一月份選擇權的各執行價建立symbol
    @Override
    public void setRefreshEnabled(boolean enable) {
        // Takes effect on the next getOptionMonthData call; keys already created stay in the map.
        mRequestAllMonthOptionSymbolInfo = enable;
    }


    /**
     * For each kept contract, maps each strike string to the call/put IDs of every month at that
     * strike, in the XML's month order and then item order. A contract with an empty ID is logged
     * and left out, and a contract with no months gets an empty map.
     */
    private void buildExOptPdtMap() {
        if (mAllOptionMap == null) {
            return;
        }

        for (EOptionContract conctact: mAllOptionMap.values()) {
            if (DjHelper.isNullOrEmpty(conctact.mID)) {
                logger.error("OptionProductInfo contract ID null");
                continue;
            }
            List<EMonth> xmlMonths = conctact.mMonths;
            TreeMap<String, List<ContractIdentifiers>> mapExPrice =
                    new TreeMap<String, List<ContractIdentifiers>>(new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareAsDouble((String) o1, (String) o2);
                        }

                        public int compareAsDouble(String str1, String str2) {
                            double db1 = Double.parseDouble(str1);
                            double db2 = Double.parseDouble(str2);
                            if (db1 < db2) {
                                return -1;
                            } else if (db1 == db2) {
                                return 0;
                            }
                            return 1;
                        }
                    });

            if (xmlMonths != null) {
                for (EMonth month: xmlMonths) {
                    for (EOptionItem optionItem: month.mItems) {
                        ContractIdentifiers pCID = new ContractIdentifiers();
                        pCID.setMonth(month.mName);
                        pCID.setWContract(month.mWContract);
                        pCID.setCallID(optionItem.mCall);
                        pCID.setPutID(optionItem.mPut);

                        String strExPrice = optionItem.mExPrice;
                        // The same strike in several months collects into one list, which gives
                        // one row per strike in the full-option table.
                        if (mapExPrice.containsKey(strExPrice)) {
                            List<ContractIdentifiers> list = mapExPrice.get(strExPrice);
                            list.add(pCID);
                        } else {
                            List<ContractIdentifiers> list = new ArrayList<ContractIdentifiers>();
                            list.add(pCID);
                            mapExPrice.put(strExPrice, list);
                        }
                    }
                }
            }
            mCIDToExOptPdtMap.put(conctact.mID, mapExPrice);
        }
    }

    //------------------------------------------------------------
    @Override
    public void reload() {
        // Detaches from DataEventDispatcher, releases both spot subscriptions and all month option
        // keys, and empties both maps. The contract lists themselves stay until the next
        // updateContracts.
        DataEventDispatcher.removeListener(this);
        releaseFullOptionSymbol();
        releaseMonthOptionSymbols();
        mAllOptionMap.clear();
        mCIDToExOptPdtMap.clear();
    }

    //------------------------------------------------------------
    protected void handleSymbolInfo(DataEvent refEvent) {
        // For SymbolInfo, mTypeObj is a Pair2 whose first holds comma-separated symbols. The loop
        // stops after the first symbol that matched any key. The month-key and full-option
        // handlers then re-split the list and act only on its first symbol.
        Pair2<String, String> pair = (Pair2<String, String>) refEvent.mTypeObj;
        String[] symbols = pair.first.split(",");
        for (String symbol: symbols) {
            boolean processed = false;
            if (mMonthOptionSymbolKeyMap != null) {
                if (mMonthOptionSymbolKeyMap.containsKey(symbol)) {
                    updateMonthSymbolKey(refEvent);
                    processed = true;
                }
            }
            if (mFullOptionSymbolKey != null && mFullOptionSymbolKey.matchesSymbol(symbol)) {
                handleFullOptionQuote(refEvent);
                processed = true;
            }
            if (mMonthOptionSymbolKey != null && mMonthOptionSymbolKey.matchesSymbol(symbol)) {
                refreshMonthOptionSymbol();
                processed = true;
            }
            if (processed) {
                break;
            }
        }
    }

    /**
     * For Quote events mTypeObj is a single symbol string. Both paths are checked because the
     * month and full-option spots can be the same symbol.
     */
    protected void handleQuote(DataEvent refEvent) {
        if (mMonthOptionSymbolKey != null && mMonthOptionSymbolKey.matchesSymbol((String) refEvent.mTypeObj)) {
            refreshMonthOptionQuote();
        }
        if (mFullOptionSymbolKey != null && mFullOptionSymbolKey.matchesSymbol((String) refEvent.mTypeObj)) {
            refreshFullOptionQuote();
        }
    }

    /**
     * Event kinds other than SymbolInfo and Quote are ignored.
     */
    private void dispatchEvent(DataEvent refEvent) {
        switch (refEvent.mKind) {
            case SymbolInfo:     //商品基本資料事件
                handleSymbolInfo(refEvent);
                break;

            case Quote:  //報價事件
                handleQuote(refEvent);
                break;
        }
    }
    //------------------------------------------------------------
    
    /** 主力全選擇權的履約價需要由ATM來計算，所以需要將指數訂閱  */
    private void handleFullOptionQuote(DataEvent refEvent) {
        Pair2<String, String> pair = (Pair2<String, String>) refEvent.mTypeObj; //first = symbolKey, second = messageID,
        String[] symbols = pair.first.split(",");
        if (symbols.length > 0) {
            String symbol = symbols[0];
            if (!mFullOptionSymbolKey.matchesSymbol(symbol)) {
                return;
            }
            // Refreshing the key first lets sendFullOptionExercise read the updated StockDetail.
            mFullOptionSymbolKey.refresh();
        }
        // 拿資料
        if (!DjHelper.isNullOrEmpty(mQueryFullOptContract.mSpotID)) {
            if (mFullOptionQuote != null) {
                sendFullOptionExercise();
            }
        }
    }

    //------------------------------------------------------------
    private void sendFullOptionExercise() {
        // The StockDetail must be read before releaseFullOptionSymbol runs, because that call
        // nulls mFullOptionSymbolKey.
        String exercise = calcMonthOptionExPrice(mFullOptionQuote, mFullOptionSymbolKey.getStockDetail(),
                mFullOptComparedMonth);
        mQueryFullOpthData.setATMExecurise(exercise);
        mQueryFullOpthData.setReady(true);
        // Releasing here makes the send one-shot: once the ATM is delivered, further events for
        // this spot no longer match and are ignored until the next getOptionContract.
        releaseFullOptionSymbol();

        Pair2<Object, String> pair = new Pair2<Object, String>(mQueryFullOpthData, exercise);
        // Listeners get both the completed FullOptionData and the strike string, which can be "-1"
        // or "" when data is short.
        EventBus.post(new DataEvent(DataEvent.DataEventKind.TradeFullOptionExecurise, pair));
    }
    //------------------------------------------------------------

    private void updateMonthSymbolKey(DataEvent refEvent) {
        Pair2<String, String> pair = (Pair2<String, String>) refEvent.mTypeObj; //first = symbolKey, second = messageID,
        String[] symbols = pair.first.split(",");
        if (symbols.length > 0) {
            // Only the first symbol of the list is checked; its stored call, put or spot key is
            // refreshed in place.
            String symbol = symbols[0];
            if (mMonthOptionSymbolKeyMap.containsKey(symbol)) {
                SymbolKey symbolKey = mMonthOptionSymbolKeyMap.get(symbol);
                symbolKey.refresh();
            }
        }
    }

    /**
     * Spot SymbolInfo has arrived, so the key is refreshed before the quote and the ATM uses the
     * new StockDetail.
     */
    private void refreshMonthOptionSymbol() {
        mMonthOptionSymbolKey.refresh();
        refreshMonthOptionQuote();
    }

    private void refreshMonthOptionQuote() {
        if (mMonthOptionSymbolKey == null) {
            return;
        }

        // The first call fetches the MarketData object, and later calls reuse that same object
        // across events.
        if (null == mMonthOptionQuote) {
            mMonthOptionQuote = mMonthOptionSymbolKey.getMarketData();
        } else {
            mMonthOptionSymbolKey.updateQuote(mMonthOptionQuote);   // refills the quote
        }

        //加入quoteCache
        if (mMonthOptionQuote != null) {
            mMonthOptionSymbolKey.updateQuote(mMonthOptionQuote);   // refills the quote
        }

        //拿資料
        if (mMonthOptionSymbolKey.isReady()) {
            if (mMonthOptionQuote != null) {
                sendMonthOptionExercise(mMonthOptionQuote, mQueryMonthOptionData, mQueryMonthOptionContract);
            }
        }
    }

    //------------------------------------------------------------
    private void sendMonthOptionExercise(MarketData quote, OptionMonthData refData, EOptionContract refContract) {
        String exercise;
        // Contracts without a spot post nothing. With a spot but no key, "-1" is posted and
        // refData keeps its earlier ATM.
        if (!DjHelper.isNullOrEmpty(refContract.mSpotID)) {
            if (mMonthOptionSymbolKey != null) {
                StockDetail stockDetail = mMonthOptionSymbolKey.getStockDetail();
                exercise = calcMonthOptionExPrice(quote, stockDetail, mOptComparedMonth);
                refData.setATMExecurise(exercise);
            } else {
                exercise = "-1";
            }

            EventBus.post(new DataEvent(DataEvent.DataEventKind.TradeOptionExecurise, exercise));
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    //主力全選擇權
    private void refreshFullOptionQuote() {
        //拿資料
        if (null == mFullOptionQuote) {
            // Called on Quote events for the full-option spot, while its key is still held.
            mFullOptionQuote = mFullOptionSymbolKey.getMarketData();
        } else {
            mFullOptionSymbolKey.updateQuote(mFullOptionQuote);   // refills the quote
        }

        // Waits until the spot StockDetail has a market type, because calcMonthOptionExPrice
        // returns "-1" without one. Once sent, the key is released.
        if (mFullOptionSymbolKey.getStockDetail().hasMarketType()) {
            sendFullOptionExercise();
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public IOptionContract getOptionContract(String CID, boolean needShortDay) {
        // Builds the all-months table for one contract: one StrikePriceRow per strike, the month
        // list, the default month index and an immediate ATM. Returns null for an unknown CID. The
        // result is marked ready even when the ATM is "-1"; in that case a later event fills it in
        // and posts TradeFullOptionExecurise.
        FullOptionData opthData;
        if (!mAllOptionMap.containsKey(CID)) {
            opthData = null;
            logger.error("getFullOptionList, CID={}, !mAllOptionMap.containsKey(CID)", CID);
        } else {
            opthData = new FullOptionData();
            opthData.setReady(false);
            EOptionContract contract = mAllOptionMap.get(CID);

            // A subscription to a different spot is dropped first, so only one full-option spot is
            // held at a time.
            if (mFullOptionSymbolKey != null && !mFullOptionSymbolKey.matchesSymbol(contract.mSpotID)) {
                releaseFullOptionSymbol();
            }

            if (!DjHelper.isNullOrEmpty(contract.mSpotID) && mFullOptionSymbolKey == null) {
                logger.debug("getFullOptionList, CID={}, createSymbolKey={}", CID, contract.mSpotID);
                mFullOptionSymbolKey = SymbolDataManager.getInstance().createSymbolKey(contract.mSpotID);
                // This refQuote is balanced by the unrefQuote in releaseFullOptionSymbol.
                mFullOptionSymbolKey.refQuote();

                mFullOptionQuote = mFullOptionSymbolKey.getMarketData();
            }

            mCurFullMonthOptionCID = CID;
            mNeedShortDay = needShortDay;

            opthData.setContractID(contract.mID);
            opthData.setContractName(contract.mName);

            //Map(Key, value) Key:ExPrice.value:一列(一到多個月份的Call , Put組合)
            TreeMap<String, List<ContractIdentifiers>> exOptPdtMap = mCIDToExOptPdtMap.get(CID);
            // The keys iterate in numeric strike order, set by the comparator in buildExOptPdtMap.
            Set<String> exPriceSet = exOptPdtMap.keySet();
            for (String key: exPriceSet) {
                List<ContractIdentifiers> list = exOptPdtMap.get(key);
                StrikePriceRow opthRow = new StrikePriceRow();
                boolean addRow = false;
                int idxShortOneMonth = 0;

                for (ContractIdentifiers ci: list) {
                    String callID = ci.getCallID();
                    String putID = ci.getPutID();
                    String shortDay = ci.getWContract();

                    boolean oneShortFlag = false;
                    // A non-empty mWContract marks a short-day product.
                    if (!DjHelper.isNullOrEmpty(shortDay)) {
                        oneShortFlag = true;
                    }
                    //有設定不顯示 shortDay,但這商品就是 shortDay
                    if (!mNeedShortDay && oneShortFlag) {
                        continue;
                    }

                    ProductSymbol call = new ProductSymbol(callID, ci.getMonth());
                    ProductSymbol put = new ProductSymbol(putID, ci.getMonth());
                    int insertLocation = -1;
                    // Short-day products get positions 0, 1, 2 in the order met within the row,
                    // while regular ones pass -1. For example, entries [regular, short, short] are
                    // added with -1, 0 and 1.
                    if (oneShortFlag) {
                        insertLocation = idxShortOneMonth;
                    }
                    opthRow.addCallProduct(insertLocation, call);
                    opthRow.addPutProduct(insertLocation, put);
                    if (oneShortFlag) {
                        idxShortOneMonth++;
                    }
                    addRow = true;
                }

                // A strike whose entries were all short-day and filtered out yields no row.
                if (addRow) {
                    opthRow.setExPrice(key);
                    opthData.addFullOptProductRow(opthRow);
                }
            }
            logger.debug("getFullOptionList, TEST----1");
            if (contract != null && contract.mMonths != null) {
                int monthIdx = 0;
                boolean defaultFlag = false;    //是否已設定預設月份
                for (EMonth month: contract.mMonths) {
                    // The compared month is taken before the short-day filter, so a skipped
                    // short-day month can still be the one whose strikes drive the ATM.
                    if (!DjHelper.isNullOrEmpty(month.mDefault)) {
                        mFullOptComparedMonth = month;
                    }
                    String wContract = month.mWContract;
                    boolean oneShortFlag = false;
                    if (!DjHelper.isNullOrEmpty(wContract)) {
                        oneShortFlag = true;
                    }

                    //有設定不顯示 shortDay,但這商品就是 shortDay
                    if (!mNeedShortDay && oneShortFlag) {
                        continue;
                    }
                    // monthIdx counts only kept short-day months, so the default index is the
                    // number of kept short-day months before the first regular month. For example,
                    // months [short, short, regular] give 2 with needShortDay and 0 without it,
                    // since both short months are then skipped.
                    if (oneShortFlag) {
                        monthIdx++;
                    }
                    if (!oneShortFlag) {
                        if (!defaultFlag) {
                            opthData.setDefaultMonthIndex(monthIdx);
                            defaultFlag = true;
                        }
                    }
                    opthData.addMonthInfo(toMonthInfo(month));
                }
            }

            // Saved so the event handlers can finish this same object later.
            mQueryFullOpthData = opthData; //儲存此時data及contract, 做為之後計算ATMExecurise之用途
            mQueryFullOptContract = contract;
            logger.debug("getFullOptionList, mQueryFullOptContract={}", contract);

            //-------Calc ATMExecurise
            String exPrice;
            // With no spot key the detail is null, and the calculation returns "-1".
            StockDetail detail = mFullOptionSymbolKey == null ? null : mFullOptionSymbolKey.getStockDetail();
            exPrice = calcMonthOptionExPrice(mFullOptionQuote, detail, mFullOptComparedMonth);
            // findNearestStrike can also return "", and both "" and "-1" are stored as "-1".
            if (!DjHelper.isNullOrEmpty(exPrice) && !exPrice.equalsIgnoreCase("-1")) { //有計算出收盤履約價
                opthData.setATMExecurise(exPrice);
            } else {                                                                            //價格歷史有問題,需要等資料進來補計算
                opthData.setATMExecurise("-1");
            }

            opthData.setReady(true);
        }
        return opthData;
    }

    /**
     * Converts one XML month to FileMeta, reading mEndDate as yyyyMMdd. If parsing fails, the year
     * name (and for short-day months the month name) is left unset. A short-day month whose end
     * date falls in June gets month name "06". A regular month takes mShortName as its month name,
     * "" as its period and "0" as its week.
     */
    private FileMeta toMonthInfo(EMonth xml_month) {
        FileMeta monthInfo = new FileMeta();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date dateEndDate = null;
        try {
            dateEndDate = formatter.parse(xml_month.mEndDate);
        } catch (ParseException e) {

        }
        // Calendar starts at the current time, but it is read only when the parse succeeded.
        Calendar calendar = Calendar.getInstance();
        if (dateEndDate != null) {
            calendar.setTime(dateEndDate);
        }

        if (!DjHelper.isNullOrEmpty(xml_month.mWContract)) {
            if (dateEndDate != null) {
                monthInfo.setYearName(String.format("%d", calendar.get(Calendar.YEAR)));
                monthInfo.setMonthName(String.format("%02d", (calendar.get(Calendar.MONTH) + 1)));
            }
            monthInfo.setMonthID(xml_month.mName);
            monthInfo.setShortPeriodName(xml_month.mWContract);
            // The last character of mWContract becomes the short week.
            monthInfo.setShortWeek(xml_month.mWContract.substring(xml_month.mWContract.length() - 1));
        } else {
            if (dateEndDate != null) {
                monthInfo.setYearName(String.format("%d", calendar.get(Calendar.YEAR)));
            }
            monthInfo.setMonthID(xml_month.mName);
            monthInfo.setMonthName(xml_month.mShortName);
            monthInfo.setShortPeriodName("");
            monthInfo.setShortWeek("0");
        }
        monthInfo.setEndDate(xml_month.mEndDate);
        return monthInfo;
    }

    //------------------------------------------------------------------------------------------------------------------
    //指數/股票彈性選擇權
    @Override
    public IOptionGroup getOptionGroup(String CID) {
        // Lists every month of the contract, short-day or not, with no filtering, and subscribes
        // nothing. hasShortDay is true if any month has a non-empty mWContract. The default index
        // counts the short-day months before the first regular month, so [short, regular, short]
        // gives 1. Returns null for an unknown CID.
        if (!mAllOptionMap.containsKey(CID)) {
            logger.error("getOptionInfo, CID={}, !mAllOptionMap.containsKey(CID)", CID);
            return null;
        }

        OptionGroupData optionData = new OptionGroupData();
        List<FileMeta> monthInfoList = new ArrayList<FileMeta>();   //儲存月所有資料, 用來產生年月table
        EOptionContract contract = mAllOptionMap.get(CID);

        boolean hasStandby = false;
        boolean defaultFlag = false;    //是否已設定預設月份
        if (contract != null && contract.mMonths != null) {
            int monthIdx = 0;
            for (EMonth month : contract.mMonths) {
                String wContract = month.mWContract;
                if (!DjHelper.isNullOrEmpty(wContract)) {
                    monthIdx++;
                    hasStandby = true;
                } else if (!defaultFlag) {
                    optionData.setDefaultMonthIndex(monthIdx);
                    defaultFlag = true;
                }
                monthInfoList.add(toMonthInfo(month));
            }
        }
            optionData.setContractID(CID);
            optionData.setContractName(contract.mName);
            optionData.setOptionMonthInfoList(monthInfoList);
            optionData.setHasShortDay(hasStandby);
        return optionData;
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public IOptionMonthData getOptionMonthData(String CID, String monthID) {
        // Returns an object at once. When the spot and month are found, fillMonthOptionData marks
        // that object ready and also posts it as TradeMonthOption. The steps run in order: drop a
        // repeat request, swap the spot subscription, rebuild the keys for the chosen month, save
        // the query, then fill.
        logger.debug("getMonthOptionData, CID={}, monthID={}", CID, monthID);
        OptionMonthData optionMonthData = new OptionMonthData();
        optionMonthData.setReady(false);

        // A repeat of the last CID and month returns an empty, unready object without touching
        // subscriptions. Both comparisons ignore case.
        if (CID.compareToIgnoreCase(mCurMonthOptionCID) == 0 && monthID.compareToIgnoreCase(mCurMonthOptionMID) == 0) {  //將連續要求最後一個欄去掉
            return optionMonthData;
        }

        //訂閱
        EOptionContract contract = mAllOptionMap.get(CID);
        if (contract == null) {
            return optionMonthData;
        }

        // Switching to a contract with a different spot releases the whole month subscription,
        // including the spot key, and resets mCurMonthOptionCID.
        if (mMonthOptionSymbolKey != null && !mMonthOptionSymbolKey.matchesSymbol(contract.mSpotID)) {
            releaseMonthOptionSymbols();
        }
        if (!DjHelper.isNullOrEmpty(contract.mSpotID)) {
            if (mMonthOptionSymbolKey == null) {
                logger.debug("getMonthOptionData, CID={}, createSymbolKey={}", CID, contract.mSpotID);
                mMonthOptionSymbolKey = SymbolDataManager.getInstance().createSymbolKey(contract.mSpotID);
            }
            // Only a CID change takes a quote reference and a fresh MarketData; a month change on
            // the same CID keeps the current quote.
            if (CID.compareToIgnoreCase(mCurMonthOptionCID) != 0) {
                mCurMonthOptionCID = CID;
                setCacheEnabled(true);
                if (mMonthOptionQuote != null) {
                    mMonthOptionSymbolKey.releaseQuote(mMonthOptionQuote);
                }
                mMonthOptionQuote = mMonthOptionSymbolKey.getMarketData();
            }
            mCurMonthOptionMID = monthID;
        }
        // Option keys from the previous month are handed back to SymbolDataManager and cleared
        // here. Only the spot key is put back in.
        for (SymbolKey key : mMonthOptionSymbolKeyMap.values()) {
            if (key != mMonthOptionSymbolKey) {
                SymbolDataManager.getInstance().releaseSymbolKey(key);
            }
        }
        // After clearing, the spot key is stored under contract.mSpotID so fillMonthOptionData can
        // find it there.
        mMonthOptionSymbolKeyMap.clear();
        if (mMonthOptionSymbolKey != null) {
            if (!mMonthOptionSymbolKeyMap.containsKey(contract.mSpotID)) {
                mMonthOptionSymbolKeyMap.put(contract.mSpotID, mMonthOptionSymbolKey);
            }
        }

        //建立Symbol
        for (EMonth month : contract.mMonths) {
            // Only the first month whose mName equals monthID is used. If none matches,
            // mOptComparedMonth keeps the month set by an earlier call.
            if (!month.mName.equals(monthID)) {
                continue;
            }
            mOptComparedMonth = month;
            for (EOptionItem item  : month.mItems) {
                SymbolKey callSymbol;
                SymbolKey putSymbol;
                // An ID already in the map, such as the spot or one repeated within the month,
                // gets no second key.
                if (!mMonthOptionSymbolKeyMap.containsKey(item.mCall)) {
                    if (mRequestAllMonthOptionSymbolInfo) {
                        logger.debug("getMonthOptionData, CID={}, createSymbolKey={}", CID, item.mCall);
                        callSymbol = SymbolDataManager.getInstance().createSymbolKey(item.mCall);
                        mMonthOptionSymbolKeyMap.put(item.mCall, callSymbol);
                    }
                } else {
                    callSymbol = mMonthOptionSymbolKeyMap.get(item.mCall);
                }

                if (!mMonthOptionSymbolKeyMap.containsKey(item.mPut)) {
                    if (mRequestAllMonthOptionSymbolInfo) {
                        logger.debug("getMonthOptionData, CID={}, createSymbolKey={}", CID, item.mPut);
                        putSymbol = SymbolDataManager.getInstance().createSymbolKey(item.mPut);
                        mMonthOptionSymbolKeyMap.put(item.mPut, putSymbol);
                    }
                } else {
                    putSymbol = mMonthOptionSymbolKeyMap.get(item.mPut);
                }
            }
            break;
        }

        // Kept so later events can recompute the ATM into this same object.
        mQueryOptionCID = CID;
        mQueryOptionMonth = monthID;
        mQueryMonthOptionData = optionMonthData;
        mQueryMonthOptionContract = contract;

        //組合StockDetail
        if (mOptComparedMonth != null) {
            if (!DjHelper.isNullOrEmpty(contract.mSpotID)) {
                fillMonthOptionData(mMonthOptionQuote, CID, monthID, optionMonthData, contract);
            } else { //資料不足,需另外再回報
                fillMonthOptionData(null, CID, monthID, optionMonthData, contract);
            }
        }

        // Sets the IDs again so they are present even when fillMonthOptionData did not run.
        if (mQueryMonthOptionData != null && mQueryMonthOptionContract != null) {
            mQueryMonthOptionData.setSpotID(mQueryMonthOptionContract.mSpotID);
            mQueryMonthOptionData.setFutureID(mQueryMonthOptionContract.mFutureID);
        }
        return optionMonthData;
    }

    //將此SymbolKey此可以被清除緩存
    @Override
    public void setCacheEnabled(boolean enable) {
        // Takes or drops the single quote reference on the month spot key, and does nothing when
        // there is no key. Calling it twice in a row with the same value does nothing the second
        // time.
        if (mMonthOptionSymbolKey == null) {
            return;
        }
        if (enable) {
            if (!mMonthOptionSymbolRef) {
                mMonthOptionSymbolKey.refQuote();
                mMonthOptionSymbolRef = true;
            }
        } else {
            if (mMonthOptionSymbolRef) {
                mMonthOptionSymbolKey.unrefQuote();
                mMonthOptionSymbolRef = false;
            }
        }
    }

    /**
     * Undoes the setup done in getOptionContract in reverse order: unrefQuote, release the quote,
     * then release the key. Both fields end null, which tells the event handlers there is no
     * full-option subscription.
     */
    private void releaseFullOptionSymbol() {
        if (mFullOptionSymbolKey != null) {
            if (mFullOptionQuote != null) {
                mFullOptionSymbolKey.unrefQuote();
                mFullOptionSymbolKey.releaseQuote(mFullOptionQuote);
                mFullOptionQuote = null;
            }
            SymbolDataManager.getInstance().releaseSymbolKey(mFullOptionSymbolKey);
            mFullOptionSymbolKey = null;
        }
    }

    /**
     * Releases the month spot quote and every key in the map, which includes the spot key itself.
     * The final setCacheEnabled(false) must run before mMonthOptionSymbolKey is nulled, because it
     * returns early on a null key and the reference would stay held. Resetting the CID makes the
     * next request count as a new contract.
     */
    private void releaseMonthOptionSymbols() {
        if (mMonthOptionSymbolKeyMap != null) {
            if (mMonthOptionQuote != null) {
                setCacheEnabled(false);
                mMonthOptionSymbolKey.releaseQuote(mMonthOptionQuote);
                mMonthOptionQuote = null;
            }
            Set<String> set = mMonthOptionSymbolKeyMap.keySet();
            for (String symbol: set) {
                SymbolKey key = mMonthOptionSymbolKeyMap.get(symbol);
                SymbolDataManager.getInstance().releaseSymbolKey(key);
            }
            mMonthOptionSymbolKeyMap.clear();
            setCacheEnabled(false);
            mMonthOptionSymbolKey = null;
            mCurMonthOptionCID = "";
        }
    }

    /**
     * Fills refData for one month and posts it as TradeMonthOption. A missing CID, monthID, data
     * object or contract returns without posting and leaves the data unready.
     */
    private void fillMonthOptionData(MarketData quote, String CID, String monthID, OptionMonthData refData, EOptionContract refContract) {
        if (DjHelper.isNullOrEmpty(CID)
                || DjHelper.isNullOrEmpty(monthID)
                || refData == null
                || refContract == null) {
            return;
        }

        refData.setContractID(refContract.mID);
        refData.setContractName(refContract.mName);
        refData.setCurrentMonth(monthID);
        refData.setSpotID(refContract.mSpotID);
        refData.setFutureID(refContract.mFutureID);

        if (!DjHelper.isNullOrEmpty(refContract.mSpotID)) {
            // getOptionMonthData put the spot key into the map under this spot ID.
            SymbolKey symbolKey = mMonthOptionSymbolKeyMap.get(refContract.mSpotID);
            StockDetail detail = symbolKey.getStockDetail();
            refData.setATMExecurise(calcMonthOptionExPrice(quote, detail, mOptComparedMonth));
        } else {                                                                            //價格歷史有問題,需要等資料進來補計算
            refData.setATMExecurise("-1");
        }

        // Month info is added for each month visited. The loop stops after processing the chosen
        // month, so months listed after it are not visited.
        for (EMonth month : refContract.mMonths) {
            refData.addMonthInfo(toMonthInfo(month));
            if (!month.mName.equals(monthID)) {
                continue;
            }
            String callID;
            String putID;
            String exPrice;
            for (EOptionItem item  : month.mItems) {
                callID = item.mCall;
                putID = item.mPut;
                exPrice = item.mExPrice;
                OptionPairRow row = new OptionPairRow();
                row.setStrikePrice(exPrice);

                // Both keys exist only when mRequestAllMonthOptionSymbolInfo was true at request
                // time. A valid detail then gives status 0, and an invalid one gives -1.
                if (mMonthOptionSymbolKeyMap.containsKey(callID) && mMonthOptionSymbolKeyMap.containsKey(putID)) {
                    SymbolKey callSymbolKey = mMonthOptionSymbolKeyMap.get(callID);
                    SymbolKey putSymbolKey = mMonthOptionSymbolKeyMap.get(putID);
                    StockDetail callDetail = callSymbolKey.getStockDetail();
                    StockDetail putDetail = putSymbolKey.getStockDetail();
                    row.setCallData(callDetail.getName(), callDetail.getCode(),
                            callDetail.getMarketType().getVersionCode(), callDetail.getSubSymbolType(),
                            callDetail.isValid() ? 0 : -1);
                    row.setPutData(putDetail.getName(), putDetail.getCode(),
                            putDetail.getMarketType().getVersionCode(), putDetail.getSubSymbolType(),
                            putDetail.isValid() ? 0 : -1);
                } else {
                    // Without keys, the row carries only the IDs, with empty names and zeros.
                    row.setCallData("", callID, 0, 0, 0);
                    row.setPutData("", putID, 0, 0, 0);
                }
                refData.addOptionMonthRow(row);
            }
            break;
        }
        refData.setReady(true);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.TradeMonthOption, refData));
    }

    /** 依照現貨報價計算出最接近的履約價(ATM), 資料不足時回傳 "-1" */
    private String calcMonthOptionExPrice(MarketData quote, StockDetail stkDetail, EMonth refMonth) {
        // Returns "-1" without a spot detail that has a market type and is valid, or without a
        // quote. The value read into closePriceStr (index 48) is used first; if it is blank, the
        // one at index 6 is used; if both are blank, the result is "-1". The price is scaled by
        // the spot precision, passed through spread.format to a tick-aligned string, and parsed
        // back before matching.
        if (stkDetail == null || !stkDetail.hasMarketType() || !stkDetail.isValid() || quote == null) {
            return "-1";
        }
        // The spread is chosen by the spot's spread type and precision.
        SpreadTable spreadTable = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);
        Spread spread = spreadTable.getSpread(stkDetail.getSpreadType(), stkDetail.getPrecision());
        int precision = stkDetail.getPrecision();

        Double exercise;
        String closePriceStr = (String) quote.getValue(48);
        if (!QuoteFormatUtil.isBlankValue(closePriceStr)) {
            exercise = Double.parseDouble(spread.format(
                    QuoteFormatUtil.toScaledDecimal(closePriceStr, precision).doubleValue(), precision));
        } else {
            String openPriceStr = (String) quote.getValue(6);
            if (!QuoteFormatUtil.isBlankValue(openPriceStr)) {
                exercise = Double.parseDouble(spread.format(
                        QuoteFormatUtil.toScaledDecimal(openPriceStr, precision).doubleValue(), precision));
            } else {
                return "-1";
            }
        }
        return findNearestStrike(refMonth, exercise);
    }

    /**
     * Walks mItems in list order, so it relies on strikes being ascending, and skips strikes equal
     * to DataConstants.INVALID_VALUE. Strikes below the price keep replacing the candidate. At the
     * first strike at or above the price, it takes whichever of the two is closer, with ties going
     * to the higher one. For strikes 100, 110 and 120: price 113 gives "110" (3 < 7), 116 gives
     * "120" (6 ≥ 4), and 115 gives "120".
     */
    private String findNearestStrike(EMonth refMonth, double refClosePrice) {
        String nearestExPrice = "";
        // Returns "" when there is no month. Callers pass "" through, except getOptionContract,
        // which stores it as "-1".
        if (refMonth == null) {
            return nearestExPrice;
        }
        for (int i = 0; i < refMonth.mItems.size(); i++) {
            double exPrice = Double.parseDouble(refMonth.mItems.get(i).mExPrice);
            if (exPrice == DataConstants.INVALID_VALUE.doubleValue()) {
                continue;
            }
            if (exPrice < refClosePrice) {
                nearestExPrice = refMonth.mItems.get(i).mExPrice;       //close_price改比執行價大後,有找到最接近的執行價調整
            } else {
                boolean isneaerVal = false;
                double nearestExPriceDBL = 0;
                try {
                    // While no strike below the price has been seen, nearestExPrice is "" and
                    // parsing fails, so the strike is skipped. A price below every strike
                    // therefore returns "", and a price above every strike returns the highest
                    // one.
                    nearestExPriceDBL = Double.parseDouble(nearestExPrice);
                    isneaerVal = true;
                } catch (NumberFormatException e) {
                }

                if (isneaerVal && (nearestExPriceDBL != DataConstants.INVALID_VALUE.doubleValue() || i == 0)) {
                    if (i == 0 || (refClosePrice - nearestExPriceDBL) >= (exPrice - refClosePrice)) {
                        nearestExPrice = refMonth.mItems.get(i).mExPrice;
                        // After moving to the higher strike, the next strike compares as farther
                        // away, so the loop ends there.
                        continue;
                    }
                    break;
                }
            }
        }
        return nearestExPrice;
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent refEvent) {
        // DataEventDispatcher calls this for each symbol data event while the listener is
        // registered.
        dispatchEvent(refEvent);
    }
}
