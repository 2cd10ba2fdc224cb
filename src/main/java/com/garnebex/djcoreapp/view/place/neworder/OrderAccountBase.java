/*
 * Puts a login check on the trade account in front of order submission for an order presenter. A
 * buy or sell click first passes canSendOrderType, unless it is a direct send. After that,
 * submitOrder builds and sends the order only when the account is logged in. If the account is
 * still logging in, a waiting dialog opens and a CheckAccountLoginStateTask polls the account
 * every two seconds on the static mHandler; on login it dismisses the dialog and resubmits the
 * side kept in mPendingOrderBS. If the account is not logged in or failed, a dialog offers to open
 * the assist-account page, and dismissing either dialog stops polling and clears its show-once
 * flag.
 */
package com.garnebex.djcoreapp.view.place.neworder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleCloseDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageCancelDialog;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.OrderParams;

public abstract class OrderAccountBase extends BaseOrderPresenter
{
    /**
     * Polling interval in milliseconds, used for the first check after the waiting dialog opens
     * and for each repost after it.
     */
    private static final int CHECK_ACCOUNT_PERIOD = 2000;

    /**
     * Latest polling task; a new one replaces it on each start and stopCheckAccountLoginTask
     * cancels it.
     */
    private CheckAccountLoginStateTask mCheckAccountLoginStateTask;
    /**
     * Side of an order that could not be submitted because the account was not ready; set in
     * submitOrder's else branch, resubmitted by the login listener, and null again once submission
     * has gone through.
     */
    protected OrderSide mPendingOrderBS;
    /**
     * Static, so all instances and the static nested task share it; the five-argument constructor
     * assigns a new Handler each time, and polling posts through whichever one is current.
     */
    public static Handler mHandler;

    /**
     * Show-once flags that stop repeated submit attempts from stacking identical dialogs; each is
     * cleared in its own dialog's dismiss listener.
     */
    protected boolean mIsShowAccountIsLoginDialog   = false;
    protected boolean mIsShowAccountNotLoginDialog  = false;

    // Polls the account's login state and notifies the listener once it is logged in
    private static class CheckAccountLoginStateTask implements Runnable
    {
        /**
         * Fired from run on every poll tick that finds the account LOGINED, not just the first.
         */
        interface AccountLoginStateListener
        {
            void onAccountLogin(TradeAccount tradeAccount);
        }

        private boolean             mIsCancel = false;
        private TradeAccount        mTradeAccount;
        private AccountLoginStateListener   mIAccountLoginStateListener;

        private CheckAccountLoginStateTask(TradeAccount tradeAccount, AccountLoginStateListener iAccountLoginStateListener)
        {
            mTradeAccount = tradeAccount;
            mIAccountLoginStateListener = iAccountLoginStateListener;
        }

        public void setCancel(boolean cancel)
        {
            logger.debug("CheckAccountLoginStateTask, setCancel, cancel={}", cancel);
            mIsCancel = cancel;
        }

        public boolean isCancel()
        {
            return mIsCancel;
        }

        @Override
        public void run()
        {
            logger.debug("CheckAccountLoginStateTask, run, mIsCancel={}", mIsCancel);
            // A cancelled task neither checks nor reposts, which is what ends the polling loop.
            if(!mIsCancel)
            {
                TradeAccount tradeAccount = mTradeAccount;

                // A null account ends polling after this tick without any notification.
                if(tradeAccount != null)
                {
                    if(tradeAccount.getLoginState() == LoginState.LOGINED)
                    {
                        notifyAccountIsLogin();
                    }

                    // Reposts whether or not login was found, so the loop keeps running every
                    // CHECK_ACCOUNT_PERIOD until setCancel(true); removing first keeps at most one
                    // queued copy. If the listener's dismissal cancels the task, the repost still
                    // happens but that next run sees the flag and stops.
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, CHECK_ACCOUNT_PERIOD);
                }
            }
        }

