/*
 * Creates SubGroupService agents bound to a TSID. createService finds the registered factory by
 * class name in DataAgentManager, stores the TSID statically, and calls obtainAgent. Its
 * createAgent hook then builds the service through newService.
 */
package com.garnebex.djcoretrade.dataagent.subcompany;

import com.garnebex.djcoretrade.dataagent.DataAgentManager;
import com.garnebex.djcoretrade.dataagent.base.AgentManager;
import com.garnebex.djcoretrade.dataagent.base.ServiceDataAgent;
import com.garnebex.djcoretrade.service.TradeServiceHost;

public class SubGroupServiceFactory extends AgentManager{

    /**
     * Shared by every caller, so only the TSID from the latest createService is used by
     * newService.
     */
    private static String mTSID;

    // override ServiceFactory

    @Override
    protected ServiceDataAgent createAgent(Object sender){
        return newService(sender);
    }

    // class method
    // The TSID is kept statically and used by the next newService call.
    public static SubGroupService createService(Object sender, String tsid){
        mTSID = tsid;
        SubGroupServiceFactory subGroupServiceFactory;
        subGroupServiceFactory = (SubGroupServiceFactory) DataAgentManager.getInstance().getAgent(SubGroupServiceFactory.class.getName());
        return (SubGroupService)subGroupServiceFactory.obtainAgent(sender);
    }

    protected SubGroupService newService(Object sender){
        // Unlike the branch factory, the spot provider comes from TradeServiceHost.getDataAgent()
        // rather than mDataAgentHost.
        return new SubGroupService(TradeServiceHost.getDataAgent().getSpotDataService(mTSID), this);
    }
}
