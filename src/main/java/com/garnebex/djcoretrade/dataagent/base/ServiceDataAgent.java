/*
 * A presenter-based agent that lazily borrows a spot service reference from its SpotProvider. When
 * started, it reports itself to a release listener such as AgentManager.
 */
package com.garnebex.djcoretrade.dataagent.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public abstract class ServiceDataAgent extends BasePresenter {
    private final static Logger logger = LoggerFactory.getLogger(ServiceDataAgent.class);

    public interface ReleaseListener {
        void onRelease(ServiceDataAgent dataAgent);
    }

    protected ReleaseListener mBaseDAMgr;
    protected SpotProvider mSpotDataService;
    protected ServiceRef mServiceRef;

    public ServiceDataAgent(final SpotProvider service, final ReleaseListener receiver) {
        mSpotDataService = service;
        mBaseDAMgr = receiver;
    }


    /**
     * Only the first call made while a provider is present fetches the reference and binds the
     * tick listener. Later calls return the cached reference and ignore their listener, and
     * without a provider the result is null.
     */
    public ServiceRef obtainService(final SpotTickListener tickListener) {
        if(mServiceRef == null && mSpotDataService != null) {
            mServiceRef = mSpotDataService.getSpotService();
            mServiceRef.setSpotTickListener(tickListener);
        }

        return mServiceRef;
    }

    @Override
    public void start() {
        mBaseDAMgr.onRelease(this);
    }


}
