/*
 * Keeps three lists: a mapping table parsed from comma-separated rows, the raw favourite indicator
 * list, and a converted list in which each favourite carries the mapped number (mMID) found for it
 * in the table. loadMappingTable has to run before setFavIndicators or rebuildConvertedFavItems,
 * or every favourite gets INDICATOR_TYPE_NONE. Callers receive the converted list by reference and
 * can also change it directly through addConvertedItem and removeConvertedItem. In the table,
 * XSScript rows are marked by a "9999_" prefix on the second column and are matched by GUID.
 */
package com.garnebex.djchartmode.ta.param;

import java.util.ArrayList;

public class FavIndicatorManager2 {

	// 指標對應表格
	private ArrayList<MappedIndicatorItem> mConvertedMappingTable = new ArrayList<MappedIndicatorItem>();
	
	// 儲存原始的 "我的技術指標" 清單
	private ArrayList<FavIndicatorManager.IndicatorItem> mFavIndicatorItems = new ArrayList<FavIndicatorManager.IndicatorItem>();
	
	// 儲存轉換後的檔案資訊：外部呼叫會用到
	private ArrayList<MappedIndicatorItem> mConvertedFavIndicatorItems = new ArrayList<MappedIndicatorItem>();
	
	// XSScript 指標所使用的 ID 與對應表格中的前綴
	private final int XSSCRIPT_ID 					    = 9999;  // 目前採用的特殊 Xsscript 編號
	/**
	 * Evaluates to "9999_". It is the prefix that sits in front of a GUID in the table's second
	 * column.
	 */
	private final String XSSCRIPT_ID_START_PRIFIX = XSSCRIPT_ID + "_";
	
	public static class MappedIndicatorItem extends FavIndicatorManager.IndicatorItem {
		// 以下為指標編號
		public int mMID = 0;
		
		// 記錄該指標對應的顯示文字, 以及勾選方式
		public IndicatorUIInfo mUIInfo = null;
		
		// 建構子
		public MappedIndicatorItem() {
			super();
		}
		public MappedIndicatorItem(int mappedID, int id, String xsscriptTextId, String xsscriptGUID, String flag) {
			super(id, xsscriptTextId, xsscriptGUID, flag);
			mMID = mappedID;
		}
		/**
		 * The parent copy constructor copies the base indicator fields, and then the mapped number
		 * is attached.
		 */
		public MappedIndicatorItem(int mappedId, FavIndicatorManager.IndicatorItem mTemp) {
			super(mTemp);
			mMID = mappedId;
		}
		public MappedIndicatorItem(MappedIndicatorItem mTemp) {
			super(mTemp);
			this.mMID = mTemp.mMID;
		}
		/**
		 * Returns this so calls can be chained. The mUIInfo field is left unchanged.
		 */
		public MappedIndicatorItem copyFrom(MappedIndicatorItem source) {
			super.copyFrom(source);
			this.mMID = source.mMID;
			return this;
		}
		
		// 編號介於 100 與 200 之間 (不含)
		public boolean isSpecialRange() {
			// Both bounds are exclusive: 101 through 199 give true, while 100 and 200 give false.
			if(100 < mMID && 200 > mMID)
				return true;
			else
				return false;
		}
		
		// 編號大於 200 且不是 XSScript 指標
		public boolean isCustomType() {
			// Example: 201 gives true unless it equals INDICATOR_TYPE_XSScript. Every value of 200
			// or less gives false.
			if(200 < mMID && INDICATOR_TYPE_XSScript != mMID)
				return true;
			else
				return false;
		}
		
		// 特殊樣式：群組項目
		public boolean isUiGroupItem() {
			return (INDICATOR_TYPE_UI_GROUP_ITEM == mMID) ? true : false;
		}
		
		// 特殊樣式：選項未選取
		public boolean isUiNotSelect() {
			return (INDICATOR_TYPE_UI_NOT_SELECT == mMID) ? true : false;
		}
	}
	
	/**
	 * 記錄指標或是特殊的 UI Item 資訊
	 */
	public static class IndicatorUIInfo {
		// 以下為指標編號
		public int mMID = 0;
		// 子頁面旗標
		public int mSubPageFlag = 0;
		// 子項目的排列順序
		public String[] mSubPageItem = null;
		// 指標名稱
		public String mIndicatorName = "";
		
