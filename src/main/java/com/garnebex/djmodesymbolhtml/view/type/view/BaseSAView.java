/*
 * Holds the state shared by symbol mode views: the host, a mode-group data source that each
 * subclass picks in initDataHelper, a container view and the current symbol's key and detail.
 * setSymbolId drives a reset that returns the old key to the host's symbol service, fetches a new
 * one and copies its stock detail, while two flags record what was loaded. User data from the host
 * can report symbol errors or trigger a reload of the current symbol.
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

import android.content.Context;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodesymbolhtml.view.modegroup.ModeGroupSource;
import com.garnebex.dalnoro.DJSymbolHTMLMode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSAView implements DJSymbolHTMLMode.ISAOptionMenuView {

	private static final Logger logger = LoggerFactory.getLogger(BaseSAView.class);

	protected ModeHost mModeHost;
	protected ModeGroupSource mSADataHelper;
	protected Context mContext;
	protected ViewGroup mViewContainer;

    protected SymbolKey mSymbolKey;

	protected String mSymbolID;
	protected StockDetail msymbolInfo ;
	protected boolean mIshtmlReady;
	protected boolean mIsSymbolInfoReady;

	protected List<UiModeConfig.Mode> mCustomModeList = null;
	protected boolean mUseCustomModeList = false;
	protected boolean mUseGestureChangeMode = false;
	protected String mCalenderItemID = "";

	protected boolean mIsVisible = false;

	public BaseSAView(ModeHost host) {
		mModeHost = host;
		// Runs during construction, before any subclass field initializers, so implementations
		// should only assign fields.
		initDataHelper();
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public void setViewContainer(ViewGroup container) {
		mViewContainer = container;
	}

	public void setCalenderItemId(String itemId) {
		mCalenderItemID = itemId;
	}

	public boolean hasCalenderItem() {
		return ! DjHelper.isNullOrEmpty(mCalenderItemID);
	}

	protected abstract void initDataHelper();

    public void onDestroy(){

    }

	public void show(){
		mIsVisible = true;
	}

	public void hide() {
		mIsVisible = false;
	}

	protected void resetState() {
		mIshtmlReady = false;
		mIsSymbolInfoReady = false;

		msymbolInfo = null;

		// The old key goes back to the service before a new one is fetched, so each key handed out
		// is released; the custom mode list is dropped with the old symbol.
		releaseSymbolKey();
		loadSymbolKey(mSymbolID);
		loadSymbolInfo();

		mUseCustomModeList = false;
		mCustomModeList = null;
	}

	public void setSymbolId(String symbolId) {
		mSymbolID =  symbolId;
		resetState();
	}

	public void onSymbolInfoError(String symbolId, String errCode, String errMsg) {
		logger.debug("onSymbolInfoError, symbolID={}, errCode={}, errMsg={}", symbolId, errCode, errMsg);
	}

    public void onUserData(Object userData){
        // Only a symbol whose detail still has no market type acts on user data.
        if (mSymbolKey != null && !mSymbolKey.getStockDetail().hasMarketType()){
            handleUserData(userData);
        }
    }

    public List<UiModeConfig.Mode> getDefaultModeList() {
		// Without valid detail carrying a market type, the list for ST_NONE with sub-type 0 is
		// used.
		if(null != msymbolInfo
				&& msymbolInfo.hasMarketType()
				&& msymbolInfo.isValid()){
			return mSADataHelper.getModeList(msymbolInfo.getMarketType().getVersionCode(), msymbolInfo.getSubSymbolType());
		}else{
			return mSADataHelper.getModeList(MarketType.ST_NONE.getVersionCode(), 0);
		}
    }

	protected void loadSymbolKey(String symbolID) {

		mSymbolKey = mModeHost.SymbolSvc().getSymbolKey(symbolID);
		// Set even when the service returns no key; only mIsSymbolInfoReady tells whether detail
		// was loaded.
		mIshtmlReady = true;
	}

	protected void loadSymbolInfo() {

		if (mSymbolKey != null) {
			mIsSymbolInfoReady = true;
			msymbolInfo = mSymbolKey.getStockDetail();
		}
	}

    // second holds symbols reported as errors, first holds symbols whose data should be reloaded
    private void handleUserData(Object userData) {
        if (mSymbolKey == null || userData == null) {
            return;
        }

        // Empty pieces between commas are skipped for errors; for reloads each piece is checked
        // against whichever key is current at that moment, since a reload replaces it.
        Pair2<String, String> tmpData = (Pair2<String, String>)userData;
        String errSymbols = tmpData.second;
        String[] errArray = errSymbols.split(",");
        for (String tmps: errArray) {
            if(tmps != null && !tmps.isEmpty()) {
                onSymbolInfoError(tmps, "", "");
            }
        }

        String matchSymbols = tmpData.first;
        String[] symbolArray = matchSymbols.split(",");
        for (String tmps: symbolArray) {
            if(mSymbolKey != null && mSymbolKey.containsSymbol(tmps)){
            	reloadSymbol();
            }
        }
    }

    private void reloadSymbol() {
        // After the refresh, setSymbolId, including any subclass override, releases this key and
        // fetches a new one for the same code.
        mSymbolKey.refresh();
        setSymbolId(mSymbolKey.getStockDetail().getCode());
    }

    public void setUseGestureChangeMode(boolean value){
        mUseGestureChangeMode = value;
    }

    public void releaseSymbolKey() {
        if (mSymbolKey != null) {
            mModeHost.SymbolSvc().releaseKey(mSymbolKey);
        }

        mSymbolKey = null;
    }
}
