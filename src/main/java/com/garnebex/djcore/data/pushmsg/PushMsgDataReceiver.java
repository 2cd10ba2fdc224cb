/*
 * Bridges a data service and callbacks for one push message type. subscribe builds a filter map,
 * hands any previous subscription back through addPushEvent and keeps the one handlePushPacket
 * returns. start registers with EventBus; onEvent then forwards six event kinds to a
 * MessageHandler, whose handleMessage calls dispatchEvent. dispatchEvent drops everything while no
 * subscription exists; otherwise the subscription decides what to accept, stores it, and each
 * change is passed to every registered callback. The subscription, the remain count and the
 * data-updated flag are shared state that clearData resets, and release tears all of it down.
 */
package com.garnebex.djcore.data.pushmsg;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;

import java.util.HashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ 輔助元件，訊息監聽
 * 協助接收並處理pushmsg normal data,hist data,availble(訂閱成功) & sunrise 
 * 透過mSymbolService.addPushEvent/handlePushPacket去與服務層訂閱、取消
 */
public class PushMsgDataReceiver implements Handler.Callback {
	private static final Logger logger = LoggerFactory.getLogger(PushMsgDataReceiver.class);
	/**
	 * addCallback keeps duplicates out of this list, and the notify loops skip null entries.
	 */
	protected LinkedList<Callback> 		mCallbackList 	= new LinkedList<Callback>();
	protected DataManager 				mSymbolService 	= null;
	protected MessageHandler 			mUIThreadHandler 	= null;
	/**
	 * Cleared and refilled on every subscribe, then passed to handlePushPacket.
	 */
	protected HashMap<Object, Object> 	mFilter 		= new HashMap<Object, Object>();
	/**
	 * Set only when an empty history list arrives, and zeroed by clearData.
	 */
	protected long 						mRemainServerCount = 0;
	
	/**
	 * 判斷是否執行onStart方法
	 */
	protected boolean 					mInStart 		= false;
	protected PushMsgType 				mPushMsgType 	= PushMsgType.SC_ALL;
	
	/**
	 * Copied into every filter under the FilterFlag key.
	 */
	protected String 					mFilterFlag 	= "";
	private BsFlag 						mBSFlag 		= BsFlag.N;
	
	/**
	 * 是否已收到資料更新
	 */
	protected boolean 					mDataUpdated 	= false;
	/**
	 * Null until the first subscribe and again after releaseSubscription; dispatchEvent ignores
	 * all events while it is null.
	 */
	public PushMsgSubscription 				mPushMsn;
	private String 							mEvetyType;
	
	/**
	 * 轉送事件到UI執行緒時使用的訊息代碼
	 */
	private static final int ON_EVENT_MESSAGE = 100;
	
	/**
	 * @param symbolService dataService
	 * @param pushMsgType 訂閱的Type
	 */
	public PushMsgDataReceiver(DataManager symbolService, PushMsgType pushMsgType) {
		// handleMessage dispatches only messages whose what equals ON_EVENT_MESSAGE, the code
		// given to the handler here.
		mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
		mSymbolService = symbolService;
		mPushMsgType = pushMsgType;
	}

	/**
	 * @param pushMsgType
	 * @param filterFlag 訂閱時放入filter的FilterFlag
	 * @param bsFlag
	 */
	public PushMsgDataReceiver(DataManager symbolService, PushMsgType pushMsgType, String filterFlag, BsFlag bsFlag) {
		this(symbolService, pushMsgType);
		mFilterFlag = filterFlag;
		mBSFlag = bsFlag;
	}

	/**
	 * 訂閱狀態確認
	 */
	public boolean isStarted() {
		return mInStart;
	}

	/**
	 * 判斷是否已收到資料更新
	 */
	public boolean isDataUpdated() {
		return mDataUpdated;
	}
	
	public PushMsgSubscription getPushMsn() {
		return mPushMsn;
	}

	public void addCallback(Callback onDataUpdateCallback) {
		// contains compares with equals, so adding the same callback twice leaves one entry.
		if ( !mCallbackList.contains(onDataUpdateCallback) ) {
			mCallbackList.add(onDataUpdateCallback);
		}
	}

	public void removeCallback(Callback onDataUpdateCallback) {
		mCallbackList.remove(onDataUpdateCallback);
	}

	/**
	 * 訂閱傳入token
	 */
	public void subscribeToken(String token) {
		// Token-only subscription: symbol and sensor IDs are empty and the constructor's BS flag
		// is used.
		subscribe("", "", mBSFlag, token);
	}
	
	/**
	 * 訂閱symbolid ex.2330.TW
	 */
	public void subscribeSymbol(String symbolID) {
		subscribe(symbolID, "", mBSFlag, "");
	}
	
	/**
	 * 全部訂閱
	 */
	public void subscribeAll() {
		subscribe("", "", mBSFlag, "");
	}

