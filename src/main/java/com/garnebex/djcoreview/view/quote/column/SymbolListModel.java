/*
 * Keeps the quote list model for a list of symbol ids. buildItems turns the ids into
 * QuoteSymbolItems in mAllSymbolIDList, reusing items by position, and records subtitle rows,
 * meaning ids ending with ":", in mSubtitleIndexList. mFilteredList is what getCount and
 * getFilteredItem expose; rebuildFilteredList, filterBySymbols and applySubtitleFilter rebuild it
 * from the full list, and each also updates mFilteredIndexTable so indexOfSymbol returns filtered
 * positions. getRow stays abstract for subclasses.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymbolListModel extends PagedRowSource {

    private static final Logger logger = LoggerFactory.getLogger(SymbolListModel.class);

    protected DataManager mSymbolService;

    protected QuoteService mQuoteService;

    protected List<String> mSymbolIDs = new ArrayList<String>();

    /**
     * Symbol id to position in mAllSymbolIDList; a duplicate id keeps its last position because
     * put overwrites.
     */
    protected HashMap<String, Integer> mAllSymbolIDIndexTable = new HashMap<String, Integer>();

    /**
     * Symbol id to position in mFilteredList, read by indexOfSymbol; duplicates keep the last
     * position as well.
     */
    protected HashMap<String, Integer> mFilteredIndexTable = new HashMap<String, Integer>();

    protected List<QuoteSymbolItem> mAllSymbolIDList = new ArrayList<QuoteSymbolItem>();

    protected List<QuoteSymbolItem> mFilteredList = new ArrayList<QuoteSymbolItem>();

    /**
     * Ascending positions in mAllSymbolIDList of subtitle items, filled by buildItems in list
     * order.
     */
    protected List<Integer> mSubtitleIndexList = new ArrayList<Integer>();

    public SymbolListModel () {
    }

    public void initServices (ModeHost host) {
        mSymbolService = host.SymbolSvc();
        mQuoteService = host.QuoteSvc();
    }

    @Override
    public int getCount () {
        return mFilteredList.size();
    }

    /**
     * Returns null rather than throwing when pos is outside the filtered list.
     */
    public QuoteSymbolItem getFilteredItem (int pos) {
        if (pos < 0 || pos >= mFilteredList.size()) {
            return null;
        }
        return mFilteredList.get(pos);
    }

    public int indexOfSymbol (String symbolID) {
        Integer tmpInt = mFilteredIndexTable.get(symbolID);
        return tmpInt == null ? -1 : tmpInt.intValue();
    }

    /**
     * The list is kept by reference, not copied; unlike setSymbolIds, this call also rebuilds the
     * filtered list and its index.
     */
    public void setSymbolIdsWithSubtitle (List<String> symbolIDs, boolean isShowSubtitle) {
        mSymbolIDs = symbolIDs;
        buildItems();
        rebuildFilteredList(isShowSubtitle);
    }

    /**
     * Only rebuilds the full item list; mFilteredList keeps its old contents until a filter or
     * rebuild call.
     */
    public void setSymbolIds (List<String> symbolIDs) {
        mSymbolIDs = symbolIDs;
        buildItems();
    }

    /**
     * The result follows the order of symbolIDs; unknown ids are skipped and do not use up a
     * position number.
     */
    public void filterBySymbols (List<String> symbolIDs) {
        if (mFilteredList.size() != 0) {
            mFilteredList.clear();
        }

        mFilteredIndexTable.clear();
        int no = 0;
        for (String symbolID : symbolIDs) {
            Integer tmpIdx = mAllSymbolIDIndexTable.get(symbolID);
            if (tmpIdx == null) continue;
            int idx = tmpIdx.intValue();
            if (mAllSymbolIDList.size() > idx)
                mFilteredList.add(mAllSymbolIDList.get(idx));
            mFilteredIndexTable.put(symbolID, no);
            ++no;
        }
    }

    /**
     * 用來建立FilteredList ==========
     */
    public void applySubtitleFilter (boolean enableSubtitle) {
        logger.info("enableSubtitle: {}", enableSubtitle);
        StringBuilder sb = new StringBuilder();
        for (QuoteSymbolItem qsi : mFilteredList) {
            sb.append("\n")
                    .append("isSubtitle:")
                    .append(qsi.isSubtitle())
                    .append(", symbolID:")
                    .append(qsi.mSymbolID);
        }
        logger.info("mFilteredList=> {}", sb.toString());

        sb.setLength(0);
        for (int idx: mSubtitleIndexList) {
            sb.append(idx).append(",");
        }
        logger.info("mSubtitleIndexList: {}", sb.toString());
        if (enableSubtitle) {
            if (mFilteredList.size() == mAllSymbolIDList.size()) return;

            // Inserting in ascending order puts each subtitle at its full-list position: with full
            // list [T:, A, B, U:, C] and subtitles [0, 3], the list [A, B, C] becomes [T:, A, B,
            // C] and then [T:, A, B, U:, C].
            for (int idx1 = 0; idx1 < mSubtitleIndexList.size(); idx1++) {
                int new_idx = mSubtitleIndexList.get(idx1);
                mFilteredList.add(new_idx, mAllSymbolIDList.get(new_idx));
            }
        } else {
            if (mFilteredList.size() == mAllSymbolIDList.size() - mSubtitleIndexList.size()) return;

            // Removing from the highest index down keeps lower positions valid; new_idx is an int,
            // so remove takes it as an index rather than an element.
            for (int idx2 = mSubtitleIndexList.size() - 1; idx2 >= 0; idx2--) {
                int new_idx = mSubtitleIndexList.get(idx2);
                mFilteredList.remove(new_idx);
            }
        }

        sb.setLength(0);
        for (QuoteSymbolItem qsi : mFilteredList) {
            sb.append("\n")
                    .append("isSubtitle:")
                    .append(qsi.isSubtitle())
                    .append(", symbolID:")
                    .append(qsi.mSymbolID);
        }
        logger.info("mFilteredList=> {}", sb.toString());

        // Positions moved, so the symbol-to-position table is rebuilt from the final list.
        mFilteredIndexTable.clear();
        for (int i = 0; i < mFilteredList.size(); i++) {
            mFilteredIndexTable.put(mFilteredList.get(i).getSymbolID(), i);
        }
    }

    /**
     * 建立FilteredList ：
     * 當enableSubtitle = false, 會依mSubtitleIndexList將mAllSymbolIDList的subtitle項目移出mFilteredList
     */
    public void rebuildFilteredList (boolean enableSubtitle) {
        if (mFilteredList.size() != 0) {
            mFilteredList.clear();
        }

        // Starts from every item, so the result never depends on the earlier filtered contents.
        mFilteredList.addAll(mAllSymbolIDList);

        StringBuilder sb = new StringBuilder();
        for (QuoteSymbolItem qsi : mAllSymbolIDList) {
            sb.append("\n")
                    .append("isSubtitle:")
                    .append(qsi.isSubtitle())
                    .append(", symbolID:")
                    .append(qsi.mSymbolID);
        }
        logger.info("buildFilteredList=> {}", sb.toString());
        logger.info("showSubtitle:{}", enableSubtitle);
        sb.setLength(0);
        for (int idx: mSubtitleIndexList) {
            sb.append(idx).append(",");
        }
        logger.info("mSubtitleIndexList: {}", sb.toString());

        if (enableSubtitle) {
            mFilteredIndexTable.putAll(mAllSymbolIDIndexTable);
        } else {
            // Goes in reverse for the same reason as in applySubtitleFilter; the int idx selects
            // removal by index.
            for (int idx2 = mSubtitleIndexList.size() - 1; idx2 >= 0; idx2--) {
                int idx = mSubtitleIndexList.get(idx2);
                mFilteredList.remove(idx);
            }
        }

        // Rebuilt from the final list, so indexOfSymbol returns positions among the rows that are
        // actually shown.
        mFilteredIndexTable.clear();
        for (int i = 0; i < mFilteredList.size(); i++) {
            mFilteredIndexTable.put(mFilteredList.get(i).getSymbolID(), i);
        }

        sb.setLength(0);
        for (QuoteSymbolItem qsi : mFilteredList) {
            sb.append("\n")
                    .append("isSubtitle:")
                    .append(qsi.isSubtitle())
                    .append(", symbolID:")
                    .append(qsi.mSymbolID);
        }
        logger.info("mFilteredList=> {}", sb.toString());
    }

    /**
     * Empties each item's quote table before dropping the items and zeroes the last window bounds;
     * the services set by initServices are kept.
     */
    public void reset () {
        mRefedRowCount = 0;
        mSymbolIDs.clear();
        mAllSymbolIDIndexTable.clear();
        mFilteredIndexTable.clear();
        for (int idx=0; idx < mAllSymbolIDList.size(); idx++) {
            QuoteSymbolItem item = mAllSymbolIDList.get(idx);
            if (null != item) {
                item.clearQuoteDataTable();
            }
        }
        mAllSymbolIDList.clear();
        mFilteredList.clear();

        mLastActiveStart = 0;
        mLastActiveEnd = 0;
        mLastCacheStart = 0;
        mLastCacheEnd = 0;
    }

    /**
     * Reuses existing items by position and creates new ones only past the end; items beyond
     * mSymbolIDs.size() left from a longer list are dropped.
     */
    protected void buildItems () {
        if (mSubtitleIndexList.size() != 0) {
            mSubtitleIndexList.clear();
        }
        mAllSymbolIDIndexTable.clear();

        // Position idx in mSymbolIDs becomes position idx in mAllSymbolIDList, which keeps the
        // index table and subtitle positions in line with the items.
        for (int idx = 0; idx < mSymbolIDs.size(); idx++) {
            String symbolID = mSymbolIDs.get(idx);
            // The index table is cleared above, so only symbols of the current list are mapped.
            mAllSymbolIDIndexTable.put(symbolID, idx);

            QuoteSymbolItem item = null;
            if (idx < mAllSymbolIDList.size()) {
                item = mAllSymbolIDList.get(idx);
            }

            // Only items created here are marked dirty; reused items keep their flag.
            if (item == null) {
                item = createItem(idx);
                item.setDirty(true);
                mAllSymbolIDList.add(item);
            }

            item.setSymbolID(symbolID);

            // A reused item keeps its existing table; only an item without one gets a new table
            // whose field 1 holds the symbol id.
            SymbolQuoteTable quoteTable = (SymbolQuoteTable) item.getQuoteDataTable();
            if (quoteTable == null) {
                quoteTable = new SymbolQuoteTable(null);
                quoteTable.putQuoteField(1, new QuoteValue(symbolID, 0, 0));
                item.setQuoteDataTable(quoteTable);
            }

            logger.info("initSymbolCode sta=> item.isSubtitle():{}, symbolID:{}", item.isSubtitle(), symbolID);
            // 代碼以 ":" 結尾者視為子標題
            if (symbolID.endsWith(":")) {
                // A reused item is flagged here and unflagged below when its symbol is not a subtitle.
                item.setSubtitle(true);
                mSubtitleIndexList.add(idx);
            } else {
                item.setSubtitle(false);
            }
            logger.info("initSymbolCode end=> item.isSubtitle():{}, symbolID:{}", item.isSubtitle(), symbolID);
        }
        mAllSymbolIDList.subList(mSymbolIDs.size(), mAllSymbolIDList.size()).clear();
    }

    /**
     * Hook for subclasses to supply their own item type; the base ignores pos.
     */
    protected QuoteSymbolItem createItem (int pos) {
        return new QuoteSymbolItem();
    }

    /**
     * Writes value into field slot 1 of the table, creating a TextField when that slot is empty.
     */
    protected void setFieldValue (QuoteTable quoteDataTable, String value) {
        Field field = quoteDataTable.getField(1);
        if (field == null) {
            field = new TextField();
        }
        field.value = value;
        quoteDataTable.setField(1, field);
    }

    /**
     * Nulls every collection and both services, after which methods that use them cannot run, so
     * the model must not be reused.
     */
    @Override
    public void release () {
        if (mSymbolIDs != null) {
            mSymbolIDs.clear();
            mSymbolIDs = null;
        }
        if (mAllSymbolIDIndexTable != null) {
            mAllSymbolIDIndexTable.clear();
            mAllSymbolIDIndexTable = null;
        }
        if (mFilteredIndexTable != null) {
            mFilteredIndexTable.clear();
            mFilteredIndexTable = null;
        }
        if (mAllSymbolIDList != null) {
            mAllSymbolIDList.clear();
            mAllSymbolIDList = null;
        }
        if (mFilteredList != null) {
            mFilteredList.clear();
            mFilteredList = null;
        }
        if (mSubtitleIndexList != null) {
            mSubtitleIndexList.clear();
            mSubtitleIndexList = null;
        }
        mSymbolService = null;
        mQuoteService = null;
        super.release();
    }

    /**
     * The base reports every position as not selectable; subclasses can override this.
     */
    public boolean isSelectable (int pos) {
        return false;
    }

    /**
     * With a filtered list of [T:, A, B], this gives "A,B"; with no non-subtitle items it gives
     * "".
     */
    public String joinNonSubtitleIds() {
        StringBuilder sb = new StringBuilder();
        if (mFilteredList != null) {
            for (int idx = 0; idx < mFilteredList.size(); ++ idx) {
                QuoteSymbolItem item = mFilteredList.get(idx);
                if (!item.isSubtitle()) {
                    sb.append(item.getSymbolID()).append(",");
                }
            }
        }

        // Drops the trailing comma left by the last appended id.
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Previous window bounds, kept apart from the PagedRowSource fields and zeroed by reset.
     */
    public int mLastActiveStart;
    public int mLastActiveEnd;
    public int mLastCacheStart;
    public int mLastCacheEnd;
}
