/*
 * Owns the spot connection manager and drives the shared agent registry over the service's life.
 * Construction detaches any agents already registered. setEnabled switches all spot connections
 * between suspended and resumed; the mSuspended flag makes each transition reach the connection
 * manager once. onServiceRemoved and resetAgents forward stop and reset calls to every agent.
 * stopService is one-way: it marks the service disposed, disposes the agents and connections and
 * drops both references, after which the suspend, resume and removal entry points return early.
 */
package com.garnebex.djcoretrade.dataagent;

import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;
import com.garnebex.djcoretrade.connection.SpotService;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataService implements ServiceProvider {
    private static final Logger logger = LoggerFactory.getLogger(DataService.class);

    private AtomicInteger mSuspendSeed = new AtomicInteger();
    private Timer mSuspendTimer;
    protected boolean mSuspended;
    protected boolean mDisposed;
    protected SpotConnectionManager mSpotConnMgr = new SpotConnectionManager(this);
    private final int DEFAULT_SUSPENDTIMEOUT = 20;
    private int mSuspendTimeout;
    protected DataAgentManager mMgrDataAgent;

    public DataService() {
        mMgrDataAgent = DataAgentManager.getInstance();
        // Detaches and forgets agents left in the shared registry, so later lookups create new
        // instances.
        mMgrDataAgent.disposeAll();
        mSuspendTimeout = defaultSuspendTimeout();
    }
    public SpotConnectionManager getSpotConnectionManager() {
        return mSpotConnMgr;
    }
    public void setRsaCertificate(SpotConnectionManager.CertificateMap map) {
        mSpotConnMgr.setRsaCertificate(map);
    }
    public boolean isReady() {
        return true;
    }
    public SpotConnectionManager getConnectionManager() {
        return mSpotConnMgr;
    }
    /**
     * Bumps the seed on every call. When suspended it resumes and leaves the timer alone;
     * otherwise it cancels and drops any pending suspend timer.
     */
    public void resumeOrCancelSuspend() {
        if (mDisposed) {
            return;
        }
        mSuspendSeed.incrementAndGet();
        if (mSuspended) {
            doResume();
            return;
        }
        if (mSuspendTimer != null) {
            mSuspendTimer.cancel();
            mSuspendTimer = null;
        }


    }
    /**
     * Without force nothing happens; a forced request suspends at once unless the service is
     * already suspended or disposed.
     */
    public void requestSuspend(boolean force) {
        if (mDisposed) {
            return;
        }
        if (mSuspended) {
            return;
        }
        if(force){
            doSuspend();
        }

    }
    @Override
    public SpotProvider getSpotDataService(String sourceID) {
        // Null when no spot service is registered for sourceID, otherwise that service's data
        // reader.
        SpotService service = mSpotConnMgr.getSpotService(sourceID);
        if (service == null) {
            return null;
        }
        return service.getDataReader();
    }
    public boolean hasSpotService(String sourceID) {
        return mSpotConnMgr.hasSpotService(sourceID);
    }
    /**
     * A second call returns true without touching the cleared references. mDisposed is set first,
     * so the guarded entry points stop even if disposal then throws; in that case false is
     * returned.
     */
    public boolean stopService() {
        try {
            if (mDisposed) {
                return true;
            }
            mDisposed = true;
            mMgrDataAgent.disposeAll();
            mMgrDataAgent = null;
            mSpotConnMgr.dispose();
            mSpotConnMgr = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("executeStopService exception={}", e.getMessage());
            return false;
        }
    }
    /**
     * Enabling resumes suspended connections (or cancels a pending suspend); disabling suspends
     * them at once.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            resumeOrCancelSuspend();
        } else {
            requestSuspend(true);
        }
    }

    /**
     * After a broker's connection was taken away, the agents stop what they were doing with it.
     */
    public void onServiceRemoved() {
        if (mDisposed) {
            return;
        }
        stopAgents();
    }

    public void stopAgents() {
        mMgrDataAgent.stopAll();
    }
    public void resetAgents(String reason, boolean switchSvr) {
        mMgrDataAgent.resetAll(reason, switchSvr);
    }
    /**
     * The flag check makes repeated suspends harmless, with suspendAll called once per transition.
     */
    private void doSuspend() {
        if (mSuspended) {
            return;
        }
        mSuspended = true;
        logger.debug("DataService.doSuspend()");
        mSpotConnMgr.suspendAll();
    }

    private void doResume() {
        if (!mSuspended) {
            return;
        }
        mSuspended = false;
        logger.debug("DataService.doResume()");
        mSpotConnMgr.resumeAll();
    }

    private int defaultSuspendTimeout() {
        return DEFAULT_SUSPENDTIMEOUT;
    }
}