	/**
	 * For example, subscribeSymbol("2330.TW") yields a filter with SymbolID "2330.TW", SensorID
	 * "", the current BS flag, Token "" and the stored filter flag.
	 */
	public void subscribe(String symbolID, String sensorID, BsFlag bsFlag, String token) {
		// Runs while the old subscription is still set, so its data is cleared and callbacks get
		// onDataReset before the swap.
		clearData();

		mFilter.clear();
		mFilter.put(PushFilterKey.SymbolID, symbolID);
		mFilter.put(PushFilterKey.SensorID, sensorID);
		mFilter.put(PushFilterKey.BSFlag, bsFlag);
		mFilter.put(PushFilterKey.Token, token);
		mFilter.put(PushFilterKey.FilterFlag, mFilterFlag);

		//訂閱釋放
		if (mPushMsn != null) {
			// The previous subscription is handed back to the service before a replacement is
			// requested.
			mSymbolService.addPushEvent(mPushMsn);
		}
		
		//取得新的訂閱pushmsg
		mPushMsn = mSymbolService.handlePushPacket(mPushMsgType, mFilter);
	}

	/**
	 * @param suppressed
	 */
	public void setSuspended(boolean suppressed) {
		// Does nothing when there is no subscription.
		if( mPushMsn != null ) {
			mPushMsn.setSuspended(suppressed);
		}
	}

	public void setSuspendedFor(boolean suppressed, int sensorID) {
		if(mPushMsn != null) {
			mPushMsn.setSuspendedFor(suppressed, sensorID);
		}
	}
	
	public long getRemainServerCount() {
		return mRemainServerCount;
	}

	/**
	 * stop runs first, because it calls into the handler that is cleared and nulled just below.
	 */
	public final void release() {
		if (mInStart) {
			stop();
		}

		if (mUIThreadHandler != null) {
			mUIThreadHandler.clearHandler();
			mUIThreadHandler = null;
		}
		mCallbackList.clear();
		mFilter.clear();

		releaseSubscription();
	}

	/**
	 * 註冊eventbus並觸發onStart
	 */
	public final void start() {
		// The guard keeps repeated start calls from registering with EventBus twice or rerunning
		// onStart.
		if (mInStart == false) {
			mInStart = true;
			EventBus.register(this);
			
			onStart();
		} 
	}
	
	/**
	 * 停止訂閱
	 */
	public final void stop() {
		// Unlike start, stop has no started check and unregisters on every call.
		mInStart = false;
		EventBus.unregister(this);
		mUIThreadHandler.removeDefaultMessages();
		onStop();
	}
	
	/**
	 * 清除資訊
	 */
	public final void clearData() {
		// Data is cleared and onDataReset is sent only when subscribed, but the remain count is
		// always zeroed.
		if (mPushMsn != null) {
			mPushMsn.clear();
			
			notifyDataReset();
		}
		
		mRemainServerCount = 0;
	}
	
	/**
	 * 是否還有伺服器剩餘資料
	 */
	public boolean hasRemainServerData() {
		// A remain count of 5 gives true; 0 gives false.
		return mRemainServerCount > 0;
	}

	/**
	 * 僅刪除訂閱
	 */
	protected void releaseSubscription() {
		if (mSymbolService != null) {
			//取消訂閱
			if (mPushMsn != null) {
				mSymbolService.addPushEvent(mPushMsn);
				mPushMsn = null;
			}
		}
	}
	
	/**
	 * @return
	 * 剩餘伺服器
	 */
	protected int getRemainCount() {
		// A null field array from the service counts as 0.
		Object[] items = mSymbolService.extractFields(mPushMsgType);
		return (items == null) ? 0 : items.length;
	}
	
	/**
	 * 接收eventbus事件並轉送到UI執行緒
	 * @param  e
	 */
	public void onEvent(DataEvent e) {
		// Only these six kinds reach the handler; any other kind is ignored.
		switch(e.mKind) {
		case PushMsgSunrise:
		case PushMsgDataUpdate:
		case PushMsgDataHistUpdate:
		case PushMsgSubscribe:
		case PushMsgDefinition:
		case UserDataUpdate:
			mUIThreadHandler.sendMessage(e);
			break;
		}
	}

	/** 
	 * 在UI執行緒分派事件
	 * @param  msg
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message, handled or not.
		if ( msg.what == ON_EVENT_MESSAGE ) {
			dispatchEvent((DataEvent) msg.obj);
		}	
		return false;
	}

	/*******************************************
	 * 訊息更新 Notify
	 *******************************************/
	/**
	 * 訂閱成功時觸發
	 */
	protected void notifySubscribed() {
		for (Callback onDataUpdateCallback: mCallbackList) {
			if ( onDataUpdateCallback != null ) {
				onDataUpdateCallback.onSubscribed();
			}
		}
	}

	/**
	 * 清除過往訂閱資料
	 */
	protected void notifySunrise() {
		// Clearing first means callbacks receive onDataReset before onSunrise.
		clearData();
		for (Callback onDataUpdateCallback: mCallbackList) {
			if ( onDataUpdateCallback != null ) {
				onDataUpdateCallback.onSunrise();
			}
		}
	}

