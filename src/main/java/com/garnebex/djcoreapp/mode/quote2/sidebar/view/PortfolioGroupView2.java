/*
 * Adds two things to a grouped navigation view: a settings icon that changes with the selected
 * pager page, and a portfolio footer menu. setGroups records the root of the given node tree and
 * then refreshes the icon for the current page. Each page change refreshes it again, choosing an
 * icon and a click action from the symbol of that page's group. The icon's actions open an account
 * screen through the command bus, show a full-screen import view, or ask a broker importer to
 * confirm an import, depending on the user's trade system. Footer menu clicks come back to
 * onItemClick2, which opens a confirmation dialog whose submit button calls the presenter set in
 * setPresenter.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioUtils;
import com.garnebex.djcoreapp.mode.quote2.sidebar.BrokerPortfolioImporter;
import com.garnebex.djcoreapp.mode.quote2.sidebar.trade.TradeSidebarView;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenterInterface;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteToolbar;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.ShadowTextDialog;

public class PortfolioGroupView2 extends GroupNavigationView4 implements PortfolioGroupListener, ActionSheet.OnItemClickListener {

    private static final int SETTING_MANAGER_ACCOUNT = 1;

    private static final int SETTING_ADD_ACCOUNT = 2;

    private QuoteToolbar mManagerAccountSettingPopupView;

    /**
     * Same object as the presenter passed to setPresenter, held under its trade sidebar type. The
     * dialog submit actions call it and skip the call while it is null.
     */
    private TradeSidebarView mPortfolioGroupPresenter;

    /**
     * Root of the latest non-null tree passed to setGroups; updateSettingIcon treats the indexes
     * of its children as pager page indexes.
     */
    private SymbolNode mRootGroups;

    private View.OnClickListener mSyncPortfolioClickListener;

    private View.OnClickListener mManagerTradeAccounClickListener;

    private View.OnClickListener mImportBrokerPortfolioClickListener;

    public PortfolioGroupView2(Context context) {
        super(context);
    }

    public PortfolioGroupView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortfolioGroupView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the click listeners and hooks page selection so the settings icon follows the visible
     * page. mViewPager must already exist here, since a listener is added to it.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        mSyncPortfolioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPortfolioFooterMenu();
            }
        };

        mManagerTradeAccounClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the account screen by dispatching a command, then logs a page event for
                // that screen.
                CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_ASSIST_ACCOUNT));
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_PORTFOLIO_MANAGE_ACCOUNT.getValue());
            }
        };

        mImportBrokerPortfolioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trade system ID picks the import path. For the systems matched below, the
                // in-app import view opens. For any other system, the default trade account goes
                // to a broker importer's confirmation popup.
                String tradeSystem = TradeAuthManager.getInstance2().getUserInfo().getTSID();
                if (TradeSystem.isXqOrMdj(tradeSystem) || TradeSystem.isSystemTrade(tradeSystem)) {
                    showImportBrokerPortfolio();
                } else {
                    UserAccountData account = PortfolioUtils.getDefaultTradeAccount();
                    BrokerPortfolioImporter importer = new BrokerPortfolioImporter(getContext());
                    importer.showConfirmImportPopup(account);
                }
            }
        };
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the icon in step with the page the user swiped or jumped to.
                updateSettingIcon(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Shows the icon with the import action when the group's symbol is PORTFOLIO and with the
     * account action when it is TREASURYSTOCK, ignoring case in both checks. Any other group hides
     * it as INVISIBLE, so it still takes its layout space. With no root yet, or an index past the
     * last child, the icon keeps its earlier state. Example: index 1 with children [PORTFOLIO,
     * TREASURYSTOCK] shows the account icon.
     */
    private void updateSettingIcon(int index) {

        if (mRootGroups != null) {
            if (index < mRootGroups.getChildren().size()) {
                SymbolNode group = mRootGroups.getChildren().get(index);
                if ("PORTFOLIO".equalsIgnoreCase(group.getSymbol())) {
                    mSettingIv.setVisibility(VISIBLE);
                    mSettingIv.setImageResource(AppResources.DrawableRes.icon_28_f_39);
                    mSettingIv.setOnClickListener(mImportBrokerPortfolioClickListener);
                } else if ("TREASURYSTOCK".equalsIgnoreCase(group.getSymbol())) {
                    mSettingIv.setVisibility(VISIBLE);
                    mSettingIv.setImageResource(AppResources.DrawableRes.drawable_28_g_14);
                    mSettingIv.setOnClickListener(mManagerTradeAccounClickListener);
                } else {
                    mSettingIv.setVisibility(INVISIBLE);
                }
            }
        }

    }

    @Override
    public void setGroups(SymbolNode rootGroups) {
        // Stores the tree's root rather than the node passed in. A null tree keeps the previous
        // root, so the icon refresh below still reads the old groups.
        if (rootGroups != null) {
            mRootGroups = rootGroups.getRoot();
        }
        super.setGroups(rootGroups);

        // Refreshes for the page already showing; later pages are handled by the page-change
        // listener.
        updateSettingIcon(mViewPager.getCurrentItem());
    }

    @Override
    public void setPresenter(SidebarPresenterInterface presenter) {
        // The presenter must be a TradeSidebarView, or this cast throws ClassCastException.
        mPortfolioGroupPresenter = (TradeSidebarView) presenter;
        super.setPresenter(presenter);
    }

    /**
     * Item IDs are the string resource IDs given to addItem in showPortfolioFooterMenu, so each
     * menu text resource also serves as its click key. Only the upload and query items build a
     * dialog. Both share the same styling and differ in title, message and submit action.
     */
    @Override
    public void onItemClick2(int requestCode, int itemID) {

        if (itemID == AppResources.StringRes.string_portfolio_footer_view_manager_account) {

        } else if (itemID == AppResources.StringRes.string_portfolio_footer_view_add_account) {

        } else if (itemID == AppResources.StringRes.string_portfolio_footer_view_upload_portfolio ||
                itemID == AppResources.StringRes.string_portfolio_footer_view_query_portfolio) {

            ShadowTextDialog dialog = new ShadowTextDialog(mContext);
            dialog.setTitleColor(ContextCompat.getColor(mContext, AppResources.ColorRes.color_default_white));

            TextView contentText = dialog.getContent();
            contentText.setGravity(Gravity.CENTER);
            contentText.setTextColor(ContextCompat.getColor(mContext, AppResources.ColorRes.color_default_77));
            if (itemID == AppResources.StringRes.string_portfolio_footer_view_upload_portfolio) {
                dialog.setTitle(AppResources.StringRes.string_portfolio_footer_view_upload_portfolio_title);
                dialog.setContent(AppResources.StringRes.string_portfolio_footer_view_upload_portfolio_msg);

                dialog.setMainAction(AppResources.StringRes.string_UIT_Submit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mPortfolioGroupPresenter != null) {
                            // Submit sends the symbol list to the platform through the presenter.
                            mPortfolioGroupPresenter.uploadSymbolListToPlatform();
                        }

                    }
                });
            } else if (itemID == AppResources.StringRes.string_portfolio_footer_view_query_portfolio) {
                dialog.setTitle(AppResources.StringRes.string_portfolio_footer_view_query_portfolio_title);
                dialog.setContent(AppResources.StringRes.string_portfolio_footer_view_query_portfolio_msg);

                dialog.setMainAction(AppResources.StringRes.string_UIT_Submit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mPortfolioGroupPresenter != null) {
                            // Works like upload, but the list goes to the broker.
                            mPortfolioGroupPresenter.uploadSymbolListToBroker();
                        }

                    }
                });
            }
            dialog.show();
        }


    }

    private void showImportBrokerPortfolio() {
        // Loads the import view's data before asking the mode host to show it as a full-screen
        // popup, with this view named as sender.
        ImportBrokerPortfolioView importPortfolioView = new ImportBrokerPortfolioView(getContext());
        importPortfolioView.loadData();
        mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, importPortfolioView);
    }


    /**
     * Each item passes this view as the click listener and its own string resource ID as the item
     * ID, which onItemClick2 matches. The cancel entry is coloured orange.
     */
    private void showPortfolioFooterMenu() {
        Context context = getContext();
        ActionSheet popupView = new ActionSheet(context).create();
        popupView.setCancelColor(ActionSheet.ItemColor.Orange);

        popupView.addItem(context.getResources().getString(AppResources.StringRes.string_portfolio_footer_view_upload_portfolio), ActionSheet.ItemColor.Normal, this, AppResources.StringRes.string_portfolio_footer_view_upload_portfolio);
        popupView.addItem(context.getResources().getString(AppResources.StringRes.string_portfolio_footer_view_query_portfolio), ActionSheet.ItemColor.Normal, this, AppResources.StringRes.string_portfolio_footer_view_query_portfolio);

        popupView.show();
    }


}
