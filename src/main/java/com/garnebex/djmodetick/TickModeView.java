/*
 * Shows a symbol's tick submodes in a swiping pager, builds one helper per submode id, and passes
 * symbol, quote, visibility and animation events to those helpers. After construction, release()
 * must run before the view exists: it creates the empty list and map, inflates the pager, then
 * refreshSubmodes loads the submode list for the current symbol from the UI config. The first and
 * last list entries are wrap-around pages, so the fan-out loops skip them and onSelectedChanged
 * jumps from an edge back to an inner page. The current submode is held as a string, as its parsed
 * id, and in a static last-submode string that all instances share. Quote field ids are copied
 * from the current helper under a lock for the quote service.
 */
package com.garnebex.djmodetick;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djmodetick.alert.PvhQuotePresenter;
import com.garnebex.djmodetick.alert.SymbolChartHelper;
import com.garnebex.djmodetick.alert.SymbolEventMode;
import com.garnebex.djmodetick.alert.SymbolModeBase;
import com.garnebex.djmodetick.alert.SymbolStrategyView;
import com.garnebex.djmodetick.alert.BaseGridIndicator;
import com.garnebex.djmodetick.alert.TickStrategyPage;
import com.garnebex.djmodetick.alert.SymbolTickPage;
import com.garnebex.djmodetick.related.RelatedTickFragment;

