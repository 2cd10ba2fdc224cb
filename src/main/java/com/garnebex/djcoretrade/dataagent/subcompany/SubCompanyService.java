/*
 * Service data agent for branch requests, built by SubCompanyServiceFactory from a spot provider
 * and that factory; it adds nothing to its base class.
 */
package com.garnebex.djcoretrade.dataagent.subcompany;

import com.garnebex.djcoretrade.dataagent.base.ServiceDataAgent;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;

public class SubCompanyService extends ServiceDataAgent{

    public SubCompanyService(SpotProvider provider, SubCompanyServiceFactory subCompanyServiceFactory){
        super(provider, subCompanyServiceFactory);
    }
}
