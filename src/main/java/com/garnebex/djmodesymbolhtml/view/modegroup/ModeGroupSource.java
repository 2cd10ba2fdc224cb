/*
 * Contract for supplying a symbol page's modes grouped into item groups for a market type and
 * subtype. Callers read the supported or full group maps, pick the current group directly or by
 * mode id, may replace the list with a custom one, and can rebuild or reset cached group data.
 */
package com.garnebex.djmodesymbolhtml.view.modegroup;

import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig.Mode;

import java.util.List;
import java.util.Map;

public interface ModeGroupSource {
	public List<Mode> getModeList(int nST, int nSST);
	
	//取得支援的商品「群組」小分類＠此＠商品=無法跨分類==========
	public Map<String, UiModeConfig.ModeMapping> getSupportItemGroupMap(int nST, int nSST);
	//取得全部的商品「群組」小分類==========
	public Map<String, UiModeConfig.ModeMapping> getItemGroupMap();

	public void setCurrentItemGroupID(String itemGroupID);
	public String getCurrentItemGroupID();

	public void setCustomModeList(List<Mode> customModeList);
	public List<Mode> getCurrentModeList();

	public void selectItemGroupByModeId(int nST, int nSST, String modeId);
	public boolean containsMode(int nST, int nSST, Mode findMode);

	public String getItemGroupIdByKey(String key);
	//===支援動態換歸檔的method===========================================================
	public void refreshModes(int nST, int nSST);
	//重設小分裡
	public void resetData();

}//end of interface ModeGroupSource