import dj.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickModeView extends TickSymbolHelper implements QuoteService.QuoteFieldListener, SymbolPageChangeListener.OnSelectedChangeListener {
	private static final Logger logger = LoggerFactory.getLogger(TickModeView.class);
	/**
	 * Static, so every instance sees the same value: onSelectedChanged writes it, selectMode
	 * clears it for sidebar modes, and resolveCurrentMode and selectMode fall back to it.
	 */
	protected static String mLastSubmodeInSymbol = "";// 紀錄是否在股票內的上次的submode

	protected Context mContext = null;
	protected DataManager mSymbolService = null;
	protected ModeHost mModeHost = null;
	protected EMode mModeData;
	protected StockDetail mSymbolInfo;
	protected SymbolPageChangeListener mListener = null;
	protected SymbolCallback mOnSubModeChangeListener = null;
	protected UIConfig mUiConfig;
	protected SymbolViewPager mViewPager;
	protected ViewGroup mViewDock;

	protected java.util.List<ViewType> mTickSubmodeLists = null;
	/**
	 * Keyed by submode id, not by pager position, so lookups from a position go through
	 * getSubmodeAt first.
	 */
	protected HashMap<Integer, SymbolModeBase> mSubmodeHelperMap;
	/**
	 * Guards the two quote field id arrays below, which updateQuoteFields writes and the quote
	 * getters read.
	 */
	protected final Object mQuoteServiceCallbackLock = new Object();
	/**
	 * Parsed form of mCurrentMode; 0 when the mode string is null or empty.
	 */
	protected Integer mCurrentModeID;
	protected int[] mQuoteServiceCallbackDataItemFieldID = null;
	protected int[] mQuoteServiceCallbackFieldID = null;
	protected String mCurrentMode;
	protected SymbolKey mSymbolKey;
	protected boolean mUseSymbolViewPagerGesture = true;

	/**
	 * Holds one event for a helper that is not registered yet; registerHelper delivers it and
	 * clears it.
	 */
	protected Pair2<Integer, Object> mModeUserObject = null;
	
	@Override
	public View getView(){
		// Null until release() has inflated the layout.
		return getViewDock();
	}

	public TickModeView(Context context, SymbolKey key, ModeHost host, String currentMode, UIConfig uiConfig) {
		super(context);
		
		mContext = context;
		mSymbolKey = key;
		mUiConfig = uiConfig;
		mCurrentMode = currentMode;
		// Parses the given mode right away, so currentMode must be empty or numeric or
		// Integer.decode throws.
		updateCurrentModeId();
		mSymbolInfo = mSymbolKey != null ? mSymbolKey.getSymbolInfo() : null;
		mModeHost = host;
		// The host is dereferenced here, so it must not be null; the key may be null, which leaves
		// mSymbolInfo null.
		mSymbolService = mModeHost.SymbolSvc();
	}

	public void setUseSymbolViewPagerGesture(boolean useGesture) {
		mUseSymbolViewPagerGesture = useGesture;
	}

	public void setModeData(EMode modeData) {
		mModeData = modeData;
	}

	public void setOnSubModeChangeListener(SymbolCallback callback) {
		mOnSubModeChangeListener = callback;
	}

	@Override
	public void release() {
		// Order matters: the list and map must exist before initViewPager looks up a position, and
		// the pager and adapter must exist before refreshSubmodes reuses the adapter.
		initSubmodeLists();
		initViewPager();
		refreshSubmodes();
	}

	public String getCurrentMode() {
		return mCurrentMode;
	}

	private void initSubmodeLists() {
		mTickSubmodeLists = new ArrayList<ViewType>();
		mSubmodeHelperMap = new HashMap<Integer, SymbolModeBase>();
	}

	private void initViewPager() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewDock = (ViewGroup) inflater.inflate(R.layout.layout_tick, null);

		mViewPager = (SymbolViewPager) mViewDock.findViewById(R.id.viewpager_content);
		mViewPager.setSymbolHelper(this);
		// The list is still empty at this point, so this yields the default position 1.
		int position = findCurrentSubmodePosition();
		mViewPager.removeAllViews();
		mListener = new SymbolPageChangeListener(this, position);
		mListener.setSelectedChangeListener(this);
		SymbolPagerAdapter adapter = new SymbolPagerAdapter(this, mListener, mViewPager);
		mViewPager.setCurrentItem(position);
		mViewPager.setAdapter(adapter);
		mViewPager.setUseGesture(mUseSymbolViewPagerGesture);
		mViewPager.setOnPageChangeListener(mListener);
	}

	/**
	 * Searches only inner indices 1 to size-2 and falls back to 1. With five entries where index 2
	 * has id 7 and the mode is "7", the loop checks i = 1, 2 and returns 2; an empty mode or an
	 * unknown id returns 1.
	 */
	private int findCurrentSubmodePosition() {
		int position = 1;
		if (mTickSubmodeLists != null && !DjHelper.isNullOrEmpty(mCurrentMode)) {
			int submode = StringUtil.fastParseInt(mCurrentMode);
			for (int i = 1; i < mTickSubmodeLists.size() - 1; i++) {
				ViewType type = mTickSubmodeLists.get(i);
				if (type.id == submode) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	private void refreshSubmodes() {
		java.util.List<ViewType> submodeList = new ArrayList<ViewType>();
		// An invalid symbol leaves the list empty, which later counts as unchanged when the old
		// list was empty too.
		if (mSymbolInfo.isValid()) {
			submodeList = mUiConfig.getTickSubmodeViews(mSymbolInfo.getMarket().getType(), mSymbolInfo.getMarketType().getQuoteType(), mSymbolInfo.getSubSymbolType());
			logger.debug("changeSymbol st = " + mSymbolInfo.getMarketType() + ", sst = " + mSymbolInfo.getSubSymbolType() + ", exchange = " + mSymbolInfo.getMarket() + ", list = " + submodeList.size());
		}
		// When the ids match in order, the existing helpers and pager stay as they are, even if
		// the symbol key changed.
		if (isSameSubmodeList(submodeList)) {
			return;
		}

		releaseSubmodeHelpers();

		mTickSubmodeLists = submodeList;
		// resolveCurrentMode also writes mCurrentMode as a side effect; the assignment here stores
		// its return value.
		mCurrentMode = resolveCurrentMode();
		updateCurrentModeId();

		// The existing adapter is reused and only handed a new listener, which is built with the
		// new starting position.
		SymbolPagerAdapter adapter = (SymbolPagerAdapter) mViewPager.getAdapter();
		int position = findCurrentSubmodePosition();

		mViewPager.removeAllViews();
		mViewPager.setAdapter(null);
		mViewPager.setOnPageChangeListener(null);
		mListener = new SymbolPageChangeListener(this, position);
		mListener.setSelectedChangeListener(this);
		adapter.setViewPagerChangeListener(mListener);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(mListener);
		mViewPager.setCurrentItem(position, false);

		// For a two-entry list the default position 1 is also the last index, so the listener is
		// told about the edge selection directly instead of waiting for a page change.
		if (position == 0 || position == mTickSubmodeLists.size() - 1) {
			mListener.onPageSelected(position);
		}
	}

	private String resolveCurrentMode() {
		// Starts from the static last submode; it is kept only if some entry's decimal id matches
		// it exactly, otherwise the default applies.
		mCurrentMode = mLastSubmodeInSymbol;
		if (mTickSubmodeLists != null) {
			for (ViewType t : mTickSubmodeLists) {
				if (String.format("%d", t.id).equals(mCurrentMode)) {
					return mCurrentMode;
				}
			}
		}
		return getDefaultMode();
	}

	/**
	 * Compares ids only, in order. A null list on either side counts as different, but two empty
	 * lists count as the same.
	 */
	private boolean isSameSubmodeList(java.util.List<ViewType> newSubmodeList) {
		if (mTickSubmodeLists == null || newSubmodeList == null) {
			return false;
		}

		if (mTickSubmodeLists.size() != newSubmodeList.size()) {
			return false;
		}

		for (int i = 0; i < mTickSubmodeLists.size(); i++) {
			ViewType oldSubmode = mTickSubmodeLists.get(i);
			ViewType newSubmode = newSubmodeList.get(i);
			if (oldSubmode.id != newSubmode.id) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks every entry, edges included; because remove returns null for an id already taken out,
	 * an id that appears twice is torn down only once.
	 */
	private void releaseSubmodeHelpers() {
		if (mTickSubmodeLists == null) {
			return;
		}
		for (int i = 0; i < mTickSubmodeLists.size(); i++) {
			ViewType submode = mTickSubmodeLists.get(i);
			SymbolModeBase helper = mSubmodeHelperMap.remove(submode.id);

			if (null != helper) {
				// Each helper is hidden and torn down once it is taken out of the map.
				helper.setVisible(false);
				helper.tearDown();
			}
		}
	}

	/**
	 * Picks the helper class from the submode id; unknown ids get the same quote grid as
	 * ViewType.Quote. Every helper is then wired to the shared symbol handler, the host and the
	 * submode-change callback.
	 */
	private com.garnebex.djmodetick.alert.SymbolModeBase createSubmodeHelper(ViewType submode) {
		SymbolModeBase helper;
		switch (submode.id) {
		case ViewType.Chart: {
			String enableIntervalBar = mModeData.getParamXmlValue("EnableIntervalBar");
			// The interval bar is shown unless the mode parameter is "NO" in any letter case.
			boolean isShowIntervalBar = !enableIntervalBar.equalsIgnoreCase("NO");
			helper = new SymbolChartHelper(mContext, mSymbolKey, mUiConfig, 0, false, isShowIntervalBar, AppConfig.mShowAllTickSubModeName);
		}
			break;
		case ViewType.Quote: {
			helper = new BaseGridIndicator(mContext, mSymbolKey, mUiConfig, true, AppConfig.mShowAllTickSubModeName);
		}
			break;
		case ViewType.TickList: {
			helper = new SymbolTickPage(mContext, mSymbolKey, mUiConfig, isSubModeNameEnabled());
		}
			break;
		case ViewType.PVH: {
			helper = new PvhQuotePresenter(mContext, mSymbolKey, mUiConfig, isSubModeNameEnabled());
		}
			break;
		case ViewType.Warrant: {
			String titleID = mModeData.getParamXmlValue("QuoteTitleID");
			String titleStyle = mModeData.getParamXmlValue("QuoteTitleStyle");
			String title = mContext.getString(R.string.string_SYM_Warrant_Submode_Title);
			helper = new RelatedTickFragment(mContext, mSymbolKey, mUiConfig, ViewType.Warrant, titleID, titleStyle, title, isSubModeNameEnabled());
		}
			break;
		case ViewType.Industry: {
			String titleID = mModeData.getParamXmlValue("OperationStructureTitleID");
			String titleStyle = mModeData.getParamXmlValue("OperationStructureTitleStyle");
			String title = mContext.getString(R.string.string_SYM_Related_Submode_Title);
			helper = new RelatedTickFragment(mContext, mSymbolKey, mUiConfig, ViewType.Industry, titleID, titleStyle, title, isSubModeNameEnabled());
		}
			break;
		case ViewType.Event: {
			helper = new SymbolEventMode(mContext, mSymbolKey, mUiConfig, isSubModeNameEnabled());
		}
			break;
		case ViewType.QuoteChart: {
			helper = new SymbolChartHelper(mContext, mSymbolKey, mUiConfig, 0, true, true, AppConfig.mShowAllTickSubModeName);
		}
			break;
		case ViewType.SimulatedTickList: {
			helper = new com.garnebex.djmodetick.alert.TickPage(mContext, mSymbolKey, mUiConfig, AppConfig.mShowAllTickSubModeName);
		}
			break;
		case ViewType.Strategy: {
			// The break inside the block leaves the switch, so TickStrategyPage is built only when
			// ALERT_UI_V2 is off.
			if (AppConfig.getBooleanParameter("ALERT_UI_V2", false)) {
				helper = new SymbolStrategyView(mContext, mSymbolKey, mUiConfig, isSubModeNameEnabled(), mModeHost);
				break;
			}
			helper = new TickStrategyPage(mContext, mSymbolKey, mUiConfig, isSubModeNameEnabled());
		}
			break;
		case ViewType.FivePrice: {
			helper = new BaseGridIndicator(mContext, mSymbolKey, mUiConfig, false, AppConfig.mShowAllTickSubModeName);
		}
			break;
		case ViewType.EmgQuote: {
			BaseGridIndicator tmp = new BaseGridIndicator(mContext, mSymbolKey, mUiConfig, true, AppConfig.mShowAllTickSubModeName);
			tmp.setEmgQuoteMode(true);
			helper = tmp;
		}
			break;
		default:
			helper = new BaseGridIndicator(mContext, mSymbolKey, mUiConfig, true, AppConfig.mShowAllTickSubModeName);
			break;
		}

		helper.setSymbolHandler(mSetSymbolHandler);
		helper.setModeHost(mModeHost);
		helper.setSubModeChangeListener(mOnSubModeChangeListener);
		return helper;
	}

	/**
	 * The global show-all flag wins; otherwise names are shown unless the "EnableSubModeName"
	 * parameter is "NO" in any letter case.
	 */
	private boolean isSubModeNameEnabled() {
		if (AppConfig.mShowAllTickSubModeName) {
			return true;
		} else {
			String enable = mModeData.getParamXmlValue("EnableSubModeName");
			return !enable.equalsIgnoreCase("NO");
		}
	}

	/**
	 * Sidebar modes clear the remembered submode and select the default. A digit string is used
	 * only if some entry (edges included) has that id; "99999999999" passes isDigitsOnly but
	 * overflows parseInt, stays -1, matches nothing, and falls back to the last submode.
	 */
	public void selectMode(String mode) {

		String modeId = mode;
		if (mode.equals(DataCategory.SidebarPortfolio.toString()) || mode.equals(DataCategory.Sidebar.toString())) {
			mLastSubmodeInSymbol = "";
			modeId = "";
			setCurrentMode(modeId);
		} else if (!DjHelper.isNullOrEmpty(modeId) && TextUtils.isDigitsOnly(modeId)) {
			int modeVal = -1;
			try {
				modeVal = Integer.parseInt(mode);
			} catch (NumberFormatException ex) {

			}

			boolean isContain = false;
			for (ViewType vt : mTickSubmodeLists) {
				if (vt.id == modeVal) {
					isContain = true;
					break;
				}
			}

			if (isContain) {
				setCurrentMode(mode);
			} else {
				setCurrentMode(mLastSubmodeInSymbol);
			}
		} else { // use default mode
			setCurrentMode(mLastSubmodeInSymbol);
		}
	}

	/**
	 * An empty submode means the default (index 1). The pager moves without animation and the
	 * listener is told about the new page, but the static last submode is left unchanged.
	 */
	public void setCurrentMode(String submode) {
		if (DjHelper.isNullOrEmpty(submode)) {
			mCurrentMode = getDefaultMode();
		} else {
			mCurrentMode = submode;
		}

		int position = findCurrentSubmodePosition();

		if (mViewPager != null) {
			mViewPager.setCurrentItem(position, false);
		}

		if (mListener != null) {
			mListener.changeToPage(position);
		}

		updateCurrentModeId();
	}

	private String getDefaultMode() {
		String defaultMode = "";
		// The default is the id at index 1, the first inner page, written as a decimal string; an
		// empty list gives "".
		if (mTickSubmodeLists != null && mTickSubmodeLists.size() > 0) {
			defaultMode = String.format("%d", mTickSubmodeLists.get(1).id);
		}
		return defaultMode;
	}

	java.util.List<ViewType> getTickSubmodeLists() {
		return mTickSubmodeLists;
	}

	@Override
	public SymbolViewPager getViewPager() {
		return mViewPager;
	}

	public ViewGroup getViewDock() {
		return mViewDock;
	}

	/**
	 * Counts the wrap-around edge entries as pages too.
	 */
	@Override
	protected int getPageCount() {
		return mTickSubmodeLists == null ? 0 : mTickSubmodeLists.size();
	}

	@Override
	protected SymbolModeBase createHelperAtPosition(int position) {
		ViewType submode = mTickSubmodeLists.get(position);

		logger.debug("createBaseUIHelperWithPosition tickMode = " + submode.id);
		return createSubmodeHelper(submode);
	}

	@Override
	protected ViewType getSubmodeAt(int position) {
		return mTickSubmodeLists.get(position);
	}

	@Override
	protected void registerHelper(int id, SymbolModeBase helper) {
		// The first helper registered for an id is kept; later ones for the same id do not replace
		// it.
		if (!mSubmodeHelperMap.containsKey(id)) {
			mSubmodeHelperMap.put(id, helper);
		}
		// Registering the current submode's helper refreshes the cached quote field ids so the
		// quote service asks for that helper's fields.
		if (id == mCurrentModeID) {
			updateQuoteFields();
		}

		if (mModeUserObject != null) {
			// A stored event reaches only the helper whose id matches, and only once.
			if (id == mModeUserObject.first) {
				helper.onEvent(mModeUserObject.second);
				mModeUserObject = null;
			}
		}
	}

	@Override
	protected SymbolModeBase getHelper(int tickMode) {
		return mSubmodeHelperMap.get(tickMode);
	}

	@Override
	protected SymbolModeBase getHelperAtPosition(int position) {
		return getHelper(getSubmodeAt(position).id);
	}

	@Override
	public void onSelectedChanged(int position) {
		if (mTickSubmodeLists != null) {
			// The edge entry's id is recorded before the jump. With five entries, selecting 0
			// jumps to 3 and selecting 4 jumps to 1, both without animation.
			mCurrentMode = "" + mTickSubmodeLists.get(position).id;

			if (position == 0) {
				mViewPager.setCurrentItem(mTickSubmodeLists.size() - 2, false);
			}

			if (position == mTickSubmodeLists.size() - 1) {
				mViewPager.setCurrentItem(1, false);
			}

			// Remembered statically, so the next symbol opened in any instance can start on this
			// submode.
			mLastSubmodeInSymbol = mCurrentMode;
			updateCurrentModeId();
			updateQuoteFields();

			ArrayList<String> params = new ArrayList<String>();
			params.add(mCurrentMode);
			// Tells the host the new submode id as the only parameter.
			mModeHost.onModeWindowNotify(this, ModeAction.ChangeSymbolTickSubMode, params, null);
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		mIsVisible = isVisible;
		// Only hiding is passed on, and only to the current submode's helper; becoming visible is
		// not forwarded here.
		if (!mIsVisible) {
			String curId = getCurrentMode();
			if (curId != null && !curId.isEmpty()) {
				int submodeId = Integer.parseInt(curId);
				SymbolModeBase helper = mSubmodeHelperMap.get(submodeId);
				if (helper != null) {
					helper.setVisible(mIsVisible);
				}
			}

		}
	}

	public void updateSymbolData(SymbolKey key, Object data) {
		dispatchSymbolUpdate(key, data);
	}

	private void dispatchSymbolUpdate(SymbolKey key, Object data) {
		if ( mTickSubmodeLists != null && mTickSubmodeLists.size() > 0 ) {
			// Skips the two wrap-around edges, so each helper shared with an edge id gets the
			// update once through its inner entry.
			for ( int j = 1; j < mTickSubmodeLists.size() - 1; j++ ) {
				int type = mTickSubmodeLists.get(j).id;
				SymbolModeBase helper = mSubmodeHelperMap.get(type);
				if (helper != null) {
					helper.onDataUpdate(key, data);
				}
			}
		}
	}

	/**
	 * Copies the current helper's field id arrays, or clears both when that helper is not
	 * registered yet, so the getters report nothing until it is.
	 */
	protected void updateQuoteFields() {
		synchronized (mQuoteServiceCallbackLock) {
			SymbolModeBase helper = mSubmodeHelperMap.get(mCurrentModeID);
			if (helper != null) {
				mQuoteServiceCallbackDataItemFieldID = helper.getQuoteDataItemFieldID();
				mQuoteServiceCallbackFieldID = helper.getQuoteFieldID();
			} else {
				mQuoteServiceCallbackDataItemFieldID = null;
				mQuoteServiceCallbackFieldID = null;
			}
		}
	}

	@Override
	public int[] getQuoteDataItemFieldID() {
		synchronized (mQuoteServiceCallbackLock) {
			if (mQuoteServiceCallbackDataItemFieldID != null) {
				// Returns a copy so callers cannot change the cached array, and the copy is made
				// while holding the lock.
				return mQuoteServiceCallbackDataItemFieldID.clone();
			} else {
				return null;
			}
		}
	}

	@Override
	public int[] getQuoteFieldID() {
		synchronized (mQuoteServiceCallbackLock) {
			if (mQuoteServiceCallbackFieldID != null) {
				return mQuoteServiceCallbackFieldID.clone();
			} else {
				return null;
			}
		}
	}

	@Override
	public void onQuoteTableUpdate(String symbol, SettleState settleState, QuoteValue[] data, Field[] fieldValue) {
		// Updates for other symbols are ignored. Matching ones first send helpers the full table
		// from the quote service, then the raw changed values.
		if (mSymbolKey != null && mSymbolKey.isSameSymbol(symbol)) {
			logger.debug("onQuoteTableUpdate {}", symbol);
			onQuoteUpdate(mModeHost.QuoteSvc().getQuoteTable(symbol));
			dispatchQuoteTableUpdate(symbol, settleState, data, fieldValue);
		}
	}

	protected void onQuoteUpdate(QuoteTable quote) {
		if (mTickSubmodeLists == null)
			return;

		for (int j = 1; j < mTickSubmodeLists.size() - 1; j++) { // first and last entries are wrap-around pages
			int type = mTickSubmodeLists.get(j).id;
			SymbolModeBase helper = mSubmodeHelperMap.get(type);
			if (helper != null) {
				helper.onQuoteUpdate(quote);
			}
		}
	}

	protected void dispatchQuoteTableUpdate(String symbol, SettleState settleState, QuoteValue[] data, Field[] fieldValue) {
		for (int i = 1; i < mTickSubmodeLists.size() - 1; i++) {
			int type = mTickSubmodeLists.get(i).id;
			SymbolModeBase helper = mSubmodeHelperMap.get(type);
			if (helper != null) {
				helper.onQuoteTableUpdate(symbol, settleState, data, fieldValue);
			}
		}
	}

	public void setSymbolKey(SymbolKey key) {
		// Does nothing before release() has built the pager; the new key is then neither stored
		// nor applied.
		if (mViewPager != null) {
			mSymbolKey = key;
			mSymbolInfo = mSymbolKey.getSymbolInfo();
			refreshSubmodes();
		}
	}

	public void onDestroy() {
		// Helpers are torn down while the list and map still hold them. releaseViews clears both
		// of these afterwards.
		stopSubmodes();
		releaseViews();
	}

	private void releaseViews() {

		if (mViewPager != null) {
			// Detaches the pager from this object before the list and map are cleared, so the
			// pager no longer calls back into it.
			mViewPager.setSymbolHelper(null);
			mViewPager.removeAllViews();
			mViewPager.setAdapter(null);
			mViewPager.setOnPageChangeListener(null);
		}

		mListener = null;

		if (mSubmodeHelperMap != null) {
			mSubmodeHelperMap.clear();
		}

		if (mTickSubmodeLists != null) {
			mTickSubmodeLists.clear();
		}
	}

	/**
	 * Tears down inner-page helpers only, without hiding them first, and leaves them in the map
	 * for releaseViews to clear.
	 */
	private void stopSubmodes() {
		if (mTickSubmodeLists == null) {
			return;
		}
		for (int i = 1; i < mTickSubmodeLists.size() - 1; i++) {
			int submodeID = mTickSubmodeLists.get(i).id;
			SymbolModeBase helper = mSubmodeHelperMap.get(submodeID);
			if (helper != null) {
				helper.tearDown();
			}
		}
	}

	/**
	 * Reports whether the current submode's helper still waits for data; false when there is no
	 * mode or no helper.
	 */
	public boolean isSubmodeBusy() {
		String curId = getCurrentMode();
		if (curId != null && !curId.isEmpty() && mSubmodeHelperMap != null) {
			int submode = Integer.parseInt(curId);
			SymbolModeBase helper = mSubmodeHelperMap.get(submode);
			if (helper != null) {
				return helper.isDataPending();
			}
		}
		return false;
	}

	/**
	 * Passes the animation state to each inner-page helper that is already registered.
	 */
	public void onAnimationStart(boolean isVisible) {
		if (mTickSubmodeLists == null)
			return;

		logger.debug("onAnimationStart {}", isVisible);
		for (int i = 1; i < mTickSubmodeLists.size() - 1; i++) {
			int submodeID = mTickSubmodeLists.get(i).id;
			SymbolModeBase helper = mSubmodeHelperMap.get(submodeID);
			if (helper != null) {
				helper.onAnimationStart(isVisible);
			}
		}
	}

	/**
	 * Passes the end of the animation to the same inner-page helpers as onAnimationStart.
	 */
	public void onAnimationEnd(boolean isVisible) {
		if (mTickSubmodeLists == null)
			return;

		logger.debug("onAnimationEnd {}", isVisible);
		for (int i = 1; i < mTickSubmodeLists.size() - 1; i++) {
			int submodeID = mTickSubmodeLists.get(i).id;
			SymbolModeBase helper = mSubmodeHelperMap.get(submodeID);
			if (helper != null) {
				helper.onAnimationEnd(isVisible);
			}
		}
	}

	private void updateCurrentModeId() {
		if (mCurrentMode != null && !mCurrentMode.isEmpty()) {
			// Integer.decode also accepts hex and octal forms, so "7" gives 7 but "010" gives 8,
			// and text that is not a number throws.
			mCurrentModeID = Integer.decode(mCurrentMode);
		} else {
			mCurrentModeID = 0;
		}
	}

	/**
	 * Returns null for a null or empty mode, or before the map exists; a non-numeric mode makes
	 * parseInt throw.
	 */
	protected SymbolModeBase getHelperByMode(String mode) {
		if (mode != null && !mode.isEmpty() && mSubmodeHelperMap != null) {
			return mSubmodeHelperMap.get(Integer.parseInt(mode));
		} else {
			return null;
		}
	}

	/**
	 * Delivers the event at once when the helper exists; otherwise keeps it as the single pending
	 * event, replacing any earlier one. A null object or empty mode clears the pending event.
	 */
	public void setModeUserObject(String mode, Object userObj) {
		if (userObj != null && mode != null && !mode.isEmpty()) {
			SymbolModeBase helper = getHelperByMode(mode);
			if (helper != null) {
				helper.onEvent(userObj);
				mModeUserObject = null;
			} else {
				mModeUserObject = new Pair2<Integer, Object>(Integer.parseInt(mode), userObj);
			}
		} else {
			mModeUserObject = null;
		}
	}

}
