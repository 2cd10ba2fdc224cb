/*
 * Creates SubCompanyService agents bound to a TSID. createService finds the registered factory by
 * class name in DataAgentManager, stores the TSID, and calls obtainAgent. When obtainAgent reaches
 * createAgent, newService builds the service with the spot provider for that stored TSID.
 */
package com.garnebex.djcoretrade.dataagent.subcompany;

import com.garnebex.djcoretrade.dataagent.DataAgentManager;
import com.garnebex.djcoretrade.dataagent.base.AgentManager;
import com.garnebex.djcoretrade.dataagent.base.ServiceDataAgent;

public class SubCompanyServiceFactory extends AgentManager {

    /**
     * Shared by every caller, so the TSID from the latest createService is the one newService
     * sees.
     */
    private static String mTSID;

    // override ServiceFactory

    @Override
    protected ServiceDataAgent createAgent(Object sender){
        return newService(sender);
    }

    // class method
    // The TSID is kept statically and used by the next newService call.
    public static SubCompanyService createService(Object sender, String tsid){
        mTSID = tsid;
        SubCompanyServiceFactory subCompanyServiceFactory;
        subCompanyServiceFactory = (SubCompanyServiceFactory) DataAgentManager.getInstance().getAgent(SubCompanyServiceFactory.class.getName());
        // The cast relies on createAgent having produced a SubCompanyService.
        return (SubCompanyService)subCompanyServiceFactory.obtainAgent(sender);
    }

    protected SubCompanyService newService(Object sender){

        // The spot provider comes from mDataAgentHost for the TSID stored by the latest
        // createService call.
        return new SubCompanyService(mDataAgentHost.getSpotDataService(mTSID), this);
    }
}
