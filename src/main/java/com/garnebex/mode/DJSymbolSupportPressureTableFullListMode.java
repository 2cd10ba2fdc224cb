/*
 * Shows the full support/pressure table for one symbol in a full-screen list and lets the user
 * step through the other symbols of the comma-separated change source with the title-bar arrows or
 * the volume keys. Data still flows from the shared data host through the inherited onUpdate, and
 * the first update after a symbol change scrolls the current-price row to mid-screen. To decide
 * which neighbours can be stepped to, loadSymbolSupport caches a yes/no per symbol ID in
 * mSupportSymbolMap. It keeps a SymbolKey in mSymbolKeyMap while the answer is still unknown. A
 * SymbolInfo event then retries those symbols on a background task. Both maps are guarded by this
 * object's lock.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.supportpressure.DJSymbolSupportPressureTableDataHost;
import com.garnebex.djmodesymbol.supportpressure.table.PressureItem;
import com.garnebex.djmodesymbol.supportpressure.table.PressureTableAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DJSymbolSupportPressureTableFullListMode extends DJSymbolSupportPressureTableMode implements KeyEventListener {
	//UI
	protected ListView mListView;
	protected FrameLayout mBackButton;
	protected AutoFitTextView mTitle;

	/**
	 * Per-symbol support verdict; a key is present only once decided, so absence means "not yet
	 * known".
	 */
	protected HashMap<String, Boolean> mSupportSymbolMap;
	/**
	 * Keys held only for symbols whose market type was missing at load time; each is released once
	 * a verdict is reached or on destroy.
	 */
	protected HashMap<String, SymbolKey> mSymbolKeyMap;
	protected SymbolChangedListener mSymbolChangedListener;

	/**
	 * Set by scrollToPosition: the row index that was centred and the top offset used for it.
	 */
	protected int mCurrentPricePosition = -1;
	protected int mTopY = -1;
	/**
	 * True until one update has scrolled successfully; reset on every symbol change so the new
	 * table gets centred again.
	 */
	protected boolean mIsFirstUpdate = true;

	public interface SymbolChangedListener {
		void onSymbolChanged(String symbolId);
	}

	public DJSymbolSupportPressureTableFullListMode(Context context) {
		this(context, null);
	}

	public DJSymbolSupportPressureTableFullListMode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DJSymbolSupportPressureTableFullListMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSupportSymbolMap = new HashMap<>();
		mSymbolKeyMap = new HashMap<>();
	}

	@Override
	protected void createAdapter() {
		// Same adapter type as the summary mode but with the full-list row layout and without the
		// setMaxCount(2) cap.
		mAdapter = new PressureTableAdapter(SymbolResources.LayoutRes.layout_mode_symbol_support_pressure_table_full_list_item);
	}

	@Override
	protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
		if (mView == null) {
			this.mModeName = "DJSymbolSupportPressureTableFullListMode";
			this.mDataHost = DJSymbolSupportPressureTableDataHost.getInstance();

			mView = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_support_pressure_table_full, container, attachToRoot);

			mTitle = mView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_symbol_name);

			mListView = mView.findViewById(SymbolResources.IdRes.id_mode_symbol_support_pressure_table_list_view);

			mBackButton = mView.findViewById(SymbolResources.IdRes.id_mode_title_button_back);
			mBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			View leftButton = findViewById(SymbolResources.IdRes.id_symbol_mode_title_bar_btn_to_left);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchSymbol(false);
				}
			});

			View rightButton = findViewById(SymbolResources.IdRes.id_symbol_mode_title_bar_btn_to_right);
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchSymbol(true);
				}
			});

			createAdapter();

			mListView.setAdapter(mAdapter);

			// openFullList assigns mSymbolID before this view exists, so it is cleared and
			// replayed here; otherwise the base onSymbolIDChange would see an equal ID and return
			// early without acquiring the key or refreshing.
			if (!mSymbolID.isEmpty()) {
				String symbolID = mSymbolID;
				mSymbolID = "";
				onSymbolIDChange(symbolID, mListID, mSymbolChangeSrc);
			}

			EventBus.register("CALLBACK_KEYEVENT", this);
		}

		return mView;
	}

	@Override
	protected void onDestroy() {
		EventBus.unregister("CALLBACK_KEYEVENT", this);

		super.onDestroy();

		// Same lock as the synchronized loadSymbolSupport, so a background preload cannot touch
		// the maps while they are released and cleared.
		synchronized (this) {
			if (mSymbolKeyMap != null) {
				if (mHost != null) {
					for (SymbolKey key : mSymbolKeyMap.values()) {
						mHost.SymbolSvc().releaseSymbolKey(key);
					}
				}
				mSymbolKeyMap.clear();
			}

			if (mSupportSymbolMap != null) {
				mSupportSymbolMap.clear();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Hands the symbol the user ended on to the opener, which switches its own symbol only if
		// it differs, before asking the host to navigate back.
		if (mSymbolChangedListener != null) {
			mSymbolChangedListener.onSymbolChanged(mSymbolID);
		}

		if (mHost != null) {
			mHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK);
			return true;
		}
		return false;
	}

	@Override
	public void onDataEvent(DataEvent ev) {
		super.onDataEvent(ev);

		if (!isModeActive()) {
			return;
		}

		switch (ev.mKind) {
			case SymbolInfo:
				if (ev.mTypeObj instanceof Pair2) {
					if (!DjHelper.isNullOrEmpty(mSymbolID)) {
						// The event's first element is treated as a comma-separated ID string;
						// only symbols still pending in mSymbolKeyMap do real work, because
						// decided ones return at once in loadSymbolSupport.
						String[] symbolArr = ((String) ((Pair2) ev.mTypeObj).first).split(",");
						if (symbolArr.length > 0 && !mSymbolKeyMap.isEmpty()) {
							TaskRunner.runTask(new Runnable() {
								@Override
								public void run() {
									for (String symbolID : symbolArr) {
										DJSymbolSupportPressureTableFullListMode.this.loadSymbolSupport(symbolID);
									}
								}
							});
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onSymbolIDChange(String symbolID, String symbolListID, String symbolChangeSrc) {
		super.onSymbolIDChange(symbolID, symbolListID, symbolChangeSrc);

		this.mSymbolChangeSrc = symbolChangeSrc;

		// Pre-warms the support cache for every symbol in the change source off the UI thread, so
		// that arrow navigation can usually answer from the cache.
		if (!DjHelper.isNullOrEmpty(symbolChangeSrc) && !symbolID.equals(symbolChangeSrc)) {
			TaskRunner.runTask(new Runnable() {
				@Override
				public void run() {
					for (String symbolId : mSymbolChangeSrc.split(",")) {
						loadSymbolSupport(symbolId);
					}
				}
			});
		}

		mIsFirstUpdate = true;
		updateTitle();
	}

	protected void updateTitle() {
		if (mSymbolInfo != null) {
			boolean isNonStandard = QuoteFormatUtil.isNonStandardExchange(mSymbolInfo.getMarketType(), mSymbolInfo.getMarket());
			String name = mSymbolInfo.getName();

			if (isNonStandard) {
				name = mSymbolInfo.getTradeId();
				if (name == null || name.isEmpty()) {
					name = SymbolId.normalizeBaseId(mSymbolInfo.getSymbolId());
				}
			}

			String title = name + "-" + getContext().getString(SymbolResources.StringRes.string_SYM_support_pressure_table_Submode_Title1);
			mTitle.setText(title);
		}
	}

	@Override
	public void onUpdate(int index, Vector<PressureItem> data) {
		super.onUpdate(index, data);

		if (mIsFirstUpdate && scrollToPosition(index)) {
			mIsFirstUpdate = false;
		}
	}

	// ================================================
	// Scroll to position
	// ================================================
	private boolean scrollToPosition(int index) {
		if (mListView != null) {
			if (mListView.getChildCount() == 0) {
				//TODO: mIsFirstUpdate is not updated
				return false;
			}

			int listViewHeight = mListView.getHeight();
			int listItemHeight = mListView.getChildAt(0).getHeight();

			mCurrentPricePosition = index;
			// Offset that puts the row's centre at the list's centre: a 1000-pixel list with
			// 100-pixel rows gives 500 - 50 = 450.
			mTopY = listViewHeight / 2 - listItemHeight / 2;

			int countRemaining = mAdapter.getCount() - index;
			// Centres only when enough rows follow to fill below it: with the numbers above, 100 *
			// remaining + 450 > 1000 needs at least 6 remaining rows; otherwise plain setSelection
			// is used.
			if (listItemHeight * countRemaining + mTopY > listViewHeight) {
				mListView.setSelectionFromTop(index, mTopY);

			}else {
				mListView.setSelection(index);
			}
		}
		return true;
	}

    protected void switchSymbol(boolean previousSymbol) {
		// Passing -1 makes findAdjacentSymbol start from the position of mSymbolID in the change
		// source.
		String symbolID = findAdjacentSymbol(previousSymbol, -1);

		if (!DjHelper.isNullOrEmpty(symbolID) && !mSymbolID.equals(symbolID)) {
			onSymbolIDChange(symbolID, mListID, mSymbolChangeSrc);
		}
    }

	/**
	 * Walks the comma-separated change source circularly. True moves to the next index and false
	 * to the previous one, wrapping at both ends, and unsupported symbols are skipped by recursing
	 * from the new index. For "A,B,C" with current "B" and true, it tries "C"; if "C" is
	 * unsupported it wraps to "A". It returns null when the source or the current symbol is empty
	 * or the source has one entry. It returns "" when the current symbol is not in the list or the
	 * walk comes back to it.
	 */
	protected String findAdjacentSymbol(boolean previousSymbol, int currentIndex) {
		if (DjHelper.isNullOrEmpty(mSymbolChangeSrc) || DjHelper.isNullOrEmpty(mSymbolID)) {
			return null;
		}

		String[] splitedArr = mSymbolChangeSrc.split(",");
		if (splitedArr.length <= 1) {
			return null;
		}

		List<String> symbolList = Arrays.asList(splitedArr);
		int index = currentIndex >= 0 ? currentIndex : symbolList.indexOf(mSymbolID);

		if (index != -1) {
			if (previousSymbol) {
				index = index == (symbolList.size() - 1) ? 0 : index + 1;
			} else {
				index = index == 0 ? symbolList.size() - 1 : index - 1;
			}

			String symbolID = symbolList.get(index);
			if (mSymbolID.equals(symbolID)) {
				return "";
			}

			if (!isSupportSymbol(symbolID)) {
				return findAdjacentSymbol(previousSymbol, index);
			}

			return symbolID;
		}

		return "";
	}

	/**
	 * The verdict is cached only when the symbol info is invalid (false) or already carries a
	 * market type (hasPressureView result), and the key is released in both cases. Without a
	 * market type, or without symbol info at all, the key is kept for a later retry. It runs from
	 * both TaskRunner tasks and the UI thread, hence synchronized.
	 */
	protected synchronized void loadSymbolSupport(String symbolID) {
		if (mSupportSymbolMap.containsKey(symbolID)) {
			return;
		}

		SymbolKey key;
		if (mSymbolKeyMap.containsKey(symbolID)) {
			key = mSymbolKeyMap.get(symbolID);
		}else {
			key = mHost.SymbolSvc().getSymbolKey(symbolID);
		}
		if (key == null) {
			return;
		}

		key.refresh();
		StockDetail symbolInfo = key.getSymbolInfo();
		if (symbolInfo != null) {
			if (!symbolInfo.isValid()) {
				mSupportSymbolMap.put(symbolID, false);	// 不支援此models
				mHost.SymbolSvc().releaseSymbolKey(key);
				mSymbolKeyMap.remove(symbolID);
			}else {
				if (symbolInfo.hasMarketType()) {
					mSupportSymbolMap.put(symbolID, hasPressureView(symbolInfo));
					mHost.SymbolSvc().releaseSymbolKey(key);
					mSymbolKeyMap.remove(symbolID);

				} else {
					//需要再收到Event後, 才知道是否有支援此models
					mSymbolKeyMap.put(symbolID, key);
				}
			}
		} else {
			mSymbolKeyMap.put(symbolID, key);
		}
	}

	/**
	 * Returns false for a symbol whose verdict is still pending, so navigation skips it until a
	 * later SymbolInfo event decides it.
	 */
	public synchronized boolean isSupportSymbol(String symbolID) {
		if (mSupportSymbolMap.containsKey(symbolID)) {
			return mSupportSymbolMap.get(symbolID);
		}else {
			loadSymbolSupport(symbolID);
			if (mSupportSymbolMap.containsKey(symbolID)) {
                return mSupportSymbolMap.get(symbolID);
            }else {
				return false;
			}
		}
	}

	@Override
	public boolean isUpDownOnly() {
		return false;
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		if (i == KeyEvent.KEYCODE_VOLUME_UP || i == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Volume keys are consumed on key-down and acted on only at key-up, so one press
			// switches once and super never sees them.
			return true;
		}
		return super.onKeyDown(i, keyEvent);
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyEvent) {
		if (i == KeyEvent.KEYCODE_VOLUME_UP || i == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if (i == KeyEvent.KEYCODE_VOLUME_UP) {
				// Volume up steps to the previous entry of the change source and volume down to
				// the next one, the same directions as the left and right buttons.
				switchSymbol(false);
			} else {
				switchSymbol(true);
			}
			return true;
		}
		return super.onKeyUp(i, keyEvent);
	}
}
