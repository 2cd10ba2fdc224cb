/*
 * Connects an SAView2 mode view to the app setting and to a listener; the constructor builds the
 * view and registers itself for both mode picks and symbol ids. Symbol info pushed in rebuilds the
 * view's mode list only when the symbol code changed. Mode ids are applied to the view and, when
 * saved, written under the SAMode preference key. A symbol id reported by the view goes to the
 * ChangeSymbolListener as a two-item list, so that listener must be set before the view reports
 * one.
 */
package com.garnebex.djmodesymbolhtml.view.old;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoreview.view.b.SymbolHandler;
import com.garnebex.djmodesymbolhtml.view.modegroup.ModeGroupSource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SymbolModeHelper implements SAView2.SymbolChangeHandler, SAView2.SAModeChangeListener {

	private static final Logger logger = LoggerFactory.getLogger(SymbolModeHelper.class);

    public static final int INVALID_ST = 0;
    public static final int INVALID_SST = 0;
    public static final int INVALID_EXCH = 0;

	public interface ChangeSymbolListener {
		void onModeItemChanged(List<Object> itemGroups);
	}

	protected EncryptedPreference m_app_setting = null;
	protected AppPreferences m_app_prefs = null;

	protected Context mContext = null;
	protected StockDetail mSymbolInfo = null;
	protected String mCurrentModeId = null;
	protected SAView2 mSAView = null;
	protected ModeGroupSource mSADataHelper = null;
	protected ChangeSymbolListener mChangeSymbolListener = null;
	protected SymbolHandler mSetSymbolHandler = null;
    /**
     * True while the view has not been filled for the current symbol; set at view creation and on
     * a code change, cleared after a rebuild.
     */
    protected boolean mIsViewDataDirty = false;
    protected ModeHost mModeHost;

	/**
	 * True only during the updateSAView call made from setSymbolInfo, so the view's setModeList
	 * receives true there.
	 */
	protected boolean mIsForce = false;
	public SymbolModeHelper(Context context, ModeGroupSource saData, StockDetail symbolInfo) {
		m_app_setting = AppContextHolder.getAppSetting();
		m_app_prefs = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);

		mContext = context;
		mSADataHelper = saData;
		mSymbolInfo = symbolInfo;

		initialize();
	}

	private void initialize() {
		createSAView();
	}

	private void createSAView() {
        // Starting dirty makes the first setSymbolInfo fill the view even when it carries the
        // symbol given to the constructor.
        mIsViewDataDirty = true;
		mSAView = new SAView2(mContext, null);
		mSAView.initialize();
		mSAView.setSADataHelper(mSADataHelper);
		mSAView.setSAModeChangeListener(this);
		mSAView.setChangeSymbolHandler(this);
	}

    public void setUseGestureChangeMode(boolean value){
        if(null != mSAView){
            mSAView.setUseGestureChangeMode(value);
        }
    }

    public void setModeHost(ModeHost p) {
        mModeHost = p;
        if (null != mSAView) {
            mSAView.setModeHost(mModeHost);
        }
    }

    public View getView(){
        return mSAView;
	}

	public void setSymbolInfo(StockDetail symbolInfo) {
        // Going from code X to X leaves the flag as it was, so a second identical call rebuilds
        // nothing; X to Y, or a null on either side, marks the view for rebuild.
        if(mSymbolInfo == null || symbolInfo == null || !mSymbolInfo.getCode().equals(symbolInfo.getCode())){
            mIsViewDataDirty = true;
        }

		mSymbolInfo = symbolInfo;
		mIsForce = true;

		logger.debug("onSymbolInfoReady, updateSAViewWithSymbolInfo");
		updateSAView(mSymbolInfo, mIsForce);
		mIsForce = false;
	}

	public void setChangeSymbolListener(ChangeSymbolListener listener) {
		mChangeSymbolListener = listener;
	}

	public void setModeId(String modeId, boolean isSaveMode) {
        // Unsaved ids apply only if non-null and different from the last applied id ignoring case,
        // so "daily" after "Daily" is skipped; with no last id any non-empty id applies, and
        // saving bypasses the check.
        boolean isAllowed;

        if(!isSaveMode){
            isAllowed = modeId != null &&
                    modeId.compareToIgnoreCase(mCurrentModeId == null ? "" : mCurrentModeId) != 0;
        }
        else{
            isAllowed = true;
        }

        if (isAllowed) {
			mCurrentModeId = modeId;

            // The preference gives the key under which a saved mode id is written to the app
            // setting; without saving the setting keeps the user's last pick.
            String strSAMode = m_app_prefs.buildKey(PreferenceKey.SAMode);
            if (isSaveMode) {
                m_app_setting.putString(strSAMode, modeId, false);
            }

			// A saved null id is still written to the setting but is never passed on to the view.
			if (null != modeId) {
				try {
					mSAView.setModeId(modeId);
				} catch (UnsupportedEncodingException e) {
					logger.error("Exception, ex.msg: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

    public void setModeList(List<UiModeConfig.Mode> list) {
		mSAView.setModeListAndNotify(list);
	}

	public String getCurrentModeId() {
		// Read from the view rather than mCurrentModeId, so it can differ from the last id passed
		// to setModeId.
		UiModeConfig.Mode currentMode = mSAView.getCurrentMode();
		if(null != currentMode){
			return currentMode.id;
		}
		return null;
	}

	public String getSavedModeId() {
		// Reads back what setModeId last saved under the same built key.
		return m_app_setting.getString(m_app_prefs.buildKey(PreferenceKey.SAMode), false);
	}

	private void updateSAView(StockDetail symbolInfo, boolean isForce) {
        // Null info or a clean view changes nothing; otherwise the list comes from the data source
        // for the symbol's market version code and sub-type, and the view refreshes only after
        // data and list are set.
        if(null != symbolInfo && mIsViewDataDirty){
            logger.debug("updateSAViewWithSymbolInfo, valid product");
            mSAView.setSymbolData(symbolInfo);

            List<UiModeConfig.Mode> currentModeList = mSADataHelper.getModeList(symbolInfo.getMarketType().getVersionCode(), symbolInfo.getSubSymbolType());
            mSAView.setModeList(currentModeList, isForce);

            mSAView.refresh();

            mIsViewDataDirty = false;
        }

	}

	@Override
    public void onModeSelected(String modeId) {
        // Picks made in the view are always saved, even when equal to the current mode.
        setModeId(modeId, true);
	}

    @Override
    public void onSymbolIdReceived(String symbolIDReceived , String symbolName, int exch, int sst, int st) {
        logger.debug("changeSymbol, symbolId={}, symbolName={}", symbolIDReceived, symbolName);

        SymbolQuery symbolQuery = new SymbolQuery();
        symbolQuery.symbolBaseInfo = new BaseSymbolInfo(symbolIDReceived, symbolName, INVALID_EXCH, INVALID_ST);
        symbolQuery.navNodeID = null;

        // The listener gets the received id followed by an empty string; the exchange and type
        // arguments are not passed on.
        List<Object> itemGroups = new ArrayList<>();
        itemGroups.add(symbolIDReceived);
        itemGroups.add("");
        mChangeSymbolListener.onModeItemChanged(itemGroups);
    }
}
