/*
 * A deprecated ModeGroupSource that keeps the selected group as a plain id string. It asks
 * UIConfig for that group's mode list on every getModeList or setCurrentItemGroupID call and
 * caches the latest list. Construction picks the first group flagged default from the all-groups
 * map, leaving an empty id when none is flagged. A custom list set through setCustomModeList
 * overrides both the id and the list. refreshModes, resetData and selectItemGroupByModeId do
 * nothing, and getItemGroupIdByKey and containsMode always return null and false.
 */
package com.garnebex.djmodesymbolhtml.view.modegroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig.Mode;
import com.garnebex.djcore.util.DjHelper;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class LegacyModeGroupSource implements ModeGroupSource {
    private static final Logger logger = LoggerFactory.getLogger(LegacyModeGroupSource.class);

    //使用的webConfig 資料類別
    private UIConfig mUIconfig;
    private int mST;
    private int mSST;

    //進來第一次就會init
    private String mCurrentItemGroupID = "";

    //可使用的「群組」小分類map
    private Map<String, UiModeConfig.ModeMapping> mItemGroupMapMappingMap;

    //客製化
    private String mCustomItemGroupID;
    private List<Mode> mCustomModeList;
    /**
     * The last list fetched, or the custom list; null until one of those happens.
     */
    private List<Mode> mCurrentModeList;

    //初始化
    public LegacyModeGroupSource() {
    	//init實體
    	mUIconfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    	//取得可支援的「群組」小分類==========
    	initData();
    }
    
    private void initData() {
    	//取得「群組」小分類==========
    	mItemGroupMapMappingMap = mUIconfig.getSymbolSAMapAll();
    	//取得本來預定的「群組」小分類==========
		initCurrentItemGroupID(mItemGroupMapMappingMap);
	}

	public List<Mode> getModeList(int nST, int nSST) {
		mST = nST;
		mSST = nSST;
	    mCurrentModeList = mUIconfig.getSymbolSAList(mCurrentItemGroupID, nST, nSST);
	    return mCurrentModeList;
	}

	//取得支援的商品「群組」小分類==========
	public Map<String, UiModeConfig.ModeMapping> getSupportItemGroupMap(int nST, int nSST) {
		mST = nST;
		mSST = nSST;
		// Not cached: each call asks UIConfig again.
		return mUIconfig.getSymbolSAMap(nST, nSST);
	}
	
	//取得全部的商品「群組」小分類==========
	public Map<String, UiModeConfig.ModeMapping> getItemGroupMap() {
		return mItemGroupMapMappingMap;
	}
	
	//init「群組」小分類==========
    private void initCurrentItemGroupID(Map<String, UiModeConfig.ModeMapping> mappingMap) {
		// There is no fallback to the first entry, so without a default-flagged group the id stays
		// empty.
		if(mappingMap.size() > 0) {
			for(Entry<String, UiModeConfig.ModeMapping> symbolSA : mappingMap.entrySet()) {
				UiModeConfig.ModeMapping symbolSAMapping = symbolSA.getValue();
				if(symbolSAMapping.isDefaultItemGroup) {
					mCurrentItemGroupID = symbolSAMapping.itemGroupID;
					logger.debug("initCurrentItemGroupID, mCurrentItemGroupID={}", mCurrentItemGroupID);
					break;
				}
			}
		}
    }
	public void setCurrentItemGroupID(String itemGroupID) {
		if (DjHelper.isNullOrEmpty(itemGroupID)) {
			itemGroupID = "";
		}
		mCurrentItemGroupID = itemGroupID;
		logger.debug("setCurrentItemGroupID, mCurrentItemGroupID={}", mCurrentItemGroupID);
		// Uses the market pair stored by the last getModeList or getSupportItemGroupMap call,
		// which is 0 and 0 before either runs.
		mCurrentModeList = mUIconfig.getSymbolSAList(mCurrentItemGroupID, mST, mSST);
	}
	
	public String getCurrentItemGroupID() {
		logger.debug("getCurrentItemGroupID, mCurrentItemGroupID={}", mCurrentItemGroupID);

		//檢視是否需要設定客製化Group ID客製化
		if(mCustomItemGroupID != null){
			// This overwrites the stored id itself, so once setCustomModeList has run the id stays
			// an empty string.
			mCurrentItemGroupID = mCustomItemGroupID;
		}
		return mCurrentItemGroupID;
	}

	public void setCustomModeList(List<Mode> mCustomModeList) {
		mCustomItemGroupID = "";
		this.mCustomModeList = mCustomModeList;
	}

	public List<Mode> getCurrentModeList() {
		if(mCustomModeList != null){
			mCurrentModeList = mCustomModeList;
		}
		return mCurrentModeList;
	}

	public boolean containsMode(int nST, int nSST, UiModeConfig.Mode findMode) {
        return false;
    }

	public void selectItemGroupByModeId(int nST, int nSST, String modeID) {

	}

	//=======無效掉的方法===========================================================
	public String getItemGroupIdByKey(String key) {

		return null;
	}

	public void refreshModes(int nST, int nSST){

	}

	//重設小分裡
	public void resetData(){

	}

}//end of LegacyModeGroupSource
