/*
 * Keeps the in-memory list of favourite indicators, loaded from the data service's alert list of
 * ScriptRefs and written back through the same service. Loading turns each reference into an
 * IndicatorItem: the script type keeps its group id and GUID and is named with a themed prefix
 * plus the GUID's last five characters, while other ids keep only the number. When the service has
 * no data yet, the parent is asked to show loading and the list stays as it was. setSymbolService
 * must be called first, otherwise loading clears the list.
 */
package com.garnebex.djchartmode.ta.param;

import com.garnebex.resources.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.ScriptRef;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavIndicatorManager {

	private static final Logger logger = LoggerFactory.getLogger(FavIndicatorManager.class);

	/**
	 * Constructors and copyFrom copy the group id and GUID as new strings by concatenation,
	 * keeping null as null.
	 */
	public static class IndicatorItem
	{
		public int mID		              = 0;
		public String mIndicatorName      = "";
		public String mXSIndGroupID		  = null;
		public String mXSScriptGUID		  = null;
		
		public static int INDICATOR_TYPE_NONE				= 0;
		/**
		 * The adapter treats plain ids at or above 10000 as PC indicators. 9999 marks a script
		 * indicator, whose identity is its group id plus GUID.
		 */
		public static int INDICATOR_TYPE_PC_START			= 10000;
		public static int INDICATOR_TYPE_XSScript			= 9999;
		public static int INDICATOR_TYPE_UI_GROUP_ITEM		= -2;		// 群組項目 ( ListView動態使用 )
		public static int INDICATOR_TYPE_UI_NOT_SELECT		= -1;		// 不勾選項目 ( ListView動態使用 )
		
		public IndicatorItem(){
			mID              = 0;
			mIndicatorName   = "";
			mXSIndGroupID	 = null;
			mXSScriptGUID    = null;
		}
		
		public IndicatorItem(int nID){
			mID              = nID;
			mIndicatorName   = "";
			mXSIndGroupID	 = null;
			mXSScriptGUID    = null;
		}
		
		public IndicatorItem(IndicatorItem indicatorItem) {
			mID				 = indicatorItem.mID;
			mIndicatorName   = indicatorItem.mIndicatorName;
			mXSIndGroupID    = null == indicatorItem.mXSIndGroupID ? null : "" + indicatorItem.mXSIndGroupID;
			mXSScriptGUID    = null == indicatorItem.mXSScriptGUID ? null : "" + indicatorItem.mXSScriptGUID;
		}
		
		public IndicatorItem(int id, String xsIndGroupID, String xsScriptGUID, String name) {
			mID				 = id;
			mIndicatorName   = name;
			mXSIndGroupID	 = null == xsIndGroupID ? null : "" + xsIndGroupID;
			mXSScriptGUID	 = null == xsScriptGUID ? null : "" + xsScriptGUID;
		}

		public IndicatorItem copyFrom(IndicatorItem indicatorItem) {
			mID				 = indicatorItem.mID;
			mIndicatorName   = indicatorItem.mIndicatorName;
			mXSIndGroupID	 = null == indicatorItem.mXSIndGroupID ? null : "" + indicatorItem.mXSIndGroupID;
			mXSScriptGUID	 = null == indicatorItem.mXSScriptGUID ? null : "" + indicatorItem.mXSScriptGUID;
			return this;
		}
		
		/**
		 * 取得字串最後幾碼
		 * @param str
		 * @param digit 最後幾碼
		 * @return 最後幾碼之字串
		 */
		 public static String lastChars(String str, int digit)
		 {
		     if (str == null)
		     {
		         return "";
		     }
		     
		     int len = str.length();
		     if (digit >= len)
		     {
		         return str + "";
		     }
		     return str.substring(len-digit);
		 }
	}

	// List of active indicators.
	protected ArrayList<IndicatorItem> mFavIndicatorList = new ArrayList<>();	
	private boolean mbUseFakeData = false;
	private DataManager mSymbolSvc = null;
	private TAParamManager mParent = null;

	public FavIndicatorManager(TAParamManager parent) {
		mParent = parent;
	}
	
	public void setSymbolService(DataManager service) {
		mSymbolSvc = service;
	}
	
	public void loadFavIndicators() {
		// [Debug] 利用假資料做測試.
		if (mbUseFakeData && (0 == mFavIndicatorList.size()))
		{
			addDefaultIndicators();
			return ;
		}

		if (null == mSymbolSvc) {
			mFavIndicatorList.clear();
			return ;
		}
		
		List<ScriptRef> data = mSymbolSvc.getAlerts();
		// Null data: wait for the service event.
		if (null == data) {
			logger.debug("FavIndicator get data is null, wait event ");
			if (null != mParent) {
				mParent.setLoadingVisible(true);
			}
		}
		else
		{
			fillIndicatorList(data);
			if (null != mParent) {
				mParent.setLoadingVisible(false);
			}
		}
	}
	
	public void fillIndicatorList(List<ScriptRef> data) 
	{
		mFavIndicatorList.clear();
		
		int size = data.size();
		for (int i=0; i<size; i++)
		{
			ScriptRef indicator = data.get(i);
			// Entries that are null or have no id are skipped, so the list can end up shorter than
			// the data.
			if ((null == indicator) || (null == indicator.getId()))
			{
				continue ;
			}
			
			IndicatorItem  indicatorItem = null;
			int id = Integer.valueOf(indicator.getId());
			
			if (IndicatorItem.INDICATOR_TYPE_XSScript == id)
			{
					String xsIndGroupID = indicator.getIndGroupId();
					String xsScriptGUID = indicator.getScriptGuid(); 
					String str = ThemeManager.getInstance().getUIText(AppResources.StringRes.fav_indicator_xs_indicator_prefix);
					
					// With GUID "abcdefgh" the name is the prefix followed by "defgh"; a GUID of
					// five characters or fewer is used whole.
					String lastFiveChars = IndicatorItem.lastChars(xsScriptGUID, 5);
					String xsIndicatorName = str + lastFiveChars;
					indicatorItem = new IndicatorItem(id, xsIndGroupID, xsScriptGUID, xsIndicatorName);
			}
			else
			{
				indicatorItem = new IndicatorItem(id);
			}
			mFavIndicatorList.add(indicatorItem);
		}
	}

	public void saveFavIndicators(ArrayList<ScriptRef> favIndicatorList)
	{
		// Needs setSymbolService to have been called.
		mSymbolSvc.setAlerts(favIndicatorList);
	}
	
	public ArrayList<IndicatorItem> getFavIndicatorList() {
		return mFavIndicatorList;
	}
	
	public boolean hasSymbolData()
	{
		if (null == mSymbolSvc) {
			return false;
		}
		return (null != mSymbolSvc.getAlerts());
	}
	
	
	// -----------------------------------
	// Private Methods
	// -----------------------------------
	private void addDefaultIndicators()
	{
		// Appends eleven fixed ids in this order, without names or script data.
		IndicatorItem item = new IndicatorItem( 3009 );
		mFavIndicatorList.add( item );
		item = new IndicatorItem( 3015 );
		mFavIndicatorList.add( item );
		item = new IndicatorItem( 3010 );
		mFavIndicatorList.add( item );
		item = new IndicatorItem(1);
		mFavIndicatorList.add( item  );
		item = new IndicatorItem(2);
		mFavIndicatorList.add(  item );
		item = new IndicatorItem(3);
		mFavIndicatorList.add( item  );
		item = new IndicatorItem(1002);
		mFavIndicatorList.add( item  );
		item = new IndicatorItem(1020);
		mFavIndicatorList.add( item  );
		
		item = new IndicatorItem(1007);
		mFavIndicatorList.add( item  );
		item = new IndicatorItem(1004);
		mFavIndicatorList.add( item  );
		item = new IndicatorItem(78);
		mFavIndicatorList.add( item  );
	}
}
