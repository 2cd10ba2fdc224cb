/*
 * Loads announcement content for a type from the FileStore of one tsID and shows it in an
 * AnnounceView as a full-screen popup through the page host or the container host.
 * showAnnouncement shows the content whenever there is some. showIfChanged shows it only when the
 * file's last-modified time differs from the time stored in SharedPreferences, and then stores the
 * new time. Loaded text is cached in mDataMap per service code. The constructor registers the
 * instance on EventBus under ANNOUNCE_CONTROLLER so AnnounceView close actions reach dismiss.
 * reset unregisters it and clears the hosts and caches.
 */
package com.garnebex.djappbase.controller.announce;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.PrefsEditorWriter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnounceManagerImpl implements AnnounceManager {
	
	private final Logger logger = LoggerFactory
			.getLogger(getClass());
	
	private PageWindowListener mPageHost;
	private ModePageListener mPageContainerHost;

	private Context mContext;
	private FileStore mCacheService;
	private AnnounceViewListener mAnnounceViewListener;
	private AllAgreeListener mAllAgreeListener;
	private Set<String> mShowingAnnounceSet = new HashSet<String>();
	private String mTsID;
	/**
	 * Caches loaded text per service code. A missing or empty file is cached as "" so it is not
	 * read again until the entry is removed or reset runs.
	 */
	private Map<String,String> mDataMap =new HashMap<String,String>();
	/**
	 * Registers on EventBus right away. reset is the only method here that unregisters.
	 */
	public AnnounceManagerImpl(Context context,String tsID){
		this.mContext =context;
		this.mTsID = tsID;
		this.mCacheService = AppContextHolder.getFileStore(mTsID);
		EventBus.register(ANNOUNCE_CONTROLLER,this);
	}
	
	@Override
	public void reset(){
		EventBus.unregister(ANNOUNCE_CONTROLLER,this);
		mPageHost = null;
		mPageContainerHost = null;
		mAnnounceViewListener = null;
		mAllAgreeListener = null;
		mShowingAnnounceSet.clear();
		mDataMap.clear();
	}
	
	@Override
	public void dismiss(){
		// When both hosts are set, the page host takes precedence. The listener is told about the
		// dismissal even when no host is set.
		if(mPageHost !=null){
			mPageHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
		}else if(mPageContainerHost !=null){
			mPageContainerHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
		}
		if(mAnnounceViewListener!=null){
			mAnnounceViewListener.onDismissed();
		}
		
	}
	
	/**
	 * Clears two preference files. The first is the common file named with the build tsID and an
	 * empty user id. The second is the current user's file, named with the session tsID.
	 */
	public static void clearRecords(Context context) {
		// clear common and past records
		{
			final String tsID = AppContextHolder.getAppBuildInfo().getTsId();
			final String userId = "";
			SharedPreferences prefs = getRecordPrefs(context, tsID, userId);
			prefs.edit().clear().apply();
		}
		
		// clear user's records
		{
			final String tsID = TradeAuthManager.getInstance2().getUserInfo().getTSID();
			final String userId = getUserIdForFileName();
			SharedPreferences prefs = getRecordPrefs(context, tsID, userId);
			prefs.edit().clear().apply();
		}
	}
	
	private static SharedPreferences getRecordPrefs(Context context, String tsID, String userId) {
		// For example, tsID "T1" with no user gives the name "ANNOUNCEMENT_RECORD_PREF_KEY_T1_".
		final String name = ANNOUNCEMENT_RECORD_PREF_KEY + "_" + tsID + "_" + userId;
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	private static String getUserIdForFileName() {
		UserSession userSession = TradeAuthManager.getInstance2().getUserInfo();
		// With no session the id is "", so lookups fall back to the common file name.
		return (userSession == null) ? "" : userSession.getEncryptUserFullIDForFileName();
	}
	
	@Override
	public void setPageHost(PageWindowListener pageHost) {
		mPageHost = pageHost;
	}	
	
	@Override
	public void setPageContainerHost(ModePageListener pageContainerHost) {
		mPageContainerHost = pageContainerHost;
	}
	
	@Override
	public void setAnnounceViewListener(AnnounceViewListener l) {
		mAnnounceViewListener = l;
	}
	
	
	/**
	 * Only LINK and HTML content with non-empty text counts. Any other type is treated as having
	 * no content.
	 */
	private boolean hasContent(ContentType contentType, String content){
		if (contentType == ContentType.LINK) {
			if(hasLinkText(content))
				return true;
		} else if (contentType == ContentType.HTML) {
			if(hasHtmlText(content))
				return true;
		} 
		return false;
	}
	
	private boolean hasLinkText(String link){
		return !DjHelper.isNullOrEmpty(link);
	}
	
	private boolean hasHtmlText(String html) {
		return !DjHelper.isNullOrEmpty(html);
	}
	

	@Override
	public boolean showAnnouncement(int type,Integer titleBarType) {
		// An unknown type maps to null, so nothing is shown and the method returns false.
		String mServiceCode = getServiceCode(type);
		if (DjHelper.isNullOrEmpty(mServiceCode))
			return false;
		
	    ContentType contentType = getContentType(mServiceCode);
	    String content = loadContent(contentType, mServiceCode);
	    //有資料才吐出
	    if(hasContent(contentType, content)){
	    	openView(type, contentType, content, titleBarType);
	    }else{
	    	return false;
	    }
		return true;
	}
	
	@Override
	public boolean showIfChanged(int type,Integer titleBarType) {
		String mServiceCode = getServiceCode(type);
		if (DjHelper.isNullOrEmpty(mServiceCode))
			return false;
		
	    // If there is no cached file there is nothing to compare, so the announcement is not
	    // shown.
	    Date fileModifiedDate = mCacheService.getLastModifiedDate(mServiceCode);
		if (fileModifiedDate == null) {
			return false;
		}
		if(!needsAgreement(fileModifiedDate, mServiceCode))
			return false;
		// Drops the cached text so a file that may have changed is read again.
		mDataMap.remove(mServiceCode);
		
		ContentType contentType = getContentType(mServiceCode);
	    String content = loadContent(contentType, mServiceCode);
	    //有資料才吐出
	    if(hasContent(contentType, content)){
	    	openView(type, contentType, content, titleBarType);	
	    	// The modified time is recorded as soon as the popup opens, not when the user later
	    	// taps anything.
	    	saveAgreeDate(mServiceCode, fileModifiedDate);
	    }else{
	    	return false;
	    }
		return true;
	}
	
	private void openView(int type,ContentType contentType,String data,Integer titleBarType){
	    String title = getTitle(type);
		
	    
	    AnnounceView view = new AnnounceView(mContext);
	    view.setData(data);
	    view.show(title, contentType,titleBarType);
		startPopup(view, null);
	}
	
	protected void startPopup(View view, List data){
	    
		if (mPageHost != null) {
			mPageHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, data, view);		
		} else if (mPageContainerHost != null) {
			mPageContainerHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, data, view);		
		}
	}
	
	private String getTitle(int type){
		// Unknown types keep "", which makes AnnounceView fall back to its default title. The
		// login types also keep "" when there is no broker cache.
		String announeTtle ="";
	    switch(type){
	    case BEFORE_LOGIN:
	    case AFTER_LOGIN:
	    	BrokerConfiguration brokersInfo = TradeDataManager.getInstance().getTradeCache();
	        if (brokersInfo != null && brokersInfo.brokers != null) {
	            UserSession userSession = TradeAuthManager.getInstance2().getUserInfo();
	            // Uses the logged-in session's tsID when there is one, otherwise the tsID given to
	            // the constructor.
	            String tsid = (userSession == null) ? mTsID : userSession.getTSID();
	            BrokerList.Broker confData = brokersInfo.brokers.get(tsid);
	            if(confData == null)
	            	return "";
	            announeTtle = mContext.getString(R.string.string_widget_xxx_announce,confData.name);
	        }
		break;
		case DISCLAIMER:
			announeTtle = mContext.getString(R.string.string_announcement_title_disclaimer);
		break;
		case OVERSEA_AUTHORIZATION:
			announeTtle =  mContext.getString(R.string.string_announcement_title_oversea_authorization);
		break;
	    }
	    return announeTtle;
	}
	
	private String getAgreeDateKey(String mServiceCode) {
		return ANNOUNCEMENT_AGREE_DATE_KEY + "_" + mServiceCode;
	} 
	
	private boolean needsAgreement(Date fileLastModifiedDate, String mServiceCode) {
		// A file flagged to always show skips the stored-time check.
		if (mCacheService.isAlwaysShow(mServiceCode)) { // always show
			return true;
		}
		
		SharedPreferences prefs = getPrefs();
		String key = getAgreeDateKey(mServiceCode);
		// Worked example: if the file time is 5000 ms and the stored value is "5000", the method
		// returns false. If the stored value is "4000", or nothing is stored, it returns true.
		String agreeDate = prefs.getString(key, null);
		
        //沒同意返回true
        //或是不為空但跟最新檔案修改日不同時返回true
        return !(agreeDate != null && 
                (fileLastModifiedDate == null || agreeDate.equals(String.valueOf(fileLastModifiedDate.getTime()))));
	}
	
	private SharedPreferences getPrefs() {
		// Preferences are selected by the constructor tsID and the current user id, so agreement
		// is tracked per user.
		return getRecordPrefs(mContext, mTsID, getUserIdForFileName());
	}
	
	private ContentType getContentType(String mServiceCode) {
		return mCacheService.getFileMimeType(mServiceCode);
	}
	
	private String loadContent(ContentType contentType, String mServiceCode) {
		// 失敗就回傳空就好
		
		String catchData = mDataMap.get(mServiceCode);			
		if(catchData == null){
			byte[] bytes = mCacheService.readFileContent(mServiceCode);
			if (bytes == null || bytes.length == 0) {
				mDataMap.put(mServiceCode,"");
				return "";
			}
			
			// new String(bytes) decodes with the platform default charset.
			String data = stripBom(new String(bytes));
			mDataMap.put(mServiceCode,data);
			return data;
		} else {
			return catchData;
		}

	}
	
	/**
	 * trim only strips characters up to the space character, so a leading U+FEFF survives trimming
	 * and is checked next. replace then removes every BOM in the text, not only the first one.
	 */
	private String stripBom(String string) {
		if (!DjHelper.isNullOrEmpty(string)) {
			string = string.trim();
			if (string.startsWith(UTF8_BOM)) { // Check UTF-8 BOM
				return string.replace(UTF8_BOM, "");
			} 
		}
		return string;
	}

    private void saveAgreeDate(String mServiceCode, Date date) {
        SharedPreferences prefs = getPrefs();
        String key = getAgreeDateKey(mServiceCode);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a millisecond string, the same form needsAgreement compares against.
        PrefsEditorWriter.putString(editor, key, String.valueOf(date.getTime()));
        editor.apply();
    }
	
	/**
	 * Maps a type code to the FileStore service code. Any other type returns null.
	 */
	private String getServiceCode(int type){
		switch(type){
			case BEFORE_LOGIN:
				return "1000"; 
			case AFTER_LOGIN:
				return "1002"; 
			case DISCLAIMER:
				return "1012";
			case OVERSEA_AUTHORIZATION:
				return "1022";
		}
		return null;
	}

}
