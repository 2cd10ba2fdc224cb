/*
 * Hosts an SA presenter that is built on the first show(), attaches its view to the container,
 * picks the starting mode and then retries loading symbol info that was not ready. Changing the
 * symbol id or getting a symbol info error resets the presenter, and it receives the info only
 * when both the html and symbol info flags are set. The view also acts as the presenter's user
 * data listener. It supplies mode lists and mode mappings from the group source, and it routes
 * alert subscriptions to the host's symbol service. Several listener methods use mSAHelper without
 * a null check, so they must run after show().
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.alert.AlertUtil;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djmodesymbolhtml.view.modegroup.DefaultModeGroupSource;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolHtmlModeView extends BaseSAView implements SAViewV2.ISAViewUserDataListener {
    private static final Logger logger = LoggerFactory.getLogger(SymbolHtmlModeView.class);

    /**
     * Stays null until show() calls createHelperView(). Later shows reuse the same presenter.
     */
    protected SAViewPresenter mSAHelper;
    /**
     * Created once by initEventHandler() and passed to the presenter constructor.
     */
    protected QuoteListNavigator mSAViewEventHandler; // for event handling

    public SymbolHtmlModeView(ModeHost modeHost) {
        super(modeHost);
    }

    @Override
    protected void initDataHelper() {
        mSADataHelper = new DefaultModeGroupSource();
    }

    @Override
    public void show() {
        super.show();

        if (mSAHelper == null)
            createHelperView();

        refreshModeSelection();

        // The presenter's view can still be attached to a parent from an earlier show(). A View
        // may have only one parent and addView fails otherwise, so the view is detached first.
        ViewGroup vg = (ViewGroup) mSAHelper.getView().getParent();
        if (vg != null) {
            vg.removeView(mSAHelper.getView());
        }
        mViewContainer.addView(mSAHelper.getView());

        // Runs after the view is attached, so symbol info that was not ready when the presenter
        // was built gets another chance.
        syncSymbolInfo();
    }

    @Override
    public void onSymbolInfoError(String keyword, String url, String err) {
        super.onSymbolInfoError(keyword, url, err);
        handleSymbolInfo(keyword, false);
    }

    @Override
    public void setSymbolId(String symbolId) {
        super.setSymbolId(symbolId);
        handleSymbolInfo(symbolId, true);
    }

    /**
     * Resets the presenter on every call. It pushes msymbolInfo only when the html and symbol info
     * flags are both set. On the error path it also calls onSymbolInfoUpdated with whatever
     * msymbolInfo currently holds.
     */
    private void handleSymbolInfo(String symbolID, boolean isValid) {
        logger.debug("handleSymbolInfo, symbolID={}, isValid={}", symbolID, isValid);
        if (mSAHelper != null) {
            mSAHelper.reset();

            if (mIshtmlReady && mIsSymbolInfoReady)
                mSAHelper.setSymbolInfo(msymbolInfo);

            if (!isValid) {
                mSAHelper.onSymbolInfoUpdated(msymbolInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSAHelper == null)
            return;

        String modeId = mSAHelper.getCurrentModeId();
        // A null calendar id is compared as an empty string. For example, with a calendar id of
        // "CAL" and a current mode of "cal", compareToIgnoreCase returns 0 and the default mode is
        // reselected.
        if (modeId != null && hasCalenderItem()) {
            //if current mode is calendar, then switch to default mode
            if (modeId.compareToIgnoreCase(mCalenderItemID==null?"":mCalenderItemID)==0) {
                selectDefaultMode();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // UserDataListener
    //---------------------------------------------------------------------------------------------
    @Override
    public Map<String, UiModeConfig.ModeMapping> getItemGroupMapMappingMap() {
        return mSADataHelper.getItemGroupMap();
    }

    @Override
    public List<UiModeConfig.Mode> getModeList() {
        Log.d("SAView","getModeList mUseCustomModeList = "+ mUseCustomModeList);
        // The custom list wins only when the flag is set and the list is non-null. Otherwise the
        // default list is returned.
        if (mUseCustomModeList && mCustomModeList != null)
            return mCustomModeList;

        return getDefaultModeList();
    }

    @Override
    public Map<String, UiModeConfig.ModeMapping> getModeMappingList() {
        // The mapping is keyed by the market type version code and the sub symbol type when the
        // symbol info has a market type and is valid. Otherwise it falls back to ST_NONE with sub
        // type 0.
        if (msymbolInfo != null && msymbolInfo.hasMarketType() && msymbolInfo.isValid()) {
            return mSADataHelper.getSupportItemGroupMap(msymbolInfo.getMarketType().getVersionCode(), msymbolInfo.getSubSymbolType());
        } else {
            return mSADataHelper.getSupportItemGroupMap(MarketType.ST_NONE.getVersionCode(), 0);
        }
    }

    @Override
    public String getCurrentMode() {
        return mSAHelper.getCurrentModeId();
    }

    private String currentSymbolId() {
        // Returns the presenter's saved mode id, which getCurrentModeName() matches against mode
        // ids.
        return mSAHelper.getSavedModeId();
    }

    @Override
    public String getCurrentModeName() {
        // Stays empty when no mode id matches. Otherwise it takes the text of the first match.
        String id = "";

        for (UiModeConfig.Mode m : getModeList()) {
            if (m.id != null && m.id.equals(currentSymbolId())) {
                id = m.text;
                break;
            }
        }
        return id;
    }

    @Override
    public void changeHtmlMode(String modeID) {
        String groupID = mSADataHelper.getItemGroupIdByKey(modeID);
        // An unknown key leaves the current item group unchanged, but the mode id is still set.
        if (!DjHelper.isNullOrEmpty(groupID)) {
            mSADataHelper.setCurrentItemGroupID(groupID);
        }

        mSAHelper.setModeId(modeID, true);
    }

    @Override
    public void changeHtmlMode(String modeGroupId, String modeId) {
        mSADataHelper.setCurrentItemGroupID(modeGroupId);
        mSAHelper.setModeId(modeId, true);
    }

    /**
     * 使用自訂SA選單來控制HTML功能(在使用之前要先關閉其他功能確保OK)
     */
    @Override
    public void useCustomModeList(List<UiModeConfig.Mode> modeList) {
        // The stored list and flag make getModeList() and selectDefaultMode() use this list from
        // now on.
        mCustomModeList = modeList;
        mUseCustomModeList = true;
        mSAHelper.setModeList(modeList);
    }

    protected View createHelperView() {
        // The symbol key and info must be loaded, and the event handler created, before the
        // presenter constructor receives them.
        loadSymbolKey(mSymbolID);
        loadSymbolInfo();

        initEventHandler();

        mSAHelper = new SAViewPresenter(mContext, mSADataHelper, msymbolInfo, mSAViewEventHandler, this);
        mSAHelper.setSymbolInfo(msymbolInfo);
        return mSAHelper.getView();
    }

    private void initEventHandler() {
        if (mSAViewEventHandler == null) {
            mSAViewEventHandler = new SymbolEventHandler(mModeHost);
        }
    }

    protected void refreshModeSelection() {
        selectDefaultMode();
    }

    private void selectDefaultMode() {
        // Starts from the presenter's current mode id. A custom list overrides it with its first
        // entry, and an empty custom list makes get(0) throw.
        String modeId = mSAHelper.getCurrentModeId();

        // a custom mode list always starts at its first mode
        if (mUseCustomModeList && mCustomModeList != null)
            modeId = mCustomModeList.get(0).id;

        mSAHelper.clearSAView();

        // When the mode is the calendar item, the view is only refreshed. Any other mode is set
        // again with false as the second argument.
        if (modeId != null && hasCalenderItem()) {
            //if current mode is calendar, then switch to default mode
            if (modeId.compareToIgnoreCase(mCalenderItemID==null?"":mCalenderItemID)==0) {
                mSAHelper.refreshView();
            } else {
                mSAHelper.setModeId(modeId, false);
            }
        } else {
            mSAHelper.setModeId(modeId, false);
        }
    }

    public void release(){
        // Does nothing before the presenter exists. Otherwise it forwards to the presenter's
        // onShow().
        if(mSAHelper!=null){
            mSAHelper.onShow();
        }
    }

    private void syncSymbolInfo() {
        // after UI shown, we check symbolInfo validity to reset symbol info of helper class
        if (mSymbolKey == null)
            return;

        // if related symbolInfo was not ready, so now I'd like to reload it again.
        if (!mSymbolKey.isReady()) {
            // Reloads only once. If the key is still not ready afterwards, the presenter keeps its
            // earlier symbol info.
            mSymbolKey.reload();
            if (mSymbolKey.isReady()) {
                msymbolInfo = mSymbolKey.getSymbolInfo();
                mSAHelper.setSymbolInfo(msymbolInfo);
            }
        }
    }

    @Override
    public List<Cond> getAllAlertSubscribes() {
        return mModeHost.SymbolSvc().getSubscribeManager().getAllAlerts();
    }

    @Override
    public List<Cond> getAlertSubscribes(String symbolId) {
        List<Cond> allAlerts = getAllAlertSubscribes();
        // Builds the EVENT category alert states for one symbol from all subscribed alerts and the
        // host's alert source.
        return AlertUtil.buildAlertStates(symbolId, ConditionCategory.EVENT, allAlerts, mModeHost.SymbolSvc().getAlertSource());
    }

    @Override
    public void saveAlertSubscribes(List<Cond> allAlerts) {
        // Adds each alert to the controller one at a time. An empty list changes nothing.
        for (Cond alert : allAlerts)
            mModeHost.SymbolSvc().getAlertController().addAlert(alert);
    }

    @Override
    public void disableAlertSubscribe(String timeString) {
        // The alert is found by its time string and switched off, not removed.
        mModeHost.SymbolSvc().getAlertController().setAlertEnabled(timeString, false);
    }

    @Override
    public void deleteAlertSubscribe(String conditionId) {
        mModeHost.SymbolSvc().getAlertController().removeAlert(conditionId);
    }

    @Override
    public Cond parseAlertSubscribe(String symbolId, String key) {
        return AlertUtil.findAlertForSymbol(symbolId, key, mModeHost.SymbolSvc().getAlertSource());
    }
}
