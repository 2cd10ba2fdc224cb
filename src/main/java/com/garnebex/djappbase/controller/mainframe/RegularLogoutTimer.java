/*
 * Checks once a minute, on a WorkerMessageHandler, whether the automatic logout time has passed,
 * and if so dispatches a LOGOUT command with the auto-logout reason. start creates the handler,
 * schedules the first check and computes the local logout deadline. run reposts itself until the
 * logout happens or stop is called.
 */
package com.garnebex.djappbase.controller.mainframe;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djdatasvc.net.ServerManager;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定時登出計時器物件，由RegularLogoutService物件建立，每分鐘檢查一次是否到達登出時間
 *
 */
public class RegularLogoutTimer implements Runnable {
    protected static final Logger logger = LoggerFactory.getLogger(RegularLogoutTimer.class);
    /**
     * volatile so that a stop made on another thread is seen by the next run.
     */
    private volatile boolean mStopped = false;
    private volatile WorkerMessageHandler mThreadHandler = null;
    private Date mLogoutDate = null;

    public RegularLogoutTimer() {
    }

    public void start() {
        mStopped = false;
        mThreadHandler = new WorkerMessageHandler();
        scheduleCheck();
        Date dateAutologout = new Date(ServerManager.mDateAutologout);
        Date lastUpdate = SystemStatus.getInstance().getLastUpdate();
        // The server deadline becomes a local one: the gap between the auto-logout time and the
        // last update is added to the local now. Example: a deadline 30 minutes after the last
        // update gives an mLogoutDate 30 minutes from now.
        long diffTime = dateAutologout.getTime() - lastUpdate.getTime();
        long nextLogoutTime = DateUtils.now().getTime() + diffTime;
        mLogoutDate = new Date(nextLogoutTime);
    }

    public void stop() {
        mStopped = true;
        if (mThreadHandler != null) {
            mThreadHandler.removeCallback(this);
            mThreadHandler.clearHandler();
            mThreadHandler = null;

        }
    }

    @Override
    public void run() {
            if (mStopped) {
                    return;
                }
            // A value of zero or less means there is no deadline; the check then ends without
            // rescheduling.
            if (ServerManager.mDateAutologout > 0) {
                    Date dateAutologout = new Date(ServerManager.mDateAutologout);
                    Date lastUpdate = SystemStatus.getInstance().getLastUpdate();
                    Date nowDate = DateUtils.now();
                    logger.info("check regular logout {} {} {} {}", nowDate, mLogoutDate, lastUpdate, dateAutologout);
                    if (lastUpdate.after(dateAutologout) || nowDate.after(mLogoutDate)) {
                        //超過登出時間後，做登出，使用者要重新登入
                           try {
                                 // 登入逾時，強制logout
                               ServerManager.mDateAutologout = -1;
                               UrlCommand command = new UrlCommand(CommandId.LOGOUT);
                               command.mUserObj = AccountListener.LogoutReason.ForceLogout_AutoLogout;
                               CommandBus.dispatchCommand(command);
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error("logout exception={}", e);
                            }
                    } else {
                              // Not yet due, so the next check is posted a minute later.
                              scheduleCheck();
                        }
                }
        }

    private void scheduleCheck() {
            // The handler is read once into a local, so a stop that nulls the field between the
            // check and the post cannot cause a call on null.
            WorkerMessageHandler handler = mThreadHandler;
            if (handler != null) {
                handler.postDelayed(this, 1000 * 60);
            }
        }
}
