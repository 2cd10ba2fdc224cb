/*
 * Bound service that owns one RegularLogoutTimer and hands clients a LocalBinder to reach it.
 * onDestroy stops the timer and unlinks the binder, so getService returns null once the service is
 * destroyed.
 */
package com.garnebex.djappbase.controller.mainframe;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 定時登出服務 Service，透過 startRegularLogout 啟動、stopRegularLogout 停止定時登出計時器
 *
 */
public class RegularLogoutService extends Service {
    private RegularLogoutTimer mRegularLogout = new RegularLogoutTimer();
    private LocalBinder mBinder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new LocalBinder();
        mBinder.mService = this;
    }

    @Override
    public void onDestroy() {
        mRegularLogout.stop();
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
     * Protected, so only subclasses and classes in this package can start or stop the timer.
     */
    protected void startRegularLogout() {
        mRegularLogout.start();
    }

    protected void stopRegularLogout() {
        mRegularLogout.stop();
    }

    public static class LocalBinder extends Binder {
        RegularLogoutService mService = null;
        public RegularLogoutService getService() {
            return mService;
        }
    }
}
