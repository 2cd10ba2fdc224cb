/*
 * Sets up a quote screen mode by creating controllers for its plain quote list, warrant list and
 * option views, plus the group navigation sidebar. Each init method builds a view, wraps it in a
 * controller with the shared style, quote key, title and field configuration and host, enables
 * cache mode, registers this mode as a listener and sets the symbol source from the current quote
 * type. The quote type defaults to a symbol group before base initialization, and page views are
 * logged under the quote page id.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;
import com.garnebex.djcoreapp.mode.quote2.option.OptionQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.option.TQuoteView2;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.quote2.warrant.WarrantQuoteController;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodequote.ModeQuoteResources;
import com.garnebex.djmodequote.WarrantQuoteViewController;

import java.util.List;

/**
 * 報價模式
 */
public class QuoteMode extends QuoteModeBase implements
        SortableQuoteListMode.QuoteListViewControllerListener {

    @Override
    protected void onColorSettingChanged(List<?> groupList) {
        super.onColorSettingChanged(groupList);
    }

    public QuoteMode(Context context) {
        super(context);
    }

    public QuoteMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInitialize() {
        // Set before super.onInitialize() so that call starts with a non-null quote type when none
        // was given.
        if (mQuoteType == null) {
            mQuoteType = GroupType.SymbolGroup;
        }
        super.onInitialize();
    }

    @Override
    protected SidebarView createGroupSidebar() {
     GroupNavigationView4 view  = new GroupNavigationView4(mContext);
      view.setIModeHost( mHost);
        view.setTitle(AppResources.StringRes.string_quote_group_title_quote);
        // Close hides the sidebar through closeGroupSidebar; the settings callback does nothing.
        view.setViewListener(new GroupNavigationView4.ViewListener() {
            @Override
            public void onCloseClicked() {
                closeGroupSidebar();
            }

            @Override
            public void onSettingClicked() {

            }
        });
        return view;
  }

    @Override
    protected void initWarrantQuoteView() {
        // Inflated with no parent, so the view is not attached to any layout here; hint text is
        // turned on before the controller takes the view.
        QuoteListView2 view = (QuoteListView2) LayoutInflater.from(mContext)
                .inflate(AppResources.LayoutRes.layout_warrant_quote_list_view2, null);
        view.setIsShowHintText(true);
        mWarrantQuoteViewController = new WarrantQuoteController(getContext(), view, "WARRANT_QUOTE",
                mStyleKey, mQuoteKeyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);
        mWarrantQuoteViewController.setEnableCacheMode(true);
        mWarrantQuoteViewController.setQuotelistviewControllerListener((QuoteBaseView.OnInitFinishedListener) this);
        mWarrantQuoteViewController.setSymbolSource(getSidebarType(mQuoteType));
        mWarrantQuoteViewController.setListener((WarrantQuoteViewController.WarrantQuoteViewControllerListener) this);
        // load() runs last, after cache mode, both listeners and the symbol source are set.
        mWarrantQuoteViewController.load();
    }

    @Override
    protected void initQuoteListView(View resultView) {
        // The list view is found inside the passed-in result view; unlike the warrant and option
        // setups, load() is not called in this method.
        QuoteListView quoteListView = (QuoteListView) resultView.findViewById(ModeQuoteResources.IdRes.id_quote_view);
        quoteListView.setIsShowHintText(true);
        mQuoteListViewController = new SortableQuoteListMode(getContext(),
                quoteListView, mTitleKey, mStyleKey, mQuoteKeyStr, mEntryTitleConfig,
                mEntryFieldConfig, mHost);
        mQuoteListViewController.setEnableCacheMode(true);
        ((SortableQuoteListMode) mQuoteListViewController).setControllerListener(this);

        mQuoteListViewController.setSymbolSource(getSidebarType(mQuoteType));
    }

    @Override
    protected void initOptionView() {
        // The quote key is read from preferences under a per-user key built from "QUOTEKEY" plus
        // the quote type, falling back to mDefaultQuotekeyValue.
        String quotekey = mPrefs.getStringOrDefault(mAppPref.getUserKeyFor("QUOTEKEY" + mQuoteType), mDefaultQuotekeyValue, false);
        mTQuoteView = new TQuoteView2(getContext());
        // The option view always uses style key "3", stored in mTQuoteStyleKey before the
        // controller is built with it.
        mTQuoteStyleKey = "3";
        mTQuoteViewController = new OptionQuoteMode(getContext(),
                (TQuoteView2)mTQuoteView, "OPTION", mTQuoteStyleKey,
                quotekey, mEntryTitleConfig, mEntryFieldConfig, mHost);

        mTQuoteViewController.setEnableCacheMode(true);
        mTQuoteViewController.setQuotelistviewControllerListener(this);
        mTQuoteViewController.setSymbolSource(getSidebarType(mQuoteType));
        mTQuoteViewController.load();
    }

    @Override
    protected void trackPageView(SymbolNode symbolNode) {
        // The symbol node is not used; every call logs the quote page id with an empty tag.
        UserLogDispatcher.logEventWithTag(
                QuoteMode.this, UserLogConstants.PageId.PAGE_QUOTE.getValue(), "");
    }

    @Override
    public void onSymbolSelected(String title) {
        // Shows the selected title in the symbol description text view.
        mSlSymbolDescTv.setText(title);

    }
}