        private void notifyAccountIsLogin()
        {
            if(mIAccountLoginStateListener != null)
            {
                logger.debug("CheckAccountLoginStateTask, notifyAccountIsLogin, mTradeAccount={}", mTradeAccount);
                mIAccountLoginStateListener.onAccountLogin(mTradeAccount);
            }
        }
    }

    public OrderAccountBase(Context context, Object data, TradeMode tradeMode, OrderParams tradeModeView)
    {
        super(context, data, tradeMode, tradeModeView);
    }

    public OrderAccountBase(Context context, Object data, TradeMode orderPresenter, OrderParams tradeModeView, boolean enableSimpleOrder)
    {
        this(context, data, orderPresenter, tradeModeView);
        // A presenter passed in is kept; only when it is null does the subclass's
        // createOrderPresenter build one with the simple-order flag.
        mOrderPresenter = (orderPresenter != null) ? orderPresenter : createOrderPresenter(context, tradeModeView, enableSimpleOrder);
        mHandler = new Handler();
    }

    protected abstract TradeMode createOrderPresenter(Context context, OrderParams tradeModeView, boolean enableSimpleOrder);

    @Override
    public void onBuySellClicked(boolean directSendOrder, OrderSide bs)
    {
        // A direct send skips the canSendOrderType check entirely.
        if(directSendOrder)
        {
            handleBuySellClicked(bs);
        }
        else
        {
            boolean rc = canSendOrderType(mTradeType, mTT, mTradeIDResult, mChangeSymbolData);

            // When the current product and symbol data do not allow this order type, an OK-only
            // message box shows the order-info error and nothing is submitted.
            if(rc)
            {
                handleBuySellClicked(bs);
            }
            else
            {
                MessageBox.MessageBoxFactory.create(mContext, true)
                        .setType(MessageBox.MessageType.MB_OK)
                        .setMessage(mContext.getResources().getString(AppResources.StringRes.err_msg_trade_order_info))
                        .setTitle(ThemeManager.getInstance().getUIText(ResourceIds.StringRes.app_name))
                        .setButtonText(MessageBox.ButtonType.OK, ResourceIds.StringRes.messageBoxConfirm)
                        .build()
                        .show();
            }
        }
    }

    @Override
    protected void submitOrder(OrderSide pendingOrderBS)
    {
        // checkAccountLoginState may open a dialog as a side effect, and it returns true only for
        // LOGINED.
        boolean accountIsReady = checkAccountLoginState(mTradeAccount);
        if(accountIsReady)
        {
            // 這裡是在檢查每一個欄位使否符合委託條件
            mOrderObj = buildOrderEntry(pendingOrderBS);
            // buildOrderEntry returns null when a field fails its checks; then nothing is sent,
            // but the pending side is still cleared below.
            if(mOrderObj != null)
            {
                // With the confirm view enabled, the order goes to the listener for confirmation
                // instead of being sent here; without a listener nothing happens.
                if(mIsConfirmViewEnable)
                {
                    if(mQueryNewOrderListener != null)
                        mQueryNewOrderListener.onQueryOrder(pendingOrderBS, this);
                }
                else
                {
                    // Sends at once, passing whether the account's certificate is ready, and keeps
                    // the send result in mIsSendOrderNew.
                    mIsSendOrderNew = sendOrderWithCert(mOrderObj, null, null, isCaReady(mTradeAccount));
                }
            }
            mPendingOrderBS = null;
        }
        else
        {
            // Kept so the login listener can retry. Trace: account LOGINING, so
            // checkAccountLoginState shows the waiting dialog and returns false, and the side is
            // stored here; about 2 s later the poll sees LOGINED, dismisses the dialog and calls
            // submitOrder with this side, which now passes and resets it to null.
            mPendingOrderBS = pendingOrderBS;
        }
    }

    /**
     * Returns false with no dialog for a null account and for any state other than the three
     * handled below.
     */
    protected boolean checkAccountLoginState(TradeAccount tradeAccount)
    {
        if(tradeAccount != null)
        {
            logger.debug("checkAccountLoginState, tradeAccount.getLoginState={}", tradeAccount.getLoginState());

            if(tradeAccount.getLoginState() == LoginState.LOGINED)
            {
                return true;
            }
            else if(tradeAccount.getLoginState() == LoginState.LOGINING)
            {
                showAccountIsLoginDialog(tradeAccount);
            }
            else if(tradeAccount.getLoginState() == LoginState.NOT_LOGIN || tradeAccount.getLoginState() == LoginState.LOGIN_FAIL)
            {
                showAccountNotLoginDialog();
            }
        }
        return false;
    }

    protected void showAccountNotLoginDialog()
    {
        // Opened at most once until it is dismissed.
        if(!mIsShowAccountNotLoginDialog)
        {
            String title = mContext.getString(AppResources.StringRes.string_order_account_not_login_dialog_title);
            String message = mContext.getString(AppResources.StringRes.string_order_account_not_login_dialog_msg);
            String actionText = mContext.getString(AppResources.StringRes.string_order_account_not_login_dialog_action);

            TitleMessageCancelDialog accountNotLoginDialog = (TitleMessageCancelDialog) DialogFactory.getInstance().createTitleMessageCancelDialog(mContext)
                    .setTitle(title).setMessage(message).setConfirmText(actionText)
                    .setConfirmClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Confirm dispatches OPEN_ASSIST_ACCOUNT on the command bus.
                            openAssistAccountPage();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            logger.debug("showAccountNotLoginDialog, onDismiss");
                            // stopCheckAccountLoginTask does nothing when there is no live task,
                            // so this runs even if no polling was started.
                            stopCheckAccountLoginTask();
                            mIsShowAccountNotLoginDialog = false;
                        }
                    })
                    .setCancelTextRes(AppResources.StringRes.string_order_account_not_login_dialog_ok);


            // The back key may close it, but touches outside do not.
            accountNotLoginDialog.getDialog().setCancelable(true);
            accountNotLoginDialog.getDialog().setCanceledOnTouchOutside(false);
            accountNotLoginDialog.apply();
            mIsShowAccountNotLoginDialog = true;
        }
    }

    protected void openAssistAccountPage()
    {
        CommandBus.dispatchCommandId(CommandId.OPEN_ASSIST_ACCOUNT);
    }

    protected void showAccountIsLoginDialog(final TradeAccount tradeAccount)
    {
        if(!mIsShowAccountIsLoginDialog)
        {
            String title = mContext.getString(AppResources.StringRes.string_order_account_do_login_dialog_title);

            // Cannot be cancelled by back or an outside touch; it closes through its cancel button
            // or through the login listener's dismiss.
            final TitleCloseDialog dialog = (TitleCloseDialog) DialogFactory.getInstance().createTitleCloseDialog(mContext)
                    .setTitle(title)
                    .setCancelable(false)
                    .setCancelButton(AppResources.StringRes.string_UIT_Cancel, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            logger.debug("showAccountIsLoginDialog, onDismiss");
                            stopCheckAccountLoginTask();
                            mIsShowAccountIsLoginDialog = false;
                        }
                    })
                    .apply();
            dialog.getDialog().setCanceledOnTouchOutside(false);

            // Cancels any earlier poll before starting a new one, so two tasks never poll at the
            // same time.
            stopCheckAccountLoginTask();
            startCheckAccountLoginTask(tradeAccount, new CheckAccountLoginStateTask.AccountLoginStateListener()
            {
                @Override
                public void onAccountLogin(TradeAccount account)
                {
                    // Identity check: only the account this dialog was opened for counts.
                    if(account != null && account == tradeAccount)
                    {
                        if(dialog != null)
                            dialog.dismiss();

                        // Resubmits only when a side is pending; submitOrder now passes the login
                        // check and clears it.
                        if(OrderSide.isPresent(mPendingOrderBS))
                        {
                            submitOrder(mPendingOrderBS);
                        }
                    }
                }
            });

            mIsShowAccountIsLoginDialog = true;
        }
    }

    /**
     * A new task is created on each call, so it polls the account and notifies the listener
     * passed in.
     */
    private void startCheckAccountLoginTask(TradeAccount tradeAccount, CheckAccountLoginStateTask.AccountLoginStateListener accountLoginStateListener)
    {
        logger.debug("startCheckAccountLoginTask");
        mCheckAccountLoginStateTask = new CheckAccountLoginStateTask(tradeAccount, accountLoginStateListener);
        mCheckAccountLoginStateTask.setCancel(false);
        // The first check runs one period after the dialog opens, not at once.
        mHandler.postDelayed(mCheckAccountLoginStateTask, CHECK_ACCOUNT_PERIOD);
    }

    private void stopCheckAccountLoginTask()
    {
        logger.debug("stopCheckAccountLoginTask");
        CheckAccountLoginStateTask task = mCheckAccountLoginStateTask;
        // Acts only on a live task that is not yet cancelled: it removes queued runs and sets the
        // flag, so a run already in progress that reposts exits on its next tick.
        if(task != null && !task.isCancel())
        {
            mHandler.removeCallbacks(mCheckAccountLoginStateTask);
            mCheckAccountLoginStateTask.setCancel(true);
        }
    }
}
