/*
 * Bridges the SA web page's JavaScript to subscription storage for one symbol through a single
 * SubscribeHelper. Java sets the symbol first; page scripts then read the current subscriptions as
 * JSON and send back selections, which are parsed, merged and applied.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.webkit.JavascriptInterface;

import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.mode.sa.symbol.SubscribeHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaJavaScriptApi {

	public static final Logger logger = LoggerFactory.getLogger(SaJavaScriptApi.class);

	public static final String NAME = "SAApi";
	private SubscribeHelper mSASymbolCalenderHelper;

	public SaJavaScriptApi() {
		mSASymbolCalenderHelper = new SubscribeHelper();
	}

	public void setSymbolId(final String symbolID) {
		mSASymbolCalenderHelper.setSymbolID(symbolID);
	}

	// Java Script Call Java
	@JavascriptInterface
	public String loadAlertUserSubscribeJsonString() {
		// Serializes subscriptions for whichever symbol setSymbolId last set; the controller's
		// getSaData sets it before handing this object out.
		String data = mSASymbolCalenderHelper.toSubscribeJson();
		logger.info("loadAlertUserSubscribeJsonString：AlertUserSubscribeJsonString = {}", data);
		return data;
	}

	// Java Script Call Java
	@JavascriptInterface
	public void notifySelectedAlertSubscribeJsonString(String alertSubscribeJsonString) {
		// Empty input is ignored. Otherwise the merge flag picks the path: when true, each
		// non-null condition is enabled or deleted by its SubID according to its action type; when
		// false, every listed entry is passed to saveSubscribe as is.
		if (!DjHelper.isNullOrEmpty(alertSubscribeJsonString) && (mSASymbolCalenderHelper != null)) {
			Cond data = mSASymbolCalenderHelper.parseSubscribe(alertSubscribeJsonString);
			if(data == null) return;
			Pair2<Boolean, List<Cond>> pair2 = mSASymbolCalenderHelper.mergeSubscribe(data);
			if(pair2.second.size() <= 0) return;
			if(pair2.first) {
				for(Cond c : pair2.second) {
					if(c == null) continue;
					if(c.getActType() == ActionType.ENABLE) {
						mSASymbolCalenderHelper.setSubscribe(c.SubID, true);
					}else {
						mSASymbolCalenderHelper.deleteSubscribe(c.SubID);
					}
				}
			}else {
				for(Cond c : pair2.second) {
					mSASymbolCalenderHelper.saveSubscribe(c);
				}
			}
		}
	}
}
