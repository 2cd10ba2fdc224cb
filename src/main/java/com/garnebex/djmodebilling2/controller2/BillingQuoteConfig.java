/*
 * Bundles what a billing quote view reads when it is built: the context, the list view, the page
 * listener, the query config, the current trade title table, a default sort option, and a default
 * quote key and style id. The constructor always stores the context and the listener. Everything
 * else is set only when the query config is non-null. In that case it writes the context back into
 * the config, tags the list view with the config's model name, and takes the config's sort option
 * or a new SortOption when there is none.
 */
package com.garnebex.djmodebilling2.controller2;

import android.content.Context;

import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.view.BillingListView;

public class BillingQuoteConfig {
    public Context mContext;

    public String mQuoteKey;
    public String mStyleID;

    public TitleTableManager mEntryTitleConfig;

    public BillingListView mListView;
    public String mBillingTitle;
    public QueryConfig mModelConfig;
    public SortOption mDefaultSortParam;
    public BillingPageView mBillingContentViewListener;

    public BillingQuoteConfig(Context context,
                              QueryConfig modelConfig,
                              BillingListView contentView,
                              BillingPageView theBillingContentViewListener) {
        this.mContext = context;
        mBillingContentViewListener = theBillingContentViewListener;

        // With a null config this returns early, so mListView, mModelConfig, mEntryTitleConfig,
        // mDefaultSortParam, mQuoteKey and mStyleID all stay null.
        if(modelConfig == null)
            return;

        modelConfig.mContext = context;
        mListView = contentView;
        contentView.setModelID(modelConfig.mModelName);
        mBillingTitle = modelConfig.mBillingTitleStr;

        mQuoteKey = "";
        mStyleID = "0";

        mEntryTitleConfig = TradeTitleTableManager.getInstance().getCurrentTable();
        mModelConfig = modelConfig;

        // This fallback keeps mDefaultSortParam non-null whenever a config was given.
        if (mModelConfig.mDefaultSortParam != null) {
            mDefaultSortParam = mModelConfig.mDefaultSortParam;
        }
        else {
            mDefaultSortParam = new SortOption();
        }
    }


}
