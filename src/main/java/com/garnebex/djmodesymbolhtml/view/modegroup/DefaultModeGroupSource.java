/*
 * Supplies a symbol page's mode lists grouped into item groups from the shared UIConfig, each
 * group looked up by a key built from the group id, market type and subtype. Construction loads
 * the map of all groups and picks a starting group id: the one flagged default, or else the first
 * entry. refreshModes, or the first getSupportItemGroupMap, builds the map supported for one
 * market and selects a current mapping. setCurrentItemGroupID and selectItemGroupByModeId replace
 * that mapping, and a custom list overrides everything. getModeList, refreshModes and
 * getSupportItemGroupMap store their market pair, and later lookups without arguments reuse it.
 */
package com.garnebex.djmodesymbolhtml.view.modegroup;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig.Mode;
import com.garnebex.djcore.data.uiconfig.UiModeConfig.ModeMapping;
import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//動態歸檔的方式====================================
public class DefaultModeGroupSource implements ModeGroupSource{

    //開啟暫時的測試內容
    public static final boolean ENABLE_TEST_SA_CALENDAR = false;

    //行事曆 固定 id, 需要check用
    public static final String MODE_ID_CALENDAR = "1011";

    /**
     * Only the disable value is used in this class: resetData starts mInitItemGroupID at it when
     * the new HTML symbol menu flag is on.
     */
    public static final String CONDID_SUBSCRIBE_ENABLE = "1";
    public static final String CONDID_SUBSCRIBE_DISABLE = "0";

    private static final Logger logger = LoggerFactory.getLogger(DefaultModeGroupSource.class);
    //使用的webConfig 資料類別
    private UIConfig mUIconfig;
    /**
     * Market type and subtype last stored; resetData sets them to the TW stock value and 0.
     */
    private int mST;
    private int mSST;
    /**
     * The selected group. While it is null, getModeList falls back to mInitItemGroupID and
     * getCurrentModeList returns an empty list.
     */
    private ModeMapping mCurrentModeMapping;
    //預設的「群組」小分類id
    private String mInitItemGroupID;
    /**
     * Once true, initItemGroupIdFromMap no longer falls back to the first entry, though a
     * default-flagged entry still replaces the id. Only resetData clears it.
     */
    private boolean mIsUpdateInitItemGroupID = false;
	//全部的商品「群組」小分類map
    private Map<String, ModeMapping> mItemGroupMapMappingMap;

    //目前最新的商品「群組」小分類map
    private Map<String, ModeMapping> mSupportItemGroupMapMappingMap;


    /**
     * Null until setCustomModeList sets it to an empty string, after which getCurrentItemGroupID
     * always returns that empty string.
     */
    private String mCustomItemGroupID;
    /**
     * When non-null, getCurrentModeList returns it instead of the selected mapping; resetData does
     * not clear it.
     */
    private List<Mode> mCustomModeList;

    //預設
    public DefaultModeGroupSource() {
    	//init實體
    	mUIconfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    	//取得可支援的「群組」小分類==========
    	initData();
    }
    //init
    private void initData() {
		//重設data
		resetData();
    	//取得「群組」小分類==========
    	mItemGroupMapMappingMap = mUIconfig.getSymbolSAMapAll();
    	//取得本來預定的「群組」小分類==========
		initItemGroupIdFromMap(mItemGroupMapMappingMap);
	}

