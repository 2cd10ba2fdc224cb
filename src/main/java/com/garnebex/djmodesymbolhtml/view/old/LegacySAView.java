/*
 * Shows a symbol's mode selector through a SymbolModeHelper that is built on the first show and
 * then re-attached to the inherited view container on every show. Modes come from a supplied
 * custom list, or else from the legacy mode-group source keyed on the loaded symbol. Picks made in
 * the helper come back through onModeItemChanged and go on to the mode host. The context and
 * container must be set before show.
 */
package com.garnebex.djmodesymbolhtml.view.old;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djmodesymbolhtml.view.modegroup.LegacyModeGroupSource;
import com.garnebex.djmodesymbolhtml.view.type.view.BaseSAView;

import java.util.List;
import java.util.Map;

public class LegacySAView extends BaseSAView implements SymbolModeHelper.ChangeSymbolListener {

    protected SymbolModeHelper mSAHelper;

    public LegacySAView(ModeHost host) {
        super(host);
    }

    @Override
    protected void initDataHelper() {
        mSADataHelper = new LegacyModeGroupSource();
    }

    @Override
    public List<UiModeConfig.Mode> getModeList() {
        Log.d("YJ","getModeList mUseCustomModeList = " + mUseCustomModeList);

        // The custom list is used only while set; the base reset done by setSymbolId drops both
        // flag and list, so a symbol change brings back the default list.
        if (mUseCustomModeList && null != mCustomModeList) {
            return mCustomModeList;
        } else {
            return super.getDefaultModeList();
        }
    }

    @Override
    public void changeHtmlMode(String modeId, String modeName) {}

    @Override
    public Map<String, UiModeConfig.ModeMapping> getModeMappingList() {
        return null;
    }

    @Override
    public Map<String, UiModeConfig.ModeMapping> getItemGroupMapMappingMap() {
        return mSADataHelper.getItemGroupMap();
    }

    @Override
    public String getCurrentMode() {
        return mSAHelper.getCurrentModeId();
    }

    private String getSavedModeId(){
        return mSAHelper.getSavedModeId();
    }

    @Override
    public String getCurrentModeName() {
        List<UiModeConfig.Mode> currentModeList = getModeList();
        // Matches the mode id saved in the app setting, not the helper's current mode, and gives
        // "" when no mode carries it.
        for(UiModeConfig.Mode mode : currentModeList){
            if(mode.id != null && mode.id.equals(getSavedModeId())){
                return mode.text;
            }
        }
        return "";
    }

    @Override
    public void changeHtmlMode(String idk) {
        // Saving always applies the id, even if it equals the current one, and writes it to the
        // app setting.
        mSAHelper.setModeId(idk, true);
    }

    @Override
    public void useCustomModeList(List<UiModeConfig.Mode> customModeList) {
        mCustomModeList = customModeList;
        mUseCustomModeList = true;
        // Without a helper yet, createSAHelperView applies the list when it builds one.
        if (null != mSAHelper) {
            mSAHelper.setModeList(customModeList);
        }
    }

    @Override
    public void onModeItemChanged(List<Object> itemGroups) {
        // The host is notified twice in this order: a summary click with no data, then the symbol
        // change with the helper's item list.
        mModeHost.onModeWindowNotify(this, ModeAction.clickSymbolSUMMARY, null, null);
        mModeHost.onModeWindowNotify(this, ModeAction.ChangeSymbolID, itemGroups, null);
    }

    @Override
    public void show() {
        super.show();

        if (null == mSAHelper) {
            createSAHelperView();
        }

        syncModeSelection();

        // Android refuses to add a view that still has a parent, so it is detached from any
        // earlier container first.
        ViewGroup parent = (ViewGroup) mSAHelper.getView().getParent();
        if (null != parent) {
            parent.removeView(mSAHelper.getView());
        }
        mViewContainer.addView(mSAHelper.getView());
    }

    @Override
    public void setSymbolId(String symbolId) {
        super.setSymbolId(symbolId);

        if(null != mSAHelper) {
            // Info is pushed only if the base reset found a symbol key; before the first show
            // there is no helper, and it gets the info when built.
            if (mIshtmlReady && mIsSymbolInfoReady) {
                mSAHelper.setSymbolInfo(msymbolInfo);
            }
        }
    }


    protected View createSAHelperView() {

        loadSymbolKey(mSymbolID);
        loadSymbolInfo();

        mSAHelper = new SymbolModeHelper(mContext, mSADataHelper, msymbolInfo);
        mSAHelper.setSymbolInfo(msymbolInfo);
        mSAHelper.setChangeSymbolListener(this);
        mSAHelper.setUseGestureChangeMode(mUseGestureChangeMode);
        mSAHelper.setModeHost(mModeHost);
        if (mUseCustomModeList && null != mCustomModeList) {
            mSAHelper.setModeList(mCustomModeList);
        }

        return mSAHelper.getView();
    }

    protected void syncModeSelection() {

        String modeId = mSAHelper.getCurrentModeId();

        if (mUseCustomModeList && null != mCustomModeList) {
            // A custom list's first entry wins over the helper's mode, so that list must hold at
            // least one mode.
            modeId = mCustomModeList.get(0).id;
        }

        // Not saving means the id is skipped when it matches the helper's last applied id ignoring
        // case.
        mSAHelper.setModeId(modeId, false);
    }
}
