/*
 * Builds comma-separated lists of push-message enable flags from the message types in the registry
 * and the user's app preferences. getEnabledTypes walks grouped types first, then standalone
 * types, then adds the trade match and order types, while getEnabledFlagsFor handles only one
 * broker's trade order and match types.
 */
package com.garnebex.djappbase.support;

import android.text.TextUtils;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.trade.TradeSystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class PushSettings {

	public static String getEnabledTypes() {

		AppPreferences settings = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);

		LinkedList<String> enable = new LinkedList<String>();
		// Collects the flag of every group and its subtypes so the second pass skips them; a
		// group's own flag never reaches the result, only its subtypes' flags.
		Set<String> dupSet = new HashSet<String>();

		Collection<MsgTypeDef> types = PushMsgRegistry.getInstance().getMsgTypes();

		for (MsgTypeDef mt : types) {
			if (mt.mSubTypeList == null || mt.mSubTypeList.isEmpty()) {
				continue;
			}
			dupSet.add(mt.mEnableFlag);

			// 處理SubType
			boolean isMainChecked;

			// 判斷SubType是否有選取MK
			if(mt.isSettingVisible()) {
				// A visible setting reads the user's preference; a hidden one uses the default
				// from the type definition.
				isMainChecked = settings.isShowPushNotificationFor(mt.mEnableFlag);
			}
			else {
				isMainChecked = mt.isSettingValue();
			}

			for (MsgTypeDef st : mt.mSubTypeList) {
				// Recorded even when the group is off, so an unchecked group's subtypes are not
				// re-added in the second pass.
				dupSet.add(st.mEnableFlag);
				if (!isMainChecked) {
					continue;
				}

				// Example: group G enabled, with S1 visible but switched off and S2 hidden with
				// default true, adds only S2.
				if(st.isSettingVisible()) {
					// 產生自選MK列表
					if(settings.isShowPushNotificationFor(st.mEnableFlag)) {
						enable.add(st.mEnableFlag);
					}
				}
				else {
					if(st.isSettingValue()) {
						enable.add(st.mEnableFlag);
					}
				}
			}
		}

		//處理其餘未列入SubType群組的msgType
		for (MsgTypeDef mt : types) {
			if (dupSet.contains(mt.mEnableFlag)) {
				continue;
			}

			if(mt.isSettingVisible()) {
				// 產生自選MK列表
				if(settings.isShowPushNotificationFor(mt.mEnableFlag)) {
					enable.add(mt.mEnableFlag);
				}
			}
			else {
				if(mt.isSettingValue()) {
					enable.add(mt.mEnableFlag);
				}
			}
		}

		if (settings.isShowMatchHint()) {
			//判斷原委,非原委才判斷showMatchHint;
			if(!TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID()) || settings.isShowMatchHintFor(TradeSystem.SYSTRADE.getSID())) {
				enable.add(PushMsgType.TradeMatch.getName());
			}
		}

		if (settings.isShowOrderHint()) {
			//判斷原委,非原委才判斷showOrderHint;
			if(!TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID()) || settings.isShowOrderHintFor(TradeSystem.SYSTRADE.getSID())) {
				enable.add(PushMsgType.TradeOrder.getName());
			}
		}

		// An empty list joins to an empty string.
		return TextUtils.join(",", enable);
	}
	
	/**
	 * Both the global hint switch and the per-tsid switch must be on for a type's flag to be
	 * included; types other than trade order and match are ignored.
	 */
	public static String getEnabledFlagsFor(final String tsid) {
		AppPreferences settings = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);
		
		LinkedList<String> enable = new LinkedList<String>();
		
		String type;
		Collection<MsgTypeDef> types = PushMsgRegistry.getInstance().getBrokerMsgTypes(tsid);
		if(types == null || types.isEmpty()) {
			return "";
		}
		
		for (MsgTypeDef mt : types) {
			type = mt.mType;
			
			if(type.equals(PushMsgType.TradeOrder.getName()) && settings.isShowOrderHint() && settings.isShowOrderHintFor(tsid)) {
				enable.add(mt.mEnableFlag);
			}
			else if(type.equals(PushMsgType.TradeMatch.getName()) && settings.isShowMatchHint() && settings.isShowMatchHintFor(tsid)) {
				enable.add(mt.mEnableFlag);
			}
		}
		
		return TextUtils.join(",", enable);
	}
}
