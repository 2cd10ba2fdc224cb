/*
 * Page fragment that hosts a CertActivateView created by the app for the account given through
 * setAcc, and passes it the callback given through setCallback2. Both setters must run before
 * createContentView, which reads mAcc and mCallback at that moment.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoreapp.controller.trade.CertActivateView;
import com.garnebex.djcoretrade.data.cert.ICertActivateCallback;

import java.util.List;

public class CertActivatePage extends DJPageFragment {

	private CertActivateView mainCertActivateView;
	protected ICertActivateCallback mCallback;
	protected List<Object> mParams;
	protected TradeAccount mAcc;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {

		// The cast throws ClassCastException if createDefaultView returns anything other than a
		// CertActivateView for this account.
		mainCertActivateView = (CertActivateView) 
				BaseApp.getInstance().createDefaultView(getActivity(),mAcc);
		mainCertActivateView.setCallback(mCallback);
		return mainCertActivateView;
	}

	public void setCallback2(ICertActivateCallback mainPage) {
		this.mCallback = mainPage;
	}
	
	public void setAcc(TradeAccount mAcc) {
		this.mAcc = mAcc;
	}

	@Override
	protected int getContainerId() {
		return 0;
	}

	@Override
	protected String getPageTag() {
		return "DJCertActivatePageContainer";
	}

    @Override
    public boolean onBackPressed(){
    	// Returns true for every back press.
    	return true;
    }
}
