/*
 * Runs a bound service that builds an MsnController2, starts it listening, and shows the view it
 * returns either as a top-right overlay window or inside a supplied layout holder. Clients bind,
 * get the service through MatchReportBinder.getService, then drive the view through the show,
 * hide, refresh and notice methods, which do nothing while mView is null. Category and processing
 * messages are posted to the main thread and re-read mView there. onDestroy moves the view out of
 * the foreground, removes it from the window manager, cuts the binder's link to the service and
 * releases the controller.
 */
package com.garnebex.djappbase.service.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnebex.djappbase.controller.msn.MsnController;
import com.garnebex.djappbase.controller.msn.MsnController2;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchReportService extends Service {
    private static final Logger logger  = LoggerFactory.getLogger(MatchReportService.class);
    /**
     * Built by the field initialisers, so onBind can return it at once; onDestroy clears its back
     * reference and then drops it.
     */
    private MatchReportBinder mBinder  = new MatchReportBinder(this);
    /**
     * Null when setup failed or after onDestroy; every view method except setMsnEnabled checks it
     * before use.
     */
    private MsnController  mView;
    private MsnController2 mMsnConroller;

    private AppPreferences mPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    private ViewGroup      mMsnLayoutHolder = null;

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("Service onBind");
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure during setup is logged and leaves mView null, so the service keeps running
        // but the view methods do nothing; the controller may already be created and listening by
        // then.
        try {
            // use the layout holder's context when one is provided
            mMsnConroller = new MsnController2((mMsnLayoutHolder != null ? mMsnLayoutHolder.getContext() : MatchReportService.this),
                                               SymbolDataManager.getInstance());
            mMsnConroller.startListening();

            mView = mMsnConroller.getMatchReportView();
            if(mMsnLayoutHolder == null) {
                // Without a holder the view gets its own window: full width, as tall as its
                // content, anchored top right, not focusable and not touch-modal so touches
                // outside it reach the windows behind.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT
                    , WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    |WindowManager.LayoutParams.FLAG_FULLSCREEN
                    |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    , PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.RIGHT;

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.addView(mView.getViewHolder(), params);
                mView.getViewHolder().setClickable(true);
            } else {
                mMsnLayoutHolder.addView(mView.getViewHolder());
            }

            mView.getViewHolder().requestFocus();

            logger.debug("Service onCreate");
            // Brings the new view to the foreground as soon as it is attached.
            setVisible(true);
        } catch(Exception e) {
            logger.error("{}", e);
            mView = null;
        }
    }

    /**
     * Passes the page listener to the controller; ignored when the controller was never created or
     * has been released.
     */
    public void showPage(ModePageListener listener) {
        if(mMsnConroller != null) {
            mMsnConroller.attachPageHost(listener);
        }
    }
    
    public void setVisible(boolean visible) {
        logger.debug("Service onVisible isVisible = " + visible);

        if(mView != null) {
            mView.setForeground(visible);
        }
    }

    /**
     * Only makes the holder view invisible; it stays attached and keeps its space in the layout.
     */
    public void hideView() {
        if(mView != null) {
            mView.getViewHolder().setVisibility(View.INVISIBLE);
        }
    }    

    /**
     * Asks the view to register its trade listeners again.
     */
    public void refreshView() {
        if(mView != null) {
            mView.registerTradeListeners();
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("Service onDestroy");

        // The view leaves the foreground before it is detached.
        setVisible(false);
        if (this.mView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mView.getViewHolder());
            mView = null;
        }

        // Clearing the binder's field means a client that still holds the binder gets null from
        // getService instead of a destroyed service.
        if(mBinder != null) {
            mBinder.matchReportService = null;
            mBinder = null;
        }

        // The controller is released last, after the view it produced has been removed.
        releaseController();

        super.onDestroy();
    }

    /**
     * Must be called only while the controller exists, between onCreate and releaseController,
     * since the controller is used here without a check.
     */
    public void setMsnEnabled(Boolean enabled) {
        mMsnConroller.setPauseMsn(enabled);
    }

    public void releaseController() {
        if(mMsnConroller != null) {
            mMsnConroller.release();
            mMsnConroller = null;
        }
    }

    public MsnController getView() {
        return mView;
    }

    /**
     * Forwards the symbol's notice state to the view on the calling thread, unlike the two message
     * methods below.
     */
    public void showNotice(boolean show, String symbolId, String market, String isoCode) {
        if (this.mView != null) {
            this.mView.setSymbolState(show, symbolId, market, isoCode);
        }
    }

    public void showCategoryMessage(final int iconRes, final CharSequence categoryText, final CharSequence message) {
        if (this.mView != null) {
            // The view is changed on the main thread, and mView is read again when the task runs,
            // so it is checked there too in case the service was destroyed.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    MsnController view = MatchReportService.this.mView;
                    if (view != null) {
                        view.showProcessing(iconRes, categoryText, message);
                    }
                }
            });
        }
    }

    /**
     * Hides the processing message set by showCategoryMessage, on the main thread, re-reading
     * mView when the task runs.
     */
    public void refreshMessages() {
        if (this.mView != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    MsnController view = MatchReportService.this.mView;
                    if (view != null) {
                        view.hideProcessing();
                    }
                }
            });
        }
    }

    /**
     * onCreate is the only reader of the holder, so it has to be set before onCreate runs for the
     * view to go into it.
     */
    public void setLayoutHolder(ViewGroup layoutHolder) {
        mMsnLayoutHolder = layoutHolder;
    }

    /**
     * Binder handed to bound clients; its field is package-visible so the service can clear it on
     * destroy.
     */
    public static class MatchReportBinder extends Binder {
        MatchReportService matchReportService = null;

        public MatchReportBinder(MatchReportService service) {
            this.matchReportService = service;
        }

        public MatchReportService getService() {
            return this.matchReportService;
        }
    }
}
