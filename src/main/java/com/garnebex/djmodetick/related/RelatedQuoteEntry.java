/*
 * Backs a list of related symbols in which one stock can appear in several rows, each under a
 * different relation name. setDBDataRelation turns grouped event data into two things: a map from
 * stock code to its relation names, and a name list aligned with the rows. An original copy of
 * that list is kept for restoring after filters. Filtering and re-indexing go through
 * SymbolIndexMap, and rebuildRelationNames then realigns the names with the filtered rows. getRow
 * pairs each row with its name and caches one row object per symbol-and-name key, refreshing quote
 * fields only when an item is dirty.
 */
package com.garnebex.djmodetick.related;

import com.garnebex.djcore.data.event.EventGroup;
import com.garnebex.djcore.data.event.EventGroupList;
import com.garnebex.djcore.data.event.EventItem;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.view.quote.column.SymbolIndexMap;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatedQuoteEntry extends SymbolListModel {
    /**
     * Style given to each new row object created in getRow.
     */
    private PageStyle mStyle;
    //relation name HashMap, key:StockCode, object: List<RelationName>
    private HashMap<String, List<String>> mRelationNameMap = new HashMap<String, List<String>>();
    //row data, key:StockCode + RelationName, object: RelatedSymbolRow
    protected HashMap<String, RelatedSymbolRow> mQuoteRowDatas = new HashMap<String, RelatedSymbolRow>();
    /**
     * Maps a stock code to its row positions, so one quote update can refresh every row holding
     * that stock.
     */
    private SymbolIndexMap mSymbolIndexHelper = new SymbolIndexMap();

    /**
     * Relation name per row, kept parallel to the filtered list; getRow reads it by position.
     */
    private List<String> mRelationNameList = new ArrayList<String>();
    /**
     * Copy of the names as first built, used to restore mRelationNameList when the full list is
     * rebuilt.
     */
    private List<String> mOriRelationNameList = new ArrayList<String>();

    /**
     * Compared with ViewType.Industry and ViewType.Warrant. It switches subtitle filtering, the
     * display of relation names and the overwrite of field 2.
     */
    private int mRelatedMode;
    private EventGroupList mDBDataRelation;

    public void setDBDataRelation(EventGroupList dbDataRelation) {
        mDBDataRelation = dbDataRelation;
        // Rebuilds at once, so a null argument clears the name map.
        buildRelationMaps();
    }

    public void setStyle(PageStyle style) {
        mStyle = style;
    }
    
    public List<Integer> getRelatedIndexes(String stockCode) {
        return mSymbolIndexHelper.getIndices(stockCode);
    }

    @Override
    public void rebuildFilteredList(boolean filterSubtitle) {
    	// 此模式下要強迫 true
    	filterSubtitle = (mRelatedMode == ViewType.Industry ? true : filterSubtitle);
    	
        super.rebuildFilteredList(filterSubtitle);

        // After the base rebuild, positions are re-indexed and the names are restored from the
        // original copy, in the order they were built.
        mSymbolIndexHelper.indexOriginal(mFilteredList);

        mRelationNameList.clear();
        mRelationNameList.addAll(mOriRelationNameList);
    }

    @Override
    public void filterBySymbols(List<String> filterSymbols) {
        // Rows move when filtered by symbol, so the names are derived again afterwards.
        mSymbolIndexHelper.filterIndexed(filterSymbols, mFilteredList, mAllSymbolIDList);

        rebuildRelationNames();
    }

    @Override
    public void applySubtitleFilter(boolean filterTitle) {
        super.applySubtitleFilter(filterTitle);

        // The rows left after the subtitle filter are re-indexed before the names are realigned.
        mSymbolIndexHelper.indexCurrent(mFilteredList);

        rebuildRelationNames();	
    }
    
    /**
     * Gives each row the name for that occurrence of its stock: the nth time a stock appears, it
     * takes the nth name from mRelationNameMap. For example, X mapped to [A, B] and appearing
     * twice gets A, then B. A stock absent from the map gets an empty name. An occurrence past the
     * end of a stock's names appends nothing, so the list can end up shorter than the rows, and
     * getRow then falls back to an empty name.
     */
    private void rebuildRelationNames() {
        mRelationNameList.clear();

        HashMap<String, Integer> relationIndex = new HashMap<String, Integer>();
        for (int i = 0; i < mFilteredList.size(); i++) {
            QuoteSymbolItem si = mFilteredList.get(i);
            String stockCode = si.getSymbolID();

            Integer index = relationIndex.get(stockCode);
            if (index == null) {
                index = 0;
            }

            List<String> relationNames = mRelationNameMap.get(stockCode);
            if (relationNames == null) {
                mRelationNameList.add("");
            }
            else {
                if (index < relationNames.size()) {
                    mRelationNameList.add(relationNames.get(index));
                    index++;
                    relationIndex.put(stockCode, new Integer(index));
                } else {
                    // ignore
                }
            }
        }
    }

    @Override
    public boolean isSelectable(int indexInFiltered) {
        // Positions past the filtered list, or with no item, are not selectable; only subtitle
        // rows are.
        if (indexInFiltered >= mFilteredList.size()) {
            return false;
        }

        QuoteSymbolItem si = getFilteredItem(indexInFiltered);
        if (si == null) {
            return false;
        }

        return si.isSubtitle();
    }

    public void setRelatedMode(int mode) {
        mRelatedMode = mode;
    }

    /**
     * Each group first adds an empty name. Each of its items then adds its own name once per
     * symbol, both to that stock's name list and to the row list. For example, one group whose
     * item A covers X and Y gives rows ["", A, A] with X→[A] and Y→[A]. Items without symbols are
     * skipped.
     */
    private void buildRelationMaps() {
        if (mDBDataRelation == null) {
            mRelationNameMap.clear();
            return;
        }

        mRelationNameMap.clear();
        mRelationNameList.clear();

        EventGroupList eventGroupList = mDBDataRelation;
        List<EventGroup> eventGroups = eventGroupList.getItemGroups();
        for (EventGroup group: eventGroups) {
            mRelationNameList.add("");

            List<EventItem> items = group.getItems();
            for (EventItem item: items) {
                if (item.getSymbols() == null) {
                    continue;
                }

                for (String stockCode: item.getSymbols()) {
                    List<String> relationNames = mRelationNameMap.get(stockCode);
                    if (relationNames == null) {
                        relationNames = new ArrayList<String>();
                        mRelationNameMap.put(stockCode, relationNames);
                    }
                    relationNames.add(item.getName());
                    mRelationNameList.add(item.getName());
                }
            }
        }

        mOriRelationNameList.clear();
        // The finished list is also saved as the original for later restores.
        mOriRelationNameList.addAll(mRelationNameList);
    }

    @Override
    public void reset() {
        super.reset();

        mRelationNameMap.clear();
        mQuoteRowDatas.clear();
        mSymbolIndexHelper.clear();
    }

    @Override
    public int getCount() {
        // Counts every symbol ID, not only those that pass the filter.
        return mSymbolIDs.size();
    }

    @Override
    public TradeDataSource getRow(int indexInOriginal) {
        // The index is checked against mSymbolIDs, and the item is fetched through getFilteredItem
        // with the same index; a missing item gives null.
        if (indexInOriginal >= mSymbolIDs.size()) {
            return null;
        }

        QuoteSymbolItem si = getFilteredItem(indexInOriginal);
        if (si == null) {
            return null;
        }

        QuoteTable qdt = si.getQuoteDataTable();
        
        StockDetail sd = null;
        if (qdt != null) {
            sd = qdt.getConfig();
        }

        String relationName = "";
        // Rows beyond the end of the name list get an empty relation name.
        if (mRelationNameList != null && indexInOriginal < mRelationNameList.size()) {
            relationName = mRelationNameList.get(indexInOriginal);
        }

        // same stock may appear mutiple times in the list
        String key = si.getSymbolID() + relationName;
        // Symbol ID plus name keeps one row object per stock-and-relation pair, so the same stock
        // under two relations has two row objects.
        RelatedSymbolRow quoteDBRowData = mQuoteRowDatas.get(key);
        if (quoteDBRowData == null) {
            quoteDBRowData = new RelatedSymbolRow(mStyle);
            mQuoteRowDatas.put(key, quoteDBRowData);
        }

        // Subtitle rows take their table data on every call.
        if (si.isSubtitle()) {
            quoteDBRowData.applySymbolData(qdt);
        }
        else {
            // normal stock item
            if (si.isDirty()) {
                // A dirty item without an attached table fetches one from the quote service.
                // Fields are filled only when a stock detail with a market type is available, and
                // in Warrant mode field 2 is overwritten with the primary name. The dirty flag is
                // then cleared, so later calls reuse the row object unchanged.
                if (qdt == null) {
                    qdt = mQuoteService.getQuoteTable(si.getSymbolID());
                    if (qdt != null) {
                        sd = qdt.getConfig();
                    }
                }

                if (sd != null) {
                    if (sd.hasMarketType()) {
                        // make display id
                        si.setDisplayID(sd.getDisplayName());
                        setFieldValue(qdt, si.getDisplayID());
                        if(mRelatedMode == ViewType.Warrant){
                        	Field f = qdt.getFieldById(2);
                        	if (f != null) {
	                			f.value = sd.getPrimaryName();
	                			qdt.setField(2, f);
                			}
                        }
                    }
                }
                quoteDBRowData.applySymbolData(qdt);
                si.setDirty(false);
            }
            
            // In Industry mode the relation name is written into the symbol field on every call,
            // whether or not the item was dirty.
            if(mRelatedMode == ViewType.Industry){
            	quoteDBRowData.setSymbolField(relationName);
            }
        }
        return quoteDBRowData;
    }

    @Override
    public void release() {
        // These fields are set to null, so the entry cannot be reused after release.
        if (mRelationNameMap != null) {
            mRelationNameMap.clear();
            mRelationNameMap = null;
        }

        if (mQuoteRowDatas != null) {
            mQuoteRowDatas.clear();
            mQuoteRowDatas = null;
        }

        mSymbolIndexHelper.release();

        if (mRelationNameList != null) {
            mRelationNameList.clear();
            mRelationNameList = null;
        }

        if (mOriRelationNameList != null) {
            mOriRelationNameList.clear();
            mOriRelationNameList = null;
        }

        mStyle = null;

        super.release();
    }
}
