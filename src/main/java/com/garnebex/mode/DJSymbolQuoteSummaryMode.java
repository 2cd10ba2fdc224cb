/*
 * Shows a grid of quote fields for the current symbol, with a bar of related-symbol buttons for
 * futures, options, warrants, an odd-lot/board switch and a size toggle. When the symbol changes,
 * the old symbol key and quote reference are released and new ones acquired, and the stock detail
 * then rebuilds the field list and the buttons. For foreign symbols that list ETF net-worth
 * symbols, the first of those is tracked as a second quote source. Quote tables arrive through
 * onQuoteTableUpdate, are stored in fields, and are applied on the main thread by run or by
 * EtfNetWorthUpdateTask. Most methods use the views without null checks, so onCreateModeView must
 * have run first.
 */
package com.garnebex.mode;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodesymbol.SymbolResources.DrawableRes;
import com.garnebex.djmodesymbol.SymbolResources.IdRes;
import com.garnebex.djmodesymbol.SymbolResources.LayoutRes;
import com.garnebex.djmodesymbol.SymbolResources.StringRes;
import com.garnebex.djmodesymbol.SymbolResources.Styleable;
import com.garnebex.djmodesymbol.quote.DJSymbolQuoteView;
import com.garnebex.djmodesymbol.quote.SummaryQuoteConfig;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click listener for the related-symbol buttons. Through run() it is also the
 * main-thread task that applies the main symbol's quote table.
 */
public class DJSymbolQuoteSummaryMode extends DalnoRoBase implements View.OnClickListener {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Row count passed to the grid in the expanded state. It is also the default for
	 * mVisibleCount, so without a visibleRowCount attribute both sizes pass the same value.
	 */
	protected static final int FULL_VISIBLE_ROW_COUNT   = -1;
	/**
	 * Column count used when the layout gives no columnSize attribute.
	 */
	protected static final int SYMBOL_QUOTE_COLUMN = 3;

	/**
	 * Fetched once, when the instance is created; it supplies the field-ID lists in
	 * refreshFidList.
	 */
	protected UIConfig mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

	protected ShadowTextView	mDescTextView;

	protected View   mRelatedSymbolView;
	protected Button mFeatureButton;
	protected Button mOptionButton;
	protected Button mWarrantButton;
	protected Button mToggleSizeButton;
	protected Button mOddSymbolButton;

	protected DJSymbolQuoteView mSymbolQuoteViewEx;

	/**
	 * The panel starts collapsed; refreshSymbolInfo can force it back to true.
	 */
	protected boolean  mSmallSize = true;
	/**
	 * Set from the oddMode attribute. It selects the odd-lot field list and is inverted in the odd
	 * button's open request.
	 */
	protected boolean  mInDayTradeOddMode = false;

	/**
	 * Empty means no symbol is loaded; releaseSymbol resets it to this value.
	 */
	protected String mSymbolID = "";
	protected String mGroupListID   = "";
	protected String mSymbolist     = "";
	protected SymbolKey mSymbolKey;
	protected SymbolRef mQuoteRef;

	protected int      mColumnSize  = SYMBOL_QUOTE_COLUMN;
	/**
	 * Row limit used while collapsed.
	 */
	protected int      mVisibleCount = FULL_VISIBLE_ROW_COUNT;

	protected QuoteTable mQuoteDataTable = null;

	/**
	 * Empty when the current symbol has no ETF net-worth symbol; refreshEtfNetWorthSymbol clears
	 * it on every call.
	 */
	protected String 		   mETFNetWorthSymbolID = "";
	protected SymbolRef        mETFNetWorthQuoteRef;
	protected SymbolKey        mETFNetWorthSymbolKey;
	protected QuoteTable       mETFNetWorthQuoteDataTable = null;

	/**
	 * One reusable runnable, posted again for each ETF quote update.
	 */
	protected EtfNetWorthUpdateTask 	mEtfNetWorthSymbolQuoteUpdateRunnable = new EtfNetWorthUpdateTask();

