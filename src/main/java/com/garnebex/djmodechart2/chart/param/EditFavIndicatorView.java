/*
 * A RelativeLayout panel that shows the chart's favorite indicators in a drag-sort list so the
 * user can reorder them, then keep or throw away the new order. The constructor inflates the
 * layout, fills the list from the ChartIndicatorManager's favorites, and registers for key,
 * match-report and configuration events. Apply compares the edited list with the stored favorites
 * and saves only when it differs. Cancel, the back key, a match-report notification click and a
 * rotation all go through cancelEdit. Both exits unregister the key and match-report listeners at
 * once and drop the configuration listener 300 ms later on the main thread.
 */
package com.garnebex.djmodechart2.chart.param;

import com.garnebex.djtamodule.ta.param.FavIndicatorController;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks.ConfigurationListener;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditFavIndicatorView extends RelativeLayout implements ConfigurationListener, KeyEventListener, MatchReportCallbacks.MatchReportListener {
	private static final Logger logger = LoggerFactory.getLogger(EditFavIndicatorView.class);

	protected static final int ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN = AppResources.IdRes.id_widget_text_title_bar_leftTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN = AppResources.IdRes.id_widget_text_title_bar_rightTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT = AppResources.IdRes.id_widget_text_title_bar_titleTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_LISTVIEW = AppResources.IdRes.id_edit_favindicator_listview;
	protected static final int LAYOUT_EDIT_FAVORITE_INDICATOR = AppResources.LayoutRes.layout_edit_favindicator;
	
	private final String TAG = this.getClass().getSimpleName();

	protected Context mContext = null;

	protected ViewGroup mContentView = null;
	protected TextView mTxtCancel = null;
	protected TextView mTxtApply = null;
	protected TextView mTitle = null;

	protected ChartIndicatorManager mChartIndicatorManager = null;
	protected boolean mIsbMainCahrt = false;

	protected DragSortListView mEditFavIndicatorListView = null;
	protected EditFavIndicatorAdapter mDragDropListAdapter = null;
	/**
	 * Joins the parts of a script entry's list symbol as "<id>:<groupId>:<guid>"; plain entries
	 * hold only their mapped id, so a symbol with one token is a plain indicator. The adapter is
	 * given the same separator.
	 */
	private String HASHCODE_SPLITER = ":";

	/**
	 * True while the editor is open. Both exits clear it, so a configuration change that arrives
	 * in the 300 ms before the configuration listener is removed does not cancel again.
	 */
	private boolean mbCloseSettingViewWhenRotate = true;

	protected FavIndicatorEditListener mListener = null;

	public EditFavIndicatorView(Context context, AttributeSet attrs,
								boolean isbMainCahrt, ChartIndicatorManager chartIndicatorManager,
								FavIndicatorEditListener taEditFavIndicatorViewListener) {
		super(context, attrs);
		mContext = context;
		mIsbMainCahrt = isbMainCahrt;
		mChartIndicatorManager = chartIndicatorManager;
		mListener = taEditFavIndicatorViewListener;

		// Must run after mChartIndicatorManager is assigned, because filling the list reads the
		// favorites from it.
		setContentView(LAYOUT_EDIT_FAVORITE_INDICATOR);
		EventBus.register("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.addListener(this);
		ConfigurationCallbacks.addListener(this);
	}

	private void setContentView(int layoutResourceID) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as this layout's only child.
		mContentView = (ViewGroup) inflater.inflate(layoutResourceID, null);
		addView(mContentView);
		if (inflater != null) {
			mTxtCancel = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN);
			mTxtApply = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN);
			mTitle = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT);
			mTitle.setText(ThemeManager.getInstance().getUIText(AppResources.ChartStrings.fav_indicator_setting));

			bindCancelButton();
			bindApplyButton();

			mEditFavIndicatorListView = (DragSortListView) findViewById(ID_EDIT_FAVORITE_INDICATOR_LISTVIEW);
			ArrayList<FavIndicatorManager.MappedIndicator> favIndicatorItems = mChartIndicatorManager.getFavoriteIndicators();
			ArrayList<SymbolNode> dataList = new ArrayList<>();
			// Turns each favorite into a list node whose symbol encodes its identity;
			// buildIndicatorUpdateList and hasIndicatorChanged decode these symbols later.
			fillDragItems(favIndicatorItems, dataList);
			mDragDropListAdapter = new EditFavIndicatorAdapter(mContext, dataList, "0");
			mDragDropListAdapter.setHashCodeSpliter(HASHCODE_SPLITER);
			mEditFavIndicatorListView.setAdapter(mDragDropListAdapter);
			favIndicatorItems.clear();
		}
	}

	/**
	 * Leaves without saving. The listener hears about the cancel before the configuration listener
	 * is removed, and that removal is deferred through DelayedCallbackRemover.
	 */
	public void cancelEdit() {
		mbCloseSettingViewWhenRotate = false;
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		mListener.onTAEditFavIndicatorViewCancel();
		MainThread.postDelayed(new DelayedCallbackRemover(this), 300);
	}

	/**
	 * The listener's onChanged gets true only when a new list was built and saved, and false when
	 * the order and contents match the stored favorites.
	 */
	public void applyEdit() {
		mbCloseSettingViewWhenRotate = false;
		boolean isNeedUpdateToServer = this.hasIndicatorChanged();
		if (isNeedUpdateToServer) {
			ArrayList<ScriptLink> res = buildIndicatorUpdateList();
			mChartIndicatorManager.saveFavoriteList(res);
			res.clear();
			logger.debug("isNeedUpdateToServer = true, update");
		} else {
			logger.debug("isNeedUpdateToServer = false, no update");
		}
		mListener.onChanged(isNeedUpdateToServer);
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		MainThread.postDelayed(new DelayedCallbackRemover(this), 300);
	}

	/**
	 * Walks the adapter's current, user-ordered node list and rebuilds ScriptLinks in that order.
	 * "12" becomes ScriptLink(getIndicator(12).mID, "", ""). "<scriptType>:G1:abc" becomes
	 * ScriptLink(getIndicator(scriptType).mID, "G1", "abc").
	 */
	private ArrayList<ScriptLink> buildIndicatorUpdateList() {
		@SuppressWarnings("unchecked")
		ArrayList<SymbolNode> dataList = (ArrayList<SymbolNode>) mDragDropListAdapter.getListViewCache();
		int count = dataList.size();
		ArrayList<ScriptLink> res = new ArrayList<>();
		for (int i = 0; i < count; ++i) {
			String temp = dataList.get(i).getSymbol();
            ScriptLink script = null;
            String str[] = temp.split(HASHCODE_SPLITER);
			if (1 == str.length) {
				int mID = Integer.parseInt(temp);
				mID = mChartIndicatorManager.getIndicator(mID).mID;
                script = new ScriptLink("" + mID, "", "");
			} else {
				int indicatorID = Integer.parseInt(str[0]);
				if (FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == indicatorID) {
					indicatorID = mChartIndicatorManager.getIndicator(indicatorID).mID;
					script = new ScriptLink("" + indicatorID, str[1], str[2]);
				}
			}
			res.add(script);
		}
		// The manager receives the rebuilt list here, before applyEdit passes the same list to
		// saveFavoriteList.
		mChartIndicatorManager.setFavoriteList(res);
		return res;
	}

	/**
	 * Compares by position, so a pure reordering counts as a change. Old [12, 30] against new
	 * ["30", "12"] fails at index 0 (12 != 30) and returns true. A size difference returns true at
	 * once, and two empty lists return false.
	 */
	private boolean hasIndicatorChanged() {
		ArrayList<FavIndicatorManager.MappedIndicator> oldList = mChartIndicatorManager.getFavoriteIndicators();
		@SuppressWarnings("unchecked")
		ArrayList<SymbolNode> newList = (ArrayList<SymbolNode>) mDragDropListAdapter.getListViewCache();
		int countA = oldList.size();
		int countB = newList.size();
		if (countA != countB) {
			oldList.clear();
			return true;
		} else {
			if (countB == 0) {
				return false;
			}

			for (int i = 0; i < countA; ++i) {
				int aID = oldList.get(i).mMID;
				String indiGroupID = oldList.get(i).mXSIndGroupID;
				String xsScriptGUID = oldList.get(i).mXSScriptGUID;

				String temp = newList.get(i).getSymbol();
				String[] str = temp.split(HASHCODE_SPLITER);
				// Plain entries are compared by mapped id, which is what fillDragItems wrote into
				// their symbols.
				if (1 == str.length) {
					int bID = Integer.parseInt(temp);
					if (aID != bID) {
						oldList.clear();
						return true;
					}
				} else {
					int indicatorID = Integer.parseInt(str[0]);
					if (FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == indicatorID) {
						// A missing group id or GUID on the stored side counts as changed, even if
						// the list symbol matches.
						if (null == indiGroupID || null == xsScriptGUID
								|| !indiGroupID.equals(str[1]) || !xsScriptGUID.equals(str[2])) {
							oldList.clear();
							return true;
						}
					}
				}
			}

			oldList.clear();
			return false;
		}
	}

	private void bindCancelButton() {
		mTxtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});
	}
	
	private void bindApplyButton() {
		mTxtApply.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				applyEdit();
			}
		});
	}

	/**
	 * Keeps the input order. Script entries (mID equal to the script type) encode mID, group id
	 * and GUID. All other entries encode only mMID. The indicator name is the node's label.
	 */
	private void fillDragItems(ArrayList<FavIndicatorManager.MappedIndicator> list, List<SymbolNode> dataList) {
		SymbolNode item = null;
		int count = list.size();
		for (int i = 0; i < count; ++i) {
			FavIndicatorManager.MappedIndicator IndicatorData = list.get(i);
			if (FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == IndicatorData.mID) {
				String temp = "" + IndicatorData.mID + HASHCODE_SPLITER + IndicatorData.mXSIndGroupID + HASHCODE_SPLITER + IndicatorData.mXSScriptGUID;
				item = new TreeNode(IndicatorData.mIndicatorName, temp, null, ListType.FREQUENCY_ACT, null);
			} else {
				item = new TreeNode(IndicatorData.mIndicatorName, ("" + IndicatorData.mMID), null, ListType.FREQUENCY_ACT, null);
			}
			dataList.add(item);
		}
	}

	/**
	 * Removes the captured listener from ConfigurationCallbacks. The reference is nulled after the
	 * first run, so running it again does nothing.
	 */
	class DelayedCallbackRemover implements Runnable {
		ConfigurationListener mCallBack = null;

		public DelayedCallbackRemover(ConfigurationListener callback) {
			mCallBack = callback;
        }

        @Override
        public void run() {
			if (mCallBack != null) {
				ConfigurationCallbacks.removeCallback(mCallBack);
				mCallBack = null;
            }
        }
    }

	/**
	 * Key-down is never consumed; the back key is handled on key-up instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the editor the same way as the cancel button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelEdit();
			return true;
		}
		return false;
	}

	/**
	 * Tapping a match-report notification abandons the edit without saving.
	 */
	@Override
	public void onMatchReportNotificationClick(PushMsgType pushMsg) {
		cancelEdit();
	}

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}

	/**
	 * While the editor is open, a configuration change clicks the cancel button, so a rotation
	 * takes the same path as a manual cancel.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (true == mbCloseSettingViewWhenRotate) {
			mTxtCancel.performClick();
		}
	}
}
