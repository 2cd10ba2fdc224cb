/*
 * Keeps the user's favourite indicator list, rebuilt from the ScriptRef list held by a
 * DataManager. refresh drives the flow: without a service the list is emptied, while the service
 * has no data yet the parent's progress bar is shown, and once data exists buildIndicatorList
 * turns each reference into an IndicatorItem and the bar is hidden. setSymbolSvc must be called
 * before refresh can load anything and before saveIndicatorList, which writes straight to the
 * service.
 */
package com.garnebex.djtamodule.ta.param;

import com.app.resource.DataAgentManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavIndicatorController {

    private static final Logger logger = LoggerFactory.getLogger(FavIndicatorController.class);

    /**
     * Value holder for one favourite indicator; ID 9999 marks a downloaded script indicator that
     * also carries a group id and script GUID, while other IDs carry only the number.
     */
    public static class IndicatorItem
    {
        //非指標狀態: 例如pinch v., 風格, 時間區間
        public static int INDICATOR_TYPE_NONE               = 0;
        //小道指標
        public static int INDICATOR_UI_GROUP_ID            = 0;    //通常直接顯示原始名稱，例如"#基本指標", "[我的最愛]"，沒有對名稱做處理
        public static int INDICATOR_TYPE_UI_GROUP_ITEM      = -2;   //指標項目部顯示
        public static int INDICATOR_TYPE_UI_NOT_SELECT      = -1;   //未選擇
        public static int INDICATOR_TYPE_PC_START           = 10000;//PC共用指標編號10000以上, 0~9999指標由原本PDA指標編號
        public static int INDICATOR_TYPE_XSScript           = 9999; //雪球指標下載後Re-Wrap的指標唯一編號

        public int mID = 0;
        public String mIndicatorName = "";
        public String mXSIndGroupID = null;     //雪球指標的分類編號
        public String mXSScriptGUID = null;     //雪球指標的唯一編號

        public IndicatorItem()
        {}

        public IndicatorItem(int ID) {
            mID = ID;
            mIndicatorName = "";
            mXSIndGroupID = null;
            mXSScriptGUID = null;
        }

        public IndicatorItem(int ID, String xsIndGroupID, String xsScriptGUID, String indName) {
            mID = ID;
            mIndicatorName = indName;
            mXSIndGroupID = xsIndGroupID == null ? null : "" + xsIndGroupID;
            mXSScriptGUID = xsScriptGUID == null ? null : "" + xsScriptGUID;
        }

        /**
         * Both copy paths keep a null group id or GUID as null rather than turning it into text.
         */
        public IndicatorItem(IndicatorItem other) {
            mID     = other.mID;
            mIndicatorName = other.mIndicatorName;
            mXSIndGroupID = other.mXSIndGroupID == null ? null : "" + other.mXSIndGroupID;
            mXSScriptGUID = other.mXSScriptGUID == null ? null : "" + other.mXSScriptGUID;
        }

        public IndicatorItem copyFrom(IndicatorItem other) {
            mID     = other.mID;
            mIndicatorName = other.mIndicatorName;
            mXSIndGroupID = other.mXSIndGroupID == null ? null : "" + other.mXSIndGroupID;
            mXSScriptGUID = other.mXSScriptGUID == null ? null : "" + other.mXSScriptGUID;
            return this;
        }

        /**
         * Returns at most the last numChars characters, the whole string when it is shorter, and
         * an empty string for null; e.g. "ABCDEFG" with 5 gives "CDEFG", and "ABC" gives "ABC".
         */
        public static String getLastChars(String str, int numChars){
            if (str == null)
                return "";
            int length = str.length();
            return (numChars >= length)?"" + str : str.substring(length - numChars);
        }
    }

    /**
     * Returned as-is by getFavIndicatorList, so callers share the live list that refresh and
     * buildIndicatorList clear and refill.
     */
    protected ArrayList<IndicatorItem> mFavIndicatorList = new ArrayList<>();

    private boolean mbUseFakeData = false;

    private DataManager mSymbolSvc = null;//儲存指標用到這裡

    private TAParamManager mParent = null;

    public FavIndicatorController(TAParamManager parent) {
        this.mParent = parent;
    }

    public void setSymbolSvc(DataManager symbolSvc) {
        this.mSymbolSvc =  symbolSvc;
    }

    public void refresh() {

        // Sample data is only loaded into an empty list, so repeated refreshes do not append it
        // again.
        if(mbUseFakeData == true && mFavIndicatorList.size() == 0)
        {
            loadFakeData();
            return;
        }

        if(this.mSymbolSvc == null)
        {
            mFavIndicatorList.clear();
            return;
        }

        List<ScriptRef> indicatorRefList = this.mSymbolSvc.getAlerts();

        // A null list means no data has arrived yet: the current list is left untouched and the
        // progress bar is shown.
        if(indicatorRefList == null)
        {
            if (AppDebug.isDebuggable()) {
                logger.debug("FavIndicator get data is null, wait event ");
            }

            if(mParent!= null && mParent != null)
            {
                mParent.showProgressBar(true);
            }
        }
        else
        {
            buildIndicatorList(indicatorRefList);
            if(mParent!= null && mParent != null)
                mParent.showProgressBar(false);
        }

    }

    /**
     * Replaces the whole list in input order, skipping null entries and entries without an ID.
     */
    public void buildIndicatorList(List<ScriptRef> symbolAlertList) {

        mFavIndicatorList.clear();

        int indicatorListSize = symbolAlertList.size();
        for(int i=0; i<indicatorListSize; i++) {

            ScriptRef indicatorRefItem = symbolAlertList.get(i);

            if (indicatorRefItem == null) {
                continue;
            }

            if(indicatorRefItem.getId() == null )
            {
                continue;
            }
            // The ID string must be numeric; otherwise Integer.valueOf throws
            // NumberFormatException after the list has already been cleared and partly refilled.
            int IDProperty                  = Integer.valueOf(indicatorRefItem.getId());

            IndicatorItem backendIndicator = null;

            if (IndicatorItem.INDICATOR_TYPE_XSScript == IDProperty) {
                String CATEGORY_GUID            = indicatorRefItem.getIndGroupId();
                String INDICATOR_SCRIPT_GUID    = indicatorRefItem.getScriptGuid();
                // Script indicators get a generated title made of the localized prefix followed by
                // the last five GUID characters, e.g. a GUID ending "9F3A2" yields the prefix plus
                // "9F3A2".
                String INDICATOR_DEFAULT_TITLE  = ThemeManager.getInstance().getUIText(DataAgentManager.IDS.fav_indicator_xs_indicator_prefix)
                        + IndicatorItem.getLastChars(INDICATOR_SCRIPT_GUID, 5);
                backendIndicator = new IndicatorItem(IDProperty, CATEGORY_GUID, INDICATOR_SCRIPT_GUID, INDICATOR_DEFAULT_TITLE);
            } else {
                backendIndicator = new IndicatorItem(IDProperty);
            }

            mFavIndicatorList.add(backendIndicator);
        }
    }

    /**
     * Hands the list to the service unchanged; mSymbolSvc must already be set.
     */
    public void saveIndicatorList(ArrayList<ScriptRef> symbolAlertList){
        this.mSymbolSvc.setAlerts(symbolAlertList);
    }

    public ArrayList<IndicatorItem> getFavIndicatorList() {
        return mFavIndicatorList;
    }

    //等待指標至少有第一次資料下載才允許顯示
    public boolean isDataReady()
    {
        if(this.mSymbolSvc == null)
            return false;

        List<ScriptRef> indicatorRefList = this.mSymbolSvc.getAlerts();

        // Readiness only means the service has returned a non-null list; an empty list still
        // counts as ready.
        boolean ready = indicatorRefList != null;

        return ready;
    }

    private void loadFakeData()
    {
        // Fixed sample IDs, each built with an empty name.
        mFavIndicatorList.add(new IndicatorItem(3009));

        mFavIndicatorList.add(new IndicatorItem(3015));

        mFavIndicatorList.add(new IndicatorItem(3010));

        mFavIndicatorList.add(new IndicatorItem(1));

        mFavIndicatorList.add(new IndicatorItem(2));

        mFavIndicatorList.add(new IndicatorItem(3));

        mFavIndicatorList.add(new IndicatorItem(1002));

        mFavIndicatorList.add(new IndicatorItem(1020));

        mFavIndicatorList.add(new IndicatorItem(1007));

        mFavIndicatorList.add(new IndicatorItem(1004));

        mFavIndicatorList.add(new IndicatorItem(78));
    }
}