	public DJSymbolQuoteSummaryMode(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public DJSymbolQuoteSummaryMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray styledAttributes =
				context.obtainStyledAttributes(attrs, Styleable.DJSymbolQuoteSummaryMode);

		mColumnSize = styledAttributes.getInt(Styleable.DJSymbolQuoteSummaryMode_columnSize, SYMBOL_QUOTE_COLUMN);
		mVisibleCount = styledAttributes.getInt(Styleable.DJSymbolQuoteSummaryMode_visibleRowCount, FULL_VISIBLE_ROW_COUNT);
		mInDayTradeOddMode = styledAttributes.getBoolean(Styleable.DJSymbolQuoteSummaryMode_oddMode, false);
		// The TypedArray is recycled once the three attributes have been read.
		styledAttributes.recycle();
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
	}

	@Override
	protected void onTerminate(){
		super.onTerminate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the retained quote references and unregisters the quote service before the
		// symbols themselves are released.
		onInVisible();

		releaseSymbol();
		releaseEtfNetWorthSymbol();
	}

	@Override
	protected void onUIReset() {

	}

	/**
	 * Returns the key to SymbolSvc and releases the quote reference. Clearing the ID lets the next
	 * onSymbolIDChange go ahead even for the same ID.
	 */
	protected void releaseSymbol(){
		if(mSymbolKey != null){
			mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
			mSymbolKey = null;
		}

		if(mQuoteRef != null){
			mQuoteRef.release();
			mQuoteRef = null;
		}

		mSymbolID = "";
	}

	protected void releaseEtfNetWorthSymbol(){
		if(mETFNetWorthSymbolKey != null){
			mHost.SymbolSvc().releaseSymbolKey(mETFNetWorthSymbolKey);
			mETFNetWorthSymbolKey = null;
		}

		if(mETFNetWorthQuoteRef != null){
			mETFNetWorthQuoteRef.release();
			mETFNetWorthQuoteRef = null;
		}

		mETFNetWorthSymbolID = "";
	}

