/*
 * Hosts the stock-subscription page in a page-fragment container and opens a command URL once one
 * is handed in. initialize registers a StockSubscriptionPageView under PAGE_NAME in the customized
 * page map, while createPage supplies a fresh one. A URL passed to setCmdUrl is parsed and
 * navigated to at once, and the same pending-URL step runs again on every resume. A back-button
 * drawable reported through onBackgroundChanged is kept and applied to the current page whenever a
 * page is shown; terminate drops both stored values.
 */
package com.garnebex.djcoreapp.controller.sa;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreapp.controller.sa.page.StockSubscriptionPageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockSubscriptionPage extends DJPageFragment implements ModeWindowListener {
	// ---------------------------------
	// Constants
	// ---------------------------------
	private static final Logger logger = LoggerFactory.getLogger(StockSubscriptionPage.class);
	
	// ---------------------------------
	// Variables
	// ---------------------------------
	/* 設定 Page 要顯示的內容 */
	protected static final String PAGE_NAME = "STOCK_SUBSCRIPTION";
	
	/**
	 * Command URL waiting to be navigated to; set by setCmdUrl and reset to null by openPendingUrl
	 * and terminate.
	 */
	private String mCmdUrl;
	protected View mViewDock = null;
	
	// ---------------------------------
	// Override Java Methods
	// ---------------------------------
	@Override
	protected void initialize(){
		// The map is inherited from the base fragment; the page stored here is keyed by PAGE_NAME.
		mCustomizedPageMap.put(PAGE_NAME, new StockSubscriptionPageView(PAGE_NAME));
	}
	
	@Override
	protected PageBase createPage() {
		return new StockSubscriptionPageView();
	}

	@Override
    public void onStart() {
        super.onStart();
    }

	/**
	 * Navigates to the stored URL at most once, because the field is cleared after each attempt.
	 */
	protected void openPendingUrl() {
        if (mCmdUrl == null) {
            logger.error("updateOpenTradePagePotion mCmdUrl is null");
        } else {
            navigatePage(UrlParser.parseUrl(mCmdUrl));
        }
        // Cleared on both branches, so a URL is used by one navigation only and a later resume
        // without a new URL just logs the error.
        mCmdUrl = null;
    }
    
    public void setCmdUrl(String cmdUrl) {
        mCmdUrl = cmdUrl;
        openPendingUrl();
    }
    
    @Override
    public boolean onBackPressed() {
    	return super.onBackPressed();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();
        // With no new URL since the last attempt, this call only logs an error.
        openPendingUrl();
    }
    
    @Override
    protected String getPageTag() {
        return "DJStockSubscriptionPageContainer";
    }
    
	@Override
	public String getBackButtonResName() {
		return super.getBackButtonResName();
	}
    
    /**
     * Last drawable reported through onBackgroundChanged; until that callback fires, onPageShown
     * passes null to the page.
     */
    private Drawable mBackButtonDrawable = null;
    
	@Override
	public void onBackgroundChanged(Drawable drawable) {
		mBackButtonDrawable = drawable;
	}
    
    @Override
    protected void onPageShown() {
    	super.onPageShown();
    	
    	// The drawable is applied only when a current page exists.
    	if (null != getCurrentPage()) {
    		getCurrentPage().setBackButtonDrawable(mBackButtonDrawable);
    	}
    }
    
    @Override
    public void terminate() {
        super.terminate();
        // Cleared after the base teardown so no stale drawable or URL is kept if the fragment is
        // reused.
        mBackButtonDrawable = null;
        mCmdUrl = null;
    }
}
