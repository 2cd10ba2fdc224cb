/*
 * Holds the fields of one push message or launch link: login credentials, a WebView command and
 * caller, alert text and badge, and values parsed from the DJData JSON. One constructor fills it
 * from a push Bundle and another from URI query parameters. copy makes a field-by-field duplicate.
 */
package com.garnebex.djappbase.service.gcm;

import android.net.Uri;
import android.os.Bundle;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.DjHelper;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpnsMessage {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	public static final String XPNS_REQUEST_ID = "xpns_request_init";
	
	public static final String XPNS_ALERT_KEY = "alert";
	public static final String XPNS_BADGE_KEY = "badge";
	public static final String XPNS_DJ_DATA_KEY = "DJData";

	public static final String XPNS_USER_ID = "UID";
	public static final String XPNS_USER_PW = "PWD";
	public static final String XPNS_DJ_CMD = "djcmd";
	public static final String XPNS_CALLER = "caller";
	public static final String XPNS_APP_ID = "AppID";
	public static final String XPNS_USER_PW_ENC_DATE = "Date";
	public static final String XPNS_USER_ID_TYPE = "IDType";
	public static final String XPNS_ID_TYPE_XQ = "XQ";
	public static final String XPNS_ID_TYPE_XQLITE = "XQLITE";

	private static final String ID_JSON_KEY = "id";
	private static final String SENSOR_ID_JSON_KEY = "sensorid";
	public static final String TYPE_JSON_KEY = "type";
	public static final String TITLE_JSON_KEY = "title";
	public static final String IS_CONNECT_JSON_KEY = "isConnect";
	
	private static final String TRIGGER_TIME_JSON_KEY = "triggertime";
	private static final String SYMBOL_JSON_KEY = "symbol";
	private static final String SUB_TYPE_JSON_KEY = "subtype";
	private static final String COND_TYPE_JSON_KEY = "condtype";
	private static final String COND_SUB_ID_JSON_KEY = "condsubid";
	private static final String TIME_JSON_KEY = "time";

	public String mAlertMessage = "";
	public String mBadge = "";
	/**
	 * Stays a type with an empty name until a Bundle with parseable DJData sets it.
	 */
	public PushMsgType mMsgType = new PushMsgType("");
	public String mSensorGUID = "";
	public String mSymbolID = "";
	// for embedded WebView.
	public String mDJCmd = "";
	public String mCaller = "";
	
	// *login purpose.
	public String mUserID = "";
	public String mUserPW = "";
	// encrypt datetime.
	public String mEncodeDate = "";
	// XQ or XQLITE
	public String mIDType = XPNS_ID_TYPE_XQ;

	/**
	 * Filled only for SC_Alert messages, as is mCondType.
	 */
	public String mSubType = "";
	public String mCondType = "";
	public String mDJDataJson = "";
	public boolean mForceLogin = false;

	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, so no CloneNotSupportedException is thrown despite the signature.
		return copy();
	}
	
	private XpnsMessage() {
		
	}
	

	/**
	 * for GCM Notification
	 */
	public XpnsMessage(Bundle extras) {
		// Bundle.getString returns null for absent keys, so each missing key replaces a field's
		// empty-string default with null; that includes mIDType, which isValidIdType still
		// accepts.
		if (extras != null) {
			// for login
			mUserID = extras.getString(XPNS_USER_ID);
			mUserPW = extras.getString(XPNS_USER_PW);
			mIDType = extras.getString(XPNS_USER_ID_TYPE);
			mEncodeDate = extras.getString(XPNS_USER_PW_ENC_DATE);
			// for WebView
			mCaller = extras.getString(XPNS_CALLER);
			mDJCmd = extras.getString(XPNS_DJ_CMD);

			// for notification
			mAlertMessage = extras.getString(XPNS_ALERT_KEY);
			mBadge = extras.getString(XPNS_BADGE_KEY);
			mDJDataJson = extras.getString(XPNS_DJ_DATA_KEY);
			JSONObject jObj = null;
			if (mDJDataJson != null)
				try {
					jObj = new JSONObject(mDJDataJson);
				} catch (Exception e) {
					logger.error("XPNS DJData Json error: {}", mDJDataJson);
					// On malformed JSON the login, WebView and alert fields already read are kept,
					// while symbol and type stay at their defaults.
					return;
				}
			if (jObj == null)
				return;

			mSymbolID = jObj.optString(SYMBOL_JSON_KEY);

			// A missing type key passes an empty string to fromValue.
			mMsgType = PushMsgType.fromValue(jObj.optString(TYPE_JSON_KEY));
			// Reference comparison: only the exact SC_Alert constant returned by fromValue gets a
			// sub type and condition type.
			if (mMsgType == PushMsgType.SC_Alert) {
				mSubType = jObj.optString(SUB_TYPE_JSON_KEY);
				mCondType = jObj.optString(COND_TYPE_JSON_KEY);
			}
		}
	}

	public XpnsMessage(Uri uri) {
		// Absent query parameters become null, while the alert, badge, type and JSON fields keep
		// their defaults.
		mDJCmd = uri.getQueryParameter(XPNS_DJ_CMD);
		mCaller = uri.getQueryParameter(XPNS_CALLER);
		mUserID = uri.getQueryParameter(XPNS_USER_ID);
		mUserPW = uri.getQueryParameter(XPNS_USER_PW);
		mIDType = uri.getQueryParameter(XPNS_USER_ID_TYPE);
		mEncodeDate = uri.getQueryParameter(XPNS_USER_PW_ENC_DATE);
	}

	public XpnsMessage copy() {
		// Fields are copied by reference, so mMsgType is shared between the original and the copy.
		XpnsMessage msg = new XpnsMessage();
		msg.mAlertMessage = mAlertMessage;
		msg.mBadge = mBadge;
		msg.mMsgType = mMsgType;
		msg.mSensorGUID = mSensorGUID;
		msg.mSymbolID = mSymbolID;

		msg.mDJCmd = mDJCmd;
		msg.mCaller = mCaller;

		msg.mUserID = mUserID;
		msg.mUserPW = mUserPW;
		msg.mIDType = mIDType;

		msg.mSubType = mSubType;
		msg.mCondType = mCondType;

		msg.mForceLogin = mForceLogin;
		msg.mEncodeDate = mEncodeDate;
		msg.mDJDataJson = mDJDataJson;
		
		return msg;
	}
	
	public boolean isValidIdType() {
		// Null or empty counts as valid; otherwise only XQ or XQLITE in any letter case passes, so
		// "xqlite" is valid and "ABC" is not.
		return DjHelper.isNullOrEmpty(mIDType) || mIDType.equalsIgnoreCase(XpnsMessage.XPNS_ID_TYPE_XQ)
				|| mIDType.equalsIgnoreCase(XpnsMessage.XPNS_ID_TYPE_XQLITE);
	}
}
