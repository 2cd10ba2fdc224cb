/*
 * Bound service that hosts at most one PortfolioNotifyController. Binding hands out a LocalBinder
 * whose getService returns this service until onDestroy clears it. Callers use ensureController to
 * create and register the controller, and releaseController to release it and allow a fresh one
 * later.
 */
package com.garnebex.djappbase.controller.portfolio.portfolionotify;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garnebex.djappbase.page.ModePageListener;

public class PortfolioNotifyService extends Service {

	public static class LocalBinder extends Binder {
		public LocalBinder() {}
		/**
		 * Set in onCreate and cleared in onDestroy, so getService returns null once the service is
		 * destroyed.
		 */
		PortfolioNotifyService mService = null; 
		public PortfolioNotifyService getService() {
			return mService;
		}
	}

	private LocalBinder mBinder = null;
	private PortfolioNotifyController mPortfolioNotifyController = null;

	public PortfolioNotifyService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new LocalBinder();
		mBinder.mService = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBinder != null) {
			mBinder.mService = null;
			mBinder = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Idempotent: a second call keeps the existing controller and does not register it twice.
	 */
	public void ensureController() {
		if (mPortfolioNotifyController != null) {
			return;
		}
		mPortfolioNotifyController = new PortfolioNotifyController(this); 
		mPortfolioNotifyController.register();
	}


	public void setPageContainerHost(ModePageListener iContainer) {
		// Must follow ensureController, since the controller is not null-checked here.
		mPortfolioNotifyController.setPageContainerHost(iContainer);
	}

	public void setShowView(boolean isShow) {
		if (mPortfolioNotifyController != null) {
			mPortfolioNotifyController.setShowView(isShow);
		}
	}

	public void releaseController() {
		if (mPortfolioNotifyController != null) {
			mPortfolioNotifyController.release();
			mPortfolioNotifyController = null;
		}
	}
}
