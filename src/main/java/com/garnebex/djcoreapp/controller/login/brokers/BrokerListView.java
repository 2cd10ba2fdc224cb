/*
 * Builds the open-account screen: a title bar, a list of brokers that offer account opening, and a
 * link to a sign-up web window. Brokers come from the cached trade configuration and are kept only
 * if their urlMap has a non-empty OpenAccount or OpenAccountCustomUrl_GP entry. An empty result
 * shows a no-data status in place of the list. Tapping a row opens OpenAccount in an in-app
 * browser through the page host. When that entry is absent, a confirm dialog hands the custom URL
 * and the store entry to OpenAccountHelper instead.
 */
package com.garnebex.djcoreapp.controller.login.brokers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.webview.PopupWebViewController;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.login.helper.OpenAccountHelper;
import com.garnebex.djcoreview.view.StatusViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交易券商列表
 * - 開戶
 */
public class BrokerListView extends LinearLayout {

    private OpenAccountHelper mIntentHelper = new OpenAccountHelper();
    private BrokerListAdapter mListAdapter;
    private StatusViewHelper mCommonController;

    private RecyclerView mRecyclerView;

    /**
     * Receives the OpenBrowser request that openUrlInPage sends, so this view never opens the
     * browser itself.
     */
    private PageWindowListener mPageHost;

    public BrokerListView(Context context, PageWindowListener pageHost) {
        super(context);
        mPageHost = pageHost;

        LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_brokers_open_account_view, this, true);
        setOrientation(VERTICAL);
        setBackgroundResource(AppResources.ColorRes.color_default_black);

        // initViews must run first because loadBrokers uses the adapter, the recycler view and the
        // status helper that it creates.
        initViews();
        loadBrokers();
    }

    private void initViews() {
        setupTitleBar();
        setupRecyclerView();
        setupRegisterLink();

        // Built after the other views are set up, and loadBrokers calls either showNoData or
        // hideAll on it.
        mCommonController = new StatusViewHelper(this);
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.showImageButtons();
        titleBar.setLeftImageVisible(false);
        titleBar.setTitle(AppResources.StringRes.string_login_openAccountOnline);
    }

    private void setupRecyclerView() {
        mListAdapter = new BrokerListAdapter(getContext());
        mListAdapter.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter tags each row with its Broker, and a click on any view without a
                // Broker tag is ignored.
                if(view.getTag() != null && view.getTag() instanceof Broker){
                    onBrokerClicked((Broker)view.getTag());
                }
            }
        });

        mRecyclerView = findViewById(AppResources.IdRes.id_brokers_open_account_view_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void onBrokerClicked(Broker broker) {
        // Non-null for every listed row, because getOpenAccountBrokers keeps only brokers whose
        // addSubUserLoginDefine and urlMap both exist.
        Map<String, String> addSubUserLoginDefineMap = broker.addSubUserLoginDefine.urlMap;
        String openAccountUrl = addSubUserLoginDefineMap.get("OpenAccount");

        // 開戶URL
        if (!DjHelper.isNullOrEmpty(openAccountUrl)) {
            openUrlInPage(openAccountUrl);
        }
        // 開戶 custom url / Google Play
        else {
            // A broker listed only because of its OpenAccountCustomUrl_GP entry lands here: after
            // confirming, the custom URL is opened if some app can handle it, otherwise the Play
            // entry is tried.
            String openAccountUrlGP = addSubUserLoginDefineMap.get("OpenAccountCustomUrl_GP");
            String openAccountGooglePlay = addSubUserLoginDefineMap.get("OpenAccountGooglePlay");
            mIntentHelper.showOpenAccountDialog(getContext(), openAccountUrlGP, openAccountGooglePlay);
        }
    }

    private void openUrlInPage(String url) {
        InAppWebViewOptions options = new InAppWebViewOptions(url);
        options.setDismissWhenLeave(true);
        mPageHost.onModeWindowNotify(this, ModeAction.OpenBrowser, null, options);
    }

    private void setupRegisterLink() {
        TextView registerTextView = findViewById(AppResources.IdRes.id_brokers_open_account_view_registerXQMTextView);

        registerTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWebViewController(getContext()).openSignUpWindow();
            }
        });
    }

    private void loadBrokers() {
        List<Broker> brokers = getOpenAccountBrokers();

        mListAdapter.setBrokers(brokers);

        // With nothing to list, the status message replaces the recycler view instead of leaving
        // an empty list on screen.
        if (brokers.isEmpty()) {
            mCommonController.showNoData(getContext().getString(AppResources.StringRes.string_login_brokersOpenAccountEmpty));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mCommonController.hideAll();
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get brokers that support open account
     */
    private List<Broker> getOpenAccountBrokers() {
        List<Broker> results = new ArrayList<Broker>();
        // The cache may be null, and each nested level is checked before the loop reads it.
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

        if (config != null && config.brokers != null && config.brokers.brokers != null) {
            for (Broker broker : config.brokers.brokers) {
                if (broker.addSubUserLoginDefine != null && 
                    broker.addSubUserLoginDefine.urlMap != null) {
                    String openAccount = broker.addSubUserLoginDefine.urlMap.get("OpenAccount");
                    String openAccountGP = broker.addSubUserLoginDefine.urlMap.get("OpenAccountCustomUrl_GP");
                    // Either entry is enough to list the broker. For example, an empty OpenAccount
                    // with a set custom URL is still included, while a broker with both empty or
                    // with no urlMap is left out.
                    if (!DjHelper.isNullOrEmpty(openAccount) || !DjHelper.isNullOrEmpty(openAccountGP)) {
                        results.add(broker);
                    }
                }
            }
        }

        return results;
    }
}
