/*
 * A full-page view for picking trade accounts and resetting them. It wires an AccountResetAdapter
 * list and three buttons, hands the work to an AccountResetPresenter, and reports the outcome in
 * dialogs. The flow is: setData registers for match reports, sets the login and loads rows; the
 * user selects rows and confirms; the presenter resets. During the reset a loading overlay covers
 * the page and back is blocked. showResetResult or showResetError then opens a message dialog, and
 * some outcomes close the page when it is dismissed. recycle removes the match-report listener
 * that setData added.
 */
package com.garnebex.djcoreapp.controller.trade.account.reset;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewParam;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

import java.util.List;
import java.util.Set;

public class AccountResetView extends LinearLayout implements KeyEventListener,
        ViewContainer, ResetContract.View2, MatchReportCallbacks.MatchReportListener {

    /**
     * Compared with AidResetRequest.getResponseStatus() in handleResetResult.
     */
    private static final String RESET_ALL_SUCCESS = "0", RESET_PARTIAL_SUCCESS = "1", RESET_ALL_FAIL = "2";

    /**
     * The argument object accepted by setData. Its view key equals getViewID.
     */
    public static class ResetViewArgs implements ViewParam {
        public LoginInfo mLoginParam;
        private Integer mAnimationID;

        public ResetViewArgs(LoginInfo loginParam, Integer animationID) {
            mLoginParam = loginParam;
            mAnimationID = animationID;
        }

        @Override
        public String getViewKey() {
            return getViewID2();
        }

        @Override
        public Integer getAnimationID() {
            return mAnimationID;
        }

        @Override
        public String getViewID2() {
            return "TRADE_ACC_RESET";
        }
    }

    private ViewController mViewController;

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private ShadowTextView mReselectTextView, mSelectAllTextView, mResetTextView;
    private View mLoadingView;
    private AccountResetAdapter mListAdapter;
    private ResetContract.Presenter mPresenter;
    private LoginInfo mLoginParam;

    public AccountResetView(Context context, ViewController controller) {
        super(context);
        mViewController = controller;
        mPresenter = new AccountResetPresenter(this);
        initViews(context);
    }

    private void initViews(final Context context) {
        inflate(context, AppResources.LayoutRes.layout_trade_account_reset, this);
        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle(AppResources.StringRes.string_trade_account_resetAccountDefault);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mListAdapter = new AccountResetAdapter(getContext());
        // Set before any setAccounts call, because the adapter calls this listener
        // unconditionally.
        mListAdapter.setChangeListener(new AccountResetAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(final int selectionCount, final int totalCount) {
                // Traced examples: 2 of 3 selected gives (true, false), so all buttons are
                // enabled. 3 of 3 gives (true, true), so select-all is disabled. 0 of 0 gives
                // (false, true), so all three are disabled.
                updateButtons(selectionCount > 0, selectionCount == totalCount);
            }
        });

        mRecyclerView = findViewById(AppResources.IdRes.id_trade_account_reset_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mListAdapter);

        mReselectTextView = findViewById(AppResources.IdRes.id_trade_account_reset_reselectTextView);
        mReselectTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListAdapter.clearSelection();
            }
        });

        mSelectAllTextView = findViewById(AppResources.IdRes.id_trade_account_reset_selectAllTextView);
        mSelectAllTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListAdapter.selectAll();
            }
        });

        mResetTextView = findViewById(AppResources.IdRes.id_trade_account_reset_resetTextView);
        mResetTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirm();
            }
        });
        mLoadingView = findViewById(AppResources.IdRes.id_common_loading_rootLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public boolean onKeyUp(int keyCode, final KeyEvent event) {
        // Back is always consumed. It closes the page only when no reset is in progress, so a
        // pending result still has this page to report to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPresenter.isResetting()) {
                close();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    @Override
    public void onMatchReportNotificationClick(final PushMsgType msgType) {
        // A tapped match-report notification resets the whole view controller, not just this page.
        mViewController.reset();
    }

    /**
     * Reselect and reset need at least one selected row. Select-all turns off once every row is
     * selected.
     */
    private void updateButtons(boolean enableButtons, boolean selectAll) {
        mReselectTextView.setEnabled(enableButtons);
        mResetTextView.setEnabled(enableButtons);
        mSelectAllTextView.setEnabled(!selectAll);
    }

    private void showResetConfirm() {
        // Names are joined one per line with no trailing newline. Selecting A, B and C gives
        // "A\nB\nC", which is placed into the hint string.
        Set<TradeAccountItem> accountSet = mListAdapter.getSelectedAccounts();
        StringBuilder accountBuilder = new StringBuilder();
        int index = 0;
        for (TradeAccountItem item : accountSet) {
            accountBuilder.append(item.getAccountName());
            if (index < accountSet.size() - 1) {
                accountBuilder.append("\n");
            }
            index++;
        }
        String message = getContext().getString(AppResources.StringRes.account_mgr_reset_account_hint, accountBuilder);
        DialogFactory.getInstance().createTitleMessageCancelDialogAlt(getContext())
                .setTitleRes(AppResources.StringRes.string_trade_account_resetAccountConfirm)
                .setMessage(message)
                .setConfirmButton(AppResources.StringRes.string_UIT_Confirm, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is read again when confirm is pressed, so the set sent is
                        // whatever the adapter holds at that moment.
                        mPresenter.resetAccounts(mListAdapter.getSelectedAccounts());
                    }
                })
                .apply();
    }

    @Override
    public void loadAccounts() {
        mLoadingView.setVisibility(View.VISIBLE);
        mTitleBar.setLeftImageEnabled(false);
    }

    @Override
    public void showResetResult(Broker broker, AidResetRequest response) {
        // Undoes the busy state before showing the outcome.
        mLoadingView.setVisibility(View.GONE);
        mTitleBar.setLeftImageEnabled(true);
        handleResetResult(broker, response);
    }

    @Override
    public void showResetError(Broker broker, String errCode, String errMsg) {
        mLoadingView.setVisibility(View.GONE);
        mTitleBar.setLeftImageEnabled(true);
        // The error code and message are not shown. Passing a null response routes to the generic
        // failure text.
        handleResetResult(broker, null);
    }

    /**
     * Chooses the dialog text and whether dismissing it closes the page. Full success closes the
     * page, using the broker's success text or the default. Full failure with the broker's fail
     * text closes the page, but the default fail text keeps it open. Partial success and a null
     * response keep the page open. Any other status shows no dialog, though the busy state has
     * already been undone.
     */
    private void handleResetResult(Broker broker, AidResetRequest response) {
        if (response != null) {
            if (response.getResponseStatus().equals(RESET_ALL_SUCCESS)) {
                if (broker != null && broker.resetUserMsg != null
                        && broker.resetUserMsg.success != null && !broker.resetUserMsg.success.isEmpty()) {
                    showDialog(broker.resetUserMsg.success, true);
                } else {
                    showDialog(getResources().getString(AppResources.StringRes.account_mgr_reset_account_success), true);
                }
            } else if (response.getResponseStatus().equals(RESET_ALL_FAIL)) {
                if (broker != null && broker.resetUserMsg != null && broker.resetUserMsg.fail != null
                        && !broker.resetUserMsg.fail.isEmpty()) {
                    showDialog(broker.resetUserMsg.fail, true);
                } else {
                    showDialog(getResources().getString(AppResources.StringRes.account_mgr_reset_account_fail), false);
                }
            } else if (response.getResponseStatus().equals(RESET_PARTIAL_SUCCESS)) {
                StringBuffer sb = new StringBuffer();
                // Each failed AID becomes its display name followed by "\r\n". An AID not found
                // among the selected rows gives an empty line.
                for (String id : response.getResetFailAIDList()) {
                    sb.append(String.format("%s\r\n", findAccountName(id)));
                }
                // The substring drops the final "\r\n". With failed names X and Y, the message is
                // "「X\r\nY」\r\n" followed by the partial-failure text.
                String errMsg = String.format("「%s」\r\n%s", sb.substring(0, sb.length() - 2),
                        getResources().getString(AppResources.StringRes.account_mgr_reset_account_partial_fail));
                showDialog(errMsg, false);
            }
        } else {
            showDialog(getResources().getString(AppResources.StringRes.account_mgr_reset_account_fail), false);
        }
    }

    private String findAccountName(final String aID) {
        // Searches only the selected rows, comparing AIDs without regard to case. Returns the
        // account's display AID, or "" if nothing matches.
        for (TradeAccountItem item : mListAdapter.getSelectedAccounts()) {
            if (aID.equalsIgnoreCase(item.getTradeAccount().getAID())) {
                return item.getTradeAccount().getDisplayAID();
            }
        }
        return "";
    }

    private void showDialog(final String msg, final boolean isClose) {
        DialogFactory.getInstance().createTitleMessageDialog(getContext())
                .setTitle(getResources().getString(AppResources.StringRes.app_name))
                .setMessage(msg)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        // isClose is captured when the dialog is built and decides whether
                        // dismissing it leaves the page.
                        if (isClose) {
                            close();
                        }
                    }
                })
                .apply();
    }

    private void close() {
        mViewController.release();
    }

    @Override
    public void setData(Object data) {
        // Any other argument type is ignored, so the list stays empty and no listener is
        // registered.
        if (!(data instanceof ResetViewArgs)) {
            return;
        }
        ResetViewArgs args = (ResetViewArgs) data;
        // Registered here and removed in recycle.
        MatchReportCallbacks.addListener(this);
        // The login info must reach the presenter before loadAccounts, which reads it to fetch the
        // accounts.
        mPresenter.setLoginParam(args.mLoginParam);
        mPresenter.loadAccounts();
    }

    @Override
    public void recycle() {
        MatchReportCallbacks.removeListener(this);
    }

    @Override
    public void setAccounts(final List<ItemType> itemList) {
        // The adapter clears any selection and reports (0, size), which updates the buttons.
        mListAdapter.setAccounts(itemList);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getViewID() {
        // The same key that ResetViewArgs.getViewID2 returns.
        return "TRADE_ACC_RESET";
    }
}
