/*
 * A singleton that, while registered on the EventBus, turns page-view TrackEvents into a Bundle
 * holding the PageUID, PageParam and P1 values of the event's UserLogInfo. It hands that Bundle,
 * with the event's source object, to FirebaseUserLogger. An Empty event resets the remembered URL
 * and parameters.
 */
package com.garnebex.djcore.util.userlogger;

import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.TrackEvent;
import com.garnebex.djcore.util.BundleReflector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserUrlComposer {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(UserUrlComposer.class);
	private static UserUrlComposer gInstance = new UserUrlComposer();
	private String mLastUrl = "";
	private LinkedTreeMap<String, Object> mLastParams = new LinkedTreeMap<>();

	public static UserUrlComposer getInstance() {
		return gInstance;
	}

	/**
	 * register and unregister both act on the shared instance, whichever object they are called
	 * on.
	 */
	public void register() {
		EventBus.register(gInstance);
	}

	public void unregister() {
		EventBus.unregister(gInstance);
	}

	/**
	 * Only PV and Empty are handled, and other kinds pass through the switch unhandled. For PV,
	 * mInfoObj must be a UserLogInfo or the cast throws.
	 */
	public void onEvent(TrackEvent event) {
		switch (event.mKind) {
			case PV:
				sendPageView(event, (UserLogInfo) event.mInfoObj);
				break;
			case Empty:
				mLastUrl = "";
				if (mLastParams != null) {
					mLastParams.clear();
				} else {
					mLastParams = new LinkedTreeMap<>();
				}
				break;
		}
	}

	private void sendPageView(TrackEvent event, UserLogInfo logInfo) {
		Bundle params = new Bundle();

		String pageUid = (String) logInfo.get(UserLogInfo.InfoKey.PageUID);
		BundleReflector.putString(params, UserLogInfo.InfoKey.PageUID.getName(), pageUid);

		String page2 = (String) logInfo.get(UserLogInfo.InfoKey.PageParam);
		BundleReflector.putString(params, UserLogInfo.InfoKey.PageParam.getName(), page2);

		String p1 = (String) logInfo.get(UserLogInfo.InfoKey.P1);
		BundleReflector.putString(params, UserLogInfo.InfoKey.P1.getName(), p1);

		putSourceInfo(params, event.mSourceObj);
	}

	private void putSourceInfo(Bundle params, Object senderObj) {
		FirebaseUserLogger.getInstance().insertLog(params, senderObj);
	}
}
