/*
 * Builds the connection-status page as a title bar plus grouped rows and routes presenter updates
 * into those rows. The constructor creates the presenter and row factory and subscribes to key
 * events, and onInit starts the presenter. The presenter calls showSettingGroups to build the
 * rows, then showSettingItem for each refreshed row, which is matched by its hint tag through a
 * map. Tapping the quote-name row opens a server picker whose choice is dispatched as a command.
 * The title's back button and the hardware back key both end in closePage, which stops the
 * presenter and unsubscribes.
 */
package com.garnebex.djcoreapp.controller.setting.connectstatus;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerManager.MarketServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectStatusView extends BaseSettingView implements KeyEventListener, ConnectStatusContract.View {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private ConnectStatusContract.Presenter mPresenter;
    private SettingViewFactory mItemViewHelper;
    /**
     * Maps each row's hint tag to its row view so showSettingItem can update it without a rebuild;
     * a later row with the same tag replaces the earlier entry.
     */
    private Map<String, SettingView<SettingData>> mViewMap = new HashMap<>();
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(SettingData item) {
            // Only the quote-name row reacts to taps; getHint is called before the comparison, so
            // every row passed here needs a non-null hint.
            if (item.getHint().equalsIgnoreCase("TAG_QUOTE_NAME")) {
                showQuoteServerPicker();
            }
        }
    };

    public ConnectStatusView(Context context) {
        super(context);
        mPresenter = createPresenter(context, this);
        mItemViewHelper = createItemViewHelper();
        mItemViewHelper.setItemClickListener(mItemClickListener);

        // Subscribes to the key-event channel so onKeyUp receives the back key; closePage removes
        // this subscription.
        EventBus.register("CALLBACK_KEYEVENT", this);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // start registers the status listener and, in the same call, pushes the full group list
        // into showSettingGroups.
        mPresenter.start();
    }

    private ConnectStatusContract.Presenter createPresenter(Context context, ConnectStatusContract.View view) {

        return new ConnectStatusPresenter(view, new SettingRepository(context));
    }

    /**
     * Protected and non-final, so a subclass can supply a different row factory; the constructor
     * calls it once and attaches the shared click listener to the result.
     */
    protected SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        TitleBar titleView = new TitleBar(context, parent);

        titleView.showImageButtons();
        titleView.setTitle(StringRes.string_UIT_ConnectStatu);
        titleView.setRightImageVisible(false);
        titleView.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        return titleView.getContentView();
    }


    @Override
    public void showSettingGroups(List<SettingGroup> data) {

        // Clears earlier rows so a repeated call rebuilds the page instead of appending; mViewMap
        // is not cleared, and its entries are overwritten tag by tag.
        mSettingItemLayout.removeAllViews();
        for (SettingGroup group : data) {
            ViewGroup containerForGroup = mItemViewHelper.createGroupView(mContext);
            String groupTitle = group.getTitle();
            if (!DjHelper.isNullOrEmpty(groupTitle)) {
                mSettingItemLayout.addView(mItemViewHelper.createGroupTitleView(mContext, groupTitle));
            }

            for (SettingData item : group.getSettingItems()) {
                SettingView<SettingData> itemView = mItemViewHelper.createItemView(mContext, containerForGroup, item.getSubtitle());
                // The factory picks the row view from the item's subtitle, which the repository
                // fills with a display mode string. A null result skips the item, so it never
                // enters mViewMap and later refreshes for its tag have no effect.
                if (itemView == null) {
                    continue;
                }
                itemView.bindData(item);
                mViewMap.put(item.getHint(), itemView);
                containerForGroup.addView(itemView.getContainer());
            }

            // A container with no rows is not added; a title view, if any, was already added
            // before this check.
            if (containerForGroup.getChildCount() > 0)
                mSettingItemLayout.addView(containerForGroup);
        }
    }

    @Override
    public void showSettingItem(SettingData data) {

        SettingView<SettingData> itemView = mViewMap.get(data.getHint());
        if (itemView != null) {
            itemView.refreshData(data);
        }
    }

    protected String getResString(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release rather than key down, and it is consumed by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return false;
    }

    /**
     * Stops the presenter before navigating back so that status changes no longer reach this view.
     */
    private void closePage() {
        mPresenter.stop();
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }


    protected void showQuoteServerPicker() {
        // No picker opens when there are no alternative servers; the list is read again on every
        // tap of the row.
        ArrayList<MarketServer> allowSwitchQuoteServerList = ServerManager.getOtherMarketServers();
        if (allowSwitchQuoteServerList == null || allowSwitchQuoteServerList.size() == 0) {
            return;
        }

        ActionSheet dlg = new ActionSheet(mContext).create().setCancelable(false).setCancelOnTouchOutside(true);
        dlg.setTitle(getResString(StringRes.string_select_quote_server));

        for (int i = 0; i < allowSwitchQuoteServerList.size(); i++) {
            final ServerManager.MarketServer server = allowSwitchQuoteServerList.get(i);

            dlg.addItem(server.mName, ActionSheet.ItemColor.Normal, new ActionSheet.OnItemClickListener() {
                @Override
                public void onItemClick2(int tag, int which) {

                    // Looks the server up by the tapped position in a newly fetched list; the
                    // server captured by the enclosing loop is not used here.
                    ArrayList<MarketServer> allowSwitchQuoteServerList = ServerManager.getOtherMarketServers();
                    ServerManager.MarketServer server = allowSwitchQuoteServerList.get(which);
                    logger.info("showSwitchQuoteServerActionSheet {} {}", which, server.mID);

                    // Requests the switch by dispatching a command that carries the chosen
                    // server's ID under ServerID; no rows are updated here.
                    UrlCommand command = new UrlCommand(CommandId.SWITCH_QUOTE_SERVER);
                    command.putArg("ServerID", server.mID);
                    CommandBus.dispatchCommand(command);
                }
            }, i);
        }

        dlg.show();
    }
}
