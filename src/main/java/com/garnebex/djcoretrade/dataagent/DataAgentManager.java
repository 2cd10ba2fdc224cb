/*
 * Keeps one process-wide registry of data agents keyed by class name. Each agent is created by
 * reflection on first lookup, and stop, reset and detach calls are sent to every registered agent.
 * The map gives lookup by name, while the list keeps registration order, which is the order the
 * broadcast methods visit agents. disposeAll empties both, so a later getAgent builds new
 * instances.
 */
package com.garnebex.djcoretrade.dataagent;

import com.garnebex.djcoretrade.dataagent.base.DataAgentLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataAgentManager {
    private static final Logger logger = LoggerFactory.getLogger(DataAgentManager.class);

    private static DataAgentManager gInstance = new DataAgentManager();

    public static DataAgentManager getInstance() {
        return gInstance;
    }

    protected ArrayList<DataAgentLifecycle> mDataAgentList = new ArrayList<>();

    protected Map<String, DataAgentLifecycle> mDataAgentMap = new HashMap<>();

    private DataAgentManager() {
    }

    /**
     * A failing detachHost is logged and skipped, so the remaining agents are still detached
     * before both collections are cleared.
     */
    public void disposeAll() {
        for (DataAgentLifecycle agent : mDataAgentList) {
            try {
                agent.detachHost();
            } catch (Exception e) {
                logger.error("dispose dataAgent exception={}", e);
            }
        }
        mDataAgentList.clear();
        mDataAgentMap.clear();
    }

    /**
     * Returns the cached agent or creates and registers one. If the class cannot be loaded, lacks
     * a public no-argument constructor or is not a DataAgentLifecycle, the exception is printed,
     * nothing is registered and null is returned.
     */
    public DataAgentLifecycle getAgent(String className) {
        DataAgentLifecycle dataAgent = null;
        if (mDataAgentMap.containsKey(className)) {
            dataAgent = mDataAgentMap.get(className);
        } else {
            try {
                dataAgent = createAgent(className);
                registerAgent(className, dataAgent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataAgent;
    }

    /**
     * An exception from one agent's onStop ends the loop and reaches the caller, unlike in
     * disposeAll.
     */
    public void stopAll() {
        for (DataAgentLifecycle agent : mDataAgentList) {
            agent.onStop();
        }
    }

    public void resetAll(String reason, boolean switchSvr) {
        for (DataAgentLifecycle agent : mDataAgentList) {
            agent.reset(reason, switchSvr);
        }
    }

    private void registerAgent(String className, DataAgentLifecycle agent) {
        // The guard keeps the map and list in step, so an agent is never broadcast to twice.
        if(!mDataAgentMap.containsKey(className)){
            mDataAgentMap.put(className, agent);
            mDataAgentList.add(agent);
        }
    }

    private DataAgentLifecycle createAgent(String className) throws Exception {
        Class<?>[] constructorParameterTypes = new Class[0];
        Object[] constructorParameters= new Object[0];
        return (DataAgentLifecycle)Class.forName(className).getConstructor(constructorParameterTypes).newInstance(constructorParameters);
    }

}
