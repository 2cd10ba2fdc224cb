package com.garnebex.djcoretrade.dataagent.base;

public interface DataAgentLifecycle {

    /**
     * 帳號重置
     */
    public void reset(final String accountID, final boolean isLoginBackground);

    /**
     * 停止DataAgent
     */
    public void onStop();

    /**
     * 釋放 host 參考, 避免產生memory leak
     */
    public void detachHost();

}