	/**
	 * Reads the list through UIConfig with the selected group id or the starting id, without
	 * changing the selection; no matching mapping yields a new empty list.
	 */
	public List<Mode> getModeList(int nST, int nSST) {
		mST = nST;
		mSST = nSST;
		ModeMapping symbolSAMapping;
		if(mCurrentModeMapping != null){
            symbolSAMapping = mUIconfig.getSymbolSA(mCurrentModeMapping.itemGroupID, nST, nSST);
		}else{
			symbolSAMapping = mUIconfig.getSymbolSA(mInitItemGroupID, nST, nSST);

		}
        if(symbolSAMapping != null){
            return  symbolSAMapping.list;
        }else{
            return new ArrayList<Mode>();
        }
	}
	/**
	 * An existing selection survives a refresh even if its key is missing from the new map; only a
	 * null selection is filled from the starting id.
	 */
	public void refreshModes(int nST, int nSST){
		mST = nST;
		mSST = nSST;
		//更新目前最新的map
		mSupportItemGroupMapMappingMap = mUIconfig.getSymbolSAMap(nST, nSST);
		initItemGroupIdFromMap(mSupportItemGroupMapMappingMap);
		if(mCurrentModeMapping == null) {
			logger.debug("TRACE_MODE, updateSymbolSAModeMappingList, mInitItemGroupID={}, ST={}, SST={}",  mInitItemGroupID, mST, mSST);
			//找出有歸檔的item
			String key = UiModeConfig.makeSubKey(mInitItemGroupID, mST, mSST);
			// May stay null when no key matches, so the next refresh tries again.
			mCurrentModeMapping =mSupportItemGroupMapMappingMap.get(key);
		}
	}
	//取得支援的商品「群組」小分類==========
	public Map<String, ModeMapping> getSupportItemGroupMap(int nST, int nSST) {
		mST = nST;
		mSST = nSST;
		//檢查一下找了沒
		if(mSupportItemGroupMapMappingMap == null){
			refreshModes(nST, nSST);
		}
		return mSupportItemGroupMapMappingMap;
	}
	
	//取得全部的商品「群組」小分類==========
	public Map<String, ModeMapping> getItemGroupMap() {
        // Once a supported map exists, it shadows the all-groups map.
        if(mSupportItemGroupMapMappingMap != null){
			return mSupportItemGroupMapMappingMap;
		}
		return mItemGroupMapMappingMap;
	}
	
	//init「群組」小分類==========
    private void initItemGroupIdFromMap(Map<String, ModeMapping> mappingMap) {
		// An empty map leaves the starting id as it was, and "first" follows the map's iteration
		// order. Example with a fresh flag: entries A then B with only B flagged default gives B;
		// entries A then C with neither flagged gives A.
		if(mappingMap.size() > 0) {
		    ModeMapping initMapping = null;
			for(Entry<String, ModeMapping> symbolSA : mappingMap.entrySet()) {
				UiModeConfig.ModeMapping symbolSAMapping = symbolSA.getValue();
                if(initMapping == null){
                    //沒有預設時，改用第一個
                    initMapping = symbolSAMapping;
                }
				if(symbolSAMapping.isDefaultItemGroup) {
					mIsUpdateInitItemGroupID = true;
					mInitItemGroupID = symbolSAMapping.itemGroupID;
					logger.debug("initCurrentItemGroupID, mCurrentModeMapping={}", mCurrentModeMapping);
					break;
				}
			}//end for(Entry<String, UiModeConfig.ModeMapping> symbolSA
            if(!mIsUpdateInitItemGroupID){
                if(initMapping != null) {
                    mInitItemGroupID = initMapping.itemGroupID;
                    mIsUpdateInitItemGroupID = true;
                }
            }
		}
    }

	public String getItemGroupIdByKey(String key){
        if(DjHelper.isNullOrEmpty(key) == false){
            // Uses the stored market pair; a null or empty key, or one UIConfig cannot resolve,
            // returns null.
            ModeMapping mode = mUIconfig.getSymbolSAByKey(mST, mSST, key);
            if(mode != null){
                return mode.itemGroupID;
            }
        }
        return null;
    }

