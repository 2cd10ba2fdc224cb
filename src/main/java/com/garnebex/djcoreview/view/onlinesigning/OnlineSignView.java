/*
 * Shows a list of sign items with a cancel button, a title, a progress bar and an account
 * combobox, and passes item clicks, account choices and cancellation on to an
 * OnlineSignItemsListener. The constructor inflates the layout, then registers the view for key
 * events and for match report callbacks. close() is where every exit path ends: the cancel button,
 * the back key, a match report notification click and dismiss() all reach it. close() removes both
 * registrations and then calls onCancel. Call setAccountList and setActiveAccount before
 * refreshCombobox, because refreshCombobox reads what both of them set.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.dataagent.attr.callback.SignItem;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.combobox.ComboboxItem;
import com.garnebex.djcoreview.widget.combobox.XCombobox;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 線上文件簽署 列表視窗
 * 
 *
 */
public class OnlineSignView extends RelativeLayout implements KeyEventListener, MatchReportCallbacks.MatchReportListener, OnlineSignItemClickListener,
		XCombobox.OnButtonClickListener {

	/** 元件樣式ID - 取消按鈕 */
	protected static final int ID_ONLINE_SIGN_VIEW_CANCEL_BTN = ResourceIds.IdRes.id_online_sign_list_top_cancel;
	/** 元件樣式ID - 標題 */
	protected static final int ID_ONLINE_SIGN_VIEW_TITLE_TXT = ResourceIds.IdRes.id_online_sign_list_top_title;

	/** Element ID - list view */
	protected static final int ID_ONLINE_SIGN_VIEW_LISTVIEW = ResourceIds.IdRes.id_online_sign_listview;
	/** Element ID - progress bar */
	protected static final int ID_ONLINE_SIGN_PROGRESSBAR = ResourceIds.IdRes.id_online_sign_progressbar;
	/** Element ID - combobox */
	protected static final int ID_ONLINE_SIGN_COMBOBOX = ResourceIds.IdRes.id_online_sign_combobox;

	/** Layout ID - online sign view */
	protected static final int LAYOUT_ONLINE_SIGN_VIEW = ResourceIds.LayoutIds.layout_online_sign_view;

	/** Context */
	protected Context mContext;
	private final String TAG = getClass().getSimpleName();

	private static final Logger logger = LoggerFactory.getLogger(OnlineSignView.class);

	/** 事件通知接收器，呼叫送出通知函式 */
	protected OnlineSignItemsListener mOnlineSignItemsViewListener = null;

	protected ViewGroup mContentView;

	protected XButton mBtnCancel;
	protected AutoFitTextView mTitle;

	protected String mID = "";

	/**
	 * This is the list given to the constructor. setContentView hands it to the adapter.
	 */
	protected ArrayList<SignItem> mSignItemList = null;
	protected ListView mOnlineSignListView = null;
	protected OnlineSignListAdapter mOnlineSignItemsAdapter = null;
	protected XProgressBar mProgressbar = null;
	protected XCombobox mCombobox;
	/**
	 * Stays null until setActiveAccount is called. refreshCombobox uses it to choose which
	 * combobox item is selected.
	 */
	protected TradeAccount mActiveAccount = null;
	protected ArrayList<TradeAccount> mAccountList = new ArrayList<TradeAccount>();

	/**
	 * setAccountList rebuilds this list from scratch, and refreshCombobox pushes it into the
	 * combobox.
	 */
	protected ArrayList<ComboboxItem> mComboboxList = new ArrayList<ComboboxItem>();

	/**
	 * Constructor
	 * @param context			context
	 * @param attrs				attributes
	 * @param signItems			SignItem list
	 * @param id				id
	 */
	public OnlineSignView(Context context, AttributeSet attrs, ArrayList<SignItem> signItems, String id) {
		super(context, attrs);
		mContext = context;
		mID = id;
		mSignItemList = signItems;
		
		// The layout is built and every child view is looked up before the view registers for any
		// callback.
		setContentView(LAYOUT_ONLINE_SIGN_VIEW);

		// 註冊KeyEvent事件
		EventBus.register("CALLBACK_KEYEVENT", this);

		// 符合委託 監聽器註冊
		MatchReportCallbacks.addListener(this);

	}

	/**
	 * 視窗內容載入
	 * @param layoutId	layout id
	 */
	private void setContentView(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = (ViewGroup) inflater.inflate(layoutId, null);
		addView(mContentView);

		if (inflater != null) {

			mBtnCancel = (XButton) mContentView.findViewById(ID_ONLINE_SIGN_VIEW_CANCEL_BTN);
            mBtnCancel.setPressedDrawable(mBtnCancel.getBackground(), true, false);
            
            mTitle = (AutoFitTextView) mContentView.findViewById(ID_ONLINE_SIGN_VIEW_TITLE_TXT);
            mTitle.setText(
            		ThemeManager.getInstance().getUIText(ResourceIds.StringResources.online_sign_title_sign));
            
			bindCancelButton();

			mOnlineSignListView = (ListView) findViewById(ID_ONLINE_SIGN_VIEW_LISTVIEW);
			mOnlineSignItemsAdapter = new OnlineSignListAdapter(mContext, mSignItemList);
			mOnlineSignItemsAdapter.setClickListener(this);
			
			// Row clicks and the adapter's own click listener both lead to onItemSignClick, so the
			// connection check there covers both.
			mOnlineSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onItemSignClick(position);
				}
			});
			
			mOnlineSignListView.setAdapter(mOnlineSignItemsAdapter);

			mProgressbar = (XProgressBar) mContentView.findViewById(ID_ONLINE_SIGN_PROGRESSBAR);

			mCombobox = (XCombobox) mContentView.findViewById(ID_ONLINE_SIGN_COMBOBOX);
			mCombobox.setToolbarStyle(XCombobox.ToolbarStyle.STYLE_BLACK);
			mCombobox.refresh();
			mCombobox.setOnButtonClickListener(this);
		}

	}

	/**
	 * 更新 簽署項目列表
	 */
	public void refreshSignItems() {
		// When there is no adapter, nothing is refreshed and no scroll happens; the only trace is
		// a debug log line.
		if (mOnlineSignItemsAdapter == null) {
			if (AppDebug.isLogEnabled()) {
				logger.debug("mOnlineSignItemsAdapter is null.");
			}
			
			return;
		}
		mOnlineSignItemsAdapter.notifyDataSetChanged();
		// After the data changes, the list scrolls back to the first item.
		mOnlineSignListView.smoothScrollToPosition(0);
	}

	/**
	 * Refresh combo box
	 * @param isEnabled		enable switch
	 */
	public void refreshCombobox(boolean isEnabled) {
		// If setAccountList has never run, the source list is empty and findComboboxItem returns
		// null as the selection.
		mCombobox.setSwitchEnabled(isEnabled);
		mCombobox.setSourceList(mComboboxList);
		mCombobox.setSelectedItem(findComboboxItem(mActiveAccount));
	}

	/**
	 * 關閉資訊列表
	 */
	public void dismiss() {
		this.close();
	}
	/**
	 * Find combobox item
	 * @param account	account
	 * @return			the matching item, otherwise the last item
	 */
	private ComboboxItem findComboboxItem(TradeAccount account) {
		// Items are matched with == on the stored value, so only the same TradeAccount object
		// matches, not an equal one. If nothing matches, the last item examined is returned. For
		// example, with items for accounts A and B and an unknown account C, B's item is selected.
		// An empty list gives null.
		int size = mComboboxList.size();
		ComboboxItem item = null;
		for (int i = 0; i < size; i++) {
			item = mComboboxList.get(i);
			if (item.getValue() == account) {
				return item;
			}
		}
		return item;
	}

	/**
	 * Set Account List
	 * @param accountList		accountList
	 */
	public void setAccountList(ArrayList<TradeAccount> accountList) {
		// A null list is ignored, so the previous account and combobox lists stay as they were.
		if (accountList == null) {
			if (AppDebug.isLogEnabled()) {
				logger.debug("accountList is null");
			}
			return;
		}
		
		mAccountList.clear();
		mAccountList.addAll(accountList);
		
		mComboboxList.clear();
		int size = mAccountList.size();
		// Items are grouped by the order in which the AccountType constants are declared, and keep
		// list order inside each type. For example, with accounts [X of a later type, Y of an
		// earlier type], the combobox shows Y first and then X. Accounts of type None never get an
		// item.
		AccountType[] accountTypeList = AccountType.values();
		TradeAccount account = null;
		for (AccountType type : accountTypeList) {
			if (type == AccountType.None) {
				continue;
			}
			
			for (int i = 0; i < size; i++) {
				account = mAccountList.get(i);
				if (type == account.getAccType()) {
				    mComboboxList.add(new TradeAccountComboItem(account.getDisplayAID(), account));
				}
			}
		}
	}

	/**
	 * Set Active Account
	 * @param account		Account
	 */
	public void setActiveAccount(TradeAccount account) {
		mActiveAccount = account;
	}

	/**
	 * 設置進度條 顯示/隱藏
	 * @param isVisible		是否顯示
	 */
	public void setProgressVisible(boolean isVisible) {
		if (isVisible) {
			mProgressbar.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE hides the bar but keeps the space it takes in the layout.
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 設置 點選事件監聽器
	 * @param listener	監聽器
	 */
	public void setOnlineSignItemsViewListener(OnlineSignItemsListener listener) {
		mOnlineSignItemsViewListener = listener;
	}

	public void close() {
		// The listener is told through onCancel after both unregister calls, and only if one has
		// been set.
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		if (mOnlineSignItemsViewListener != null) {
			mOnlineSignItemsViewListener.onCancel();
		}
	}

	public void onAccountSelected(TradeAccount account) {
		if (mOnlineSignItemsViewListener != null) {
			mOnlineSignItemsViewListener.onAccountSelected(account);
		}
	}

	/**
	 * reset adapter data
	 */
	public void resetAdapter() {
		if (mOnlineSignItemsAdapter != null) {
			mOnlineSignItemsAdapter.clearSignItems();
			mOnlineSignItemsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按下關閉鈕事件處理
	 */
	private void bindCancelButton() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onButtonClick(Object object) {
		// A null selection does nothing. Any other object is cast to TradeAccount, which matches
		// the values stored by setAccountList.
		if (object == null) {
			return;
		}
		
		onAccountSelected((TradeAccount) object);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key down is never consumed; the back key is handled on key up instead.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed after the view closes, and every other key passes through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按下返回鈕時，關閉資訊列視窗
			close();
			return true;
		}
		return false;
	}

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}

	@Override
	public void onMatchReportNotificationClick(PushMsgType type) {
		// A click on a notification of any PushMsgType closes the view.
		close();
	}

	@Override
	public void onItemSignClick(int position) {
		// Without a listener, the click is dropped before the connection status is even checked.
		if (mOnlineSignItemsViewListener == null) {
			return;
		}
		
		// 連線狀態正常時才可點選
		if (SpotConnectionManager.SpotStatus.isConnectedState(TradeServiceHost.getConnectionStatus(""))) {
			mOnlineSignItemsViewListener.onSignItemClick(position);
		}
		else {
			return;
		}
		
	}
	
}
