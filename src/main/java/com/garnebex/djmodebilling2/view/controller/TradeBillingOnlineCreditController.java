/*
 * Builds an online credit screen with two billing lists, each run by its own BillingListController
 * whose query config is picked from the current account's config map by layout type. loadData
 * inflates the layout, wires the title and close buttons, creates both list controllers and hands
 * them to the account manager; rebuildView recreates them for the current account. onStart2 and
 * onPause register and unregister the shared callbacks and pass lifecycle calls to every list
 * controller. Refresh, filter, loading and connection-status calls are fanned out to each
 * controller in mTradeBillingViewControllers.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller2.BillingListController;
import com.garnebex.djmodebilling2.controller2.BillingQuoteConfig;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.view.BillingListView;

import java.util.ArrayList;
import java.util.HashMap;

//線上融資 / 線上融券
public class TradeBillingOnlineCreditController extends TradeBillingNativeController {
	
	
	/**
	 * List controllers for the two lists. It stays null until loadData runs. Once filled, it must
	 * hold at least two entries, since elements 0 and 1 are passed to the account manager.
	 */
	protected ArrayList<BillingViewListener> mTradeBillingViewControllers;
	
	
	
	public TradeBillingOnlineCreditController(Context context) {
		super(context);
	}

	public TradeBillingOnlineCreditController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setParams(TradeBillingControllerHolder args) {
		
		// The model config is set up first because loadData and rebuildView read mModelConfig's
		// layout type, title and view id.
		initModelConfig(args);
		
		mFilterController = args.getFilterController();
		// args.getFilterController() must be non-null, since setOperController is called on it
		// without a check.
		mFilterController.setOperController(this);
	}

	
	//重載本身，例如切換內容
	@Override
	public void rebuildView() {
		//unregister listeners first
		onPause();
		
		// Unregistering through onPause first stops the old list controllers before they are
		// cleared; onStart2 at the end registers everything again.
		mBillingListView = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view);
		TradeAccount targetAcc = mBillingHelper.getCurrentAccount();
		// Rebuilding only happens after loadData has created the list and while an account is
		// selected; otherwise the method just pauses and restarts.
		if( mTradeBillingViewControllers != null && targetAcc != null ) {
			mTradeBillingViewControllers.clear();
			
            String tsid = targetAcc.getTsid();
            // A key missing from the map leaves the query null, and that null is still passed on
            // to BillingQuoteConfig.
            HashMap<String, QueryConfig> config = BillingConfigManager.getInstance().getConfigMap(tsid);
            
            QueryConfig queryA = null;
            QueryConfig queryB = null;
            BillingListView listView1 = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view_1);
            BillingListView listView2 = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view_2);
            
            // FO layouts read keys "2052" and "2053", SUB layouts read "3052" and "3053". Any
            // other layout type leaves both queries null.
            if( mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_FO_ONLINECREDIT ) {
            	// FO use 
            	queryA = config.get("2052");
            	queryB = config.get("2053");
            } else if( mModelConfig.mLayoutType  == QueryConfig.UIDISPLAY_TYPE_SUB_ONLINECREDIT ) {
            	// SUB use
            	queryA = config.get("3052");
            	queryB = config.get("3053");
            }
            mTradeBillingViewControllers.add( new BillingListController(listView1, new BillingQuoteConfig(mContext, queryA, listView1, this)) );
            mTradeBillingViewControllers.add( new BillingListController(listView2, new BillingQuoteConfig(mContext, queryB, listView2, this)) );
            
            // Unlike loadData, this loop does not call onStart2 on each controller, because
            // onStart2 at the end of rebuildView starts every one of them.
            for( BillingViewListener controller : mTradeBillingViewControllers ) {
            	controller.setControllers(mFilterController, mFooterController);
            	controller.onShow3();
            }
            mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewControllers.get(0), mTradeBillingViewControllers.get(1));
		}
		onStart2();
		
	}
	
	
	
	// 直接 add to view
	@Override
	public void loadData() {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // With attachToRoot set to true, the inflated children are added directly to this view, so
	    // the findViewById calls below can find them.
	    inflater.inflate(BillingResources.layout.layout_billing_online_credit, this, true);
	    
	    mCloseBtn = findViewById(BillingResources.id.id_billing_native_close);
	    mTitleBtn = (AutoFitTextView)findViewById(BillingResources.id.id_billing_native_title);
	    mTitleBtn.setText(mModelConfig.mBillingTitleStr);
	    mTitleBackground = (Button)findViewById(BillingResources.id.id_billing_native_title_background);
	    mTitleBackground.setSelected(true);
	    
	    // StateListDrawable uses the first state set that matches, so pressed+selected must come
	    // before enabled+selected. In that state the arrow is drawn with the highlight layered on
	    // top; pressed alone shows only the highlight.
	    PaintDrawable paintDrawable = PressHighlight.createHighlightDrawable();
	    Drawable background = getContext().getResources().getDrawable(BillingResources.drawable.arrow_down_empty);
	    StateListDrawable listDrawable = new StateListDrawable();
		Drawable[] array = { background, paintDrawable };
		LayerDrawable selectedDrawable = new LayerDrawable(array);
		
		listDrawable.addState(PRESSED_SELECTED_STATE_SET, selectedDrawable);
		listDrawable.addState(PRESSED_ENABLED_STATE_SET, paintDrawable);
		listDrawable.addState(ENABLED_SELECTED_STATE_SET, background);
		
		ViewUtils.setStateBackground(mTitleBtn, listDrawable);
	    
	    mTitleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the title attaches the filter view to the title, and only when a filter
				// controller exists.
				if( mFilterController != null) mFilterController.attachView(v);
			}
		});
	    
	    
	    mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button runs the full teardown and back navigation in isCustomToolbar;
				// its return value is ignored here.
				isCustomToolbar();
			}
		});
		
		mQueryCondText = (TextView)findViewById(BillingResources.id.id_billing_online_credit_query_condition);
		setQueryCond(getIntradayDACQueryCond());
		
		mQueryDateText = (TextView)findViewById(BillingResources.id.id_billing_online_credit_query_date);
		
		// The list is created before the account check. After loadData it is therefore non-null
		// even when no account is selected, which the null checks in rebuildView and the other
		// loops rely on.
		mTradeBillingViewControllers = new ArrayList<BillingViewListener>();
		TradeAccount targetAcc = mBillingHelper.getCurrentAccount();
		if( targetAcc != null ) {
            String tsid = targetAcc.getTsid();
            HashMap<String, QueryConfig> config = BillingConfigManager.getInstance().getConfigMap(tsid);
            
            QueryConfig queryA = null;
            QueryConfig queryB = null;
            BillingListView listView1 = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view_1);
            BillingListView listView2 = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view_2);
            
            if( mModelConfig.mLayoutType == QueryConfig.UIDISPLAY_TYPE_FO_ONLINECREDIT ) {
            	// FO use
            	queryA = config.get("2052");
            	queryB = config.get("2053");
            } else if( mModelConfig.mLayoutType  == QueryConfig.UIDISPLAY_TYPE_SUB_ONLINECREDIT ) {
            	// SUB use
            	queryA = config.get("3052");
            	queryB = config.get("3053");
            }
            
            mTradeBillingViewControllers.add( new BillingListController(listView1, new BillingQuoteConfig(mContext, queryA, listView1, this)) );
            mTradeBillingViewControllers.add( new BillingListController(listView2, new BillingQuoteConfig(mContext, queryB, listView2, this)) );
            
            for( BillingViewListener controller : mTradeBillingViewControllers ) {
            	controller.setControllers(mFilterController, mFooterController);
            	controller.onShow3();
            	// Here each controller is started directly, because onStart2 of this view is not
            	// called at the end of loadData.
            	controller.onStart2();
            }
            
        	// The account spinner and keyboard holder are looked up only when an account exists.
        	mAccountSpinner = (TradeQueryToolbarView) findViewById(BillingResources.id.id_billing_native_account_list_view);
    		mTradeBillingAccManager.setAccountListView(mAccountSpinner);
            mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewControllers.get(0), mTradeBillingViewControllers.get(1));
            
            mKeyboardLayout = (FrameLayout) findViewById(BillingResources.id.id_billing_native_keyboard_holder_layout);
            
        }
	    
	}
	
	@Override
	public void onStart2() {
		// onStatusChange reads mVisible to choose between requerying now and marking the lists for
		// a later restart.
		mVisible = true;
		TradeServiceHost.addStatusCallback(this);
        EventBus.register("CALLBACK_KEYEVENT", this);
		
        //註冊一個監聽鍵盤變動 mKeyboardLayout
        EventBus.register("KeyboardControllerFrameLayout", mKeyboardLayout);
        //註冊一個 KeyboardControllerReceiver 這個 Key 方便後面送事件用
        EventBus.register("KeyboardControllerReceiver", this);

		MatchReportCallbacks.addListener(this);
	    if( mTradeBillingViewControllers != null ) {
	    	for( BillingViewListener controller: mTradeBillingViewControllers ) {
	    		controller.onStart2();
	    	}
	    }
	    // The account manager is shown on start and hidden again in onPause.
	    if( mTradeBillingAccManager!= null ) mTradeBillingAccManager.show();
		}
		
	@Override
	public void onPause() {
		mVisible = false;
		TradeServiceHost.removeStatusCallback(this);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        
        //取消註冊監聽鍵盤變動 mKeyboardLayout
        EventBus.unregister("KeyboardControllerFrameLayout", mKeyboardLayout);
        //取消註冊 KeyboardControllerReceiver
        EventBus.unregister("KeyboardControllerReceiver", this);

		MatchReportCallbacks.removeListener(this);
	    if( mTradeBillingViewControllers != null ) {
	    	for( BillingViewListener controller:  mTradeBillingViewControllers  ) {
	    		// Each list controller is stopped and then paused, the reverse of the start in
	    		// onStart2.
	    		controller.onStop2();
	    		controller.onPause();
	    	}
	    }
		if( mTradeBillingAccManager != null ) mTradeBillingAccManager.hide();
	}
	
	@Override
	public void onDestroy2() {
		// Only the status callback is removed here; the other registrations are removed in
		// onPause.
		TradeServiceHost.removeStatusCallback(this);
	    for( BillingViewListener controller:  mTradeBillingViewControllers  ) {
	    	controller.onDestroy2();
    	}
	}
	
	//controller api
	@Override
	public void showLoading(boolean show) {
	    if( mTradeBillingViewControllers != null ) {
	    	for( BillingViewListener controller: mTradeBillingViewControllers ) {
	    		controller.showLoading(show);
	    	}
	    }
	}
	
	@Override
	public void refreshData() {
	    // The network-failure flag is cleared before each list shows its no-data state, so a
	    // refresh shows the plain empty state and not a connection error.
	    mIsNetworkFail = false;
	    if( mTradeBillingViewControllers != null ) {
	        for( BillingViewListener controller: mTradeBillingViewControllers ) {
	   			controller.onRefresh2();
	   			controller.showNoDataState(mIsNetworkFail, true);
	   		}
	    }
	}
	
	@Override
	public void queryWithFilters(HashMap<String, String> params, boolean requery) {
		mIsNetworkFail = false;
		if( mTradeBillingViewControllers != null ) {
			for( BillingViewListener controller: mTradeBillingViewControllers ) {
				controller.applyFilter(params, requery);
				controller.showNoDataState(mIsNetworkFail, true);
				// This runs inside the loop, so the filter prefs are saved once per list
				// controller, twice for the two lists.
				mFilterController.saveFilterPrefs();
			}
		}
	}

	@Override
	public void onStatusChange(Object sender, String realm, SpotConnectionManager.SpotStatus status, ConnectionInfo info) {
	    // For example, a status that is not a connected state sets the flag to true, and every
	    // list then shows its network-failure empty state.
	    mIsNetworkFail = !SpotConnectionManager.SpotStatus.isConnectedState(status) ;
	    
	    for( BillingViewListener controller: mTradeBillingViewControllers ) {
	    	controller.showNoDataState(mIsNetworkFail, true);
	    }
	    
	    // On a continued failure, a visible screen resets each query and refreshes at once, which
	    // clears the flag again. A hidden screen only marks its lists to restart the service
	    // later. Continued OK just refreshes.
	    if( status == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL ) {
        	if( mVisible ) {
        		if( mTradeBillingViewControllers != null ) {
        			for( BillingViewListener controller: mTradeBillingViewControllers ) {
        				controller.resetQuery();
        			}
        			refreshData();
        		}
        		
        	} else {
        		for( BillingViewListener controller: mTradeBillingViewControllers ) {
        			controller.setNeedRestartService(true);
    			}
        	}
        } else if( status == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
          	refreshData();
        }
	    
	}
	
	@Override
	public void onFieldsUpdated(int refno, int[] fields) {
	    
	    // Shows the "lastModifyTime" general attribute for this view id as the query time, then
	    // refreshes the condition text while a filter controller exists.
	    setQueryDateTime(mBillingHelper.getModelDataProvider(mModelConfig).getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "lastModifyTime", new int[0]));
	    
	    if( mFilterController != null ) setQueryCond(getIntradayDACQueryCond());
	}
	
	@Override
	public boolean isCustomToolbar() {
	    boolean isBillingMode = true;
	    BillingModeBase bm = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
	    
	    // If billing is disabled for this view id, the top dialog is dismissed when the billing
	    // view is showing, and false is returned without clearing anything.
	    if( ! bm.isBillingEnabled(mModelConfig.mViewID) ) {
	        if( bm.getBillingModel().isBillingViewShowing() ) bm.getBillingModel().dismissTopDialog(bm.getModeHost());
	        
	        return isBillingMode = false;
	    }
	    
	    // Billing state, filter views and provider data are cleared, and listeners are paused,
	    // before the lists are asked to handle back.
	    bm.getBillingModel().clearAllBillingState();
	    
	    resetFilterViews();
	    
	    bm.getModelDataProvider(mModelConfig).clearData();
	    
        onPause();
		
        isBillingMode = false;
		for( BillingViewListener controller: mTradeBillingViewControllers ) {
			bm.getBillingModel().dismissTopDialog(bm.getModeHost());
			// Key code 4 is Android's BACK key. The results are ORed together: if both lists
			// return false, nothing handled back, so goBack is called and true is returned. If
			// either list returns true, false is returned.
			isBillingMode |=  controller.onKeyEvent(4, null);
		}
		
		if( ! isBillingMode ) {
			bm.goBack("");
			return true;
		}
        
		return false;
	}
	
	// private
	
	private String getIntradayDACQueryCond() {
	    // The text is the section title string followed by the filter's condition. Without a
	    // filter controller it is an empty string.
	    if( mFilterController != null )
	        return mContext.getResources().getString(BillingResources.string.string_billing_intraday_dac_section_title) + mFilterController.getQueryCondition();
	    return "";
	}
	
	
	
	
	
	
	

}
