/*
 * Holds the rows of one quote group as (symbol ID, subtitle) pairs and manages the sort filters
 * requested for them through the DataManager. getRowsFor fetches the group tree and copies its
 * pairs. SL groups are the exception: their rows are built from field 105 of a list tick read
 * through an SL symbol key, and onSLTickUpdate rebuilds them. A sort goes out as a pending filter
 * from addItem or setField, and canEdit then either promotes it to the active filter or drops it.
 * Every superseded filter is passed to addOrder. getSymbolIds and buildSortedString splice the
 * subtitle labels back into the sorted result.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.OddMode;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.quote.QuoteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteSymbolGroup implements QuoteDataAccess {
    private static final Logger logger = LoggerFactory.getLogger(QuoteSymbolGroup.class);
    /**
     * Lets the owner remap a field ID before it goes into a sort request and choose the price tick
     * mode for that field. Without a callback, addItem and setField keep the raw fid and
     * OddMode.NORMAL.
     */
    public interface QuoteSymbolIDListCallback
    {
        int getMappedFid(int fid);
        OddMode getPriceTickType(int fid);
    }
    protected QuoteSymbolIDListCallback mQuoteSymbolIDListCallback;
    protected SymbolTree mISymbolGroup;
    protected SymbolKey mSLKey;
    protected Tick mSLSymbolTick;
    /**
     * True while this object holds a list-tick reference on mSLKey. setSLTickRef checks it, so
     * refTick and unrefTick alternate and are never called twice in a row.
     */
    protected boolean mIsSLTickRef;
    protected boolean mIsTickDataUpdated;
    protected String mGroupID;
    protected DataManager mSymbolService;
    protected DataCategory     mGroupCategory;
    /**
     * Filter sent by addItem or setField and not yet resolved. canEdit or clear settle it, and
     * releaseServices discards it.
     */
    protected QuoteFilter mRequestingSymbolSort;
    /**
     * Accepted filter. getSymbolIds reads its result through buildSortedString, and getSortType
     * and getSortField report its field and order.
     */
    protected QuoteFilter mSymbolSort;
    /**
     * Row index and "label:" text of each subtitle, recorded by getSymbolIDString.
     * buildSortedString consumes them and clears the list.
     */
    protected LinkedList<Pair2<Integer, String>> subtitles = new LinkedList<Pair2<Integer, String>>();
    protected boolean   mIsShowSubTitle;
    /**
     * Comma-joined symbol IDs of each group from the last grouped getSymbolIDString call.
     * isSortResultValid uses them to check the shape of the returned result.
     */
    protected List<String> mGroupSymbolIDCountList = new ArrayList<String>();
    /**
     * A default sort runs after getRowsFor only when this fid is nonzero or mDefaultSortOrder is
     * not None.
     */
    protected int   mDefaultSortFid = 0;
    protected FieldValue mDefaultSortOrder = FieldValue.None;
    /**
     * Rows as (symbol ID, subtitle text) pairs. A pair with an empty first item is a subtitle row.
     */
    protected List<Pair2<String, String>> mSymbolIDList = new ArrayList<Pair2<String,String>>();

    public void setQuoteSymbolIDListCallback(QuoteSymbolIDListCallback callback)
    {
        mQuoteSymbolIDListCallback = callback;
    }
    public void setSymbolService( DataManager svc )
    {
        mSymbolService = svc;
    }
    public void setGroupCategory( DataCategory category )
    {
        mGroupCategory = category;
    }

    @Override
    public void reload()
    {
        // Releases the SL key, the group tree and both filters before emptying the rows.
        releaseServices();
        mSymbolIDList.clear();
    }

    @Override
    public boolean isLoaded()
    {
        if(DjHelper.isNullOrEmpty(mGroupID))
            return false;
        // An SL group counts as loaded from its ID alone, because its rows come from the tick
        // rather than from the group tree.
        if( isSLGroup(mGroupID) )
            return true;
        return mISymbolGroup != null ? true : false;
    }

    public void markTickDataUpdated()
    {
        mIsTickDataUpdated = true;
    }

    @Override
    public boolean canEdit(QuoteFilter filter)
    {
        // Checks the given filter's result against the group layout last sent. On success the
        // previous active filter goes to addOrder and the pending one replaces it. On failure the
        // pending filter itself goes to addOrder. Either way, nothing is left pending.
        if(mRequestingSymbolSort.isValid()&& isSortResultValid(filter))
        {
            if(mSymbolSort !=null)
            {
                mSymbolService.addOrder(mSymbolSort);
            }
            mSymbolSort = mRequestingSymbolSort;
            mRequestingSymbolSort = null;
            return true;
        }
        else
        {
            mSymbolService.addOrder(mRequestingSymbolSort);
            mRequestingSymbolSort = null;
            return false;
        }
    }

    @Override
    public void clear()
    {
        if(mRequestingSymbolSort!=null)
        {
            mSymbolService.addOrder(mRequestingSymbolSort);
        }
        mRequestingSymbolSort = null;
    }

    @Override
    public void refresh()
    {
        // add sort order to service
        if(mSymbolSort!=null){
            mSymbolService.addOrder(mSymbolSort);
            mSymbolSort = null;
        }
    }
    public boolean matchesSLKey( String key )
    {
        if( mSLKey == null )
            return false;
        return mSLKey.matches(key);
    }

    @Override
    public List getRowsFor(DataCategory category, String groupID)
    {
        // An empty group ID keeps the current rows and returns them. Any other ID rebuilds the
        // rows and returns null.
        mGroupID = groupID;
        mIsTickDataUpdated = false;
        if (DjHelper.isNullOrEmpty(groupID)) {
            return mSymbolIDList;
        }else {
            mSymbolIDList.clear();
            releaseSymbolGroup();
            mISymbolGroup = mSymbolService.findRequestWithOptions(category, new SymbolType(mGroupID));
            // For an SL ID, the old SL key is released and a new key is built from the first
            // pair's symbol. The rows are then filled from that key's tick, or left empty if the
            // symbol is empty.
            if( isSLGroup(mGroupID ) )
            {
                releaseSLKey();
                if( mISymbolGroup != null && mISymbolGroup.getPairs() != null)
                {
                    List<Pair2<String,String>> symbols = mISymbolGroup.getPairs();
                    if( symbols.size() > 0 )
                    {
                        String key = symbols.get(0).first;
                        if( DjHelper.isNullOrEmpty(key) )
                            return null;
                        mSLKey = mSymbolService.createSymbolKey(key);
                        if( mSLKey.isValid() )
                            loadSLTick();
                    }
                }
                return null;
            }
            else if( mISymbolGroup!=null && mISymbolGroup.getPairs() != null ) {
                mSymbolIDList.addAll(mISymbolGroup.getPairs());
                afterSymbolsAdded();
                //股票代號 重新排序
                if((mDefaultSortFid != 0 || mDefaultSortOrder != FieldValue.None) && mSymbolSort == null && !isShowingSubtitle()){
                    sortSymbols(mDefaultSortFid, mDefaultSortOrder);
                }
            }
        }
        return null;
    }

    @Override
    public SymbolKey getSortOrder()
    {
        // Returns the SL symbol key, which is null outside SL groups.
        return mSLKey;
    }
    /**
     * Needs mSLKey set. Replaces it with a key built from its stock code and releases the old key
     * before reading the list tick. The rows then become the tick's symbols, and the tick is
     * referenced once.
     */
    public void loadSLTick()
    {
        SymbolKey oldKey = mSLKey;
        mSLKey = mSymbolService.createSymbolKey(oldKey.getStockDetail().getCode());
        mSymbolService.releaseSymbolKey(oldKey);
        mSLSymbolTick = mSLKey.getTick(QuoteDataType.List);
        if( mSLSymbolTick != null )
        {
            List<String> symbols = buildTickSymbols(mSLSymbolTick);
            if( symbols.size() > 0 )
                mIsTickDataUpdated = true;
            replaceSymbolIDList(symbols);
            setSLTickRef(true);
        }
    }
    /**
     * SL groups sort the joined symbol IDs through setField. Other groups send the middle and last
     * parts of the group ID to addItem.
     */
    public void sortSymbols( int fid, FieldValue order )
    {
        if( isSLGroup(mGroupID) )
        {
            setField(fid, order);
        }
        else
        {
            String swapGroupID = QuoteUtils.extractMiddlePart(mGroupID);
            addItem(swapGroupID, QuoteUtils.extractLastPart(mGroupID), fid, order);
        }
    }
    @Override
    public void addItem(String swapGroupID, String groupID, int fid, FieldValue order)
    {
        // Any earlier pending filter goes to addOrder first, so only the newest request stays
        // pending.
        if(mRequestingSymbolSort!=null) {
            mSymbolService.addOrder(mRequestingSymbolSort);
        }
        OddMode priceTickId = OddMode.NORMAL;
        int mFid = fid;
        if (mQuoteSymbolIDListCallback != null) {
            mFid = mQuoteSymbolIDListCallback.getMappedFid(fid);
            priceTickId = mQuoteSymbolIDListCallback.getPriceTickType(fid);
        }
        logger.info("sortByGroup, {}-{}, fid:{}, order:{}, priceTickId:{}",swapGroupID, groupID, mFid, order, priceTickId);
        mRequestingSymbolSort = mSymbolService.placeOrderForAccount(swapGroupID, groupID, mFid, order, priceTickId);
    }
    @Override
    public void setField( int fid, FieldValue order )
    {
        if(mRequestingSymbolSort!=null) {
            mSymbolService.addOrder(mRequestingSymbolSort);
        }
        OddMode priceTickId = OddMode.NORMAL;
        int mFid = fid;
        if (mQuoteSymbolIDListCallback != null) {
            mFid = mQuoteSymbolIDListCallback.getMappedFid(fid);
            priceTickId = mQuoteSymbolIDListCallback.getPriceTickType(fid);
        }
        logger.info("sortBySymbolIDs, fid:{}, order:{}, priceTickId:{}",mFid, order, priceTickId);
        mRequestingSymbolSort = mSymbolService.placeOrder(getSymbolIDString(), mFid, order, priceTickId);
    }
    @Override
    public List<Pair2<String,String>> getRows() { return mSymbolIDList; }
    @Override
    public DataCategory getConfig() { return mGroupCategory; }
    @Override
    public List<String> getSymbolIds()
    {
        // Uses the active filter's result with subtitles spliced back in, otherwise the rows in
        // stored order with subtitles written as "text:". The string is split on commas, so an
        // empty string gives an empty list.
        String symbols = "";
        if( mSymbolSort != null )
        {
            symbols = buildSortedString();
        }
        else{
            symbols = joinSymbolIDs(true);
        }
        List<String> symbolIds = new ArrayList<String>();
        if (!DjHelper.isNullOrEmpty(symbols)) {
            String sr[] = symbols.split("\\,");
            symbolIds.addAll(Arrays.asList(sr));
        }
        return symbolIds;
    }
    @Override
    public void setShowSubtitle( boolean isShow )
    {
        mIsShowSubTitle = isShow;
    }
    private void afterSymbolsAdded()
    {}
    /**
     * Without subtitles this is a plain comma list. With subtitles, each run of symbols between
     * subtitle rows becomes one comma group, and groups are joined with "|". Each group is also
     * stored in mGroupSymbolIDCountList, and each subtitle's row index in subtitles. Example: rows
     * A, B, [S1], C give "A,B|C", groups ["A,B", "C"] and subtitle (2, "S1:").
     */
    public String getSymbolIDString()
    {
        if( !mIsShowSubTitle )
        {
            return joinSymbolIDs(false);
        }
        mGroupSymbolIDCountList.clear();
        StringBuilder symbolIDsSb = new StringBuilder();
        String symbolIDs = "";
        String keyChartID =null;
        if( mSymbolIDList == null ) {
            symbolIDs = symbolIDsSb.toString();
        } else {
            String keyText =null;
            StringBuilder groupSymbolID =  new StringBuilder();
            subtitles.clear();
            for (int i = 0; i < mSymbolIDList.size(); i++) {
                Pair2<String, String> item = mSymbolIDList.get(i);
                if( !DjHelper.isNullOrEmpty(item.first)) {
                    groupSymbolID.append(item.first);
                    groupSymbolID.append(",");
                    // 最後一個股票資料用，取出放進去
                    if(i==(mSymbolIDList.size()-1)){
                        keyChartID = groupSymbolID.toString();
                        if(!DjHelper.isNullOrEmpty(keyChartID))
                        {
                            if(symbolIDsSb.length()!=0)
                                symbolIDsSb.append("|");
                            if(keyChartID.endsWith(","))
                                keyChartID = keyChartID.substring(0, keyChartID.length()-1 );
                            symbolIDsSb.append(keyChartID);
                            mGroupSymbolIDCountList.add(keyChartID);
                        }
                    }

                }
                else if( !DjHelper.isNullOrEmpty(item.second))
                {
                    keyChartID = groupSymbolID.toString();
                    if(!DjHelper.isNullOrEmpty(keyChartID))
                    {
                        if(symbolIDsSb.length()!=0)
                            symbolIDsSb.append("|");
                        if(keyChartID.endsWith(","))
                            keyChartID = keyChartID.substring(0, keyChartID.length()-1 );
                        symbolIDsSb.append(keyChartID);
                        mGroupSymbolIDCountList.add(keyChartID);
                    }
                    // Each subtitle row closes the previous group and starts a new one.
                    groupSymbolID.setLength(0);  /*清空*/
                    keyText = item.second + ":";
                    subtitles.add(new Pair2<Integer, String>(i, keyText));
                }
            }
            symbolIDs = symbolIDsSb.toString();
        }
        return symbolIDs;
    }
    @Override
    public boolean canDelete(QuoteFilter filter)
    {
        // True only when the given filter is the same object as the pending one.
        return mRequestingSymbolSort == filter;
    }
    @Override
    public int getSortType()
    {
        // 2 is returned when no filter is active.
        int ret = 2;
        if(mSymbolSort != null)
            ret = mSymbolSort.getFieldID();
        return ret;
    }
    @Override
    public FieldValue getSortField()
    {
        FieldValue ret = FieldValue.None;
        if(mSymbolSort != null)
            ret = mSymbolSort.getSortOrder();
        return ret;
    }
    @Override
    public boolean isShowingSubtitle() { return mRequestingSymbolSort != null; }

    public void releaseServices()
    {
        releaseSLKey();
        releaseSymbolGroup();
        if(mSymbolSort!=null){
            mSymbolService.addOrder(mSymbolSort);
            mSymbolSort = null;
        }
        if(mRequestingSymbolSort!=null)
        {
            mSymbolService.addOrder(mRequestingSymbolSort);
            mRequestingSymbolSort = null;
        }
    }
    public void setSLTickRef(boolean isRef)
    {
        // Does nothing without an SL key. The flag keeps refTick and unrefTick paired.
        if(mSLKey == null)
            return;
        if( isRef )
        {
            if( !mIsSLTickRef )
            {
                mSLKey.refTick(QuoteDataType.List, 1);
                mIsSLTickRef = true;
            }
        }
        else
        {
            if( mIsSLTickRef )
            {
                mSLKey.unrefTick(QuoteDataType.List);
                mIsSLTickRef = false;
            }
        }
    }

    /**
     * Reads item 0 of the event as the symbol, item 3 as the row ID and item 4 as the tick type.
     * Events for another key, or without exactly six items, are ignored. Returns true only after
     * replacing the rows with a symbol list that differs from them.
     */
    public boolean onSLTickUpdate( ArrayList event )
    {
        if( mSLKey == null )
            return false;

        String symbol = "";
        if( event != null && event.size()>0 )
        {
            symbol = (String)event.get(0);
        }
        if( mSLKey.matches(symbol) )
        {
            if(event.size()!=6)
                return false;
            int rowID = (Integer)event.get(3);
            int tickType = (Integer)event.get(4);
            // The first matching event only fetches the tick; later events apply the row update to
            // the held tick.
            if(mSLSymbolTick ==null)
            {
                mSLSymbolTick = mSLKey.getTick(QuoteDataType.List);
            }
            else
            {
                mSLKey.updateTick( mSLSymbolTick, rowID, tickType);
            }
            if(mSLSymbolTick ==null)
                return false;
            List<String> symbols = buildTickSymbols(mSLSymbolTick);
            if( !isSymbolListChanged(symbols) ) {
                return false;
            }
            replaceSymbolIDList(symbols);
            return true;
        }
        return false;
    }
    private List<String> buildTickSymbols( Tick tick )
    {
        List<String> titleList = new ArrayList<String>();
        if(tick ==null)
            return titleList;
        // Tick rows are read from index 1 through getRowCount inclusive, taking field 105 of each
        // non-null row as its symbol.
        for( int i = 1; i <= tick.getRowCount(); i++ ) {
            QuoteData qdata = tick.getRow(i);
            if(qdata != null) {
                titleList.add((String) qdata.getValue(105));
            }
        }
        return titleList;
    }
    private boolean isSymbolListChanged( List<String> newSymbols )
    {
        // Two empty lists count as changed, so an empty tick still rewrites the rows. Otherwise
        // any difference in length or at any position counts. Example: rows [A, B] and new [A, C]
        // differ at index 1.
        if( mSymbolIDList.size() == 0 && newSymbols.size() == 0 )
            return true;
        if( newSymbols.size() != mSymbolIDList.size() )
        {
            return true;
        }
        else
        {
            for( int i = 0; i < newSymbols.size(); i++ )
            {
                String newSymbol = newSymbols.get(i);
                Pair2<String, String> oldSymbol = mSymbolIDList.get(i);
                if( !newSymbol.equals(oldSymbol.first) )
                {
                    return true;
                }
            }
        }
        return false;
    }
    private void replaceSymbolIDList( List<String> newSymbolList )
    {
        mSymbolIDList.clear();
        for( String s : newSymbolList )
        {
            // Each new pair gets empty subtitle text, so rows built from a tick have no subtitles.
            mSymbolIDList.add( new Pair2<String,String>(s, "") );
        }
    }
    private void releaseSLKey()
    {
        if( mSLKey != null )
        {
            // The tick reference is dropped before the key is released, because setSLTickRef needs
            // the key.
            setSLTickRef(false);
            mSymbolService.releaseSymbolKey(mSLKey);
            mSLKey = null;
        }
    }
    protected void releaseSymbolGroup()
    {
        if( mISymbolGroup != null )
        {
            mSymbolService.releaseGroup(mISymbolGroup);
            mISymbolGroup = null;
        }
    }

    /**
     * Reads the list type from the part before the first comma. An ID without a comma, a
     * non-numeric first part, or a value fromValue maps to null gives UNDEFINE and false. Example:
     * "n,rest" is true only if n maps to SL, SL_TW, SL_HK or SL_CN.
     */
    public boolean isSLGroup(String id )
    {
        if( DjHelper.isNullOrEmpty(id) )
            return false;
        ListType marketType = ListType.UNDEFINE;
        String[] ids = id.split("\\,");
        if( ids.length > 1 )
        {
            try {
                marketType = ListType.fromValue(Integer.valueOf(ids[0]));
            } catch( NumberFormatException e ) {
                e.printStackTrace();
                marketType = ListType.UNDEFINE;
            }
            if( marketType == null )
                marketType = ListType.UNDEFINE;

        }
        switch( marketType )
        {
            case SL :
            case SL_TW :
            case SL_HK :
            case SL_CN:
                return true;
            default:
                break;
        }
        return false;
    }

    // re-inserts the subtitle entries into the sorted symbol groups
    protected String buildSortedString()
    {
        if(mSymbolSort == null)
            return "";
        String sortedResult = mSymbolSort.getResultString();
        if(DjHelper.isNullOrEmpty(sortedResult))
            return "";
        if(subtitles.size() == 0)
            return sortedResult;

        // Walks the "|" groups of the result and the recorded subtitles together. "start" counts
        // row positions: a subtitle is emitted when its recorded index is reached, and each group
        // advances start by its symbol count. Example: "B,A|C" with (2, "S1:") gives "B,A,S1:,C,".
        // Because the subtitle list is then cleared, a second call returns the raw result.
        String rankTemp[] = sortedResult.split("\\|");
        String rank[] = new String[rankTemp.length];

        StringBuilder finalRank = new StringBuilder();
        Pair2<Integer, String> pair = subtitles.getFirst();
        int start = 0;
        int count = subtitles.size() + rank.length;
        int index = 0;  // rankTemp的index
        int i = 0;
        while(i<count){
            if(start == pair.first){
                finalRank.append(pair.second);
                subtitles.removeFirst();
                if(subtitles.size()>0)
                    pair = subtitles.getFirst();
                start++;
            }else{
                finalRank.append(rankTemp[index]);
                String[] arrayTemp = rankTemp[index].split("\\,");
                start += arrayTemp.length;
                index++;
            }
            finalRank.append(",");
            i++;
        }

        sortedResult = finalRank.toString();
        subtitles.clear();
        return sortedResult;
    }

    /**
     * Valid when the result is non-empty and either has no "|" or has the same number of groups as
     * last sent, with the same symbol count in each. Example: sent ["A,B", "C"]; "B,A|C" passes
     * and "B,A,C" passes too. On failure both layouts are logged, and the sent groups are cleared
     * either way.
     */
    private boolean isSortResultValid( QuoteFilter filter )
    {
        boolean ret = false;
        String quoteSorted = "";
        if( filter != null )
        {
            quoteSorted = filter.getResultString();
        }
        if( !DjHelper.isNullOrEmpty(quoteSorted))
        {
            ret = true;
            String[] groupSymbolIDCountList = null;
            String[] quoteRank = null;
            if(!quoteSorted.contains("|"))  // 沒有分組下
                ret = true;
            else
            {
                groupSymbolIDCountList = quoteSorted.split("\\|");
                if(groupSymbolIDCountList == null || groupSymbolIDCountList.length != mGroupSymbolIDCountList.size())
                    ret = false;
                if(ret == true) {
                    for (int i = 0; i < groupSymbolIDCountList.length; i++) {
                        String count1 = groupSymbolIDCountList[i];
                        String count2 = mGroupSymbolIDCountList.get(i);
                        if(count1 == null || count2 == null) {
                            ret = false;
                            break;
                        }
                        quoteRank = count1.split("\\,");
                        int count = quoteRank.length;
                        String[] groupRank = count2.split("\\,");
                        if(count != groupRank.length)
                        {
                            ret = false;
                            break;
                        }

                    }
                }
            }
        }
        if( !ret )
        {
            StringBuilder sb = new StringBuilder();
            for( String value : mGroupSymbolIDCountList )
            {
                sb.append(value);
                sb.append("|");
            }
            if(sb.length()>0)
                sb.setLength(sb.length()-1);
            logger.error("sort result error, send symbolID:[{}], return symboID:[{}]", sb.toString(), quoteSorted);
        }
        mGroupSymbolIDCountList.clear();
        return ret;
    }

    /**
     * Rows with nothing to show are skipped, and a subtitle row shows as "text:" only when
     * showSubtitle is true. A comma is added only when more rows follow, so a skipped last row
     * leaves a trailing comma.
     */
    protected String joinSymbolIDs(boolean showSubtitle)
    {
        String symbolIDs = "";
        if(mSymbolIDList != null)
        {
            StringBuilder symbolIDsSb = new StringBuilder();
            for(Iterator<Pair2<String,String>> iter = mSymbolIDList.iterator(); iter.hasNext();)
            {
                Pair2<String,String> item = iter.next();
                String text = "";
                if(!DjHelper.isNullOrEmpty(item.first))
                {
                    text = item.first;
                }
                else if(!DjHelper.isNullOrEmpty(item.second) && showSubtitle)
                {
                    text = item.second + ":";
                }

                if(!DjHelper.isNullOrEmpty(text))
                {
                    symbolIDsSb.append(text);
                    if(iter.hasNext())
                        symbolIDsSb.append( "," );
                }
            }
            symbolIDs = symbolIDsSb.toString();
        }
        return symbolIDs;
    }

    public SymbolTree getSymbolGroup()
    {
        return mISymbolGroup;
    }
}
