/*
 * Shows a symbol's trade-by-trade tick list and keeps it in step with live data events. release()
 * builds the tick data manager and the TickDetailView, then registers this page as the view's
 * helper and top-of-list listener, so getView() returns null until release() has run. Tick events
 * pass through onTickUpdate and handleTick, which store the range in the manager and call
 * refreshTickList to load records and hand them to the view. While the user is scrolled away from
 * the top, refreshed lists wait in mNotTopCache, and onTopChanged pushes them once the list is
 * back at its top. Quote table updates pass three field values to the manager as price limits.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodetick.view.simulatetick.OddLotInfo;
import com.garnebex.djmodetick.view.simulatetick.SimulateTickHelper;
import com.garnebex.djmodetick.view.simulatetick.TickDetailView;
import com.garnebex.djmodetick.view.simulatetick.TickRecord;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTickPage extends SymbolModeBase implements SimulateTickHelper, TickDetailView.ListViewTopListener {
	private final String TAG = getClass().getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(SymbolTickPage.class);
	/**
	 * Tick index of the oldest tick; once a loaded range starts here, updatePullState turns
	 * pulling for older ticks off.
	 */
	public static int FIRST_TICK_INDEX = 1;
	
	protected TickDetailView mTickListView = null;
	protected UIConfig mUIConfig = null;
	protected List<String> mTickFieldList = null;
	
	/**
	 * Latest list built while the view was not at its top; onTopChanged shows it when
	 * mIsNotTopUpdateData is set.
	 */
	protected ArrayList<TickRecord> mNotTopCache = new ArrayList<TickRecord>();
	protected boolean mIsListViewTop = true;
	protected boolean mIsNotTopUpdateData = false;
	
	protected boolean mIsActive = false;
	
	protected TickDataManager mSymoblTickDataWrapper;
	protected boolean mShowTitle = true;
	/**
	 * The same three IDs are returned by both field getters; onQuoteTableUpdate reads the first
	 * three fields it receives, in order.
	 */
	protected int[] mQuoteFieldIDs = new int[]{6, 10, 11};

	public SymbolTickPage(Context context,
			              SymbolKey sk,
			              UIConfig config,
			              boolean showTitle) {
		super(context, sk, config);
		mUIConfig = config;
		mShowTitle = showTitle;
	}

	@Override
	public void release() {
        // The manager is created only when the symbol info carries a market type, because
        // applyPriceType reads the market type to pick the tick data type.
        if(mSymbolInfo.hasMarketType()){
        	mSymoblTickDataWrapper= new TickDataManager( mContext, mSymbolService, mSymbolKey, mSymbolInfo);
        	applyPriceType();
        }
        mTickListView = new TickDetailView(mContext, null, mShowTitle);
        mTickListView.setHelper(this);
        mTickListView.setOnListViewTopListener(this);
	}
	//依條件選擇明細使用的成交價資料類型
	private void applyPriceType(){
        if(QuoteFormatUtil.isHkNonIndex(mSymbolInfo.getMarket(), mSymbolInfo.getMarketType())) {
        	mSymoblTickDataWrapper.setTickID1(QuoteDataType.PricePlusEx);
        } else {
        	mSymoblTickDataWrapper.setTickID1(QuoteDataType.Price);
        }
	}
	
	@Override
	public View getView() {
		return mTickListView;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Branches on isVisible() rather than the visible argument. On showing, the field layout
		// is chosen by the market type's version code and the market ID, and the view is asked for
		// more ticks. On hiding, the tick stream is stopped.
		if (isVisible()) {
	   		if (mSymbolKey != null) {
	   			mIsActive = true;
	   			applyFieldsFor(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getID());
	   			mTickListView.requestMoreTicks();
	   		}
		} else {
			mSymoblTickDataWrapper.stopTick();
		}
	}
	
	private void applyFieldsFor(int quoteType, int mSubModeID) {
		// Column IDs and their names come from matching UI config lookups with the same quote type
		// and sub-mode, so the two lists set on the view stay paired.
		mTickListView.setFieldIDs(mUiConfig.getSymbolTickIndexes(quoteType, mSubModeID));
		
		List<String> lst =  mUiConfig.getSymbolTickList(quoteType, mSubModeID);
		mTickFieldList = lst;
		mTickListView.setFieldValues(lst);
	}
	
    @Override
    public void requestTicks(int fromIndex) {
    	// The manager may already hold ticks from an earlier query. On the first query with cached
    	// ticks the stored inclusive range is shown at once: start 1 and end 50 give count 50, and
    	// because start equals FIRST_TICK_INDEX pulling is turned off.
    	mSymoblTickDataWrapper.requestTick(fromIndex);
    	if(mSymoblTickDataWrapper.isFirstQuery() &&
    	   mSymoblTickDataWrapper.getTickCount() > 0){
    		int start = mSymoblTickDataWrapper.getTickStart();
    		int count = mSymoblTickDataWrapper.getTickEnd() - mSymoblTickDataWrapper.getTickStart() + 1;
    		refreshTickList(start, count);
    		updatePullState(start);
    	}
    }

    @Override
    public void requestInitialTicks(int initialCount) {
    }

    private void updatePullState(int startIndex){
    	// This only turns pulling off; no code here turns it back on.
    	if(startIndex == FIRST_TICK_INDEX){
    		mTickListView.setCanPull(false);
    	}
    }
    @Override
    public void onDataUpdate(SymbolKey sk, Object data) {
        DataEvent de = (DataEvent)data;
        // A SunRise event reloads the ticks before the visibility check, so it takes effect even
        // while the page is hidden.
        if(de.mKind == DataEvent.DataEventKind.SunRise){
        	//reload ticks
        	reloadTicks();
        }
        if (!isVisible()) {
            return;
        }

        Object typeObj = de.mTypeObj;
        DataEvent.DataEventKind kind = de.mKind;

        switch (kind) {
        case Quote:
            // For Quote events the payload is a symbol ID, and quotes for other symbols are
            // ignored.
            String symbolID = (String) typeObj; 
           
            if(mSymbolKey != null && mSymbolKey.matches(symbolID)){
            	mSymoblTickDataWrapper.onSymbolEvent(typeObj);
            	updateOddTradeView();
            }
            break;

        case Tick:
            onTickUpdate((ArrayList<Object>)typeObj);
            break;

        case TickList:
            // A TickList payload holds several tick records, and each is handled as a single Tick
            // event.
            List<ArrayList<Object>> symbols = (List<ArrayList<Object>>) typeObj;

            for (ArrayList<Object> vs : symbols) {
                onTickUpdate(vs);
            }
            break;

        default:
            break;
        }
    }

    protected void onTickUpdate(ArrayList<Object> recs) {
        // A tick record is a list read by position: 0 symbol code, 2 data type, 3 start index, 4
        // tick count.
        QuoteDataType tk = (QuoteDataType) recs.get(2);
        //只處理此模組關注的成交價資料
        if (tk != QuoteDataType.Price && tk != QuoteDataType.PricePlusEx) {
            return;
        }
        if(isVisible()){
        	handleTick(recs);
        }else{
        	// While the page is hidden, ticks are still applied when the list is scrolled away
        	// from the top and is refreshing.
        	if(!mIsListViewTop && mTickListView.isRefreshing()){
        		handleTick(recs);
        	}
        }
    }
    
    private void reloadTicks(){
    	if(mSymoblTickDataWrapper != null && mTickListView != null){
    		if(QuoteFormatUtil.isHkNonIndex(mSymbolInfo.getMarket(), mSymbolInfo.getMarketType())) {
            	// Both branches reset the stored range to start 0 and count 0 for the same data
            	// type that applyPriceType selects. resetLimits then clears the limits before the
            	// count is read again.
            	mSymoblTickDataWrapper.updateTickRange(QuoteDataType.PricePlusEx, 0, 0);
            } else {
            	mSymoblTickDataWrapper.updateTickRange(QuoteDataType.Price, 0, 0);
            }
            mSymoblTickDataWrapper.resetLimits(); 
            
            int count = mSymoblTickDataWrapper.getTickCount();
            
    		if(count > 0){
    			// Passes the count as start and one less as length, so 30 ticks give start 30 and
    			// length 29. With no ticks, an empty list clears the view.
    			refreshTickList(count, count-1);
    		}else{
        		mTickListView.setData(new ArrayList<TickRecord>());
    		}
    		mTickListView.setOddTradeVisible(false);
    	}
    }
    
    private void updateEmptyState(){
    	int count = mSymoblTickDataWrapper.getTickCount();
    	// A zero or negative count shows the no-data indicator.
    	if(count <= 0){
    		mTickListView.setNoDataVisible(true);
    	} else {
    		mTickListView.setNoDataVisible(false);
    	}
    }

    private void handleTick(ArrayList<Object> vs){
        // A record with a zero count loads nothing but still updates the empty state below.
        int comingtickCount = (Integer) vs.get(4);
        if (comingtickCount > 0) {
        	String symbol = (String) vs.get(0);
        	int start = (Integer) vs.get(3);
        	int count = (Integer) vs.get(4);
        	if(mSymbolInfo != null){
	        	// The symbol is matched against the code without regard to case. Pull state is
	        	// updated even for a record of another symbol.
	        	if(symbol.compareToIgnoreCase(mSymbolInfo.getCode()) == 0){
		        	updateOddTradeView();
		            updateTickWrapper(vs);
		            refreshTickList(start,count);
	            }
        	}
	        updatePullState(start);
        }
        updateEmptyState();
    }
    
    private void updateOddTradeView(){
    	 // The odd-trade panel is shown only when the market type check passes and the snapshot
    	 // reports settled; in every other case it is hidden. The snapshot is built before the
    	 // symbol info null check.
    	 OddLotInfo snapshot = mSymoblTickDataWrapper.createSnapshot(); 
         if(mSymbolInfo != null && 
        	mSymbolInfo.getMarketType() == MarketType.TW_STOCK // 僅台股
         	&& snapshot.isSettled()) {
        	 mTickListView.setOddTradeVisible(true);
        	 mTickListView.setOddTradeData(snapshot);
         } else {
        	 mTickListView.setOddTradeVisible(false);
         }
    }

    private void updateTickWrapper(ArrayList<Object> vs) {    	
        QuoteDataType t = (QuoteDataType) vs.get(2);
        int start = (Integer) vs.get(3);
        // The record's type, start and count become the manager's stored range, which getTickCount
        // and loadTicks then use.
        mSymoblTickDataWrapper.updateTickRange(t, start, (Integer) vs.get(4));
    }

    private void refreshTickList(int start, int count) {
        List<TickRecord> list = null;
        int displayCount = mSymoblTickDataWrapper.getTickCount(); 
        // With no ticks the list is empty and mIsListViewTop is forced true, so the empty list
        // replaces the view's rows even while it is scrolled.
        if(displayCount == 0){
        	list = new ArrayList<TickRecord>();//空的歷史走勢
        	mIsListViewTop = true;
        }else{
        	list = mSymoblTickDataWrapper.loadTicks(start, count);
        }
        
        // The view is updated directly when it sits at its top or is pulling to refresh. Otherwise
        // the list is copied into mNotTopCache and flagged, and the view keeps its current rows
        // until onTopChanged.
        if(mIsListViewTop){
        	mTickListView.setData(list);
        }
        else if (!mIsListViewTop && mTickListView.isPullToRefresh()){
        	mTickListView.setData(list);
        }
        else if (!mIsListViewTop && displayCount == 0) {
        	mTickListView.setData(list);        	
        }
        else {
			mNotTopCache.clear();//欲刷新List時不在頂層
			mNotTopCache.addAll(list);
			mIsNotTopUpdateData = true;
		}
    }

    @Override
    public int getDisplayCount() {
        return mSymoblTickDataWrapper.getTickCount();
    }
    
    @Override
	public void onTopChanged(boolean isListViewTop) {
    	mIsListViewTop = isListViewTop;
    	// Cached data is pushed only when a refresh arrived while the list was away from the top.
    	// The flag is then cleared so the cache is not pushed twice.
    	if(mIsListViewTop){
    		if(mIsNotTopUpdateData){
    			mTickListView.setData(mNotTopCache);
    			mIsNotTopUpdateData = false;
    		}
    	}
	}
    
	@Override
	public void tearDown() {
		// The manager is null when release() found no market type.
		if(mSymoblTickDataWrapper != null){
			mSymoblTickDataWrapper.release();
		}
	}
    
	@Override
	public void onPreMarketSelected() {
		
	}
	@Override
	public void onBeforeCloseSelected() {
		
	}

	@Override
	public void onQuoteTableUpdate(final String symbolId, final SettleState settleState, final QuoteValue[] values,
			final Field[] fields) {
		super.onQuoteTableUpdate(symbolId, settleState, values, fields);
		
		// Without fields there are no limit values. Otherwise fields must hold at least three
		// entries, passed in order as the three limit arguments.
		if (fields == null) {
			return;
		}
		
		if (mSymbolKey != null && mSymbolKey.matches(symbolId)) {
			boolean isResetList = false;
			isResetList = mSymoblTickDataWrapper.updateUpDownLimits(fields[0].value, fields[1].value, fields[2].value);
			
			// When updateUpDownLimits returns true, the whole list is replaced with the manager's
			// current items.
			if(isResetList){
				mTickListView.setData(mSymoblTickDataWrapper.getTickItems());
			}
		}
	}
	@Override
	public int[] getQuoteDataItemFieldID() {		
		return mQuoteFieldIDs;
	}

	@Override
	public int[] getQuoteFieldID() {
		return mQuoteFieldIDs;
	}
}
