/*
 * Shows the screen for choosing one default trading account per account type: a title bar with two
 * text buttons, a row of type tabs and one account list. setData registers a match-report listener
 * and asks the presenter to load. The presenter answers through showLoading and showAccounts,
 * which hands the shared default map to the adapter, builds one tab per type that has rows, and
 * clicks the first tab. A tab click asks the presenter for that type's rows and marks only that
 * tab as selected. Saving writes every value of the adapter's map through
 * DefaultTradeAccountHandler before releasing the page, and recycle removes the listener.
 */
package com.garnebex.djcoreapp.controller.trade.defaultaccount;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.DimenRes;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.AppResources.StyleRes;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccControllerImpl;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.setting.DefaultTradeAccountHandler;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc  : 設定預設帳號
 * </pre>
 */
public class DefaultAccountView extends LinearLayout implements KeyEventListener, ViewContainer, DefaultAccountContract.View {

    private TradeAccControllerImpl mViewController;
    private DefaultAccountContract.Presenter mPresenter;

    private TitleBar mTitleBar;

    private LinearLayout mTabGroupLayout;

    private AccountListAdapter mListAdapter;

    private StatusViewHelper mStatusViewController;

    /**
     * 當推波時要接收並Reset
     */
    private MatchReportCallbacks.MatchReportListener notificationCallback = new MatchReportCallbacks.MatchReportListener() {

        @Override
        public boolean onMatchReportShowLeaveDialog() {
            return true;
        }

        @Override
        public void onMatchReportNotificationClick(PushMsgType type) {
            // Tapping a pushed match report resets the owning controller.
            mViewController.reset();
        }
    };

    public DefaultAccountView(Context context, TradeAccControllerImpl tradeAccController) {
        super(context);

        mViewController = tradeAccController;
        // The presenter gets this view so that it can call back into showLoading, showAccounts and
        // showAccountList.
        mPresenter = new DefaultAccountPresenter(this);

        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true puts the layout's children inside this LinearLayout.
        // The findViewById calls in the setup steps below depend on this having run first.
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_trade_account_set_default_account, this, true);
        setupTitleBar();
        bindTabGroup();
        setupRecyclerView();

