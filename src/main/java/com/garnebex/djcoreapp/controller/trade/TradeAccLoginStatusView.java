/*
 * A deprecated panel that lists the login status of the current trade login's accounts and hosts
 * the certificate (CA) actions, password change, online signing and a multi-select account reset
 * mode. The constructor inflates and wires everything in initViews, and onDismiss2 then fills it
 * from the current account held by TradeAccViewContract. onDismiss2 copies the account ids into
 * fields, loads the CA permission bitmask and redraws the CA area from the certificate status of
 * adapter item 0. Reset mode keeps selected rows in a position-keyed map, and the chain
 * confirmResetAccount → doResetAccount → saveAccountSettings callback → handleResetResult acts on
 * it. loadCaSupportFun must run before refreshCaStatus, because updateCaButtons reads the bitmask
 * it sets.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.cert.CAInfo;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.DialogResult;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ButtonType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ResultCallback;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the back key itself: in reset mode the key only leaves reset mode, and otherwise it
 * closes the panel through the contract. It also stops listening for key events when a
 * match-report notification is clicked.
 */
@Deprecated
public class TradeAccLoginStatusView extends RelativeLayout
			implements KeyEventListener, TradeKeyEventHandler, MatchReportCallbacks.MatchReportListener {

	private static final Logger logger = LoggerFactory.getLogger(TradeAccLoginStatusView.class);

	/**
	 * Each constant is a single bit that hasCaFunction tests against mCASupportFun. For example, a
	 * mask of 0x5 allows Apply and Delete but not Expand.
	 */
	public enum CaFunction {

		EnumCAFun_Apply				(0x1L),		// 申請憑證
		EnumCAFun_Expand			(0x2L),		// 展期憑證
		EnumCAFun_Delete 			(0x4L);		// 刪除憑證

		private long value;

		CaFunction(long value) {
			this.value = value;
		}

		public long getValue() {
			return this.value;
		}
	}

	/**
	 * Compared case-insensitively with AidResetRequest.getResponseStatus() in handleResetResult.
	 * Any other status shows no dialog, but the reset button and progress bar are still restored.
	 */
	private static final String RESET_ALL_SUCCESS		= "0";
	private static final String RESET_PARTIAL_SUCCESS	= "1";
	private static final String RESET_ALL_FAIL			= "2";

	private ListView mLoginStatusListView;
	/**
	 * Also serves as the source of the CA account: every certificate method reads its item 0.
	 */
	private AccStatusListAdapter mTradeAccStatusAdapter;

	private XButton mResetAccountBtn;
	private XButton mOnlineSigningBtn;
	private XButton mManageAccountSettingBtn;
	private XButton mModifyPasswordBtn;
	private XButton mCloseBtn;
	private TextView mTitle;

	private LinearLayout mLogoNameGroup;
	private BitmapFitImageView mAccLogoImg;
	private FieldTextView mSimGameName;

	private XButton mToResetAccountBtn;
	private LinearLayout mResetBtnGroup;
	private XButton mCancelResetAccountBtn;

	/**
	 * Copied from the current account in onDismiss2. Every broker lookup in this class is keyed on
	 * mTSID, so any call made before onDismiss2 uses the initial value.
	 */
	private String mTSID = "";
	private String mBranchID = "";
	private String mUserID = "";

	private XProgressBar mProgressBar;
	private RelativeLayout mCAProcessContainer;
	
	/**
	 * Set only by setAccLogoBackground when the broker banner path is empty. While it is set,
	 * leaving reset mode keeps the logo group hidden.
	 */
	private boolean mIsBannerEmpty = false;

	/**
	 * Kept in a field so the dismiss listener can detach itself from this window.
	 */
	private PopupWindow mCaStatusPopupView;

	/**
	 * Gates row toggling and reset-result handling. A reset reply that arrives after the user has
	 * left reset mode is ignored.
	 */
	private boolean mIsResetMode;
	/**
	 * Keyed by adapter position, so the TreeMap yields the selected accounts in list order for the
	 * confirmation text and the reset request.
	 */
	private TreeMap<Integer, TradeAccount> mSelectedAccountMap = new TreeMap<>();
	/**
	 * Gives anonymous listeners a direct reference to this view so they can unregister it from the
	 * key-event bus.
	 */
	private final TradeAccLoginStatusView mSelf = this;

	/**
	 * Bitmask of CaFunction values allowed for the current account, rebuilt by loadCaSupportFun. A
	 * value of 0 means every CA action button stays hidden.
	 */
	private long mCASupportFun;
	private TradeAccViewContract mTradeAccManager;

	private TextView mNoCAStatus;
	private TextView mCAStatus;
	private TextView mCADateExpire;
	private XButton mCAProcessBtn;
	private XButton mCADeleteBtn;


	/**
	 * Delegates with no attribute set. The contract is stored before initViews runs, because
	 * initViews registers buttons with it.
	 */
	public TradeAccLoginStatusView(Context context, TradeAccViewContract tradeAccoungManager) {
		this(context, null, tradeAccoungManager);
	}

	public TradeAccLoginStatusView(Context context, AttributeSet attrs, TradeAccViewContract tradeAccoungManager) {
		super(context, attrs);
		mTradeAccManager = tradeAccoungManager;
		this.initViews();
	}

	/**
	 * Never consumes key-down events; the back key is acted on in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only KEYCODE_BACK is consumed; every other key returns false so it keeps propagating.
		boolean isKeyEventProcessed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (this.mIsResetMode) {
				this.setResetMode(false);
			} else {
				this.closeView();
			}

			isKeyEventProcessed = true;
		}

		return isKeyEventProcessed;
	}

	/**
	 * Null-safe check; it is true only for accounts whose system id DjHelper classifies as campus
	 * or trade.
	 */
	private boolean isValidAccount(LoginInfo account) {
		return account != null && (DjHelper.isSysCampus(account.mTSID) || DjHelper.isSysTrade(account.mTSID));
	}

	/**
	 * Valid accounts get a square logo sized from a dimension resource and a coloured name. Other
	 * accounts get the edit background, a logo that fills its parent and a hidden name.
	 */
	private void updateAccountDisplay() {
		LoginInfo data= mTradeAccManager.getCurrentAccount();

		if (isValidAccount(data)) {
			ViewUtils.setBackground(mLogoNameGroup, (Drawable)null);

			mAccLogoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

			int imgSize = (int)this.getResources().getDimension(AppResources.DimenRes.dimen_detail_sim_game_logo_size);
			ViewGroup.LayoutParams params = mAccLogoImg.getLayoutParams();
			params.width = imgSize;
			params.height = imgSize;
			mAccLogoImg.setLayoutParams(params);
			mSimGameName.setVisibility(View.VISIBLE);

			String name = data.mSimGameName;
			// Login types other than SimID and Embedded leave the optional colour unset.
			ColorTextField colorField = new ColorTextField(name, 0);
			if (data.mLoginType == LoginType.SimID) {
				colorField.setOptionalColor(AppResources.ColorRes.color_AccMgr_SimGame_Name);
			} else if (data.mLoginType == LoginType.Embedded) {
				colorField.setOptionalColor(AppResources.ColorRes.color_AccMgr_Systrade_Name);
			}
			mSimGameName.setField(colorField);
			mSimGameName.requestLayout();

		} else {
			ViewUtils.setBackground(mLogoNameGroup, this.getResources().getDrawable(AppResources.DrawableRes.bg_trade_acc_edit));
			mSimGameName.setVisibility(View.GONE);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mAccLogoImg.setLayoutParams(params1);
			mAccLogoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}


	/**
	 * Refreshes the whole panel for the contract's current account. The account is used without a
	 * null check, so the contract must have a current account when this runs.
	 */
	@Override
	public void onDismiss2() {
		updateAccountDisplay();

		LoginInfo data= mTradeAccManager.getCurrentAccount();
		// These fields must be set before loadCaSupportFun, setAccLogoBackground and the
		// broker-support checks below, because all of them look up the broker by mTSID.
		mTSID = data.mTSID;
		mBranchID = data.mBranchID;
		mUserID = data.mUserID;

		this.loadCaSupportFun();
		this.setAccLogoBackground(mAccLogoImg);
		mCloseBtn.setEnabled(true);

		if (this.mTradeAccStatusAdapter != null) {
			mTradeAccStatusAdapter.reloadAccStatus();
			mTradeAccStatusAdapter.notifyDataSetChanged();
		}

		// Paired with the unregister calls in closeView, onMatchReportNotificationClick and the
		// manage-setting and password handlers.
		EventBus.register("CALLBACK_KEYEVENT", this);

		// Runs after loadCaSupportFun so that updateCaButtons sees this account's permission mask
		// and not the previous one.
		this.refreshCaStatus();

		// Embedded logins never get the change-password button, even when the broker supports it.
		if (this.isPasswordChangeSupported() && data.mLoginType != LoginType.Embedded) {
			mModifyPasswordBtn.setVisibility(View.VISIBLE);
		}
		else {
			mModifyPasswordBtn.setVisibility(View.GONE);
		}

		if (data.mLoginType == LoginType.Embedded) {
			mResetAccountBtn.setVisibility(View.VISIBLE);
		} else {
			mResetAccountBtn.setVisibility(View.GONE);
		}

		// Always opens in normal mode. This clears any selection left over from an earlier visit
		// and sets the visibility of the reset-entry button.
		this.setResetMode(false);

		// Shows the online signing button only when the current broker supports it.
		if (!this.isOnlineSignSupported()) {
			mOnlineSigningBtn.setVisibility(View.GONE);
		} else {
			mOnlineSigningBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the certificate functions allowed for the current account's CA type; mCASupportFun is
	 * reset to 0 and stays 0 when the TISC system is active, no account is found or the CA type has
	 * no entry.
	 */
	private void loadCaSupportFun() {

		this.mCASupportFun = 0;

		// 此交易系統不檢查憑證功能
		if (TradeSystem.TISC.getSID().equals(this.mTSID)) return;

		// The account comes from TradeAuthManager, not from the adapter. If no account matches the
		// system and user ids, the mask stays 0.
		TradeAccount tAcct = TradeAuthManager.getInstance2().findTradeAccount(this.mTSID, this.mUserID);
		if (tAcct != null) {
			BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(this.mTSID);
			BrokerList.Broker.CaServerSetting.CaType caSupportItem = null;

			BrokerList.Broker.CaServerSetting caServer = ServerConfigManager.getCaServer(broker);
			// Both a CA server setting for the broker and certificate info on the account are
			// needed to find a CA type.
			if (caServer != null && tAcct.getCertInfo() != null) {
				caSupportItem = caServer.findCaType(tAcct.getCertInfo().mCATypeID);
			}

			if (caSupportItem == null) return;

			this.mCASupportFun = caSupportItem.supportCAFun;
		}

	}

	private void initViews() {
		LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with attachToRoot set, so the layout's views become children of this
		// RelativeLayout and findViewById below searches them.
		li.inflate(AppResources.LayoutRes.layout_trade_acc_login_state, this, true);

		RelativeLayout loginStatusView = (RelativeLayout)findViewById(AppResources.IdRes.login_status_view);
		loginStatusView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				return true;	// 必須回傳true. 攔截事件不再往後面傳遞
			}
		});

		mTitle = (TextView)findViewById(AppResources.IdRes.title);
		mCloseBtn = (XButton)findViewById(AppResources.IdRes.close_btn);
		this.mTradeAccManager.addAccountView(this.mCloseBtn, 1);


		mCloseBtn.setPressedDrawable(mCloseBtn.getBackground(), true, false);
		mTradeAccStatusAdapter = new AccStatusListAdapter(this.getContext(), mTradeAccManager);
		mLoginStatusListView = (ListView)findViewById(AppResources.IdRes.logined_acc_status_list);
		mLoginStatusListView.setAdapter(mTradeAccStatusAdapter);
		// Row clicks change selection only while reset mode is on; toggleAccountSelection returns
		// early otherwise.
		mLoginStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TradeAccLoginStatusView.this.toggleAccountSelection(position);
			}

		});

		mOnlineSigningBtn = (XButton)findViewById(AppResources.IdRes.id_online_sign_btn);
		mOnlineSigningBtn.setPressedDrawable(mOnlineSigningBtn.getBackground(), true, false);

		mManageAccountSettingBtn = (XButton)findViewById(AppResources.IdRes.manage_account_setting);
		mManageAccountSettingBtn.setPressedDrawable(mManageAccountSettingBtn.getBackground(), true, false);
		// A global configuration flag can hide the manage-setting button for good; onDismiss2
		// never shows it again.
		if (!AppConfig.mShowManageTraceAccountSettingView) {
			mManageAccountSettingBtn.setVisibility(View.GONE);
		}

		mModifyPasswordBtn = (XButton)findViewById(AppResources.IdRes.modify_password_btn);
		mModifyPasswordBtn.setPressedDrawable(mModifyPasswordBtn.getBackground(), true, false);

		mLogoNameGroup = (LinearLayout)findViewById(AppResources.IdRes.logo_name_group);

		mSimGameName = (FieldTextView) findViewById(AppResources.IdRes.sim_game_name);
		mAccLogoImg = (BitmapFitImageView) findViewById(AppResources.IdRes.acc_logo);
		// This first call runs before mTSID is set; onDismiss2 repeats it once the account ids are
		// known.
		this.setAccLogoBackground(mAccLogoImg);

		// 切換帳號重設模式功能
		mToResetAccountBtn = (XButton)findViewById(AppResources.IdRes.to_reset_account_btn);
		mToResetAccountBtn.setPressedDrawable(mToResetAccountBtn.getBackground(), true, false);
		mToResetAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeAccLoginStatusView.this.setResetMode(true);
			}

		});

		mResetBtnGroup = (LinearLayout)findViewById(AppResources.IdRes.reset_btn_group);

		mResetAccountBtn = (XButton)findViewById(AppResources.IdRes.reset_account_btn);
		this.mTradeAccManager.addAccountView(this.mResetAccountBtn, 2);


		mResetAccountBtn.setPressedDrawable(mResetAccountBtn.getBackground(), true, false);
		mResetAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TradeAccLoginStatusView.this.confirmResetAccount();
			}

		});

		// 取消帳號重設模式
		mCancelResetAccountBtn = (XButton)findViewById(AppResources.IdRes.cancel_reset_account_btn);
		this.mTradeAccManager.addAccountView(this.mCancelResetAccountBtn, 1);

		mCancelResetAccountBtn.setPressedDrawable(mCancelResetAccountBtn.getBackground(), true, false);
		mCancelResetAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TradeAccLoginStatusView.this.setResetMode(false);
			}

		});

		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TradeAccLoginStatusView.this.mCloseBtn.setEnabled(false);
				TradeAccLoginStatusView.this.closeView();
			}
		});

		mOnlineSigningBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The adapter check is the only guard here. The trade account comes from the
				// contract's login data and may be null if no account matches.
				if (TradeAccLoginStatusView.this.mTradeAccStatusAdapter != null) {
					String userid = mTradeAccManager.getCurrentAccount().mUserID;
					TradeAccount activeTradeAccount = mTradeAccManager.getLoginData().
							findTradeAccount(mTradeAccManager.getCurrentAccount().mTSID, userid);
					UrlCommand cmd = new UrlCommand(CommandId.POPUP_ONLINESIGNING_WINDOW);
					HashMap<String, Object> uo = new HashMap<>();
					uo.put("ACTIVE_ACCOUNT", activeTradeAccount);
					cmd.mUserObj = uo;

					BaseApp.getInstance().getAppBuildInfo();
					// TRADE_ACCOUNT_TYPE is added to the command only when the configured value is
					// non-empty, so the receiver sees no args otherwise.
					String tradeAccountType = AppConfig.mOnlineSignSupportTradeAccoountType;
					if (!DjHelper.isNullOrEmpty(tradeAccountType)) {
						HashMap<String, String> args = new HashMap<>();
						args.put("TRADE_ACCOUNT_TYPE", tradeAccountType);
						cmd.mArgs = args;
					}
					CommandBus.dispatchCommand(cmd);
				}
			}
		});

		mManageAccountSettingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops receiving back-key events before the contract moves away from this page,
				// so the key does not also close this panel.
				EventBus.unregister("CALLBACK_KEYEVENT", TradeAccLoginStatusView.this.mSelf);
				TradeAccLoginStatusView.this.mTradeAccManager.updateAccountItem(11, 1);
			}
		});

		mModifyPasswordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Brokers flagged for web password change get a browser command with their
				// configured link. All others hand off to the contract's own password page.
				if (BrokerFilters.isChangeMimaWeb(TradeAccLoginStatusView.this.mTSID)) {
					UrlCommand cmd = new UrlCommand(CommandId.OPEN_BROWSER_LOGOUT);
					cmd.mUrl = BrokerFilters.getUrl("ChangePasswordLink");
					CommandBus.dispatchCommand(cmd);
				} else {
					EventBus.unregister("CALLBACK_KEYEVENT", TradeAccLoginStatusView.this.mSelf);
					TradeAccLoginStatusView.this.mTradeAccManager.setPageMode(8, 6);
					TradeAccLoginStatusView.this.mTradeAccManager.updateAccountItem(3, 3);
					TradeAccLoginStatusView.this.mTradeAccManager.updateAccountItem(9, 1);
				}
			}
		});

		mProgressBar = (XProgressBar)findViewById(AppResources.IdRes.login_status_reset_account_progressbar);

		mCAProcessContainer = (RelativeLayout) findViewById(AppResources.IdRes.ca_process_container);

		// mNoCAStatus and mCAStatus are assigned further down in initViews. This listener reads
		// them only when a touch arrives, after initViews has finished.
		mCAProcessContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mNoCAStatus.getVisibility() == VISIBLE){
					// The no-certificate text opens no popup, while the cancelled text does.
					// showNoCaStatus keeps only one of the two status views visible, so only one
					// branch shows a popup for a given event.
					if(mNoCAStatus.getText().equals(getResources().getString(AppResources.StringRes.no_ca))){
						return false;
					}else if(mNoCAStatus.getText().equals(getResources().getString(AppResources.StringRes.ca_cancel))){
						showCaStatusPopup(getContext(),v);
					}
				}
				
				if(mCAStatus.getVisibility() == VISIBLE){
					showCaStatusPopup(getContext(),v);
				}

				return false; // 返回 false 允许事件继续传播
			}
		});

		// 隐藏非 ET 用户的容器
		this.hideCaProcessForNonEtUser();

		// The CA views below are updated by updateCaButtons, showNoCaStatus and refreshCaStatus.
		mNoCAStatus = (TextView)findViewById(AppResources.IdRes.no_ca);			// 無憑證訊息

		mCAStatus = (TextView)findViewById(AppResources.IdRes.ca_status);		// 憑證狀態
		mCADateExpire = (TextView)findViewById(AppResources.IdRes.ca_date_expire);	// 憑證到期日

		mCAProcessBtn = (XButton)findViewById(AppResources.IdRes.ca_process_btn);			// 憑證流程按鈕 (申請/展期/啟用)
		mCAProcessBtn.setPressedDrawable(mCAProcessBtn.getBackground(), true, false);
		mCAProcessBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the FlowCode that refreshCaStatus stored, so this button starts
				// whatever flow the last status read asked for.
				TradeAccLoginStatusView.this.startCertFlow(mCAProcessBtn.getTag());
			}
		});

		mCADeleteBtn = (XButton)findViewById(AppResources.IdRes.ca_delete_btn);			// 憑證刪除按鈕
		mCADeleteBtn.setPressedDrawable(mCADeleteBtn.getBackground(), true, false);
		mCADeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeAccLoginStatusView.this.startCertFlowAndRefresh(CertFlowContext.FlowCode.DELETE);
			}
		});

		// Removed again when a match-report notification is clicked or when the CA status popup is
		// dismissed.
		MatchReportCallbacks.addListener(this);
	}

	/**
	 * The container is hidden only when the contract's account is the current login of
	 * TradeAuthManager and that user is a non-ET trade user.
	 */
	private void hideCaProcessForNonEtUser() {
		if (TradeAuthManager.getInstance2().getCurrentLogin().equals(mTradeAccManager.getCurrentAccount())) {
			if (TradeAuthManager.getInstance2().getUserInfo().isNonETTradeUser()) {
				mCAProcessContainer.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Shows certificate status, validity dates and serial number for adapter item 0 in a centred,
	 * focusable popup over a mask. Nothing is shown unless both the status and the certificate
	 * data are available.
	 */
	private void showCaStatusPopup(Context context, View mainView) {

		View parentView = mainView;

		TradeAccount tAcct = (TradeAccount)this.mTradeAccStatusAdapter.getItem(0);
		ICertOperationResult retStatus = CertCenter.getInstance().getCertStatus(tAcct, false);
		ICertOperationResult retData = CertCenter.getInstance().getCertData(tAcct);

		if (retData != null && retStatus != null) {

			CAInfo caInfo = (CAInfo)retData.resultData();

			MatchReportCallbacks.addListener(this);

			MaskPopup.showMask(parentView);

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			@SuppressWarnings("RedundantCast")
			final ViewGroup popupView = (ViewGroup)inflater.inflate(ResourceIds.LayoutIds.layout_ca_status_view, (ViewGroup)null);

			TextView tvStatus = (TextView)popupView.findViewById(AppResources.IdRes.id_ca_status_text);
			TextView tvNotBefore = (TextView)popupView.findViewById(AppResources.IdRes.id_ca_start_date_text);
			TextView tvNotAfter = (TextView)popupView.findViewById(AppResources.IdRes.id_ca_end_date_text);
			TextView tvSeqNo = (TextView)popupView.findViewById(AppResources.IdRes.id_ca_serial_number_text);

			// Dates are shown as year/month/day using the default locale.
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

			tvStatus.setText(String.format("%s%s", this.getResources().getString(AppResources.StringRes.ca_status), retStatus.resultMsg() ) );
			tvNotBefore.setText(String.format("%s\n%s",this.getResources().getString(AppResources.StringRes.ca_start_date), format.format(caInfo.NotBefore())) );
			tvNotAfter.setText(String.format("%s\n%s",this.getResources().getString(AppResources.StringRes.ca_end_date), format.format(caInfo.NotAfter())) );
			tvSeqNo.setText(String.format("%s\n%s", this.getResources().getString(AppResources.StringRes.ca_serial_number), caInfo.SeqNO()) );

			int screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			final float scale = getContext().getResources().getDisplayMetrics().density;
			// The popup is 60 dp narrower than the screen. For example, at density 2.0 on a 1080
			// px wide screen the margin is 120 px and the width is 960 px.
			int margin = Math.round(60 * scale);
			int width =  screenWidth - margin;

			mCaStatusPopupView = new PopupWindow(popupView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
			// An empty background drawable together with setOutsideTouchable lets a touch outside
			// the popup dismiss it.
			mCaStatusPopupView.setBackgroundDrawable(new BitmapDrawable());
			mCaStatusPopupView.setOutsideTouchable(true);

			mCaStatusPopupView.showAtLocation(parentView, Gravity.CENTER, 0, 0);

			// 交由 PopupTracker 管理
			PopupTracker.trackWindow(mCaStatusPopupView);
			// On dismiss the listener detaches itself, removes the mask and stops listening for
			// match-report events.
			PopupTracker.addWindowDismissListener(mCaStatusPopupView, new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mCaStatusPopupView.setOnDismissListener(null);
					MaskPopup.hideMask();
					MatchReportCallbacks.removeListener(TradeAccLoginStatusView.this);
				}
			});
		}
	}

	/**
	 * 切換帳號選取狀態
	 */
	private void toggleAccountSelection(int pos) {
		if (!this.mIsResetMode) {
			return;
		}
		// Only rows present as child views can be toggled, because the selection flag lives on the
		// row view and getChildAt counts visible children, so the adapter position is offset by the
		// first visible position.
		int childIndex = mLoginStatusListView == null ? -1 : pos - mLoginStatusListView.getFirstVisiblePosition();
		// Example: if the first visible position is 3 and row 5 is clicked, child index 2 is
		// toggled. A row that has scrolled out of view cannot be toggled.
		if (mLoginStatusListView != null && childIndex >= 0 && childIndex < mLoginStatusListView.getChildCount()) {
			TradeAccStatusListItemView view = (TradeAccStatusListItemView)mLoginStatusListView.getChildAt(childIndex);
			view.toggleSelected();
			TradeAccount tAcct = (TradeAccount)mTradeAccStatusAdapter.getItem(pos);
			// The row's new selected state decides whether its position is added to or removed
			// from the selection map, keeping the two in step.
			if (view.isSelected()) {
				this.mSelectedAccountMap.put(pos, tAcct);
			} else {
				this.mSelectedAccountMap.remove(pos);
			}
		}
	}

	/**
	 * 判斷是否支援變更密碼功能
	 */
	private boolean isPasswordChangeSupported() {
		BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(this.mTSID);
		// The broker's password-change definition is read without a null check once a broker is
		// found. Only the exact string "1" enables the feature.
		return (broker != null && "1".equals(broker.changeMimaDefine.isSupportChangePwd)) ;
	}

	/**
	 * 判斷是否支援線上簽署功能
	 */
	private boolean isOnlineSignSupported() {
		BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(this.mTSID);
		// Only the exact string "1" in the broker's sign-consent setting enables online signing; a
		// missing broker or setting disables it.
		return(broker != null && broker.signConsent != null && "1".equals(broker.signConsent.enable));

	}

	private void confirmResetAccount() {

		// With nothing selected, the prompt keeps the panel in reset mode because its back flag is
		// false.
		if (this.mSelectedAccountMap.size() == 0) {
			this.showMessageDialog(this.getResources().getString(AppResources.StringRes.account_mgr_reset_account_select), false);
			return;
		}

		StringBuffer buffer = new StringBuffer();

		Iterator<Integer> accIt = this.mSelectedAccountMap.keySet().iterator();

		while (accIt.hasNext()) {
			 Integer idx = accIt.next();
			 TradeAccount tAcct = this.mSelectedAccountMap.get(idx);
			 // Each name is followed by CRLF. The substring below drops the final two characters,
			 // so "A\r\nB\r\n" becomes "A\r\nB".
			 buffer.append(String.format("%s\r\n", tAcct.getDisplayName() ));
		}

		String confirmMsg = String.format( getResources().getString(AppResources.StringRes.account_mgr_reset_account_hint), buffer.toString().substring(0, buffer.length() - 2) );
		MessageBox mb = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
				.setType(MessageType.MB_OKCANCEL)
				.setTitle(getResources().getString(AppResources.StringRes.app_name))
				.setButtonText(ButtonType.OK, AppResources.StringRes.messageBoxConfirm)
				.setButtonText(ButtonType.CANCEL, AppResources.StringRes.messageBoxCancel)
				.setMessage(confirmMsg);

		mb.buildAndShow().setResultCallback(new ResultCallback() {
			@Override
			public void onResult(DialogResult dialogResult, Object userObj) {
					// Cancel does nothing. OK disables the reset button and shows the progress bar
					// until handleResetResult restores them.
					if (dialogResult == DialogResult.IDOK) {
						TradeAccLoginStatusView.this.mResetAccountBtn.setEnabled(false);
						TradeAccLoginStatusView.this.mProgressBar.setVisibility(View.VISIBLE);
						TradeAccLoginStatusView.this.doResetAccount();
					}
			}
		});
	}

	/**
	 * Builds parallel lists of login-type codes and account ids in selection order. The system id
	 * and user id come from the first selected account that has non-empty values.
	 */
	private void doResetAccount() {
		List<Integer> loginTypes = new ArrayList<>();
		List<String> accounts = new ArrayList<>();
		String tsid = "";
		String userId = "";

		Iterator<Integer> accIt = this.mSelectedAccountMap.keySet().iterator();

		while(accIt.hasNext()) {
			 Integer index = accIt.next();
			 TradeAccount tAcct = this.mSelectedAccountMap.get(index);

			 if (DjHelper.isNullOrEmpty(userId)) {
				 userId = tAcct.getPID();
			 }

			 if (DjHelper.isNullOrEmpty(tsid)) {
				 tsid = tAcct.getTsid();
			 }

			 // Stock accounts are sent with the AID spot code; every other account type uses the
			 // AID_F spot code.
			 loginTypes.add(tAcct.getAccountType() == AccountType.Stock ? LoginType.AID.getValueSpot(): LoginType.AID_F.getValueSpot());
			 accounts.add(tAcct.getAid());
		 }

		// On success the callback's user object is cast to AidResetRequest. On error the request
		// is null, which handleResetResult reports as a total failure.
		this.mTradeAccManager.getLoginData().saveAccountSettings(tsid, loginTypes, userId, accounts, new TaskCallback() {
			@Override
			public void onTaskSuccessful(String tsid, String userId, Object userObj) {
				TradeAccLoginStatusView.this.handleResetResult(true, userId, (AidResetRequest)userObj);
			}

			@Override
			public void onTaskError(String message, String errMessage, String tsid, String userId) {
				TradeAccLoginStatusView.this.handleResetResult(false, errMessage, null);


			}
		});
	}

	private void handleResetResult(boolean isSuccess, String tsid, AidResetRequest request) {

		// If the user has left reset mode before the reply arrives, the result is dropped and the
		// button and progress bar are left as setResetMode set them.
		if (!this.mIsResetMode) return;

		BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(this.mTSID);
		
		if (request != null) {
			if (request.getResponseStatus().compareToIgnoreCase(RESET_ALL_SUCCESS) == 0) {
				// A non-empty message configured by the broker replaces the built-in success text.
				// Both texts return to normal mode when OK is pressed.
				if (broker != null && broker.resetUserMsg != null && broker.resetUserMsg.success != null && !broker.resetUserMsg.success.isEmpty()) {
					this.showMessageDialog(broker.resetUserMsg.success, true);
				} else {
					this.showMessageDialog(this.getResources().getString(AppResources.StringRes.account_mgr_reset_account_success), true);
				}
			} else if (request.getResponseStatus().compareToIgnoreCase(RESET_ALL_FAIL) == 0) {
				// A broker-configured failure message also returns to normal mode on OK, but the
				// built-in failure text keeps the panel in reset mode.
				if (broker != null && broker.resetUserMsg != null && broker.resetUserMsg.fail != null && !broker.resetUserMsg.fail.isEmpty()) {
					this.showMessageDialog(broker.resetUserMsg.fail, true);
				} else {
					this.showMessageDialog(this.getResources().getString(AppResources.StringRes.account_mgr_reset_account_fail), false);
				}
			} else if (request.getResponseStatus().compareToIgnoreCase(RESET_PARTIAL_SUCCESS) == 0) {
				StringBuffer buffer = new StringBuffer();

				// Each failed AID is mapped back to a selected account's display name and joined
				// with CRLF, then the trailing separator is cut as in confirmResetAccount.
				Iterator<String> aidIt = request.getResetFailAIDList().iterator();

				while(aidIt.hasNext()) {
					 String aid = aidIt.next();
					 String accName = this.getSelectedAccountName(aid);
					 buffer.append(String.format("%s\r\n", accName ));
				}
				this.showMessageDialog(String.format("「%s」\r\n%s", buffer.substring(0, buffer.length() - 2), this.getResources().getString(AppResources.StringRes.account_mgr_reset_account_partial_fail)), false);
			}
		} else {
			this.showMessageDialog(this.getResources().getString(AppResources.StringRes.account_mgr_reset_account_fail), false);
		}

		this.mResetAccountBtn.setEnabled(true);
		this.mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Matches the AID case-insensitively against the selected accounts and returns the first
	 * display name found. It returns an empty string when no selected account matches.
	 */
	private String getSelectedAccountName(String aid) {
		String accName = "";

		for (TradeAccount tAcct : this.mSelectedAccountMap.values()) {
			if (aid.compareToIgnoreCase(tAcct.getAid()) == 0) {
				accName = tAcct.getDisplayName();
				break;
			}
		}

		return accName;
	}

	/**
	 * Shows a single-button dialog. When isBackToDetailView is true, pressing OK leaves reset
	 * mode, which also clears the selection.
	 */
	private void showMessageDialog(String message, final boolean isBackToDetailView) {
		MessageBox mb = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
				.setType(MessageType.MB_OK)
				.setTitle(this.getResources().getString(AppResources.StringRes.app_name))
				.setMessage(message);

		mb.buildAndShow().setResultCallback(new ResultCallback() {
			@Override
			public void onResult(DialogResult dialogResult, Object userObj) {

				if (dialogResult == DialogResult.IDOK && isBackToDetailView) {
					TradeAccLoginStatusView.this.setResetMode(false);
				}
			}
		});
	}


	/**
	 * Switches the panel between the reset layout and the status layout. The list's selector and
	 * choice mode follow the mode so that highlighted rows appear only while selecting.
	 */
	private void setResetMode(boolean isResetMode) {
		this.mIsResetMode = isResetMode;
		if (isResetMode) {
			this.mCloseBtn.setVisibility(View.INVISIBLE);
			this.mTitle.setText(this.getResources().getString(AppResources.StringRes.trade_acc_reset_account_title));
			this.mLogoNameGroup.setVisibility(View.GONE);
			this.mToResetAccountBtn.setVisibility(View.GONE);
			this.mResetBtnGroup.setVisibility(View.VISIBLE);
			this.mResetAccountBtn.setVisibility(View.VISIBLE);
			this.mResetAccountBtn.setEnabled(true);
			this.mCancelResetAccountBtn.setVisibility(View.VISIBLE);

			// Reads the platform list selector from the default list view style so selected rows
			// are highlighted in reset mode. The typed array is recycled right after the drawable
			// is taken.
			TypedArray typedArray = this.getContext().obtainStyledAttributes(null, new int[]{android.R.attr.listSelector}, android.R.attr.listViewStyle, 0);
			Drawable selector = typedArray.getDrawable(0);
			typedArray.recycle();
			this.mLoginStatusListView.setSelector(selector);
			this.mLoginStatusListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			this.mCloseBtn.setVisibility(View.VISIBLE);
			this.mTitle.setText(this.getResources().getString(AppResources.StringRes.trade_acc_login_status));
			if (this.mIsBannerEmpty) {
				this.mLogoNameGroup.setVisibility(View.GONE);
			} else {
				this.mLogoNameGroup.setVisibility(View.VISIBLE);
			}
			this.mResetBtnGroup.setVisibility(View.GONE);
			this.mResetAccountBtn.setVisibility(View.GONE);
			this.mCancelResetAccountBtn.setVisibility(View.GONE);
			this.mProgressBar.setVisibility(View.INVISIBLE);

			// The button that enters reset mode is offered only to Embedded logins.
			if (mTradeAccManager.getCurrentAccount().mLoginType == LoginType.Embedded) {
				this.mToResetAccountBtn.setVisibility(View.VISIBLE);
			} else {
				this.mToResetAccountBtn.setVisibility(View.GONE);
			}

			this.mLoginStatusListView.setSelector(android.R.color.transparent);
			this.mLoginStatusListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

			if (this.mLoginStatusListView != null) {
				// Only row views currently attached are cleared. The map is then emptied, so no
				// earlier selection can reach a later reset request.
				for (int i = 0; i < this.mLoginStatusListView.getChildCount(); i++) {
					TradeAccStatusListItemView view = (TradeAccStatusListItemView)this.mLoginStatusListView.getChildAt(i);
					view.clearSelection();
				}
			}
			this.mSelectedAccountMap.clear();
		}
	}

	/**
	 * Redraws the CA area for adapter item 0. An account without a CA hides the whole container;
	 * otherwise the status code sets the buttons, then the flow code sets the process button's
	 * label and tag.
	 */
	private void refreshCaStatus() {
		TradeAccount tradeAccount = (TradeAccount)this.mTradeAccStatusAdapter.getItem(0);
		if (tradeAccount == null) return;

		this.mCAProcessBtn.setText(this.getResources().getString(AppResources.StringRes.caMsg_title_apply_btn));
		this.mCAProcessBtn.setVisibility(tradeAccount.hasCA() ? View.VISIBLE : View.INVISIBLE);
		this.mCAProcessBtn.setEnabled(tradeAccount.hasCA());
		if (!tradeAccount.hasCA()) {
			this.mCAProcessContainer.setVisibility(View.GONE);
			return;
		} else {
			this.mCAProcessContainer.setVisibility(View.VISIBLE);
		}

		// Cert Status
		ICertOperationResult retStatus = CertCenter.getInstance().getCertStatus(tradeAccount, false);
		// With no status result the process button keeps the apply label and no tag is set.
		if (retStatus == null) return;

		ICertOperationResult.CertStatusData statusData = (ICertOperationResult.CertStatusData)retStatus.resultData();

		// The status text and expiry date are written only when an expiry date exists; the buttons
		// are updated in both cases.
		if (statusData != null && statusData.mDateExpire != null) {
			this.updateCaButtons(retStatus.resultCode());

			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			String dateString = format.format(statusData.mDateExpire);

			this.mCAStatus.setText(retStatus.resultMsg());
			this.mCADateExpire.setText(String.format("%s%s", this.getResources().getString(AppResources.StringRes.ca_expire_date), dateString));
		} else {
			this.updateCaButtons(retStatus.resultCode());
		}

		if (statusData == null) return;

		String strFlowDesc = "";
		// Flow codes other than these three leave the label empty, but the code is still stored as
		// the tag.
		switch (statusData.mFlowCode) {
			case APPLY: // 申請憑證
				strFlowDesc = this.getResources().getString(AppResources.StringRes.caMsg_title_apply_btn);
				break;
			case EXTEND: // 展期憑證
				strFlowDesc = this.getResources().getString(AppResources.StringRes.caMsg_title_extend_btn);
				break;
			case ACTIVATE: // 啟用憑證
				strFlowDesc = this.getResources().getString(AppResources.StringRes.caMsg_title_activate_btn);
				break;
		}
		this.mCAProcessBtn.setText(strFlowDesc);
		this.mCAProcessBtn.setTag(statusData.mFlowCode);
	}

	/**
	 * Runs the flow named by the tag for adapter item 0 with CertCenter notice messages turned
	 * off. Every callback is empty, so the panel is not redrawn when the flow ends; refresh()
	 * re-reads the status.
	 */
	private void startCertFlow(Object tag) {
		final TradeAccount tAcct = (TradeAccount)this.mTradeAccStatusAdapter.getItem(0);
		if (tAcct == null) return;

		CertFlowContext.FlowCode code = (CertFlowContext.FlowCode)tag;

		// 不需提示訊息
		CertCenter.getInstance().setShowNoticeMsg(false);

		// 啟動憑證流程
		CertCenter.getInstance().performCertFlow(code, tAcct, new ICertFlowCallback() {
			@Override
			public void onCertFlowNotify(ICertProvider provider, CertFlowContext flowContext) {
			}

			@Override
			public void onAutomationCertFlowNotify(ICertOperationResult notifyResult) {
			}

			@Override
			public void onCertFlowCancel() {
			}

			@Override
			public void onCertFlowError(CertFlowContext flowContext, ICertOperationResult updateResult) {
			}
		});
	}

	/**
	 * Used by the delete button. The CA area is redrawn only when a flow notification reports
	 * SUCCESS; cancel and error leave it unchanged.
	 */
	private void startCertFlowAndRefresh(CertFlowContext.FlowCode code) {
		final TradeAccount tAcct = (TradeAccount)this.mTradeAccStatusAdapter.getItem(0);
		if (tAcct == null) return;

		CertCenter.getInstance().performCertFlow(code, tAcct, new ICertFlowCallback() {
			@Override
			public void onCertFlowNotify(ICertProvider provider, CertFlowContext flowContext) {
				if (flowContext.status == CertFlowContext.FlowStatus.SUCCESS) {
					refreshCaStatus();
				}
			}

			@Override
			public void onAutomationCertFlowNotify(ICertOperationResult notifyResult) {
			}

			@Override
			public void onCertFlowCancel() {
			}

			@Override
			public void onCertFlowError(CertFlowContext flowContext, ICertOperationResult updateResult) {
			}
		});
	}

	/**
	 * Chooses process-button and delete-button visibility and which status text shows from the
	 * status code and mCASupportFun. Example: with a mask of 0x4 and ERR_CAEXPIRED, the process
	 * button is hidden and the delete button is shown.
	 */
	private void updateCaButtons(ICertOperationResult.CertResultCode code) {

		switch (code) {
		// A valid certificate never shows the process button; the delete button depends only on
		// the Delete bit.
		case NOERROR:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.GONE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.showNoCaStatus(false);

			break;
		// No certificate shows the no-CA message and never offers delete.
		case ERR_NOCA:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.GONE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.mNoCAStatus.setText(this.getResources().getString(AppResources.StringRes.no_ca));
			this.showNoCaStatus(true);

			break;
		case ERR_CAWILLEXPIRED:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.showNoCaStatus(false);

			break;
		case ERR_CAEXPIRED:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.showNoCaStatus(false);

			break;
		case ERR_CAEXPIRED_EXTEND:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.showNoCaStatus(false);

			break;
		// A certificate awaiting activation offers the process flow but never delete.
		case ERR_CAACTIVATE:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.GONE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.showNoCaStatus(false);

			break;

		// A cancelled certificate reuses the no-CA text view with the cancelled message, which the
		// container's touch handler treats as a reason to open the status popup.
		case ERR_CANCELED:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.GONE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.mNoCAStatus.setText(this.getResources().getString(AppResources.StringRes.ca_cancel));
			this.showNoCaStatus(true);

			break;

		// Any other code is treated like having no certificate.
		default:
			if (this.hasCaFunction(CaFunction.EnumCAFun_Apply) || this.hasCaFunction(CaFunction.EnumCAFun_Expand)) {
				this.mCAProcessBtn.setVisibility(View.VISIBLE);
			} else {
				this.mCAProcessBtn.setVisibility(View.GONE);
			}

			if (this.hasCaFunction(CaFunction.EnumCAFun_Delete)) {
				this.mCADeleteBtn.setVisibility(View.GONE);
			} else {
				this.mCADeleteBtn.setVisibility(View.GONE);
			}

			this.mNoCAStatus.setText(this.getResources().getString(AppResources.StringRes.no_ca));
			this.showNoCaStatus(true);

			break;
		}
	}

	/**
	 * Keeps exactly one state visible: either the no-CA message, or the status text together with
	 * the expiry date.
	 */
	private void showNoCaStatus(boolean show) {
		logger.debug("showNoCAStatus {}", show);
		if (show) {
			this.mNoCAStatus.setVisibility(View.VISIBLE);
			this.mCAStatus.setVisibility(View.GONE);
			this.mCADateExpire.setVisibility(View.GONE);
		} else {
			this.mNoCAStatus.setVisibility(View.GONE);
			this.mCAStatus.setVisibility(View.VISIBLE);
			this.mCADateExpire.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when no broker matches mTSID. A valid account gets the broker icon, or its
	 * "_NONE" variant for a campus system while editing, and any other account gets the broker
	 * banner.
	 */
	private void setAccLogoBackground(BitmapFitImageView imageView) {
		BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(this.mTSID);

		if (broker == null) {
			return;
		} else {
			String bmpPath = "";

			if (isValidAccount(this.mTradeAccManager.getCurrentAccount())) {
				bmpPath = BaseApp.getInstance().getBundleManager().readText(broker.resource.icon);
				if (DjHelper.isSysCampus(this.mTSID) && this.mTradeAccManager.isEditing()) {
					bmpPath = BaseApp.getInstance().getBundleManager().readText(broker.resource.icon + "_NONE");
				}
			} else {
				bmpPath = BaseApp.getInstance().getBundleManager().readText(broker.resource.banner);
				// An empty banner path leaves the image unchanged and sets the flag that keeps the
				// logo group hidden outside reset mode.
				if (DjHelper.isNullOrEmpty(bmpPath)) {
					mIsBannerEmpty = true;
					return;
				}
			}

			imageView.setBitmap(bmpPath);
		}
	}

	/**
	 * Stops key events first, then either refreshes the accounts in security mode or hands control
	 * back to the contract's page layout.
	 */
	private void closeView() {
		EventBus.unregister("CALLBACK_KEYEVENT", this);

		if (this.mTradeAccManager.isSecurityMode()) {
			this.mTradeAccManager.refreshAccounts();
		} else {
			this.mTradeAccManager.setInputBounds(3, 8, 3, 6);
		}
	}

	/**
	 * A match-report notification takes the user elsewhere, so this view stops handling back keys
	 * and match-report events.
	 */
	@Override
	public void onMatchReportNotificationClick(PushMsgType type) {
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.removeListener(this);
	}

	/**
	 * True only when every bit of the flag is in the mask. Example: with a mask of 0x3, Delete
	 * (0x4) gives 0x3 & 0x4 = 0, which is not 4, so the result is false.
	 */
	private Boolean hasCaFunction(CaFunction fun) {
		long supportFun = fun.getValue();
		return (this.mCASupportFun & supportFun) == supportFun;
	}

	/**
	 * Re-reads the certificate status only; the permission mask stays as onDismiss2 last loaded
	 * it.
	 */
	public void refresh() {
		this.refreshCaStatus();
	}

	/**
	 * Does nothing; registration is handled by onDismiss2 and removed by closeView and the other
	 * unregister paths.
	 */
	@Override
	public void setRegisterKeyEvent(boolean isRegister) {
	}

	/**
	 * Always returns true, whatever the panel's current state.
	 */
	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}

}
