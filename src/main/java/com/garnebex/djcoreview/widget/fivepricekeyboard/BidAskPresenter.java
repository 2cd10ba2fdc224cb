/*
 * Keeps one bid/ask row per price level for a single symbol, plus total best bid and ask size
 * fields, and fills them from quote tables that a QuoteService pushes to onQuoteTableUpdate.
 * buildRows picks the row count and one of five static FieldMapping lists from the UI config, the
 * market type and odd mode, and getCalculateFieldID returns the ID array that matches that list.
 * Each update reads the leading fields first, then walks the mapping list and writes prices,
 * colours, state bits and sizes into the row named by each mapping's m_nRowCount. On success,
 * registered FivePriceItem callbacks are notified on the main thread. Call attachQuoteService
 * before setSymbolInfo, because only setSymbolInfo creates the SymbolRef and it does so only when
 * a service is already attached.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.util.Log;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import java.util.ArrayList;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BidAskPresenter implements QuoteService.CalculateFieldListener, FivePriceList {
    private static final Logger logger = LoggerFactory.getLogger(BidAskPresenter.class);
    /**
     * Code of the symbol whose SymbolRef is held, or "" when none is. setSymbolInfo compares it
     * with the new code to decide whether to release the current ref.
     */
    private String mSymbolID = "";
    private QuoteService mQuoteService = null;
    /**
     * Indexed by level, so index k is the row that mappings with m_nRowCount k write into.
     * resetItems clears and refills this same list object, and getItems hands it out directly.
     */
    private ArrayList<BidAskItem> mSymbolBidAskItemList = new ArrayList<BidAskItem>();

    /**
     * When true, sizes and totals are shown through getDisplayVolume instead of getFieldValue. It
     * is recomputed only when resetItems runs with a symbol set.
     */
    private boolean mIsBMKStock;
    /**
     * When true, a price of "0" is shown as "0" instead of being replaced by "-".
     */
    private boolean mIsPriceDiff;

    /**
     * Starts as an empty list that is none of the static lists, so getCalculateFieldID returns
     * null and the build loops do nothing until buildRows assigns one.
     */
    private ArrayList<FieldMapping> mField = new ArrayList<FieldMapping>();;
    /**
     * Retained when created in setSymbolInfo and again on each attachQuoteService, and released on
     * symbol change and on detachQuoteService.
     */
    private SymbolRef mQuoteRef = null;


    /**
     * Each list orders its levels from the highest m_nRowCount down to 0. Its four IDs per level
     * must appear in the same order after the five leading entries of the matching ID array below.
     */
    private static ArrayList<FieldMapping> field1 = new ArrayList<FieldMapping>();
    private static ArrayList<FieldMapping> field10 = new ArrayList<FieldMapping>();
    private static ArrayList<FieldMapping> field5 = new ArrayList<FieldMapping>();
    private static ArrayList<FieldMapping> field5Emg = new ArrayList<FieldMapping>();
    private static ArrayList<FieldMapping> field5Odd = new ArrayList<FieldMapping>();

    static {
        // A single level at row 0, using the same four IDs as row 0 in field5 and field10.
        field1.add(new FieldMapping(17,22,27,32, 0));

        // Rows 9 to 5 use the 231–250 IDs, and rows 4 to 0 repeat field5 exactly.
        field10.add(new FieldMapping(235,240,245,250, 9));
        field10.add(new FieldMapping(234,239,244,249, 8));
        field10.add(new FieldMapping(233,238,243,248, 7));
        field10.add(new FieldMapping(232,237,242,247, 6));
        field10.add(new FieldMapping(231,236,241,246, 5));
        field10.add(new FieldMapping(21,26,31,36, 4));
        field10.add(new FieldMapping(20,25,30,35, 3));
        field10.add(new FieldMapping(19,24,29,34, 2));
        field10.add(new FieldMapping(18,23,28,33, 1));
        field10.add(new FieldMapping(17,22,27,32, 0));

        field5.add(new FieldMapping(21,26,31,36, 4));
        field5.add(new FieldMapping(20,25,30,35, 3));
        field5.add(new FieldMapping(19,24,29,34, 2));
        field5.add(new FieldMapping(18,23,28,33, 1));
        field5.add(new FieldMapping(17,22,27,32, 0));

        // The same five-level layout as field5, but with its own ID block. buildRows uses it for
        // MarketType.TW_EMGSTOCK whatever the configured row count.
        field5Emg.add(new FieldMapping(674,679,684,689, 4));
        field5Emg.add(new FieldMapping(673,678,683,688, 3));
        field5Emg.add(new FieldMapping(672,677,682,687, 2));
        field5Emg.add(new FieldMapping(671,676,681,686, 1));
        field5Emg.add(new FieldMapping(670,675,680,685, 0));

        // Used only when odd mode is on, always as five rows.
        field5Odd.add(new FieldMapping(831,836,841,846, 4));
        field5Odd.add(new FieldMapping(830,835,840,845, 3));
        field5Odd.add(new FieldMapping(829,834,839,844, 2));
        field5Odd.add(new FieldMapping(828,833,838,843, 1));
        field5Odd.add(new FieldMapping(827,832,837,842, 0));
    }

    /**
     * Layout is five leading IDs (read directly by the build methods), then bid, bid size, ask and
     * ask size for each level in mapping-list order, so the size is 5 + 4 × levels. For example,
     * level i of field5 reads indices 5+4i to 8+4i. For i = 1 that is 20,25,30,35, which matches
     * FieldMapping(20,25,30,35,3).
     */
    private static int[] gQuoteDataItemFieldIDs1 = {
            106,107, 9,8, 48,
            17,22,27,32
    };

    private static int[] gQuoteDataItemFieldIDs10 = {
            106,107, 9,8, 48,
            235,240,245,250,
            234,239,244,249,
            233,238,243,248,
            232,237,242,247,
            231,236,241,246,
            21,26,31,36,
            20,25,30,35,
            19,24,29,34,
            18,23,28,33,
            17,22,27,32
    };

    private static int[] gQuoteDataItemFieldIDs5 = {
            106,107, 9, 8, 48,
            21,26,31,36,
            20,25,30,35,
            19,24,29,34,
            18,23,28,33,
            17,22,27,32
    };

    private static int[] gQuoteDataItemFieldIDs5Emg = {
            106,107, 9,8, 48,
            674,679,684,689,
            673,678,683,688,
            672,677,682,687,
            671,676,681,686,
            670,675,680,685
    };

    /**
     * The leading five entries here are the IDs that buildOddBidAskItems reads for the two totals
     * and the three comparison prices.
     */
    private static int[] gQuoteDataItemFieldIDs5Odd = {
            30034,30035,852,851,30022,
            831,836,841,846,
            830,835,840,845,
            829,834,839,844,
            828,833,838,843,
            827,832,837,842
    };

    /**
     * Null until a symbol is given. While it is null, resetItems leaves the row list empty and
     * both build methods return false.
     */
    private StockDetail mSymbolInfo;
    /**
     * resetItems replaces both total fields with new TextField("0") objects, so a reference
     * obtained earlier from getBidField or getAskField stops receiving updates.
     */
    private TextField mTotalBestBidSize;
    private TextField mTotalBestAskSize;

    /**
     * Selects buildOddBidAskItems and field5Odd. No method in this class sets it back to false.
     */
    private Boolean mInDayTradeOddMode = false;

    /**
     * Rebuilds rows right away when a symbol is known. Otherwise the odd layout is applied by the
     * next resetItems.
     */
    public void enableOddMode () {
        mInDayTradeOddMode = true;
        if ( mSymbolInfo != null)
            resetItems();
    }


    /**
     * A null stockDetail gives an empty row list and totals of "0".
     */
    public BidAskPresenter(StockDetail stockDetail) {
        mSymbolInfo = stockDetail;
        resetItems();
    }

    public BidAskPresenter() {
        this( (StockDetail) null);
    }



    /**
     * Notified in insertion order. addCallback keeps it free of duplicates by equals.
     */
    protected LinkedList<FivePriceItem> mCallbackList = new LinkedList<FivePriceItem>();

    /**
     * Runs on the calling thread. onQuoteTableUpdate wraps this call in MainThread.post, while
     * refresh calls it directly.
     */
    protected void notifyCallbacks() {
        for(FivePriceItem item : mCallbackList) {
            item.update();
        }
    }

    /**
     * After this call every row shows "-" prices and blank sizes until the next successful quote
     * update fills them again.
     */
    public void refresh() {
        resetItems();
        notifyCallbacks();
    }

    /**
     * Rows are rebuilt on every call, even for the same symbol, so displayed values reset until
     * the next quote arrives.
     */
    public void setSymbolInfo(StockDetail stockDetail) {
        // For example, switching from code A to code B releases A's ref and clears mSymbolID.
        // Passing A again keeps the existing ref.
        if (stockDetail == null || !mSymbolID.equals(stockDetail.getCode())) {
            if (mQuoteRef != null) {
                mQuoteRef.release();
                mQuoteRef = null;
            }
            mSymbolID = "";
        }
        mSymbolInfo = stockDetail;
        resetItems();

        // Without an attached service, mSymbolID stays "" and no SymbolRef is created for this
        // symbol.
        if (mQuoteService != null && mSymbolInfo != null) {
            mSymbolID = mSymbolInfo.getCode();

            // Skipped when the same symbol is set again, so the ref is not retained a second time.
            if (mQuoteRef == null) {
                mQuoteRef = new SymbolRef(mQuoteService, mSymbolInfo.getCode());
                mQuoteRef.retain();
            }
        }
    }

    @Override
    public BidAskItem getItem(int index) {
        // An index at or beyond the current row count returns null, for example any index on an
        // empty list before a symbol is set.
        if (index < mSymbolBidAskItemList.size())
            return mSymbolBidAskItemList.get(index);
        else
            return null;
    }

    @Override
    public ArrayList<BidAskItem> getItems() {
        // Returns the internal list itself, so callers see it cleared and refilled by resetItems.
        return mSymbolBidAskItemList;
    }

    public int getItemCount() {
        if (mSymbolBidAskItemList == null) {
            return 0;
        }
        return mSymbolBidAskItemList.size();
    }



    @Override
    public TextField getAskField() {
        return mTotalBestAskSize;
    }

    @Override
    public TextField getBidField() {
        return mTotalBestBidSize;
    }


    /**
     * Writes the totals and every level from one quote table into the existing rows and returns
     * true only if all of them were processed. It returns false when the table, symbol or ID is
     * missing, or when the table belongs to another code. onQuoteTableUpdate notifies callbacks
     * only on true.
     */
    private boolean buildBidAskItems(String symbolID, QuoteTable qtTable) {

        if (qtTable == null) {
            return false;
        }

        if ( mSymbolInfo == null) {
            return false;
        }

        if ( symbolID == null || symbolID.isEmpty()) {
            return false;
        }

        // Guards against tables for a symbol other than the current one, which can arrive after
        // setSymbolInfo has switched symbols.
        if ( mSymbolInfo.getCode().compareTo(symbolID) != 0) {
            return false;
        }

        // Any exception, such as a null field value or a failed VolumeQuoteField cast, is logged
        // and gives false. Rows and totals already written before the failure keep their new
        // values.
        try {
            // 委買
                QuoteValue quoteVal = qtTable.getValue(106);
                // Only this first lookup is null-checked, and it uses getValue while the rest use
                // getRowValue. A null here stops the update before either total changes.
                if (quoteVal == null) return false;
                // A blank value leaves the previous total in place instead of clearing it.
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    VolumeQuoteField quote = (VolumeQuoteField) quoteVal;
                    String displayValue = quote.getFieldValue();
                    if (mIsBMKStock) {
                        displayValue = quote.getDisplayVolume();
                    }
                    mTotalBestBidSize.value = displayValue;
                }

                //委賣
                quoteVal = qtTable.getRowValue(107);
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    VolumeQuoteField quote = (VolumeQuoteField) quoteVal;
                    String displayValue = quote.getFieldValue();
                    if (mIsBMKStock) {
                        displayValue = quote.getDisplayVolume();
                    }
                    mTotalBestAskSize.value = displayValue;
                }

                // The three prices read here are used only as strings, compared for exact equality
                // with each level's bid and ask prices to set the state bits.
                quoteVal = qtTable.getRowValue(9);
                String refPrice = null;
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    refPrice = quoteVal.getFieldValue();
                }

                String ULimitPrice = null;
                quoteVal = qtTable.getRowValue(8);
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    ULimitPrice = quoteVal.getFieldValue();
                }

                String flatPrice = null;
                quoteVal = qtTable.getRowValue(48);
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    flatPrice = quoteVal.getFieldValue();
                }

                // 委買價 , 委買量 ,委賣價 ,委賣量
                int orderIndex = 5;
                // mField is never null here. Before buildRows it is an empty list, so
                // getCalculateFieldID returns null but the loop body never reads it.
                if ( mField != null ) {
                    int[] pFieldID = getCalculateFieldID();
                    for (FieldMapping data : mField) {

                        QuoteValue   BidPrice = qtTable.getRowValue(pFieldID[orderIndex++]);
                        QuoteValue   dataBid = (VolumeQuoteField )qtTable.getRowValue(pFieldID[orderIndex++]);

                        QuoteValue   AskPrice = qtTable.getRowValue(pFieldID[orderIndex++]);
                        QuoteValue   dataAsk = (VolumeQuoteField )qtTable.getRowValue(pFieldID[orderIndex++]);

                       AskPrice.getFieldValue();
                       BidPrice.getFieldValue();

                        String Ask = ((VolumeQuoteField)dataAsk).getFieldValue();
                        String Bid = ((VolumeQuoteField)dataBid).getFieldValue();

                        // Relies on m_nRowCount being below the row count. buildRows creates
                        // exactly as many rows as the active list has entries.
                        BidAskItem item = mSymbolBidAskItemList.get(data.m_nRowCount);

                        String showAskSize = "";
                        String AskV = "";

                        String showBidSize = "";
                        String BidV = "";

                        // With a null size value, AskV and showAskSize stay "", and the blank
                        // checks below then keep the row's previous size.
                        if (Ask != null) {
                            AskV = ((VolumeQuoteField)dataAsk).getRealVolume();
                            if (mIsBMKStock) {
                                showAskSize = ((VolumeQuoteField)dataAsk).getDisplayVolume();
                            } else {
                                showAskSize = ((VolumeQuoteField)dataAsk).getFieldValue();
                            }
                        }

                        if (Bid != null) {
                            BidV = ((VolumeQuoteField)dataBid).getRealVolume();
                            if (mIsBMKStock) {
                                showBidSize = ((VolumeQuoteField)dataBid).getDisplayVolume();
                            } else {
                                showBidSize = ((VolumeQuoteField)dataBid).getFieldValue();
                            }
                        }

                        // Rewrites the row's field IDs from the mapping that targets this row
                        // index, replacing whatever createItem assigned.
                        item.mBidFieldID = String.valueOf(data.m_nBidId);
                        item.mBidSizeFieldID = String.valueOf(data.m_nBidSizeId);

                        // Parsed as (price is "0" and not mIsPriceDiff) or price is "-". So "0"
                        // shows as "-" unless mIsPriceDiff is true, and "-" always shows as "-"
                        // with colour 0.
                        if (BidPrice.getFieldValue().equals("0") && !mIsPriceDiff ||
                                "-".equals(BidPrice.getFieldValue())) {
                            item.mBidPrice.setValueColor( "-", 0);
                        } else {
                            item.mBidPrice.setValueColor(BidPrice.getFieldValue(), BidPrice.getFieldColor());
                        }

                        // state bits mark a price equal to the limit (2), reference (4) or flat (1) price
                        int attr = 0;
                        // For example, a bid price equal to both refPrice and flatPrice gives attr
                        // = 4 | 1 = 5. A null or empty comparison price never sets its bit.
                        if (!DjHelper.isNullOrEmpty(ULimitPrice) && ULimitPrice.equals(BidPrice.getFieldValue())) {
                            attr |= 2;
                        }

                        if (!DjHelper.isNullOrEmpty(refPrice) && refPrice.equals(BidPrice.getFieldValue())) {
                            attr |= 4;
                        }

                        if (!DjHelper.isNullOrEmpty(flatPrice) && flatPrice.equals(BidPrice.getFieldValue())) {
                            attr |= 1;
                        }

                        item.mBidPrice.state = attr;

                        // A blank size is not written, so a level whose size goes blank keeps the
                        // last non-blank size shown.
                        if ((!QuoteFormatUtil.isBlankValue(BidV))) {
                            item.mBidSize.value = BidV;
                        }
                        if (!QuoteFormatUtil.isBlankValue(showBidSize)) {
                            item.mShowBidSize.value = showBidSize;
                        }

                        item.mAskFieldID = String.valueOf(data.m_nAskId);
                        item.mAskSizeFieldID = String.valueOf(data.m_nAskSizeId);

                        // The ask side applies the same "0"/"-" rule, state bits and blank-size
                        // handling as the bid side.
                        if (AskPrice.getFieldValue().equals("0") && !mIsPriceDiff ||
                                "-".equals(AskPrice.getFieldValue())) {
                            item.mAskPrice.setValueColor( "-", 0);
                        } else {
                            item.mAskPrice.setValueColor(AskPrice.getFieldValue(), AskPrice.getFieldColor());
                        }

                        attr = 0;
                        if (!DjHelper.isNullOrEmpty(ULimitPrice) && ULimitPrice.equals(AskPrice.getFieldValue())) {
                            attr |= (2);
                        }

                        if (!DjHelper.isNullOrEmpty(refPrice) && refPrice.equals(AskPrice.getFieldValue())) {
                            attr |= (4);
                        }

                        if (!DjHelper.isNullOrEmpty(flatPrice) && flatPrice.equals(AskPrice.getFieldValue())) {
                            attr |= (1);
                        }

                        item.mAskPrice.state = attr;

                        if (!QuoteFormatUtil.isBlankValue(AskV)) {
                            item.mAskSize.value = AskV;
                        }

                        if (!QuoteFormatUtil.isBlankValue(showAskSize)) {
                            item.mShowAskSize. value = showAskSize;
                        }

                    }
                }

        }
        catch (Exception ex) {
            logger.error("buildSymbolBidAskItemList ex");
            return false;
        }
        return true;
    }


    /**
     * Follows the same steps as buildBidAskItems, but for odd mode. It reads the totals from 30034
     * and 30035 and the comparison prices from 852, 851 and 30022, then walks field5Odd with
     * gQuoteDataItemFieldIDs5Odd.
     */
    private boolean buildOddBidAskItems(String symbolID, QuoteTable qtTable) {

        if (qtTable == null) {
            return false;
        }

        if ( mSymbolInfo == null) {
            return false;
        }

        if ( symbolID == null || symbolID.isEmpty()) {
            return false;
        }

        if ( mSymbolInfo.getCode().compareTo(symbolID) != 0) {
            return false;
        }

        try {
            // 委買
                QuoteValue quoteVal = qtTable.getValue(30034);
                // As in the regular path, only this first lookup is null-checked before the totals
                // are written.
                if (quoteVal == null) return false;
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    VolumeQuoteField quote = (VolumeQuoteField) quoteVal;
                    String displayValue = quote.getFieldValue();
                    if (mIsBMKStock) {
                        displayValue = quote.getDisplayVolume();
                    }
                    mTotalBestBidSize.value = displayValue;
                }

                //委賣
                quoteVal = qtTable.getRowValue(30035);
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    VolumeQuoteField quote = (VolumeQuoteField) quoteVal;
                    String displayValue = quote.getFieldValue();
                    if (mIsBMKStock) {
                        displayValue = quote.getDisplayVolume();
                    }
                    mTotalBestAskSize.value = displayValue;
                }

                quoteVal = qtTable.getRowValue(852);
                String refPrice = null;
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    refPrice = quoteVal.getFieldValue();
                }

                String ULimitPrice = null;
                quoteVal = qtTable.getRowValue(851);
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    ULimitPrice = quoteVal.getFieldValue();
                }

                String flatPrice = null;
                quoteVal = qtTable.getRowValue(30022);
                if (!QuoteFormatUtil.isBlankValue(quoteVal.getFieldValue())) {
                    flatPrice = quoteVal.getFieldValue();
                }

                // 委買價 , 委買量 ,委賣價 ,委賣量
                int orderIndex = 5;
                // The levels start at index 5 of the odd ID array, after the five IDs read
                // directly above.
                if ( mField != null ) {
                    int[] pFieldID = getCalculateFieldID();
                    for (FieldMapping data : mField) {

                        QuoteValue   BidPrice = qtTable.getRowValue(pFieldID[orderIndex++]);
                        QuoteValue   dataBid = (VolumeQuoteField )qtTable.getRowValue(pFieldID[orderIndex++]);

                        QuoteValue   AskPrice = qtTable.getRowValue(pFieldID[orderIndex++]);
                        QuoteValue   dataAsk = (VolumeQuoteField )qtTable.getRowValue(pFieldID[orderIndex++]);

                       AskPrice.getFieldValue();
                       BidPrice.getFieldValue();

                        String Ask = ((VolumeQuoteField)dataAsk).getFieldValue();
                        String Bid = ((VolumeQuoteField)dataBid).getFieldValue();

                        BidAskItem item = mSymbolBidAskItemList.get(data.m_nRowCount);

                        String showAskSize = "";
                        String AskV = "";

                        String showBidSize = "";
                        String BidV = "";

                        if (Ask != null) {
                            AskV = ((VolumeQuoteField)dataAsk).getRealVolume();
                            if (mIsBMKStock) {
                                showAskSize = ((VolumeQuoteField)dataAsk).getDisplayVolume();
                            } else {
                                showAskSize = ((VolumeQuoteField)dataAsk).getFieldValue();
                            }
                        }

                        if (Bid != null) {
                            BidV = ((VolumeQuoteField)dataBid).getRealVolume();
                            if (mIsBMKStock) {
                                showBidSize = ((VolumeQuoteField)dataBid).getDisplayVolume();
                            } else {
                                showBidSize = ((VolumeQuoteField)dataBid).getFieldValue();
                            }
                        }

                        item.mBidFieldID = String.valueOf(data.m_nBidId);
                        item.mBidSizeFieldID = String.valueOf(data.m_nBidSizeId);

                        if (BidPrice.getFieldValue().equals("0") && !mIsPriceDiff ||
                                "-".equals(BidPrice.getFieldValue())) {
                            item.mBidPrice.setValueColor( "-", 0);
                        } else {
                            item.mBidPrice.setValueColor(BidPrice.getFieldValue(), BidPrice.getFieldColor());
                        }

                        // state bits mark a price equal to the limit (2), reference (4) or flat (1) price
                        int attr = 0;
                        if (!DjHelper.isNullOrEmpty(ULimitPrice) && ULimitPrice.equals(BidPrice.getFieldValue())) {
                            attr |= 2;
                        }

                        if (!DjHelper.isNullOrEmpty(refPrice) && refPrice.equals(BidPrice.getFieldValue())) {
                            attr |= 4;
                        }

                        if (!DjHelper.isNullOrEmpty(flatPrice) && flatPrice.equals(BidPrice.getFieldValue())) {
                            attr |= 1;
                        }

                        item.mBidPrice.state = attr;

                        if ((!QuoteFormatUtil.isBlankValue(BidV))) {
                            item.mBidSize.value = BidV;
                        }
                        if (!QuoteFormatUtil.isBlankValue(showBidSize)) {
                            item.mShowBidSize.value = showBidSize;
                        }

                        item.mAskFieldID = String.valueOf(data.m_nAskId);
                        item.mAskSizeFieldID = String.valueOf(data.m_nAskSizeId);

                        if (AskPrice.getFieldValue().equals("0") && !mIsPriceDiff ||
                                "-".equals(AskPrice.getFieldValue())) {
                            item.mAskPrice.setValueColor( "-", 0);
                        } else {
                            item.mAskPrice.setValueColor(AskPrice.getFieldValue(), AskPrice.getFieldColor());
                        }

                        attr = 0;
                        if (!DjHelper.isNullOrEmpty(ULimitPrice) && ULimitPrice.equals(AskPrice.getFieldValue())) {
                            attr |= (2);
                        }

                        if (!DjHelper.isNullOrEmpty(refPrice) && refPrice.equals(AskPrice.getFieldValue())) {
                            attr |= (4);
                        }

                        if (!DjHelper.isNullOrEmpty(flatPrice) && flatPrice.equals(AskPrice.getFieldValue())) {
                            attr |= (1);
                        }

                        item.mAskPrice.state = attr;

                        if (!QuoteFormatUtil.isBlankValue(AskV)) {
                            item.mAskSize.value = AskV;
                        }

                        if (!QuoteFormatUtil.isBlankValue(showAskSize)) {
                            item.mShowAskSize. value = showAskSize;
                        }

                    }

            }

        }
        catch (Exception ex) {
            logger.error("buildSymbolBidAskItemList ex");
            return false;
        }
        return true;
    }

    /**
     * Also called on construction, on symbol change, on enableOddMode and on refresh.
     */
    private void resetItems() {
        Log.i("test", "init");
        mSymbolBidAskItemList.clear();
        mTotalBestBidSize = new TextField("0");
        mTotalBestAskSize = new TextField("0");
        if (mSymbolInfo != null) {
            // Both flags keep their last values when no symbol is set, but they are only read
            // while a symbol is present.
            mIsBMKStock = QuoteFormatUtil.isNonStandardExchange(mSymbolInfo.getMarketType(), mSymbolInfo.getMarket());
            mIsPriceDiff = QuoteFormatUtil.isTwFutureLevelOne(mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType());
            buildRows(mSymbolInfo);
        }

    }

    /**
     * Sets mField and appends exactly one row per entry of the chosen mapping list, so rows and
     * mapping entries always match in number.
     */
    private void buildRows(StockDetail symbolInfo) {
        // The configured queue depth is looked up per exchange ID, market-type version code and
        // sub symbol type, and may be overridden below.
        int rows = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getBAQueueValue(
                symbolInfo.getMarket().getID(),
                symbolInfo.getMarketType().getVersionCode(),
                symbolInfo.getSubSymbolType());

        // Odd mode takes precedence over both the configured depth and the market type.
        if ( mInDayTradeOddMode) {
            rows = 5;
            mField = field5Odd;
        } else {
            if (symbolInfo.getMarketType() == MarketType.TW_EMGSTOCK) {
                mField = field5Emg;
                rows = 5;
            } else {
                // A delayed Exchange.HK stock is reduced to a single level whatever the config
                // says.
                if (symbolInfo.getMarketType() == MarketType.STOCK &&
                        (symbolInfo.getMarket() == Exchange.HK) &&
                        (QuoteFormatUtil.isDelayed(mSymbolInfo.getCode()))) {
                    rows = 1;
                }

                // Only 1, 5 and 10 have mapping lists. Any other value, for example 3, falls back
                // to field5 with 5 rows.
                if (1 == rows) {
                    mField = field1;
                } else if (5 == rows) {
                    mField = field5;
                } else if (10 == rows) {
                    mField = field10;
                } else {
                    mField = field5;
                    rows = 5;
                }
            }
        }

        /* one item per price level, carrying the field ids of its prices and sizes */
        for (int i = 0; i < rows; i++) {
            // List index i first carries the IDs of mField.get(i); for field5, index 0 gets
            // 21,26,31,36. The build methods later rewrite each row's IDs from the mapping whose
            // m_nRowCount equals that index.
            FieldMapping fdField = mField.get(i);
            mSymbolBidAskItemList.add(createItem( fdField.m_nAskId, fdField.m_nBidId, fdField.m_nAskSizeId, fdField.m_nBidSizeId));
        }
    }


        /**
         * A null row counts as empty. Otherwise a row is empty only when all four displayed
         * strings are "". Since "-" is not empty, a row whose prices show "-" is never considered
         * empty.
         */
        @Override
        public boolean isEmptyRow(BidAskItem value) {

            if (value != null) {
                Log.d("isEmptyRow", "item.AskPrice=" + value.mAskPrice.value + ", item.ShowAskSize=" + value.mShowAskSize.value
                        + ", item.BidPrice=" + value.mBidPrice.value + ", item.ShowBidSize=" + value.mShowBidSize.value);
            }

            return (value == null) || (value.mAskPrice.value.isEmpty() && value.mShowAskSize.value.isEmpty() &&
                    value.mBidPrice.value.isEmpty() && value.mShowBidSize.value.isEmpty());
        }


    /**
     * Parameter order is ask, bid, ask size, bid size, which differs from FieldMapping's
     * constructor order. buildRows passes the fields by name. Prices start as "-" and the four
     * size fields start as fresh TextFields.
     */
    private BidAskItem createItem(
            int ask,
            int bid,
            int askSize,
            int bidSize
    ) {
        BAColorTextField askPrice = new BAColorTextField();
        askPrice.value = "-";
        BAColorTextField bidPrice = new BAColorTextField();
        bidPrice.value = "-";
        BidAskItem item = new BidAskItem(askPrice, bidPrice, new TextField(), new TextField(), new TextField(), new TextField());
        item.mAskFieldID = String.valueOf(ask);
        item.mAskSizeFieldID = String.valueOf(askSize);
        item.mBidFieldID = String.valueOf(bid);
        item.mBidSizeFieldID = String.valueOf(bidSize);
        return item;
    }

    /**
     * Only retains a SymbolRef that already exists. Passing null clears mQuoteService without
     * registering a listener.
     */
    public void attachQuoteService(QuoteService quoteService) {
        mQuoteService = quoteService;
        if (mQuoteService != null) {
            quoteService.addListener(this);
            if (mQuoteRef != null) {
                mQuoteRef.retain();
            }
        }
    }

    /**
     * Leaves mQuoteService and mQuoteRef set, so a later attachQuoteService retains the same ref
     * again.
     */
    public void detachQuoteService(QuoteService quoteService) {
        if (quoteService != null) {
            if (mQuoteRef != null) {
                mQuoteRef.release();
            }
            quoteService.removeListener(this);
        }
    }

    /**
     * The table is read on whatever thread calls this method. Only the callback notification is
     * posted to the main thread, and only when the build succeeded.
     */
    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable qtTable) {
        if (mInDayTradeOddMode)
        {
            if (buildOddBidAskItems(symbolID, qtTable)) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks();
                    }
                });
            }
        }
        else
        {
            if (buildBidAskItems(symbolID, qtTable)) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallbacks();
                    }
                });
            }
        }
    }

    /**
     * Chooses the array by identity with mField, so mField must be one of the five static lists.
     * It returns null before buildRows has run.
     */
    @Override
    public int[] getCalculateFieldID() {
        if (mField == field1) {
            return gQuoteDataItemFieldIDs1;
        }
        else
        if (mField == field10) {
            return gQuoteDataItemFieldIDs10;
        }
        else
        if (mField == field5) {
            return gQuoteDataItemFieldIDs5;
        }
        else
        if (mField == field5Emg) {
            return gQuoteDataItemFieldIDs5Emg;
        }
        else
        if (mField == field5Odd) {
            return gQuoteDataItemFieldIDs5Odd;
        }

        return null;
    }

    /**
     * Duplicates are rejected using equals, so adding the same callback twice leaves one entry.
     */
    @Override
    public void addCallback(FivePriceItem callback) {
        if (!mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    /**
     * Removes only the first matching entry. That is enough because addCallback never stores
     * duplicates.
     */
    @Override
    public void removeCallback(FivePriceItem callback) {
        mCallbackList.remove(callback);
    }



    /**
     * Holds the four quote field IDs of one price level, given to the constructor in the order
     * bid, bid size, ask, ask size. The fields are package-private and read directly.
     */
    public static final class FieldMapping {

        int m_nBidId;
        int m_nBidSizeId;
        int m_nAskId;
        int m_nAskSizeId;
        /**
         * Index into the row list that this level writes to, not a count of rows.
         */
        int m_nRowCount;

        public FieldMapping( int m_nBidId, int m_nBidSizeId, int m_nAskId, int m_nAskSizeId, int m_nRowCount )
        {
            this.m_nBidId = m_nBidId;
            this.m_nBidSizeId = m_nBidSizeId;
            this.m_nAskId = m_nAskId;
            this.m_nAskSizeId = m_nAskSizeId;
            this.m_nRowCount = m_nRowCount;
        }

    }

}
