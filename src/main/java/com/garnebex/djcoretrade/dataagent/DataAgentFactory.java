/*
 * Exposes one shared TradeManagerService through the agent registry: the static getTradeManager
 * fetches the registered DataAgentFactory, which DataAgentManager creates by class name on first
 * use, and asks it for the manager. The manager is built lazily with this agent as its Host. It
 * lives in a static field until detachHost disposes and clears it. A separate static slot holds a
 * billing parameter callback that callers set and read.
 */
package com.garnebex.djcoretrade.dataagent;

import com.garnebex.djcoretrade.dataagent.base.BaseDataAgent;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataAgentFactory extends BaseDataAgent implements TradeManagerService.Host {
    private static final Logger logger = LoggerFactory
            .getLogger(DataAgentFactory.class);

    /**
     * If the agent could not be created, getAgent returns null and this call throws
     * NullPointerException.
     */
    public static TradeManagerService getTradeManager(Object target) {
        return ((DataAgentFactory) DataAgentManager.getInstance().getAgent(
                DataAgentFactory.class.getName()))
                .getOrCreateTradeManager(target);
    }

    private static com.garnebex.djcoretrade.service.ServiceCallback mBillingParamAccessor = null;

    public static void setBillingParamAccessor(com.garnebex.djcoretrade.service.ServiceCallback accessor) {
        mBillingParamAccessor = accessor;
    }

    public static com.garnebex.djcoretrade.service.ServiceCallback getBillingParamAccessor() {
        return mBillingParamAccessor;
    }

    private volatile static TradeManagerService mTradeMgrSvc;


    /**
     * The target argument is not consulted, so every caller gets the same manager once it exists.
     */
    protected TradeManagerService getOrCreateTradeManager(Object target) {
        if (mTradeMgrSvc == null) {
            mTradeMgrSvc = new TradeManagerService(this);
        }
        return mTradeMgrSvc;
    }


    public DataAgentFactory() {
        super();
    }

    @Override
    public void detachHost() {
        super.detachHost();

        // The manager is disposed before the field is cleared, so it unregisters from
        // AccountService; the next getTradeManager call builds a fresh one.
        if (mTradeMgrSvc != null) {
            mTradeMgrSvc.internalDispose();
        }

        mTradeMgrSvc = null;
    }

    @Override
    public void reset(String reason, boolean switchSvr) {
        super.reset(reason, switchSvr);

    }

    @Override
    public ServiceProvider getServiceProvider() {
        return mDataAgentHost;
    }

    @Override
    public void detachManager(TradeManagerService mgr) {
    }
}