		public IndicatorUIInfo() {
			mMID = 0;
			mSubPageFlag = 0;
			mSubPageItem = null;
			mIndicatorName = "";
		}
		/**
		 * When subPage is null or empty, mSubPageItem stays null. Otherwise each element is copied
		 * into a new array through "" + s, so a null element becomes the text "null".
		 */
		public IndicatorUIInfo(int mappedId, int subPageFlag, String[] subPage, String optText) {
			mMID = 0;
			mSubPageFlag = 0;
			mSubPageItem = null;
			mIndicatorName = "";
			mMID = mappedId;
			mSubPageFlag = subPageFlag;
			mIndicatorName = optText;
			
			if(null != subPage && 0 < subPage.length) {
				int iSubCount = subPage.length;
				mSubPageItem = new String[iSubCount];
				for(int i = 0; i < iSubCount; i++) {
					mSubPageItem[i] = "" + subPage[i];
				}
			}
		}
		
		/**
		 * If the source has no sub page items, this object keeps its existing mSubPageItem rather
		 * than clearing it.
		 */
		public void copyFrom(IndicatorUIInfo mNew) {
			mMID = mNew.mMID;
			mSubPageFlag = mNew.mSubPageFlag;
			mIndicatorName = mNew.mIndicatorName;
			if(null != mNew.mSubPageItem && 0 < mNew.mSubPageItem.length) {
				int iSubCount = mNew.mSubPageItem.length;
				mSubPageItem = new String[iSubCount];
				for(int i = 0; i < iSubCount; i++) {
					mSubPageItem[i] = "" + mNew.mSubPageItem[i];
				}
			}
		}
	}
	
	public FavIndicatorManager2() { }
	
	// 載入指標對應表格資料
	public void loadMappingTable(String[] mSource) {
		// Rows are appended to the table and the table is never cleared, so loading twice adds
		// every row again.
		parseMappingTable(mSource);
	}
	
	// 設定被選定的 "我的技術指標"清單
	public void setFavIndicators(ArrayList<FavIndicatorManager.IndicatorItem> mInputFavIndicators) {
		// A null argument leaves both lists unchanged. An empty list clears them both.
		if(null == mInputFavIndicators)
			return;
		mFavIndicatorItems.clear();
		mFavIndicatorItems.addAll(mInputFavIndicators);
		// The rebuild throws away any items added or removed through addConvertedItem or
		// removeConvertedItem.
		rebuildConvertedFavItems();
	}
	
	/**
	 * 依目前保存的 "我的技術指標"清單來重建轉換資料
	 */
	public void rebuildConvertedFavItems() {
		mConvertedFavIndicatorItems.clear();
		int iSize = mFavIndicatorItems.size();
		FavIndicatorManager.IndicatorItem mCurrentItem = null;
		int mMID = 0;
		MappedIndicatorItem mNewItem = null;
		for(int i = 0; i < iSize; i++) {
			mCurrentItem = mFavIndicatorItems.get(i);
			// 依據 ID 與編號取得表格編號
			mMID = findMid(mCurrentItem.mID, mCurrentItem.mXSScriptGUID);
			// 新建轉換後物件
			mNewItem = new MappedIndicatorItem(mMID, mCurrentItem);
			// 加入轉換後清單
			mConvertedFavIndicatorItems.add(mNewItem);
		}
	}
	
	/**
	 * 提供指標增加轉換資料清單
	 * @param mMappedIndicator
	 * @return
	 */
	public boolean addConvertedItem(MappedIndicatorItem mMappedIndicator) {
		if(null == mMappedIndicator)
			return false;
		// There is no duplicate check, so the same mMID can appear more than once.
		mConvertedFavIndicatorItems.add(mMappedIndicator);
		return true;
	}
	
	/**
	 * 提供指標移除轉換資料清單
	 * @param mMappedIndicator 將此指標移除
	 * @return
	 */
	public boolean removeConvertedItem(MappedIndicatorItem mMappedIndicator) {
		if(null == mMappedIndicator)
			return false;
		int iSize = mConvertedFavIndicatorItems.size();
		MappedIndicatorItem _mTempIcation = null;
		for(int i = 0; i < iSize; i++) {
			_mTempIcation = mConvertedFavIndicatorItems.get(i);
			// Only the first entry with an equal mMID is removed. The method returns true whether
			// or not anything matched.
			if(_mTempIcation.mMID == mMappedIndicator.mMID) {
				mConvertedFavIndicatorItems.remove(_mTempIcation);
				break;
			}
		}
		return true;
	}
	
	// 提供 UI 查詢轉換後結果
	public ArrayList<MappedIndicatorItem> getConvertedFavItems() {
		// Returns the live list rather than a copy, so a caller's changes alter this manager's
		// state.
		return mConvertedFavIndicatorItems;
	}
	
