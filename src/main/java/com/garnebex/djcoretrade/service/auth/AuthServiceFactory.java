/*
 * Registered data agent that builds AuthServiceAgents and acts as their host, supplying the
 * ServiceProvider it is attached to as mDataAgentHost. createAuthService fetches the instance
 * registered in DataAgentManager under this class's name, so one must be registered before the
 * first call.
 */
package com.garnebex.djcoretrade.service.auth;

import com.garnebex.djcoretrade.dataagent.DataAgentManager;
import com.garnebex.djcoretrade.dataagent.base.BaseDataAgent;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;

/**
 * Factory that creates AuthServiceAgent instances.
 */
public class AuthServiceFactory extends BaseDataAgent
        implements AuthServiceAgent.AuthHost
{
    public AuthServiceFactory()
    {
    }

    public static AuthServiceAgent createAuthService(String tsID, int timeout)
    {
        AuthServiceFactory factory = (AuthServiceFactory) DataAgentManager.getInstance().getAgent(AuthServiceFactory.class.getName());
        return factory.newAuthService(tsID, timeout);
    }

    /**
     * Each call creates a new agent; the factory keeps no reference to it.
     */
    protected AuthServiceAgent newAuthService(String tsID, int timeout)
    {
        return new AuthServiceAgent(this, tsID, timeout);
    }

    @Override
    public void removeAgent(AuthServiceAgent agent)
    {

    }

    @Override
    public void detachHost()
    {
        super.detachHost();
    }

    @Override
    public ServiceProvider getServiceProvider()
    {
        return mDataAgentHost;
    }

}