	@Override
	protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
		// Inflates only once; later calls return the cached view, with its listeners and state
		// unchanged.
		if(mView == null) {
			mView = inflater.inflate(LayoutRes.layout_mode_symbol_quote_summary, container, attachToRoot);
			mSymbolQuoteViewEx = (DJSymbolQuoteView)mView.findViewById(IdRes.id_mode_symbol_quote_summary_view);
			mSymbolQuoteViewEx.setNumColumn(mColumnSize);
			mSymbolQuoteViewEx.createAdapter();

			mRelatedSymbolView = findViewById(IdRes.id_mode_symbol_quote_related_view);
			// Tapping the related-symbol area does the same as the toggle button.
			mRelatedSymbolView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSize();
				}
			});

			mDescTextView = (ShadowTextView)findViewById(IdRes.id_mode_quote_summary_related_symbol_view_desc);
			mFeatureButton = (Button)findViewById(IdRes.id_mode_quote_summary_related_symbol_view_feature_button);
			setButtonOnClickListener(mFeatureButton);

			mOptionButton = (Button)findViewById(IdRes.id_mode_quote_summary_related_symbol_view_option_button);
			setButtonOnClickListener(mOptionButton);

			mWarrantButton = (Button)findViewById(IdRes.id_mode_quote_summary_related_symbol_view_warrant_button);
			setButtonOnClickListener(mWarrantButton);

			mToggleSizeButton = (Button)findViewById(IdRes.id_mode_quote_summary_related_symbol_view_toggle_button);
			setButtonOnClickListener(mToggleSizeButton);

			mOddSymbolButton = (Button)findViewById(IdRes.id_mode_quote_summary_related_symbol_view_odd_symbol_button);
			setButtonOnClickListener(mOddSymbolButton);

			// In odd mode the button offers a switch back to the board, and the description uses
			// the odd-lot text; otherwise it offers odd lots.
			if(mInDayTradeOddMode){
				mOddSymbolButton.setText(StringRes.string_relate_board);
				mDescTextView.setText(ThemeManager.getInstance().getUIText(StringRes.string_mode_quote_summary_related_symbol_desc_odd));
			}else{
				mOddSymbolButton.setText(StringRes.string_relate_odd);
			}

			// Applies the current size to the toggle background and the row limit; this needs
			// mToggleSizeButton and the grid to exist.
			setSmallSize(mSmallSize);
		}

		return mView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The toggle returns early, so only toggleSize's own detail event is logged.
		if(id == IdRes.id_mode_quote_summary_related_symbol_view_toggle_button){
			toggleSize();
			return;
		}

		UserLogConstants.PageId pageId = UserLogConstants.PageId.NONE;
		// Reopens the same symbol, list and source with the odd flag inverted, and forces a mode
		// change so the page switches between board and odd-lot.
		if(id == IdRes.id_mode_quote_summary_related_symbol_view_odd_symbol_button) {

			OpenSymbolRequest request = new OpenSymbolRequest();
			request.mSymbolID           = mSymbolID;
			request.mListID             = mGroupListID;
			request.mSymbolChangeSource = mSymbolist;
			request.mForceChangeMode    = true;
			request.mInDayTradeOdd         = !mInDayTradeOddMode;

			mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
			return;
		}

		if(id == IdRes.id_mode_quote_summary_related_symbol_view_feature_button ||
		   id == IdRes.id_mode_quote_summary_related_symbol_view_option_button ||
		   id == IdRes.id_mode_quote_summary_related_symbol_view_warrant_button ){

			// The tag is the group ID set by bindButtonTag. A hidden button has its tag cleared,
			// so a null tag goes to the error log.
			Object tagObj = v.getTag();
			if(tagObj instanceof String){
				openQuotePage((String)tagObj);
			}else{
				logger.error("Tag is not String {}", id);
			}
		}

		// These events are logged after the open attempt, even when the tag was not a String.
		if( id == IdRes.id_mode_quote_summary_related_symbol_view_feature_button ){
			UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_QUOTE_FUTURE_BUTTON.getValue());
		}

		if( id == IdRes.id_mode_quote_summary_related_symbol_view_option_button ){
			UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_QUOTE_OPTION_BUTTON.getValue());
		}

		if( id == IdRes.id_mode_quote_summary_related_symbol_view_warrant_button ){
			UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_QUOTE_WARRANT_BUTTON.getValue());
		}
	}

	protected void toggleSize(){
		setSmallSize(!mSmallSize);
		// Runs after the flip, so it logs "2" when the panel is now small and "1" when it is now
		// expanded.
		UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_QUOTE_DETAIL_BUTTON.getValue(),  mSmallSize ? "2" : "1"  );
	}

	/**
	 * Example: with mVisibleCount 3, the collapsed grid shows 3 rows, and the expanded grid gets
	 * -1.
	 */
	protected void setSmallSize(boolean smallSize){
		mSmallSize = smallSize;
		if(mSmallSize){
			mToggleSizeButton.setBackgroundResource(DrawableRes.drawable_28_g_04);

			mSymbolQuoteViewEx.setVisibleRowCount(mVisibleCount);
		}else{
			mToggleSizeButton.setBackgroundResource(DrawableRes.drawable_28_g_03);

			mSymbolQuoteViewEx.setVisibleRowCount(FULL_VISIBLE_ROW_COUNT);
		}
	}

	protected void setButtonOnClickListener(Button button){
		if(button != null){
			button.setOnClickListener(this);
		}
	}

	/**
	 * Clearing the tag keeps a stale group ID from being opened if the button is shown again.
	 */
	protected void setButtonInvisible(Button button){
		if(button != null) {
			button.setVisibility(View.GONE);
			button.setTag(null);
		}
	}

	/**
	 * A null or empty target hides the button; anything else shows it with the target as its tag.
	 */
	protected void bindButtonTag(Button button, String target){
		if(button != null) {
			if (target == null || target.isEmpty()) {
				setButtonInvisible(button);
			}else{
				button.setVisibility(View.VISIBLE);
				button.setTag(target);
			}
		}
	}

	protected void hideActionButtons(){
		setButtonInvisible(mFeatureButton);
		setButtonInvisible(mWarrantButton);
		setButtonInvisible(mOptionButton);
	}

	protected void bindSymbolButtons(StockDetail ctx){
		// Buttons are only rebound when the detail says hasMarketType; otherwise they stay as
		// hideActionButtons left them.
		if(ctx != null && ctx.hasMarketType()){
			bindButtonTag(mFeatureButton, ctx.getStockFutureGroupId());
			bindButtonTag(mOptionButton, ctx.getOptionGroupId());
			bindButtonTag(mWarrantButton, ctx.getWarrantGroupId());
		}
	}

	/**
	 * The list depends on symbol type value, market version code and sub-type; odd mode uses the
	 * odd-lot variant. refresh(true) then redraws the grid with the new fields.
	 */
	private void refreshFidList(StockDetail stkCtx){
		if(stkCtx == null)
			return;

		if(mInDayTradeOddMode) {
			mSymbolQuoteViewEx.setFIDList(mUIConfig.getSymbolQuoteOddValues(stkCtx.getSymbolType().getValue(),
					stkCtx.getMarketType().getVersionCode(), stkCtx.getSubSymbolType()));
		}else{
			mSymbolQuoteViewEx.setFIDList(mUIConfig.getSymbolQuoteValues(stkCtx.getSymbolType().getValue(),
						stkCtx.getMarketType().getVersionCode(), stkCtx.getSubSymbolType()));
		}

		mSymbolQuoteViewEx.refresh(true);
	}

	/**
	 * Only the latest table is kept. If several updates arrive before run executes, each posted
	 * run applies the newest one.
	 */
	private void setQuoteDataTable(QuoteTable dataTable){
		mQuoteDataTable = dataTable;
		MainThread.post(this);
	}

	private void setEtfNetWorthQuoteDataTable(QuoteTable dataTable){
		mETFNetWorthQuoteDataTable = dataTable;
		MainThread.post(mEtfNetWorthSymbolQuoteUpdateRunnable);
	}

	@Override
	public void run() {
		// Runs on the main thread and applies whatever table was stored last.
		mSymbolQuoteViewEx.updateQuote(mQuoteDataTable);
		mSymbolQuoteViewEx.refresh(false);
		mSymbolQuoteViewEx.setRefreshing(false);
	}

	/**
	 * Arguments are the group ID followed by true.
	 */
	private void openQuotePage(String symbol){
		ArrayList<Object> args = new ArrayList<>();
		args.add(symbol);
		args.add(true);

		mHost.onModeWindowNotify(this, ModeAction.OpenQuotePage, args, null );
	}

	@Override
	protected void onActive(boolean active, boolean pageActiveChnaged) {
		super.onActive(active, pageActiveChnaged);
	}

	@Override
	protected void onVisible() {
		super.onVisible();

		// Registers before retaining; onInVisible mirrors this by releasing before it unregisters.
		registerQuoteService();

		if(mQuoteRef != null) {
			mQuoteRef.retain();
		}
		if(mETFNetWorthQuoteRef != null) {
			mETFNetWorthQuoteRef.retain();
		}
	}

	@Override
	protected void onInVisible() {
		super.onInVisible();

		if(mQuoteRef != null) {
			mQuoteRef.release();
		}

		if(mETFNetWorthQuoteRef != null) {
			mETFNetWorthQuoteRef.release();
		}
		
		unregisterQuoteService();
	}

	@Override
	public void onDataEvent(DataEvent event) {
		super.onDataEvent(event);
		switch (event.mKind) {
			case SymbolInfo:
				// The first element of the event's Pair2 is a comma-separated symbol list.
				// Example: "A,B" with mSymbolID "B" refreshes once and stops. Nothing happens
				// while no symbol is loaded.
				if (event.mTypeObj != null && event.mTypeObj instanceof Pair2 && !DjHelper.isNullOrEmpty(mSymbolID)) {
					final Pair2 pair2 = (Pair2) event.mTypeObj;
					final String[] subscribeSymbol = ((String) pair2.first).split(",");
					for (String symbol : subscribeSymbol) {
						if (mSymbolID.equals(symbol)) {
							refreshSymbolInfo();
							refreshEtfNetWorthSymbol();
							break;
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onSymbolIDChange(String symbolID, String listID, String symSrc){
		super.onSymbolIDChange(symbolID, listID, symSrc);

		// A repeated notification for the same ID keeps the current keys, refs and buttons.
		if(mSymbolID != null && mSymbolID.equals(symbolID) ){
			return;
		}

		mGroupListID  = listID;
		mSymbolist    = symSrc;

		// Buttons are hidden before the switch and reappear only if the new detail has a market
		// type.
		hideActionButtons();
		mSymbolQuoteViewEx.refresh(true);

		releaseSymbol();

		mSymbolID  = symbolID;

		mSymbolKey = mHost.SymbolSvc().acquireSymbolKey(mSymbolID);

		if(mQuoteRef != null){
			mQuoteRef.release();
		}

		mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);

		// Retains only when the mode is active; otherwise onVisible retains the reference later.
		if(isModeActive()){
			mQuoteRef.retain();
		}

		refreshSymbolInfo();
		refreshEtfNetWorthSymbol();
	}

	protected void refreshSymbolInfo(){
		if(mSymbolKey != null) {
			mSymbolKey.refresh();
			StockDetail stkCtx = mSymbolKey.getStockDetail();

			refreshFidList(stkCtx);
			bindSymbolButtons(stkCtx);

			// With two rows or fewer the grid is forced collapsed and the toggle hidden. INVISIBLE
			// keeps its space, and mSmallSize stays true afterwards.
			if (mSymbolQuoteViewEx.getRowCount() <= 2) {
				setSmallSize(true);
				mToggleSizeButton.setVisibility(View.INVISIBLE);
			} else {
				setSmallSize(mSmallSize);
				mToggleSizeButton.setVisibility(View.VISIBLE);
			}

			// The odd-lot/board button is shown only for details flagged isValid.
			if(stkCtx != null && stkCtx.isValid() ){
				mOddSymbolButton.setVisibility(View.VISIBLE);
			}else{
				mOddSymbolButton.setVisibility(View.GONE);
			}

		}else{
			// With no symbol key there is nothing to expand, so the toggle is hidden.
			mToggleSizeButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int[] getCalculateFieldID() {
		return SummaryQuoteConfig.summaryQuoteFIDList;
	}

	@Override
	public void onQuoteTableUpdate(String symbolID, QuoteTable quoteTable) {
		// No key means no symbol is loaded, so all updates are dropped, including those for the
		// ETF symbol.
		if (mSymbolKey == null) {
			// not waiting for quote update...
			return;
		}

		// The two checks are independent, so one table can feed both targets if the IDs match.
		if (mSymbolID.equals(symbolID)) {
			setQuoteDataTable(quoteTable);
		}

		if(mETFNetWorthSymbolID.equals(symbolID)) {
			setEtfNetWorthQuoteDataTable(quoteTable);
		}
	}

	private void refreshEtfNetWorthSymbol() {
		if (mSymbolKey == null) {
			// not waiting for quote update...
			return;
		}

		mSymbolKey.refresh();
		StockDetail stkCtx = mSymbolKey.getStockDetail();

		// Cleared first, so while no ETF symbol applies, onQuoteTableUpdate ignores updates for
		// the previous one.
		mETFNetWorthSymbolID = "";
		if(stkCtx == null || !stkCtx.hasMarketType() || !stkCtx.isForeign()){
			// do nothing
		}else{
			String industry = stkCtx.getEtfNetWorthSymbols();
			if((industry == null || industry.isEmpty())){
				// just ignore
			}else{
				String[] splitEtfSymbolList = TextUtils.split(industry, ",");
				// Only the first listed symbol is used; "X,Y" gives "X".
				mETFNetWorthSymbolID = splitEtfSymbolList[0];
			}
		}

		if(mETFNetWorthSymbolID != null && !mETFNetWorthSymbolID.isEmpty()){
			// Register Using new Symbol
			logger.info("Ref ETF Net Worth Symbol {}", mETFNetWorthSymbolID);
			// The earlier ETF key is released before the new one is acquired.
			if(mETFNetWorthSymbolKey != null){
				mHost.SymbolSvc().releaseSymbolKey(mETFNetWorthSymbolKey);
			}
			mETFNetWorthSymbolKey = mHost.SymbolSvc().acquireSymbolKey(mETFNetWorthSymbolID);

			if(mETFNetWorthQuoteRef != null){
				mETFNetWorthQuoteRef.release();
			}

			mETFNetWorthQuoteRef = new SymbolRef(mHost.QuoteSvc(), mETFNetWorthSymbolID);

			// As with the main reference, retained only while active.
			if(isModeActive()){
				mETFNetWorthQuoteRef.retain();
			}
		}
	}

	/**
	 * Main-thread task that applies the latest ETF net-worth table to the grid, in the same way
	 * run does for the main symbol.
	 */
	private class EtfNetWorthUpdateTask implements Runnable{

		@Override
		public void run() {
			mSymbolQuoteViewEx.setEtfNetWorthQuote(mETFNetWorthQuoteDataTable);
			mSymbolQuoteViewEx.refresh(false);
			mSymbolQuoteViewEx.setRefreshing(false);
		}
	}
}