	/**
	 * 接收到單筆資料時執行
	 * @param pacmanInfo  一般訂閱PushMsg
	 */
	protected void notifyDataUpdate(PushMsgInfo pacmanInfo) {
		// The item is stored in the subscription before callbacks run, so they can read it from
		// there.
		mDataUpdated = true;
		mPushMsn.addData(pacmanInfo);
		for (Callback onDataUpdateCallback: mCallbackList) {
			if ( onDataUpdateCallback != null ) {
				onDataUpdateCallback.onDataUpdate(pacmanInfo);      //用來吐到前端
			}
		}
	}

	/**
	 * 接收到歷史資料時執行
	 * @param pacmanDataList 一般訂閱PushMsg  歷史更新
	 */
	protected void notifyHistUpdate(PushMsgDataList pacmanDataList) {
		// A non-empty list is stored and lifts suspension. An empty list only updates the remain
		// count, and its metadata must be PushQueryParams or the cast throws. With key 0 and count
		// 12 the count becomes 12; with key 7 against a subscription key of 8 it stays unchanged.
		mDataUpdated = true;
		if (pacmanDataList.size()>0) {
			mPushMsn.addHistData(pacmanDataList);
			mPushMsn.setSuspended(false);
		} else {
			PushQueryParams params = (PushQueryParams) pacmanDataList.mDataInfo;
			long datakey = params.mDataKey;
			long msndatakey = mPushMsn.getDataKey();
			if (datakey<=0||(datakey==msndatakey)) {
				mRemainServerCount = params.mCount;
			}
		}
		for (Callback onDataUpdateCallback: mCallbackList) {
			if ( onDataUpdateCallback != null ) {
				onDataUpdateCallback.onHistUpdate(pacmanDataList);       //用來吐到前端
			}
		}
	}

	/**
	 * 通知資料已清除
	 */
	protected void notifyDataReset() {
		// Marks that no data has arrived since the reset.
		mDataUpdated = false;
		for (Callback onDataUpdateCallback: mCallbackList) {
			if ( onDataUpdateCallback != null ) {
				onDataUpdateCallback.onDataReset();
			}
		}
	}

	/**
	 * 接收服務層觸發的事件通道
	 * @param  event
	 * PushMsgSunrise 清除資料並通知
	 * PushMsgDataUpdate 一般訂閱單筆更新
	 * PushMsgDataHistUpdate 一般訂閱歷史更新
	 */
	protected void dispatchEvent(DataEvent event) {
		logger.debug("SensorDataReceiver onDataEvent {} {}", event.mKind, this);

		// Events that arrive before subscribe or after release are dropped.
		if (mPushMsn == null) {
			return;
		}
		
		switch (event.mKind) {
		case PushMsgSunrise: {
			PushMsgType type = (PushMsgType)event.mTypeObj;
			//訂閱資料初始化
			notifySunrise();
		}
		break;
		//一般訂閱單筆更新
		case PushMsgDataUpdate: {
			PushMsgInfo pacmanInfo = (PushMsgInfo) event.mTypeObj;
			// The subscription decides whether an item belongs to it; rejected items notify
			// nobody.
			if (mPushMsn.acceptData(pacmanInfo)) {
				notifyDataUpdate(pacmanInfo);
			}
		}
		break;
			//typeobj:訂閱歷史資料
		case PushMsgDataHistUpdate: {
				PushMsgDataList pacmanDataList = (PushMsgDataList) event.mTypeObj;
				// Rejected history lists neither touch the remain count nor reach callbacks.
				if (mPushMsn.acceptHistData(pacmanDataList)) {     //依據訂閱判斷是否接受
					notifyHistUpdate(pacmanDataList);
				}
			}
			break;

		case PushMsgSubscribe: {
			//訂閱資料初始化
			clearData();
			notifySubscribed();
		}
		break;
		
		case PushMsgDefinition: {
			//訂閱資料初始化
			clearData();
			notifySubscribed();
		}
		break;

		case UserDataUpdate: {
			Object[] pairs = (Object[])event.mTypeObj;
			if ( pairs != null ) {
				NotifyType notifyType = (NotifyType)pairs[0];
				if( notifyType == NotifyType.Alert && mPushMsgType != PushMsgType.SC_Alert && mPushMsgType != PushMsgType.SC_ALL) {
				}
			}
		}
		break;
		}
	}
	
	/**
	 * onStart 事件
	 */
	protected void onStart() {}
	
	/**
	 * onStop 事件
	 */
	protected void onStop () {}
	
	/*******************************************
	 * 回呼事件集合
	 *******************************************/
	public static interface Callback {
		/**
		 * Called on the handler's thread from dispatchEvent; after a sunrise, onDataReset comes
		 * before onSunrise.
		 */
		public void onSubscribed();
		public void onDataReset();  //清空
		public void onDataUpdate(PushMsgInfo pacmanInfo); //單筆更新
		public void onHistUpdate(PushMsgDataList pacmanInfo);  //歷史下載
		public void onSunrise();
	}
}
