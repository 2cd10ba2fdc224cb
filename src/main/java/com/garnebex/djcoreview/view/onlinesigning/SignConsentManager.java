package com.garnebex.djcoreview.view.onlinesigning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import com.garnebex.djcoretrade.dataagent.attr.callback.SignItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 線上簽署 consent 收集管理，記錄各文件內容與簽署狀態
 * 
 *
 */
public class SignConsentManager {

	private final String TAG = getClass().getSimpleName();
	
	private static final Logger logger = LoggerFactory.getLogger(SignConsentManager.class);
	
	//The flow manager
	private OnlineSignPresenter mFlowManager = null;
	
	// The map of SignItem
	private HashMap<String, SignItem> mSignItemsMap = new HashMap<String, SignItem>();
	
	// active SignItem
	private SignItem mActiveSignItem = null;
	
	//The consent list to be signed
	private HashMap<String, SignItem> mToSignConsents = new HashMap<String, SignItem>();
	
	//Consent content ready flag map
	private HashMap<String, Boolean> mContentReadyMap = new HashMap<String, Boolean>();
	
	//Document signed flag map
	private HashMap<String, Boolean> mDocumentSignedMap = new HashMap<String, Boolean>();
	
	private String GROUP_SPLITTER = ",";
	
	public SignConsentManager() {
		
	}
	
	/**
	 * Constructor
	 * @param flowManager	The flow manager
	 * @param activeItem	Active SignItem
	 * @param signItems		The SignItem list
	 */
	public SignConsentManager(OnlineSignPresenter flowManager, SignItem activeItem, ArrayList<SignItem> signItems) {
		setFlowManager(flowManager);
		setActiveSignItem(activeItem);
		setSignItems(signItems);
	}
	
	/**
	 * Set the flow manager
	 * @param flowManager
	 */
	public void setFlowManager(OnlineSignPresenter flowManager) {
		mFlowManager = flowManager;
	}
	
	/**
	 * Set SignItems
	 * @param signItems		Sign items
	 */
	public void setSignItems(ArrayList<SignItem> signItems) {
		mSignItemsMap.clear();
		
		if (signItems == null) {
			return;
		}
		
		int size = signItems.size();
		for (int i = 0; i < size; i++) {
			SignItem item = signItems.get(i);
			String id = item.mID;
			// Each item is stored as a new SignItem filled by copyFrom. Later setContent calls
			// change these stored objects, not the caller's list. A duplicate mID keeps only the
			// last item.
			SignItem itemObj = new SignItem();
			itemObj.copyFrom(item);
			mSignItemsMap.put(id, itemObj);
		}
	}
	
	/**
	 * Set Active SignItem
	 * @param item
	 */
	public void setActiveSignItem(SignItem item) {
		mActiveSignItem = new SignItem();
		mActiveSignItem.copyFrom(item);
	}
	
	/**
	 * Get active SignItem
	 * @return
	 */
	public SignItem getActiveSignItem() {
		return mActiveSignItem;
	}
	
	/**
	 * 依 active SignItem 來收集對應的consent
	 * @return true:	收集成功
	 * 			false:	收集失敗
	 */
	public boolean collectSignConsents() {
		// mToSignConsents is never cleared, so repeated collections with different active items
		// add to the same set.
		if (!canSign()) {
			return false;
		}
	    
		//Add active SignItem
		mToSignConsents.put(mActiveSignItem.mID, mActiveSignItem);
		
		String group = mActiveSignItem.mGroup;
		// StringTokenizer skips empty tokens, so "a,,b" gives two IDs. It does not trim spaces, so
		// " b" is looked up with the space included.
		StringTokenizer tokens = new StringTokenizer(group, GROUP_SPLITTER);
		String id = null;
		while(tokens.hasMoreTokens()) {
			id = tokens.nextToken();
			SignItem item = mSignItemsMap.get(id);
			if (item == null) {
				logger.warn("{} group ID not found in sign items: {}", TAG, id);
				continue;
			}
			//Add to be signed item
			mToSignConsents.put(item.mID, item);
		}
		
		return true;
	}
	
