/*
 * Keeps a synchronized list of the service data agents it creates. obtainAgent builds an agent
 * through the subclass factory and tracks it, onRelease drops that agent again, and reset forgets
 * every tracked agent at once.
 */
package com.garnebex.djcoretrade.dataagent.base;

import java.util.Vector;

public abstract class AgentManager<DA extends ServiceDataAgent> extends BaseDataAgent implements ServiceDataAgent.ReleaseListener {

    protected Vector<DA> mBaseDA = new Vector<>();

    protected DA obtainAgent(final Object obj) {
        DA da = createAgent(obj);
        mBaseDA.add(da);
        return da;
    }

    protected abstract DA createAgent(final Object obj);

    @Override
    public void onRelease(ServiceDataAgent dataAgent) {
        mBaseDA.remove(dataAgent);
    }

    @Override
    public void reset(final String accountID, final boolean isLoginBackground) {
        mBaseDA.clear();
    }

    @Override
    public void detachHost() {
        super.detachHost();
    }
}