    public void setCurrentItemGroupID(String itemGroupID) {
		if (DjHelper.isNullOrEmpty(itemGroupID)) {
			itemGroupID = "";
		}
		// Looks in the supported map if one was built since the last reset, otherwise in the
		// all-groups map; a key with no entry sets the selection to null.
		if(mSupportItemGroupMapMappingMap != null){
			mCurrentModeMapping = mSupportItemGroupMapMappingMap.get(UiModeConfig.makeSubKey(itemGroupID, mST, mSST));
		}else {
			mCurrentModeMapping = mItemGroupMapMappingMap.get(UiModeConfig.makeSubKey(itemGroupID, mST, mSST));
		}
		logger.debug("TRACE_MODE, setCurrentItemGroupID, mSupportItemGroupMapMappingMap={}, itemGroupID={}, mCurrentModeMapping={}", mSupportItemGroupMapMappingMap, itemGroupID, mCurrentModeMapping);
	}
	public String getCurrentItemGroupID() {
		logger.debug("getCurrentItemGroupID, mCurrentModeMapping={}", mCurrentModeMapping);
		// The custom id wins over the selection, so after setCustomModeList this is always an
		// empty string.
		String itemGroupID = mCustomItemGroupID;
		if(itemGroupID == null) {
			if (mCurrentModeMapping != null) {
				itemGroupID = mCurrentModeMapping.itemGroupID;
			} else {
				itemGroupID = "";
			}
		}
		return itemGroupID;
	}

	public void setCustomModeList(List<Mode> customModeList) {
		mCustomItemGroupID = "";
		mCustomModeList = customModeList;
	}

	public void selectItemGroupByModeId(int nST, int nSST, String modeID) {
		if (DjHelper.isNullOrEmpty(modeID)) {
			return;
		}

        Map<String, ModeMapping> mappingMap = mUIconfig.getSymbolSAMap(nST, nSST);
        // Scans a fresh map for the given pair and selects the first group whose list holds a mode
        // with that id. setCurrentItemGroupID then builds its key from the stored mST and mSST,
        // not from these arguments.
        for(Entry<String, ModeMapping> entry : mappingMap.entrySet()) {
        	ModeMapping mode = entry.getValue();
        	if(mode != null && mode.list != null) {
				//contains?
				for(UiModeConfig.Mode item : mode.list) {
					if(modeID.equals(item.id)) {
						setCurrentItemGroupID(mode.itemGroupID);
						return;
					}
				}

        	}
        }
	}

	public boolean containsMode(int nST, int nSST, Mode findMode) {
		Map<String, ModeMapping> mappingMap = mUIconfig.getSymbolSAMap(nST, nSST);
		for(Entry<String, ModeMapping> entry : mappingMap.entrySet()) {
			ModeMapping mode = entry.getValue();
			if(mode != null && mode.list != null) {
                // Matching goes through List.contains, so it depends on Mode's equals.
                if(mode.list.contains(findMode) == true){
                    return true;
                }
			}
		}
		return false;
	}

	public List<Mode> getCurrentModeList() {
		List<Mode> ModeList = new ArrayList<>();
		if(mCustomModeList != null){
			ModeList = mCustomModeList;
		}else if(mCurrentModeMapping != null){
			ModeList = mCurrentModeMapping.list;
		}
		logger.debug("TRACE_MODE, getCurrentModeList, modeList.size={}", ModeList.size());
		return ModeList;
	}

	//重設小分裡
	public void resetData(){
		// Keeps the all-groups map and any custom list and id; initData calls this before loading
		// the all-groups map.
		mCurrentModeMapping = null;
		mIsUpdateInitItemGroupID = false;
		logger.debug("TRACE_MODE, resetData, mCurrentModeMapping={}", mCurrentModeMapping);
		//初始化,用來過濾商品用
		if(AppConfig.mEnableNewSymbolPageHTMLMenu) {
			//新版
			mInitItemGroupID = CONDID_SUBSCRIBE_DISABLE;
		}else{
			//舊版
			mInitItemGroupID = "";
		}
		//清除目前的map
		mSupportItemGroupMapMappingMap = null;
		//初始化市場
		mST = MarketType.TW_STOCK.getValue();
		mSST = 0;

	}

}
