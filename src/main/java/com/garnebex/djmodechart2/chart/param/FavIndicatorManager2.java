/*
 * Keeps the favourite-indicator list, rebuilding it from the ScriptLink list supplied by a
 * DataManager. Call setSymbolService before refreshing or saving; without a service, a refresh
 * empties the list. A refresh either rebuilds the list and reports loading false to the
 * FavIndicatorLoadListener, or, while the service still returns null, leaves the list as it is and
 * reports loading true so the caller can wait for data. Links with id 9999 become script
 * indicators with group id, GUID and a generated name; any other id is kept as a bare id.
 */
package com.garnebex.djmodechart2.chart.param;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodechart2.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的最愛指標設定
 */
public class FavIndicatorManager2 {
	private static final Logger logger = LoggerFactory.getLogger(FavIndicatorManager2.class);

	/**
	 * One list entry: a built-in indicator id, an XS script indicator (id 9999 with a script
	 * GUID), or a UI placeholder using the negative ids.
	 */
	public static class FavIndicator {
		// 前面 magic number , 請移到 client 定義
		public static int		INDICATOR_TYPE_PC_START 		= 10000; // pc 開始
		public static int		INDICATOR_TYPE_NONE 			= 0;
		public static int		INDICATOR_TYPE_XSScript 	 	= 9999;
		public static int		INDICATOR_TYPE_UI_GROUP_ITEM 	= -2; // new 群組標題 placeholder,
		public static int 		INDICATOR_TYPE_UI_NOT_SELECT 	= -1; // default
		public static int 		INDICATOR_UI_GROUP_ID 			= 0; // 群組範圍

		public int 		mID = 0;	// -1:未選擇, -2:placeholder for 視覺分隔群組, > 0: valid indicator
		public String 	mIndicatorName = "";	// for 未選擇, 群組, indicator 名稱
		public String 	mXSIndGroupID = null;	// 群組 id
		public String 	mXSScriptGUID = null;	// script ref guid, != null: valid

		public FavIndicator() {

		}

		/**
		 * The null checks keep a missing group id or GUID as null, since "" + null would give the
		 * text "null".
		 */
		public FavIndicator(int id, String xsIndGroupID, String xsScriptGUID, String name) {
			mID = id; // 使用 INDICATOR_TYPE_XSScript
			mIndicatorName = name;
			mXSIndGroupID = (xsIndGroupID == null ? null : "" + xsIndGroupID);
			mXSScriptGUID = (xsScriptGUID == null ? null : "" + xsScriptGUID);
		}

		public FavIndicator(int id) {
			mID = id; // 使用 系統內定指標
			mIndicatorName = "";
			mXSIndGroupID = null;
			mXSScriptGUID = null;
		}

		public FavIndicator(FavIndicator src) {
			// 複製 instance
			this.mID = src.mID;
			this.mIndicatorName = src.mIndicatorName;
			this.mXSIndGroupID = (src.mXSIndGroupID == null ? null : "" + src.mXSIndGroupID);
			this.mXSScriptGUID = (src.mXSScriptGUID == null ? null : "" + src.mXSScriptGUID);
		}

		/**
		 * Same copy as the copy constructor, but into an existing entry; returning this allows
		 * chaining.
		 */
		public FavIndicator copyFrom(FavIndicator src) {
			// 複製 instance
			this.mID = src.mID;
			this.mIndicatorName = src.mIndicatorName;
			this.mXSIndGroupID = (src.mXSIndGroupID == null ? null : "" + src.mXSIndGroupID);
			this.mXSScriptGUID = (src.mXSScriptGUID == null ? null : "" + src.mXSScriptGUID);
			return this;
		}

		/**
		 * 從字串尾部取出指定長度的字串
		 */
		public static String getTail(String str, int length) {
			// A null string gives "" and a length at least as long as the string returns all of
			// it; e.g. "AB12CDE" with length 5 gives "12CDE". A negative length makes substring
			// throw.
			if (str == null) {
				return "";
			}

			int strLen = str.length();
			if (length >= strLen) {
				return "" + str;
			}

			return str.substring(strLen - length);
		}


	} // end inner class FavIndicator



	/***********************************************************/
	/* INSTANCE MEMBER */
	/** 我的最愛指標清單 */
	protected ArrayList<FavIndicator> mFavIndicatorList = new ArrayList<FavIndicator>();
	private boolean mbUseFakeData = false;