	/**
	 * Get if the content of the SignItem is ready
	 * @param id		SignItem ID
	 * @return			true:	Content ready
	 * 					false:	Content not ready yet
	 */
	public boolean isContentReady(String id) {
		Object isReady = mContentReadyMap.get(id);
		if (isReady == null) {
			return false;
		}
		
		return (Boolean) isReady;
	}
	
	/**
	 * Set the content of the SignItem
	 * @param id		SignItem ID
	 * @param content	The content of the SignItem
	 * @param version	The version of the SignItem
	 */
	public boolean setContent(String id, String content, String version) {
		SignItem item = mToSignConsents.get(id);
		if (item == null) {
			return false;
		}
		
		item.mContent = content;
		item.mVersion = version;
		// Only IDs already in the to-sign set get a ready flag. The size check in
		// isAllContentReady therefore means every consent has content.
		mContentReadyMap.put(id, true);
		
		return true;
	}
	
	/**
	 * Get if all SignItems content is ready
	 * @return			true:	All content ready
	 * 					false:	Not all content ready yet
	 */
	public boolean isAllContentReady() {
		// Ready only when every to-sign consent has a flag and all of them are true. For example,
		// 3 consents with 2 flags is not ready.
		if (mContentReadyMap.size() != mToSignConsents.size()) {
			return false;
		}
		
		Iterator<Map.Entry<String, Boolean>> itr = mContentReadyMap.entrySet().iterator();
		Map.Entry<String, Boolean> entry;
		while (itr.hasNext()) {
			entry = itr.next();
			boolean isReady = entry.getValue();
			if (!isReady) {
				//Not all content ready yet
				return false;
			}
		}
		
		//All content ready
		return true;
	}
	
	/**
	 * Get if the document of the SignItem is signed
	 * @param id		SignItem ID
	 * @return			true:	Document signed
	 * 					false:	Document not signed yet
	 */
	public boolean isDocumentSigned(String id) {
		Object isSigned = mDocumentSignedMap.get(id);
		if (isSigned == null) {
			return false;
		}
		
		return (Boolean) isSigned;
	}
	
	/**
	 * Set the document signed flag for the SignItem
	 * @param id		SignItem ID
	 * @param flag		true:	Sign completed
	 * 					false:	Sign not completed yet
	 */
	public void setDocumentSigned(String id, boolean flag) {
		// The ID is not checked against the to-sign set, so any key here counts toward the size
		// comparison in isAllDocumentsSigned.
		mDocumentSignedMap.put(id, flag);
	}
	
	/**
	 * Get if all To Sign SignItems content is signed
	 * @return			true:	All content signed
	 * 					false:	Not all content signed yet
	 */
	public boolean isAllDocumentsSigned() {
		if (mDocumentSignedMap.size() != mToSignConsents.size()) {
			return false;
		}
		
		Iterator<Map.Entry<String, Boolean>> itr = mDocumentSignedMap.entrySet().iterator();
		Map.Entry<String, Boolean> entry;
		while (itr.hasNext()) {
			entry = itr.next();
			boolean isReady = entry.getValue();
			if (!isReady) {
				//Not all documents signed yet
				return false;
			}
		}
		
		//All documents had been signed
		return true;
	}
	
	/**
	 * Get the consent list to sign
	 * @return		Consent list to sign
	 */
	public HashMap<String, SignItem> getToSignConsents() {
		// The live map is returned, so changes by the caller affect this manager's state.
		return mToSignConsents;
	}
	
	/**
	 * Get if has multiple consents
	 * @return
	 */
	public boolean hasMultipleConsents() {
		return (mToSignConsents.size() > 1);
	}
	
	/**
	 * 確認是否可以收集consent
	 * @return true:	可以收集
	 * 		   false:	無法收集
	 */
	private boolean canSign() {
		if (mFlowManager == null) {
			return false;
		}
		
		if (mActiveSignItem == null) {
			return false;
		}
		
		// An empty item map blocks collection even when the active item has no group.
		if (mSignItemsMap.size() == 0) {
			return false;
		}
		
		return true;
	}
	
}
