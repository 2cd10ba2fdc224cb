/*
 * Binds an SAViewV2 to a mode-group data source and the app setting; the constructor builds the
 * view, registers itself for mode changes and forwards the event and user-data listeners it was
 * given. setSymbolInfo resets view and data, then rebuilds the mode list when the symbol is new or
 * the view still shows loading. Mode ids go to the view and, when picked in the view, into the
 * SAMode preference.
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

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
import com.garnebex.djcoreview.view.b.SymbolHandler;
import com.garnebex.djmodesymbolhtml.view.modegroup.ModeGroupSource;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAViewPresenter implements SAViewV2.ISAViewModeChangeListener {

	private static final Logger logger = LoggerFactory.getLogger(SAViewPresenter.class);

    public static final int INVALID_ST = 0;
    public static final int INVALID_SST = 0;
    public static final int INVALID_EXCH = 0;

	protected Context mContext = null;
	protected StockDetail mSymbolInfo = null;
	/**
	 * Starts as "" while reset sets null; setModeId's comparison treats null as empty, so both
	 * behave alike.
	 */
	protected String mCurrentModeId = "";
	protected SAViewV2 mSAView = null;
	protected ModeGroupSource mSADataHelper = null;
	protected SymbolHandler mSetSymbolHandler = null;
    protected boolean mIsViewDataDirty = false;
	protected boolean mIsForce = false;

	protected EncryptedPreference m_app_setting = null;
	protected AppPreferences m_app_prefs = null;

    protected SAViewV2.ISAViewEventListener mSAViewEventListener;
    protected SAViewV2.ISAViewUserDataListener mSAViewUserDataListener;

	public SAViewPresenter(Context context,
						   ModeGroupSource saData,
						   StockDetail symbolInfo,
						   SAViewV2.ISAViewEventListener saViewEventListener,
						   SAViewV2.ISAViewUserDataListener saViewUserDataListener) {
		m_app_setting = AppContextHolder.getAppSetting();
		m_app_prefs = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);

		mContext = context;
		mSADataHelper = saData;
		mSymbolInfo = symbolInfo;
        mSAViewEventListener = saViewEventListener;
        mSAViewUserDataListener = saViewUserDataListener;

		initialize();
	}

	private void initialize() {
		createSAView();
	}

	private void createSAView() {
        mIsViewDataDirty = true;
		mSAView = new SAViewV2(mContext, null);
		mSAView.initialize();
		mSAView.setSADataHelper(mSADataHelper);
		mSAView.setSAModeChangeListener(this);
        mSAView.setISAViewUserDataListener(mSAViewUserDataListener);
        mSAView.setISAViewEventListener(mSAViewEventListener);
	}

	public View getView() {
		return mSAView;
	}

	public void reset() {
        // Clears only the presenter's fields; the view and data source are left as they are.
        mSymbolInfo = null;
        mCurrentModeId = null;
        mIsViewDataDirty = false;
        mIsForce = false;
    }

	public void setSymbolInfo(StockDetail symbolInfo) {
        // Beyond a code change or a null, a missing view or one still showing its loading view
        // also marks a rebuild, so the same symbol is filled again while loading is shown.
        if(mSymbolInfo == null
            || symbolInfo == null
            || !mSymbolInfo.getCode().equals(symbolInfo.getCode())
            || mSAView == null
            || mSAView.isLoadingViewShown()){
            mIsViewDataDirty = true;
        }

		mSymbolInfo = symbolInfo;
		mIsForce = true;

		logger.debug("onSymbolInfoReady, updateSAViewWithSymbolInfo");
		updateSAView( mSymbolInfo, mIsForce);
		mIsForce = false;
	}

	public void onSymbolInfoUpdated(StockDetail symbolInfo){
		// Only a symbol matching the current code switches the view to its no-mode display.
		if(null != mSymbolInfo && mSymbolInfo.getCode().equals(symbolInfo.getCode())){
			mSAView.showNoModeView();
		}
	}

	public void clearSAView(){
	    mSAView.resetLoadingFinished();
    }

	public void setModeId(String modeId, boolean isSaveMode) {
		boolean isAllowed;

		if(!isSaveMode){
			// Unsaved ids apply only if non-null and different from the last one ignoring case, so
			// "Daily" after "daily" is ignored; saved ids always apply and are written even when
			// null, though only non-null ids reach the view.
			isAllowed = modeId != null &&
					modeId.compareToIgnoreCase(mCurrentModeId == null ? "" : mCurrentModeId) != 0;
		}
		else{
			isAllowed = true;
		}

		if (isAllowed) {
            mCurrentModeId = modeId;

			String strSAMode = m_app_prefs.buildKey(PreferenceKey.SAMode);
            if (isSaveMode) {
                m_app_setting.putString(strSAMode, modeId, false);
            }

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

	public void refreshView(){
        mSAView.reloadSubscribeData();
    }

	public void setModeList(List<UiModeConfig.Mode> list) {
		mSAView.updateModeList(list);
	}

	public String getCurrentModeId() {
		UiModeConfig.Mode currentMode = mSAView.getCurrentMode();
		if(null != currentMode){
			return currentMode.id;
		}
		return null;
	}

	public String getSavedModeId() {
		return m_app_setting.getString(m_app_prefs.buildKey(PreferenceKey.SAMode), false);
	}

	private void updateSAView(StockDetail symbolInfo, boolean isForce) {
		// The view and data source are reset on every call, before the dirty check.
		mSAView.reset();
		mSADataHelper.resetData();

        if(null != symbolInfo && mIsViewDataDirty){
            logger.debug("updateSAViewWithSymbolInfo, valid product, symbolInfo={}", symbolInfo);
            mSAView.setSymbolData(symbolInfo);

            // The data source reloads modes for the symbol's market version code and sub-type
            // before the list for the same pair is read.
            mSADataHelper.refreshModes(symbolInfo.getMarketType().getVersionCode(), symbolInfo.getSubSymbolType());
            List<UiModeConfig.Mode> currentModeList = mSADataHelper.getModeList(symbolInfo.getMarketType().getVersionCode(), symbolInfo.getSubSymbolType());

            logger.debug("updateSAViewWithSymbolInfo, ST={}, SST={}, currentModeList.size={}",
                    symbolInfo.getMarketType(), symbolInfo.getSubSymbolType(), currentModeList.size());

            mSAView.setModeList(currentModeList, isForce);
            mSAView.refresh();

            // Cleared only after the view is filled, so a later call with the same code skips the
            // rebuild unless the view still shows loading.
            mIsViewDataDirty = false;
        }
	}

    public void onShow(){
        if (null != mSAView){
            mSAView.refresh();
        }
    }

    @Override
	public void onModeChanged(String modeId) {
		// Modes picked in the view are always saved, even when equal to the current one.
		setModeId(modeId, true);
	}
}
