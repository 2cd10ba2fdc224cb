/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface. onEvent records
 * key/value pairs that native code later reads with getEventValue. getUserInfo opens the view's
 * dialog, and showIndicator switches the view's editable state. On Android, such interface methods
 * are called on a WebView background thread, not the UI thread.
 */
package com.garnebex.djmodestockstrategy.presenter.backtest;

import android.webkit.JavascriptInterface;

import com.garnebex.djmodestockstrategy.mvp.contract.ConditionContract.ConditionView;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;

import java.util.HashMap;

import org.slf4j.Logger;

public class BackTestJsBridge {

	public static final String API_NAME = "BackTestApi";
    public static final String BACK_TEST_ON_USER_INFO_KEY = "getUserInfo";
    public static final String BACK_TEST_ON_BACK_TEST_START_KEY= "backTestStart";
    
    private static final String INDICATOR_ON = "1";
    
    private ConditionView mView;
    protected final Logger logger = new LoggerWrapper(getClass());
    /**
     * A later onEvent with the same key overwrites the earlier value. Keys never sent give null
     * from getEventValue.
     */
    private HashMap<String,String> mJsEventRegister = new HashMap<>();
    
    public BackTestJsBridge(ConditionView createView) {
        mView = createView;
    }
    
    public String getEventValue(String key) {
    	return mJsEventRegister.get(key);
    }
    
    @JavascriptInterface
    public void onEvent(String eventKey, String eventValue) {
        this.logger.info("onEvent {} {}", eventKey, eventValue);
        mJsEventRegister.put(eventKey, eventValue);
    }

    @JavascriptInterface
    public void getUserInfo() {
    	this.logger.info("getUserInfo");
        mView.showDialog();
    }

    @JavascriptInterface
    public void showIndicator(final String data) {
    	this.logger.info("showIndicator {}", data);
    	// Only the exact string "1" makes the view editable. Any other value sets it non-editable,
    	// and null data throws NullPointerException.
    	mView.setEditable(data.contentEquals(INDICATOR_ON));
    }
}
