/*
 * Base for agents that decide whether a snapshot belongs to a request and keep the parsed rows for
 * display. matchesQuery compares the filter and sort attributes read from a row against an
 * OffsetQueryParam. While doing so it also stores that row's premium description and commodity
 * list in a PremiumHolder. Subclasses implement queryRows to fill m_list, and getCount and getRow
 * read it afterwards. The model name a subclass returns selects the schema entries used for
 * attribute lookups.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import android.util.Pair;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcore.status.SpotDataUpdateStatus;

import dj.util.StringUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * query position summary
 */
public abstract class BaseQueryAgent extends TradeSchemaAgent {

    private final static Logger logger = LoggerFactory.getLogger(OptionPositionAgent.class);
    private static final String ATTR_FILTER_KIND = "filterKind";
    private static final String ATTR_FILTER_PARAM = "filterParam";
    private static final String ATTR_SORT_NAME = "sortName";
    private static final String ATTR_SORT_DIRECTION = "sortDirection";
    private static final String ATTR_PREMIUMS_DESC = "premiumsDesc";
    private static final String ATTR_QUERY = "query";
    private static final String ATTR_COMM_LIST = "commlist";

    /**
     * Separator between a filter key and its value, for example "kind=F".
     */
    private static final String CATEGORY_SP = "=";
    /**
     * Filled from the virtual getModelName() inside the constructor, so an override must not
     * depend on the subclass's own instance fields.
     */
    private String MODEL_NAME = "";

    /**
     * Parsed rows kept at the server's row indexes; slots not yet parsed hold null.
     */
    protected ResizableArrayList<OffsetSummaryView> m_list;
    /**
     * Smallest first-updated row index seen so far, or -1 before any update.
     */
    protected int m_topIndex;
    protected int m_lastTopIndex;
    /**
     * Shared holder that each matchesQuery call overwrites, so it reflects only the most recent
     * row checked.
     */
    protected PremiumHolder mOIQueryAttr;
    protected Date m_lastUpdateTime;

    public BaseQueryAgent() {
        m_list = new ResizableArrayList<>();
        m_topIndex = -1;
        m_lastTopIndex = -1;
        mOIQueryAttr = new PremiumHolder();
        MODEL_NAME = getModelName();
    }

    /**
     * Returns true only when the row's filter string equals the request's filter parameter and its
     * sort attributes match the request's sort option. Any exception during parsing gives false.
     */
    protected boolean matchesQuery(OffsetQueryParam request, IDataRow row){
        try {
            // Cleared first so a row that fails or throws does not leave the previous row's
            // premium description behind.
            mOIQueryAttr.clearPremiumsDesc();
            String filterKind;
            // The explicit filter parameter wins; the filter kind column is read only when that
            // parameter is null or empty.
            filterKind = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_FILTER_PARAM));
            if (DjHelper.isNullOrEmpty(filterKind)){
                filterKind = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_FILTER_KIND));
                // A bare kind gets the "kind=" prefix, so "F" becomes "kind=F", while a value that
                // already contains "=" is used as is.
                if (!filterKind.contains(CATEGORY_SP))
                    filterKind = "kind" + CATEGORY_SP + filterKind;
            }
            // The comparison is exact and case-sensitive against the request's filter parameter.
            if (!filterKind.equals(request.getFilterParam()))
                return false;
            String sortName = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_SORT_NAME));
            String direction = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_SORT_DIRECTION));
            int sortDirection = StringUtil.fastParseInt(direction);
            Object premiumsDesc = row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_PREMIUMS_DESC));
            mOIQueryAttr.mPremiumsDesc = TradeUtil.castOrDefault(premiumsDesc, String.class);
            mOIQueryAttr.mCommlistStr = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_COMM_LIST));
            // The sort check runs after the holder is filled, so a row rejected on sort order
            // still leaves its premium and commodity values in the holder.
            if (!matchesSort(request.mSortParam, sortName, sortDirection))
                return false;
        } catch (Exception e) {
            // Wrong-typed cells (ClassCastException) and a null kind or sort name
            // (NullPointerException) all end up here and count as no match.
            e.printStackTrace();
            logger.error("parsing attribute exception={}", e);
            return false;
        }
        return true;
    }

    /**
     * A request FID of 0 means no sort, and it matches only rows whose sort name is empty.
     * Otherwise the sort name must equal the schema's field name for that FID, and the direction
     * must equal the option's version code.
     */
    private boolean matchesSort(SortOption option, String sortName, int direction) {
        if (option.mFID == 0)
            return sortName.equals("");

        return sortName.equals(mTradeSchema.getFieldName(MODEL_NAME, option.mFID)) &&
                direction == option.mDirection.getVersionCode();
    }

    public int getCount() {
        return m_list.size();
    }

    /**
     * Returns null both for an out-of-range index and for a slot not yet filled.
     */
    public OffsetSummaryView getRow(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < m_list.size()) {
            return m_list.get(rowIndex);
        }
        return null;
    }

    /**
     * Exposes the same holder that matchesQuery rewrites, not a snapshot of it.
     */
    public PremiumHolder getQueryAttr() {
        return mOIQueryAttr;
    }

    /**
     * Implementations fill m_list from the snapshot and report the range of rows they changed.
     */
    public abstract Pair<Integer, Integer> queryRows(OffsetQueryParam request, SpotDataRows dataRows, SpotDataUpdateStatus status) throws Exception;

    abstract String getModelName();
}