	/**
	 * 依指標 ID 與 XSScript GUID 於對應表格中查詢對應編號
	 * 
	 * @param nID
	 * @param sXsscriptID
	 * @return
	 */
	public int findMid(int nID, String sXsscriptID) {
		// 找不到時回傳 INDICATOR_TYPE_NONE
		int mReturnResult = MappedIndicatorItem.INDICATOR_TYPE_NONE;
		// 於對應表格中搜尋比對
		MappedIndicatorItem mTempItem = null;
		int iSize = mConvertedMappingTable.size();
		
		for(int i = 0; i < iSize; i++) {
			mTempItem = mConvertedMappingTable.get(i);
			// The first matching row in table order wins. If either GUID is null, the ID alone
			// decides the match; otherwise the GUIDs must be equal ignoring case. For a plain
			// indicator row the table GUID is null, so any query with that ID matches it.
			if(nID == mTempItem.mID) {
				if(null == sXsscriptID || null == mTempItem.mXSScriptGUID) {
					mReturnResult = mTempItem.mMID;
					break;
				} else if(0 == sXsscriptID.compareToIgnoreCase(mTempItem.mXSScriptGUID)) {
					mReturnResult = mTempItem.mMID;
					break;
				}
			}
		}
		
		return mReturnResult;
	}
	
	/**
	 * 依對應編號於對應表格中查詢項目
	 * 
	 * @param mMID
	 * @return
	 */
	public MappedIndicatorItem findMappingById(int mMID) {
	  // 於對應表格中搜尋比對
    MappedIndicatorItem mTempItem = null;
    int iSize = mConvertedMappingTable.size();
    
    for(int i = 0; i < iSize; i++) {
      mTempItem = mConvertedMappingTable.get(i);
      // Returns the first row with this mapped number, or null when no row has it.
      if(mMID == mTempItem.mMID)
        return mTempItem;
    }
	  
	  return null;
	}
	
	/**
	 * 回傳目前選定指標數量
	 * @return
	 */
	public int getFavCount() {
		return mConvertedFavIndicatorItems.size();
	}
	
	/**
	 * 確認是否有選定符合給定編號的指標
	 * @param mMID
	 * @return 有選定則回傳 true ; 反之回傳 false
	 */
	public boolean containsFavMid(int mMID) {
		MappedIndicatorItem mTemp;
		int iSize = mConvertedFavIndicatorItems.size();
		if(0 == iSize)
			return false;
		for(int i = 0; i < iSize; i++) {
			mTemp = mConvertedFavIndicatorItems.get(i);
			if(mMID == mTemp.mMID)
				return true;
		}
		
		return false;
	}
	
	/**
	 * 回傳被設定的轉換表格大小
	 */
	public int getMappingCount() {
		return mConvertedMappingTable.size();
	}
	
	/**
	 * 將字串陣列的內容解析後放入對應表格中
	 * 
	 * @param values 每列以逗號分隔的表格內容
	 */
	private void parseMappingTable(String[] values) {
		int iGetSize = 0;
		// A null array makes this line throw NullPointerException.
		int iCount = values.length;
		String sFields[] = null;
		for(int i = 0; i < iCount; i++) {
			// 拆解每一列的欄位內容
			sFields = values[i].split(",");
			// 需有四個欄位：第一欄為對應編號, 第二欄為指標 ID 或 XSScript 前綴加 GUID
			iGetSize = sFields.length;
			// Rows with more or fewer than four fields are skipped without any notice.
			if(4 == iGetSize) {
				MappedIndicatorItem mNewItem = null;
				int mMID = 0;
				int mID = XSSCRIPT_ID;
				String sXsscriptID = null;
				String sXsscriptGUID = null;
				String sFlag = sFields[2];
				String sIndicatorName = sFields[3];
				
				// A non-numeric number column throws NumberFormatException and ends the parse.
				// Rows parsed before it stay in the table.
				mMID = Integer.parseInt(sFields[0]);
				// Example: "150,9999_abc,1,Name" keeps mID at 9999, with sXsscriptID "9999" and
				// GUID "abc". In contrast, "150,12,1,Name" gives mID 12 and leaves both strings
				// null.
				if(sFields[1].startsWith(XSSCRIPT_ID_START_PRIFIX)) {
					// XSScript 指標：前綴之後為 GUID
					sXsscriptID = Integer.toString(XSSCRIPT_ID);
					sXsscriptGUID = sFields[1].substring(XSSCRIPT_ID_START_PRIFIX.length());
				} else {
					// 一般指標 ID
					mID = Integer.parseInt(sFields[1]);
				}
				
				// 建立對應項目並放入對應表格
				mNewItem = new MappedIndicatorItem(mMID, mID, sXsscriptID, sXsscriptGUID, sIndicatorName);
				mConvertedMappingTable.add(mNewItem);
			}
		}
	}
}