	/** 產生指標清單時需要 */
	private DataManager mSymbolSvc = null;
	private FavIndicatorLoadListener mParent = null; // 傳回 load data 事件 to listener



	/***********************************************************/
	/** PUBLIC METHOD */

	/** constructor */
	public FavIndicatorManager2(FavIndicatorLoadListener parent) {
		// 暫存 parent
		mParent = parent;
	}

	/**
	 * 設定 data service
	 */
	public void setSymbolService(DataManager symbolSvc) {
		// reference data service
		mSymbolSvc = symbolSvc;
	}

	/**
	 * 刷新我的最愛指標清單
	 */
	public void refreshFavIndicators() {
		// Defaults are seeded only into an empty list, so a repeated refresh keeps the existing
		// entries.
		if(mbUseFakeData && mFavIndicatorList.size() == 0){
			addDefaultIndicators();
			return;
		}
		if (mSymbolSvc == null) {
			mFavIndicatorList.clear(); // 全部重建
			return;
		} else {
			// refresh from data service
			List<ScriptLink> scriptLinks = mSymbolSvc.getSymbolList();
			// A null list means the service has no data yet, so the current entries stay and the
			// listener is told loading is still in progress.
			if (scriptLinks == null) {
				// just wait for data changed event
				logger.debug("FavIndicator get data is null, wait event ");
				if (mParent != null) {
					mParent.onLoadingChanged(true);
				}
			} else {
				// recreate data
				buildIndicatorList(scriptLinks);
				if (mParent != null) {
					mParent.onLoadingChanged(false);
				}
			}
		}
	}

	// fake data 的預設指標清單
	private void addDefaultIndicators(){
		// Eleven built-in ids are added in this fixed order.
		FavIndicator indicator = new FavIndicator(3009);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(3015);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(3010);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(1);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(2);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(3);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(1002);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(1020);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(1007);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(1004);
		mFavIndicatorList.add(indicator);
		indicator = new FavIndicator(78);
		mFavIndicatorList.add(indicator);
	}

	/**
	 * 從 server Data 產生我的最愛指標清單
	 */
	public void buildIndicatorList(List<ScriptLink> scriptLinks) {
		int favItemID;
		String favICC;	// indicator group id
		String favScriptCode;
		String favName;
		FavIndicator favIndicator;
		// Rebuilds from scratch, so entries from an earlier build never carry over.
		mFavIndicatorList.clear();

		int size = scriptLinks.size();
		for(int i = 0; i < size; i++) {
			ScriptLink link = scriptLinks.get(i);
			// Null links and links without an id are skipped, so the result can be shorter than
			// the input.
			if(link == null || link.getId() == null) {
				continue;
			}
			// A non-numeric id throws NumberFormatException, which leaves the list partly rebuilt.
			favItemID = Integer.valueOf(link.getId());

			// 自訂 XS indicator
			if (FavIndicator.INDICATOR_TYPE_XSScript == favItemID) {
				favICC 	= link.getIndGroupId();
				favScriptCode = link.getScriptGuid();
				// The name is the themed prefix plus the last five characters of the GUID, or the
				// whole GUID if it is shorter, or the prefix alone if the GUID is null.
				favName = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.fav_indicator_xs_indicator_prefix) +
						FavIndicator.getTail(favScriptCode, 5); // prefix + 最後 5 碼
				favIndicator = new FavIndicator(favItemID, favICC, favScriptCode, favName);
			} else {
				favIndicator = new FavIndicator(favItemID);
			}

			mFavIndicatorList.add(favIndicator);
		}
	}

	/**
	 * save favList 從 UI
	 */
	public void saveFavIndicators(ArrayList<ScriptLink> favList) {
		// Requires setSymbolService first; it does not touch mFavIndicatorList, which changes only
		// on the next refresh or build.
		mSymbolSvc.setSymbolList(favList);
	}

	/**
	 * 取得最愛指標清單
	 */
	public ArrayList<FavIndicator> getFavIndicatorList() {
		// Returns the live list, so callers see later rebuilds, and any change they make alters
		// this manager's list.
		return mFavIndicatorList;
	}

	/**
	 * 是否已有 symbol 資料
	 */
	public boolean hasSymbolData() {
		// This is true once the service returns a non-null symbol list, even if that list is
		// empty.
		if (mSymbolSvc == null) {
			return false;
		} else {
			return (mSymbolSvc.getSymbolList() != null);
		}
	}





} // end class FavIndicatorManager2
