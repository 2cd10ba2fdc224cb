/*
 * Listens on the event bus for user-data updates and, for a fixed set of notify types plus any
 * listed in mAddedTypes, signals that portfolio data is syncing. With a page host set, the signal
 * goes to the host on the main thread. Otherwise a small overlay view is added through the window
 * manager and removed NOTIFY_VIEW_PERIOD later. The handler, the view and the showing flag are
 * shared by the show and hide tasks, and mLock guards adding and removing. Call register to start
 * getting events and release to stop them and drop pending tasks.
 */
package com.garnebex.djappbase.controller.portfolio.portfolionotify;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;

public class PortfolioNotifyController {
    protected AppPreferences m_prefs;	
    protected ModePageListener mIPageContainerHost;
    protected static NotifyType[] mAddedTypes;	// 允許顯示訊息的 Type

	/**
	 * Guards the showing flag together with addView and removeView, so the overlay is attached at
	 * most once at a time.
	 */
	protected final Object	mLock = new Object();
    private Context mContext;
	private PortfolioNotifyView mNotifyView;
    private Handler mNotifyViewHandler;
    private boolean mIsNotifyViewShowing = false;
	private long NOTIFY_VIEW_PERIOD = 3000; // milli sec
	/**
	 * While false, onEvent ignores every event.
	 */
	private boolean mIsShowView = true;

	public PortfolioNotifyController(Context context) {
		this.m_prefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
		this.mContext = context;
		this.mIPageContainerHost = null;
        this.mNotifyViewHandler = new Handler();
	}
	
	public void setPageContainerHost(ModePageListener iContainer) {
		this.mIPageContainerHost = iContainer;
	}
	
	public void register() {
		EventBus.register(this);
	}
	
	public void setShowView(boolean isShow) {
		this.mIsShowView = isShow;
	}
	
	/**
	 * Release removes pending show and hide tasks from the handler.
	 */
	public void release() {
		EventBus.unregister(this);
		// After release the handler and context are null, so this controller cannot show the
		// overlay again; a new one has to be built.
		if (this.mNotifyViewHandler != null) {
			this.mNotifyViewHandler.removeCallbacksAndMessages(null);
		}
		this.mNotifyView = null;
		this.mContext = null;
		this.mNotifyViewHandler = null;
	}

    public void onEvent(DataEvent event) {
        // The payload must be an Object[] of exactly two entries, a NotifyType then a String.
        // Other shapes are dropped, and entries of the wrong type throw at the casts.
        if (event.mTypeObj != null && mIsShowView) {
            if (event.mKind == DataEvent.DataEventKind.UserDataUpdate) {
            	if ((event.mTypeObj instanceof Object[]) == false) {
					return;
				}
            	Object[] objs = (Object[])event.mTypeObj;
            	if (objs.length != 2) {
            		return;
            	}
                NotifyType ntype = (NotifyType) objs[0];
                String keyString = (String) objs[1];
                // The listed types always trigger the sync signal. A null type throws at the
                // switch.
                switch (ntype) {
                    case Portfolio:
					case FavoriteQuoteGroup:
					case PushMsgSubscribe:
					case AutoStrategy:
					case FavIndicator:
					case OptionSearchCondition:
					case RobWatchListUpdated:
                    case Alert:
					case LauncherFavApp: {
						// 顯示同步中
						if (mIPageContainerHost != null) {
							MainThread.post(new Runnable() {
								@Override
								public void run() {
                                    mIPageContainerHost.onModeWindowNotify(this, ModeAction.MsnShowPortfolioSyncState, null, null);
								}
							});
						} else {
							mNotifyViewHandler.post(new ShowViewTask());
						}
						break;
					}
                    default: {
						// Other types trigger only if mAddedTypes contains them. The break leaves
						// the loop at the first match, so one event posts at most one signal.
						if (mAddedTypes != null) {
							for (NotifyType supportType : mAddedTypes) {
								if (supportType == ntype) {
									// 顯示同步中
									if (mIPageContainerHost != null) {
										MainThread.post(new Runnable() {
											@Override
											public void run() {
                                                mIPageContainerHost.onModeWindowNotify(this, ModeAction.MsnShowPortfolioSyncState, null, null);
											}
										});
									} else {
										mNotifyViewHandler.post(new ShowViewTask());
									}
									break;
								}
							}
						}
                    }
                }
            }
        }
    }

	/**
	 * Each show schedules its own hide. With events at 0 and 1000 ms, the view is added at 0 and
	 * removed at 3000, and the hide at 4000 finds it already gone.
	 */
	private class ShowViewTask implements Runnable {
		public ShowViewTask() {

		}
		@Override
		public void run() {
			showNotifyView();
			mNotifyViewHandler.postDelayed(new HideViewTask(), NOTIFY_VIEW_PERIOD);
		}
	}

	private class HideViewTask implements Runnable {
		public HideViewTask() {

		}
		@Override
		public void run() {
			hideNotifyView();
		}
	}

	private void hideNotifyView() {
		if (mContext != null) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			// A failed removeView, for example on a view no longer attached, is swallowed. The
			// flag is reset anyway, so the next show adds the view again.
			synchronized (mLock) {
				try {
					wm.removeView(mNotifyView);
				} catch (Exception e) {
					// removeView 時 view 可能已不存在
				}
				mIsNotifyViewShowing = false;
			}
		}
	}

	private void showNotifyView() {
		// Created once on first show and reused for later ones.
		if (mNotifyView == null) {
			mNotifyView = new PortfolioNotifyView(mContext);
		}
		// A full-width overlay at the top right. It never takes key focus, and touches outside it
		// pass to the windows behind.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT); 
		lp.gravity = Gravity.TOP | Gravity.RIGHT;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		synchronized (mLock) {
			// Skips adding a view that is already attached, which the window manager would reject.
			if (mIsNotifyViewShowing == false) {
				wm.addView(mNotifyView, lp);
				mIsNotifyViewShowing = true;
			}
		}
	}
}