        mStatusViewController = new StatusViewHelper(this);
    }

    private void setupTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle(StringRes.string_trade_account_setDefaultAccount);
        mTitleBar.showTextButtons();
        mTitleBar.setLeftTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button closes without saving.
                closePage();
            }
        });
        mTitleBar.setRightTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });
    }

    private void saveAndClose() {
        // Saves one account for each type that has a default, whether the user picked it, it was
        // matched from storage, or it was filled in as a fallback.
        saveDefaultAccounts(mListAdapter.getDefaultAccountMap().values());
        closePage();
    }

    private void saveDefaultAccounts(Collection<TradeAccount> defaultAccounts) {
        for (TradeAccount tradeAccount : defaultAccounts) {
            DefaultTradeAccountHandler.getInstance().setDefaultAccount(tradeAccount);
        }
    }

    private void bindTabGroup() {
        mTabGroupLayout = (LinearLayout) findViewById(IdRes.id_trade_account_set_default_account_tabGroupLayout);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(IdRes.id_trade_account_set_default_account_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListAdapter = new AccountListAdapter(getContext());
        recyclerView.setAdapter(mListAdapter);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back also closes without saving, the same as the left title button.
            case KeyEvent.KEYCODE_BACK:
                closePage();
                return true;
        }
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    private void closePage() {
        // Closing only releases the page through the controller; nothing is saved here.
        mViewController.release();
    }

    @Override
    public String getViewID() {
        return "TRADE_ACC_SET_DEFAULT_ACCOUNT";
    }

    @Override
    public void setData(Object data) {
        // Each setData registers the listener and recycle removes it, so the two calls are
        // expected to alternate.
        MatchReportCallbacks.addListener(notificationCallback);
        mPresenter.loadAccounts();
    }

    @Override
    public void recycle() {
        MatchReportCallbacks.removeListener(notificationCallback);
    }

    @Override
    public void showLoading() {
        mStatusViewController.showLoading();
        // Tabs stay hidden while loading; showAccounts shows them again only if at least one tab
        // exists.
        mTabGroupLayout.setVisibility(GONE);
    }

    @Override
    public void showAccounts(AccountType[] accountTypes, Map<AccountType, TradeAccount> defaultAccount, Map<AccountType, List<ItemType>> typeDataListMap) {
        // This must come before the tab click below, because that click leads to binds that read
        // this map.
        mListAdapter.setDefaultAccountMap(defaultAccount);
        buildTabs(accountTypes, typeDataListMap);

        // At least one tab enables save and shows the tabs. No tabs disables save and shows the
        // no-data message instead of the list.
        boolean hasItems = mTabGroupLayout.getChildCount() > 0;
        if (hasItems) {
            mTitleBar.setRightTextEnabled(true);
            mTabGroupLayout.setVisibility(VISIBLE);
            // Clicking the first tab loads its rows and selects it, so the screen opens on the
            // first type that has rows.
            mTabGroupLayout.getChildAt(0).performClick();
            mStatusViewController.hideAll();
        } else {
            mTitleBar.setRightTextEnabled(false);
            mTabGroupLayout.setVisibility(GONE);
            mStatusViewController.showNoData(getContext().getText(StringRes.string_trade_account_no_trade_account_data));
        }
    }

    @Override
    public void showAccountList(List<ItemType> accountItemList) {
        mListAdapter.setAccountList(accountItemList);
        // setAccountList does not notify, so this full refresh is what makes the new rows appear.
        mListAdapter.notifyDataSetChanged();
    }

    private void buildTabs(AccountType[] accountTypes, Map<AccountType, List<ItemType>> typeDataListMap) {
        // The tab count equals the number of types that have rows, and lastIndex picks which tab
        // gets the right-end background. With Stock and Future present there are two tabs and
        // lastIndex is 1.
        int targetTabCount = typeDataListMap.size();
        int lastIndex = targetTabCount - 1;

        int tabIndex = 0;
        for (AccountType acType : accountTypes) {
            if (typeDataListMap.get(acType) == null) {
                continue;
            }
            // Existing tabs are reused by position; a tab is created only where none exists yet.
            ShadowTextView shadowTextView = (ShadowTextView) mTabGroupLayout.getChildAt(tabIndex);
            if (shadowTextView == null) {
                shadowTextView = createTab(acType);
                mTabGroupLayout.addView(shadowTextView, tabLayoutParams(tabIndex));
            }
            setTabBackground(shadowTextView, tabIndex, lastIndex);

            tabIndex++;
        }

        // Removes tabs left over from an earlier load that had more types. With no types,
        // lastIndex is -1 and every tab is removed.
        trimTabs(mTabGroupLayout, lastIndex);
    }

    /**
     * The parameter is a tab index. Every tab after the first gets a -1dp left margin, so
     * neighbouring tab borders overlap by one dp.
     */
    private LinearLayout.LayoutParams tabLayoutParams(int isFirst) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 shares the row equally among the tabs.
        params.weight = 1f;
        if (isFirst != 0) {
            int borderSize = ViewUtils.dpToPx(getContext(), -1f);
            params.setMargins(borderSize, 0, 0, 0);
        }
        return params;
    }

    private ShadowTextView createTab(AccountType acType) {
        ShadowTextView shadowTextView = new ShadowTextView(getContext());
        shadowTextView.setGravity(Gravity.CENTER);
        shadowTextView.setTextColor(ContextCompat.getColorStateList(getContext(), ColorRes.color_text_black_selected_ff79c8ff));
        // The size is read in pixels from a dimension resource, so the unit is PX to avoid scaling
        // it twice.
        shadowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(DimenRes.dimen_size_text_18sp));
        shadowTextView.setText(tabTitle(acType));
        // The tag carries the type to the click handler and to the loop that sets the selected
        // state.
        shadowTextView.setTag(acType);
        ViewUtils.setTextStyle(shadowTextView, StyleRes.FontBold);
        shadowTextView.setShadowEnabled(true);

        shadowTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountType accountType = (AccountType) view.getTag();
                mPresenter.selectType(accountType);
                for (int i = 0; i < mTabGroupLayout.getChildCount(); i++) {
                    View childAt = mTabGroupLayout.getChildAt(i);
                    // Identity comparison works because AccountType values are enum constants.
                    childAt.setSelected(childAt.getTag() == accountType);
                }
            }
        });
        return shadowTextView;
    }

    private String tabTitle(AccountType acType) {
        switch (acType) {
            case Stock:
                return getContext().getString(StringRes.string_trade_acc_stock);
            case Future:
                return getContext().getString(StringRes.string_trade_acc_future);
            case Sub:
                return getContext().getString(StringRes.string_trade_acc_oversea);
        }
        // Any type outside the three cases gets an empty title.
        return "";
    }

    /**
     * With three tabs, lastIndex is 2, so tab 0 gets the left background, tab 1 the center one and
     * tab 2 the right one. A single tab is both first and last and gets the left background.
     */
    private void setTabBackground(TextView textView, int tabIndex, int lastIndex) {
        if (tabIndex == 0) {
            textView.setBackgroundResource(DrawableRes.selector_radio_button_left_bg);
        } else if (tabIndex == lastIndex) {
            textView.setBackgroundResource(DrawableRes.selector_radio_botton_right_bg);
        } else {
            textView.setBackgroundResource(DrawableRes.selector_radio_button_center_bg);
        }
    }

    private void trimTabs(LinearLayout tabGroupLayout, int lastIndex) {
        while (tabGroupLayout.getChildCount() - 1 > lastIndex) {
            tabGroupLayout.removeView(tabGroupLayout.getChildAt(tabGroupLayout.getChildCount() - 1));
        }
    }
}
