package com.garnebex.djcoreapp.controller.strategy;

import com.garnebex.djappbase.widget.inappwebview.InAppWebViewLoader;

/**
 * Opens a strategy's description page by posting the strategy's JSON (the script's real-id
 * request built by StrategyPresenter.goCheckScript) to the page URL.
 */
public class StrategyWebClient extends InAppWebViewLoader<Object, Void, String> {
    private final String mUrl;

    public StrategyWebClient(String url, String strategyJson) {
        super(strategyJson);
        mUrl = url;
    }

    @Override
    protected String doInBackground(Object... params) {
        return params.length > 0 ? (String) params[0] : null;
    }

    @Override
    protected String getUrl(String json) {
        return mUrl;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getContentType(String json) {
        return "application/json";
    }

    @Override
    protected String getPostData(String json) {
        return json;
    }
}
