/*
 * Shows a contract document in a web view under a header with state text and account ID, and keeps
 * the agree button disabled until the chosen waiting conditions are met. The constructor fills the
 * fields, inflates the layout, loads the HTML, and registers for key events and match-report
 * callbacks. init4 must run next to pick the waiting mode, because confirmSign throws until it
 * has. updateAgreeButton enables agree only when mbEndOfCountDown and mbScrollToEnd are both true:
 * setDocumentDeatils starts a once-a-second countdown on the main thread, and the web view's
 * scroll callback sets mbScrollToEnd at the bottom. cancel unregisters both listeners, notifies
 * mListener and removes any pending countdown tick.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 線上簽署合約內文顯示模組
 * 
 */
public class OnlineSignDetailsView extends RelativeLayout 
implements KeyEventListener, MatchReportCallbacks.MatchReportListener
{
	private final String TAG = this.getClass().getSimpleName();
	private static final Logger logger = 
		LoggerFactory.getLogger(OnlineSignDetailsView.class);
	
	protected static final int ID_ONLINE_SIGN_DEATILS_CANCEL_BTN = ResourceIds.IdRes.id_online_sign_details_top_cancel;
	protected static final int ID_ONLINE_SIGN_DEATILS_TITLE_TXT = ResourceIds.IdRes.id_online_sign_details_top_title;
	
	protected static final int ID_ONLINE_SIGN_DEATILS_STATE_BTN = ResourceIds.IdRes.id_online_sign_details_top_state;
	protected static final int ID_ONLINE_SIGN_DETAILS_ID_TYPE_TXT = ResourceIds.IdRes.id_online_sign_details_id_type;
	protected static final int ID_ONLINE_SIGN_DETAILS_ID_TXT = ResourceIds.IdRes.id_online_sign_details_id;
	
	protected static final int ID_ONLINE_SIGN_DETAILS_SCROLLTEXTVIEW = ResourceIds.IdRes.id_online_sign_details_document;
	protected static final int ID_ONLINE_SIGN_DEATILS_AGREE_BTN = ResourceIds.IdRes.id_online_sign_details_agree_button;
	
	protected static final int ID_ONLINE_SIGN_DETAILS_PROGRESSBAR = ResourceIds.IdRes.id_online_sign_details_progressbar;
	
	protected static final int LAYOUT_ONLINE_SIGN_DETAILS_VIEW = ResourceIds.LayoutIds.layout_online_sign_details_view;
	
	protected ViewGroup mContentView;
	protected Context mContext;
	protected OnlineSignDetailsListener mListener;
	
	protected XButton mBtnCancel;
	protected AutoFitTextView mTitle;

	protected XButton mBtnState;
	protected AutoFitTextView mTextID;
	protected XButton mBtnAgree;
	/**
	 * Shown as-is in mTextID by setContentView.
	 */
	protected String mAccountID = "";
	
	protected String mDocmentID = "";
	protected String mDocumentTitle = "";		
	protected String mDocumentVersion = "";	
	
	/**
	 * HTML body passed to the web view; the constructor loads it, and setDocumentDeatils replaces
	 * and reloads it.
	 */
	protected String mDocumentDeatils = "";
	
	protected String mDocumentState = "";
	protected String mDocumentStateDesc = "";
	
	/**
	 * Compared with OnlineSignPresenter.QUALIFIED_SIGN_CAN_NOT_SIGN: on a match the state button
	 * shows mDocumentQqualifiedAppDesc instead of mDocumentStateDesc.
	 */
	protected String mDocumentQualifiedStatus = "";
	protected String mDocumentQqualifiedAppDesc = "";
	
	protected OnlineSignDetailsWebView mOnlineSignDetails = null;
	protected XProgressBar mProgressbar = null;
	
	/**
	 * Set at the end of init4; confirmSign throws until it is true.
	 */
	protected boolean mbInitCalled = false;
	
	/**
	 * Until setContentReady(true), updateScrollState returns false without measuring, so scrolling
	 * cannot satisfy the scroll condition.
	 */
	protected boolean mIsContentReady = false;
	/**
	 * When false, init4 and updateAgreeButton keep agree disabled whatever the countdown or scroll
	 * state.
	 */
	protected boolean mbCanSign = true;
	
	/**
	 * Both flags must be true for updateAgreeButton to enable agree; init4 sets them per waiting
	 * mode.
	 */
	protected boolean mbScrollToEnd = false;
	protected boolean mbEndOfCountDown = false;
	//倒數計時 秒
	protected int mCountDownSec = 0;
	/**
	 * Seconds left, shown in the agree text; updateAgreeButton reads 0 as finished.
	 */
	protected int mRemainCountDownSec = 0;
	//原本的button文字
	protected String mAgreeBtnText = "";
	/**
	 * The one pending tick; kept so startCountDown and cancel can remove it before reposting or
	 * closing.
	 */
	protected Runnable mCountDownRunnable = null;
	protected int mBtnAgreeEnableColor = 0;
	protected int mBtnAgreeDisableColor = 0;
	
	/**
	 * Waiting mode "0" to "3" read by init4; any other value behaves like "0".
	 */
	protected String mSignWaitingType = "0";
	
	/**
	 * Kept so setDocumentDeatils reloads with the same themed font size as the first load.
	 */
	protected String mWebViewTextSize = "12";
	
	public static final String ENCODING = "UTF-8";
    public static final String MIME_TYPE = "text/html";
	
    /**
     * Delay before the first tick, so the full count stays on screen for one second.
     */
    protected int START_COUNTDOWN_DELAY_MS = 1000;
	/**
	 * 合約內容顯示(含首尾)
	 */
	public OnlineSignDetailsView(Context context, AttributeSet attrs, 
			String accountId, String deatail, boolean bCanSign, 
			String state, String stateDesc, 
			String qualifiedStatus, String qualifiedAppDesc) 
	{
		super(context, attrs);
		mContext = context;
		mAccountID = accountId;
		mDocumentDeatils = deatail;
		mbCanSign = bCanSign;
		mDocumentState = state;
		mDocumentStateDesc = stateDesc;
		mDocumentQualifiedStatus = qualifiedStatus;
		mDocumentQqualifiedAppDesc = qualifiedAppDesc;
		
		// Must follow the assignments above, since setContentView reads the qualified status,
		// account ID and document details.
		setContentView(LAYOUT_ONLINE_SIGN_DETAILS_VIEW);
		
		// Both registrations stay until cancel, the only method that removes them.
		EventBus.register("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.addListener(this);
	}
	
	private void setContentView(int layoutID) 
	{
		LayoutInflater inflater = (LayoutInflater) 
				mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root and then added as this layout's single child.
		mContentView = (ViewGroup)
                inflater.inflate(layoutID, null);		
		addView(mContentView);
		
		if(inflater != null)
    	{
    		// button cancel
    		mBtnCancel = (XButton) mContentView.
    				findViewById(ID_ONLINE_SIGN_DEATILS_CANCEL_BTN);
    		// Reuses the button's own background as its pressed drawable.
    		mBtnCancel.setPressedDrawable(mBtnCancel.getBackground(), true, false);
    		
    		//text title
    		mTitle = (AutoFitTextView) mContentView.
            		findViewById(ID_ONLINE_SIGN_DEATILS_TITLE_TXT);
    		String caption = ThemeManager.getInstance().
    				getUIText(ResourceIds.StringResources.online_sign_title_sign);
    		mTitle.setText(caption);
    		
    		// indicate the status of the document
    		mBtnState = (XButton) mContentView.
    				findViewById(ID_ONLINE_SIGN_DEATILS_STATE_BTN);
    		//update text according to the sign status
    		if (mDocumentQualifiedStatus.compareTo(OnlineSignPresenter.QUALIFIED_SIGN_CAN_NOT_SIGN) == 0) {
    			//不可簽署，改用applicable的訊息顯示
    			mBtnState.setText(mDocumentQqualifiedAppDesc);
    		} else {
    			mBtnState.setText(mDocumentStateDesc);
    		}
    		
    		// The background depends on both the state and the qualified status, with the choice
    		// made by OnlineSignPresenter.
    		int iResId = OnlineSignPresenter.getSignButtonBackground(
    	    		mDocumentState, mDocumentQualifiedStatus);
    		mBtnState.setBackgroundResource(iResId);
    		
    		// ID for sign
    		mTextID = (AutoFitTextView) mContentView.
            		findViewById(ID_ONLINE_SIGN_DETAILS_ID_TXT);
    		mTextID.setText(mAccountID);
    		
    		// button agree
    		mBtnAgree = (XButton) mContentView.
    				findViewById(ID_ONLINE_SIGN_DEATILS_AGREE_BTN);
    		mBtnAgree.setPressedDrawable(mBtnAgree.getBackground(), true, false);
    		
    		mAgreeBtnText = ThemeManager.getInstance().
    				getUIText(ResourceIds.StringResources.online_sign_details_agree_unsigned);
    		mBtnAgree.setText(mAgreeBtnText);
    		// The enabled color is captured here, before anything disables the button, so later
    		// calls can restore it.
    		mBtnAgreeEnableColor = mBtnAgree.getCurrentTextColor();
    		mBtnAgreeDisableColor = ViewUtils.getColor(mContext,
    				ResourceIds.ColorIds.color_online_sign_details_agree_button_disable);
    		
    		bindCancelButton();
    		bindAgreeButton();
    		// Agree starts disabled; init4 or the countdown and scroll checks enable it later.
    		setSignBtnEnable(false);
    		
    		mOnlineSignDetails = (OnlineSignDetailsWebView) findViewById(ID_ONLINE_SIGN_DETAILS_SCROLLTEXTVIEW);
    		int colorId = ViewUtils.getColor(mContext,
    				ResourceIds.ColorIds.color_online_sign_details_webview_bgcolor);
    		mOnlineSignDetails.setupWebView(colorId);
    		
    		String textSize = ThemeManager.getInstance().
    				getUIText(ResourceIds.StringResources.online_sign_details_webview_text_fontsize);
    		mWebViewTextSize = textSize;
    		// First load of the constructor's HTML, using the themed font size.
    		mOnlineSignDetails.loadHtmlContent(mDocumentDeatils, MIME_TYPE, ENCODING, textSize);
    		mOnlineSignDetails.setOnCustomScroolChangeListener(new OnlineSignDetailsWebView.ScrollListener() {
				@Override
				public void onScrolled(int scrollX, int scrollY,
						int oldScrollX, int oldScrollY) 
				{
					// Once the end has been reached the flag is never cleared, so later scrolls
					// skip measuring.
					if(mbScrollToEnd == false)
					{
						updateScrollState();
					}
				}
    		});
    		
    		mProgressbar = (XProgressBar) mContentView.
    				findViewById(ID_ONLINE_SIGN_DETAILS_PROGRESSBAR);

    	}
	}
	
	/**
	 * 正式開始，會設定倒數計時等初始動作
	 */
	public void init4(int countDownSec, String signWaitingType)
	{
		mSignWaitingType = signWaitingType;
		// Modes: "0" (and unknown) needs nothing, "1" needs only scrolling to the end, "2" only
		// the countdown, "3" both. For "2" and "3" the timer is only stored here; ticking starts
		// when setDocumentDeatils calls startCountDown. Example: "2" with 5 seconds treats
		// scrolling as done, and agree enables when the count reaches 0.
		if(mbCanSign)
		{
			if(mSignWaitingType.equals("0"))
			{
				mbScrollToEnd = true;
				mbEndOfCountDown = true;
				updateAgreeButton();
			}
			else
			if(mSignWaitingType.equals("1"))
			{
				mbScrollToEnd = false;
				mbEndOfCountDown = true;
			}
			else
			if(mSignWaitingType.equals("2"))
			{
				//圓圈倒數
				mbScrollToEnd = true;
				mbEndOfCountDown = false;
				setCoundDownTimer(countDownSec);
			}
			else
			if(mSignWaitingType.equals("3"))
			{
				//圓圈加上內容捲到一定比例
				mbScrollToEnd = false;
				mbEndOfCountDown = false;
				setCoundDownTimer(countDownSec);
			}
			else
			{
				mbScrollToEnd = true;
				mbEndOfCountDown = true;
				updateAgreeButton();
			}
		}
		else
		{
			//直接關閉按鈕的權限
			mBtnAgree.setEnabled(false);
			mBtnAgree.setTextColor(mBtnAgreeDisableColor);
		}
		mbInitCalled = true;
	}
	
	/**
	 * 關閉對話框
	 */
	public void dismiss()
	{
		// Same as cancel, including the onCancel2 callback.
		cancel();
	}
	
	/**
	 * 是否允許簽署
	 */
	public void setSignBtnEnable(boolean enable) {
		// The null check makes this a no-op before setContentView has found the button.
		if(null != mBtnAgree) {
			mBtnAgree.setEnabled(enable);
			if(enable) {
				mBtnAgree.setTextColor(mBtnAgreeEnableColor);
			} else {
				mBtnAgree.setTextColor(mBtnAgreeDisableColor);
			}
		}
	}
	
	public void showProgress(boolean bShow)
	{
		if(bShow)
		{
			mProgressbar.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the bar's space in the layout.
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 設定監聽器
	 * 
	 * @param listener
	 *            OnlineSignDetailsListener 之子類別
	 */
	public void setListener(OnlineSignDetailsListener listener) {
		mListener = listener;
	}
	public void setDocumentId(String docmentID)
	{
		mDocmentID = docmentID;
	}
	public void setDocumentTitle(String docmentTitle)
	{
		mDocumentTitle = docmentTitle;
	}
	public void setDocumentVersion(String docmentVersion)
	{
		mDocumentVersion = docmentVersion;
	}
	
	public void setDocumentDeatils(String deatails)
	{
		mDocumentDeatils = deatails;
		// Each call reloads the page and restarts the countdown from the full mCountDownSec.
		mOnlineSignDetails.loadHtmlContent(mDocumentDeatils,
				MIME_TYPE, ENCODING, mWebViewTextSize);
		startCountDown();
	}
	
	/**
	 * ok 按鈕處理：同意簽署
	 */
	public void confirmSign()
	{
		if(!mbInitCalled)
		{
			// init4 must run first, because it sets the waiting mode and the signing state.
			throw new RuntimeException("init() not called.");
		}
		
		// The listener is told only while the trade connection reports a connected state;
		// otherwise the tap does nothing.
		if (SpotConnectionManager.SpotStatus.isConnectedState(TradeServiceHost.
				getConnectionStatus(""))) 
		{
			if(null != mListener) {
				mListener.onConfirm(mDocmentID,
						mDocumentTitle,
						mDocumentVersion);
			}
		}
	}

	/**
	 * cancel 按鈕處理
	 */
	public void cancel()
	{
		//解除註冊事件
		MatchReportCallbacks.removeListener(this);
		// Every path to close (cancel button, back key, notification tap, dismiss) comes here, and
		// each call calls onCancel2 again.
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		
		if(null != mListener)
		{
			mListener.onCancel2();
		}
		
		if(mCountDownRunnable != null)
		{
			// Removes the pending tick so it no longer updates the button after closing.
			MainThread.cancel(mCountDownRunnable);
		}
	}
	private void bindCancelButton(){
		mBtnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void bindAgreeButton(){
		mBtnAgree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSign();
			}
		});
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//----- nothing ---------
		return false;
	}

	/**
	 * @param keyCode
	 *            key code.
	 * @param event
	 *            key event.
	 * @return true if this listener is interested in the event.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		// 截取返回鍵，觸發事件取消
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back is consumed and closes the view, the same as the cancel button.
			cancel();
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void onMatchReportNotificationClick(PushMsgType pushType) 
	{
		// Tapping a match-report notification closes this view.
		cancel();
	}
	
	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}
	
	/********************************************************
	 *	start count down
	 *    -----------------------------------------
	 */
	public void setContentReady(boolean bReady)
	{
		mIsContentReady = bReady;
	}
	private void setCoundDownTimer(int sec)
	{
		mCountDownSec = sec;
		// Negative input becomes 0, which updateAgreeButton treats as no countdown.
		if(mCountDownSec<0)
		{
			mCountDownSec = 0;
		}
	}
	private void startCountDown()
	{
		// Removes any earlier chain so a restart never runs two countdowns at once.
		if(mCountDownRunnable != null)
		{
			MainThread.cancel(mCountDownRunnable);
		}
		mRemainCountDownSec = mCountDownSec;
		updateAgreeButton();
		//先顯示倒數秒數
		updateCountDownText(mRemainCountDownSec);
		//開始倒數
		mCountDownRunnable = new CountDownTask(mRemainCountDownSec-1);
		MainThread.postDelayed(mCountDownRunnable, START_COUNTDOWN_DELAY_MS);
	}
	private void updateAgreeButton()
	{
		if(mbCanSign == false)
		{
			//無法簽署時，直接關閉
			mBtnAgree.setEnabled(false);
			mBtnAgree.setText(mAgreeBtnText);
			mBtnAgree.setTextColor(mBtnAgreeDisableColor);
			return;
		}
		// Either counter at zero ends the countdown; this method never clears the flag.
		if(mRemainCountDownSec==0 || mCountDownSec==0)
		{
			mbEndOfCountDown = true;
		}
		
		// Measuring first lets content that already fits on screen count as scrolled to the end.
		updateScrollState();
		
		if(mbEndOfCountDown && mbScrollToEnd)
		{
			mBtnAgree.setEnabled(true);
			mBtnAgree.setTextColor(mBtnAgreeEnableColor);
		}
		else
		{
			mBtnAgree.setEnabled(false);
			mBtnAgree.setTextColor(mBtnAgreeDisableColor);
		}
	}
	/**
	 * Each task holds the second it will show and posts the next task with one less; the task that
	 * shows 0 posts nothing.
	 */
	class CountDownTask implements Runnable
	{
		private int mRemainSec = 0;
		public CountDownTask(int sec)
		{
			mRemainSec = sec;
		}
		@Override
		public void run() 
		{
			mRemainCountDownSec = mRemainSec;
			//顯示倒數秒數
			updateCountDownText(mRemainCountDownSec);
			
			updateAgreeButton();
			
			// Example: a task for 1 posts a task for 0; the task for 0 gives -1, so it stops and
			// clears mCountDownRunnable.
			if(mRemainCountDownSec-1 >= 0)
			{
				mCountDownRunnable = new CountDownTask(mRemainCountDownSec-1);
				MainThread.postDelayed(mCountDownRunnable, 1000); //每秒執行一次
			}
			else	//時間到了
			{
				mRemainCountDownSec = 0;
				//顯示倒數秒數
				updateCountDownText(mRemainCountDownSec);
				
				mCountDownRunnable = null;
			}
		}
	}
	
	private void updateCountDownText(int countDownSec)
	{
		//顯示倒數秒數
		if(mCountDownSec==0 || countDownSec==0)
		{
			mBtnAgree.setText(mAgreeBtnText);
		}
		else
		{
			String btnText = mAgreeBtnText + " (" + countDownSec + ")";
			mBtnAgree.setText(btnText);
		}
	}
	private boolean updateScrollState()
	{
		if(!mIsContentReady)
		{
			return false;
		}
		if(mbScrollToEnd == false)
		{
			// Compares the scaled page height with the visible bottom edge, height plus scrollY.
			float scale = mOnlineSignDetails.mCurrentScale;
			float contentHeight = (int) (mOnlineSignDetails.getContentHeight()*scale);
			float currentHeight = (mOnlineSignDetails.getHeight()
					+ mOnlineSignDetails.getScrollY());
			
			if(contentHeight>0)
			{
				float diff = Math.abs(contentHeight - currentHeight);
				//調整判斷差距狀態
				float threshold = (scale>1 ? scale : 1) * 2;
				
				logger.debug("contentH={}, currentH={}, diff={}, mCurrentScale={}, threshold={}",
						new Object[]{contentHeight, currentHeight, diff, scale, threshold});
				
				if(diff<=threshold)
				{
					// Set before updateAgreeButton so its nested updateScrollState call returns at
					// once instead of measuring again.
					mbScrollToEnd = true;
					updateAgreeButton();
				}
			}
		}
		
		return mbScrollToEnd;
	}
	
}// class end
