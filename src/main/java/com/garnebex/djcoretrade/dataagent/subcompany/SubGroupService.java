/*
 * Service data agent for group requests, built by SubGroupServiceFactory from a spot provider and
 * that factory; it adds nothing to its base class.
 */
package com.garnebex.djcoretrade.dataagent.subcompany;

import com.garnebex.djcoretrade.dataagent.base.ServiceDataAgent;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;

public class SubGroupService extends ServiceDataAgent{

    public SubGroupService(SpotProvider provider, SubGroupServiceFactory subGroupServiceFactory){
        super(provider, subGroupServiceFactory);
    }
}
