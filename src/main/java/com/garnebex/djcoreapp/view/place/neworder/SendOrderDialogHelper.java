/*
 * Drives the dialogs around sending one order, on a Handler bound to the main looper.
 * showSendOrderPendingDialog builds a non-cancelable progress dialog and schedules
 * NewOrderDialogStateTask. If that task fires while the order is still pending, the same dialog is
 * rewritten into a delay state with close and query-order buttons. showOrderSuccess turns that
 * dialog into a success state, while showSendOrderFailDialog opens a separate IconMessageDialog
 * whose dismissal drops both dialog references. mEnableSendOrderDialog switches off the pending,
 * delay and success dialogs but not the failure one.
 */
package com.garnebex.djcoreapp.view.place.neworder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.widget.OrderProcessDialog;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoretrade.defaults.TradeDefaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendOrderDialogHelper
{
    protected static final Logger logger = LoggerFactory.getLogger(SendOrderDialogHelper.class);

    /**
     * Receives onOrderCompleted when the query-order button is pressed.
     */
    protected BaseOrderPresenter.QueryNewOrderListener mQueryNewOrderListener;
    protected TradeAccount mITradeAccount;
    public OrderProcessDialog mSendOrderPendingDialog;
    public IconMessageDialog mSendOrderDoneDialog;
    protected Context mContext;
    protected Handler mHandler;
    protected NewOrderDialogStateTask mNewOrderDialogStateTask;
    /**
     * Cleared by beginSendOrderPending and set again by finishSendOrderPending, which runs when
     * the shown pending dialog is dismissed.
     */
    protected boolean mIsSendOrderPendingFinished = true;
    /**
     * When false, the delay timer still fires but leaves the dialog untouched.
     */
    protected boolean mNeedSendOrderPending = true;
    private boolean mEnableSendOrderDialog = true;
    /**
     * Set when the dialog has been switched to its delay state; beginSendOrderPending resets it.
     */
    public boolean mIsSendOrderPendingDelayDialogShow = false;

    /**
     * One-shot timer that never reposts; the cancel flag also covers a run already dequeued when
     * cancelNewOrderDialogStateTask ran.
     */
    private class NewOrderDialogStateTask implements Runnable
    {
        private boolean isCancel = false;

        public void cancel()
        {
            isCancel = true;
        }

        @Override
        public void run()
        {
            logger.debug("NewOrderDialogStateTask, run, isCancel={}", isCancel);

            if(!isCancel)
            {
                if(mNeedSendOrderPending)
                {
                    //立即下單狀況，而且超過多久之後還是Pending
                    showPendingDelayDialog();
                }
            }
        }
    }

    public SendOrderDialogHelper(Context context)
    {
        mContext = context;
        // Bound to the main looper so timers and dialog updates run on the UI thread, whatever
        // thread builds the helper.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setQueryNewOrderListener(BaseOrderPresenter.QueryNewOrderListener queryNewOrderListener)
    {
        mQueryNewOrderListener = queryNewOrderListener;
    }

    public void setNeedSendOrderPending(boolean isNeedSendOrderPending)
    {
        mNeedSendOrderPending = isNeedSendOrderPending;
    }

    public void setEnableSendOrderDialog(boolean isEnableSendOrderDialog)
    {
        mEnableSendOrderDialog = isEnableSendOrderDialog;
    }

    public void beginSendOrderPending()
    {
        mIsSendOrderPendingFinished = false;
        mIsSendOrderPendingDelayDialogShow = false;
    }

    protected void finishSendOrderPending()
    {
        cancelNewOrderDialogStateTask();
        mIsSendOrderPendingFinished = true;
    }

    protected void clearDialogReferences()
    {
        mSendOrderPendingDialog = null;
        mSendOrderDoneDialog = null;
    }

    public void showSendOrderPending(boolean needShow)
    {
        showSendOrderPendingDialog(needShow);
    }

    public void showSendOrderPendingDialog(boolean needShow)
    {
        if(!mEnableSendOrderDialog)
            return;

        // Creating first also dismisses any earlier pending dialog and restarts the delay timer.
        createSendOrderPendingDialog();
        logger.debug("showSendOrderPendingDialog, mDialog={}", mSendOrderPendingDialog);
        updateSendOrderPendingDialog(needShow);
    }

    private void createSendOrderPendingDialog()
    {
        // Dismisses and forgets any previous dialog before a fresh one replaces it; that dismissal
        // also runs the previous dialog's dismiss listener if one was attached.
        updateSendOrderPendingDialog(false);

        String title = mContext.getResources().getString(AppResources.StringRes.string_trade_order_send_order_pending_delay);
        OrderProcessDialog dialog = new OrderProcessDialog(mContext);

        dialog.getDialog().setCancelable(false);

        dialog.setTitle(title);
        dialog.showProgress(true);

        dialog.setButtonVisible(false);
        dialog.setCloseButtonVisible(false);
        dialog.setButtonText(AppResources.StringRes.string_query_order);

        mSendOrderPendingDialog = dialog;
        // The timer starts as soon as the dialog exists, even if the dialog is then hidden.
        startNewOrderDialogStateTask();
    }

    private void showPendingDelayDialog()
    {
        if(!mEnableSendOrderDialog)
        {
            return;
        }

        // The dialog may already be gone, for example after showSendOrderPendingDialog(false)
        // dismissed it or after a failure cleared the references.
        if(mSendOrderPendingDialog == null)
            return;

        mIsSendOrderPendingDelayDialogShow = true;
        updatePendingDelayDialog();
    }

    public void updateSendOrderPendingDialog(boolean needShow)
    {
        logger.debug("updateSendOrderPendingDialog, mDialog={}, show={}", mSendOrderPendingDialog, needShow);

        if(mSendOrderPendingDialog == null)
            return;

        if(needShow)
        {
            // Attached before show, so whichever way the dialog closes ends the pending state and
            // cancels the delay timer.
            mSendOrderPendingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    finishSendOrderPending();
                }
            });

            mSendOrderPendingDialog.show();
        }
        else
        {
            // needShow false both dismisses and forgets the dialog, so later delay or success
            // updates return early.
            mSendOrderPendingDialog.dismiss();
            mSendOrderPendingDialog = null;
        }
    }

    private void updatePendingDelayDialog()
    {
        String title = mContext.getResources().getString(AppResources.StringRes.string_trade_order_send_order_pending_delay);
        String message = mContext.getResources().getString(AppResources.StringRes.string_trade_order_send_order_pending_delay_msg);

        mSendOrderPendingDialog.setTitle(title);
        mSendOrderPendingDialog.setMessage(message);
        // Stays non-cancelable; the close button shown next is the way out.
        mSendOrderPendingDialog.getDialog().setCancelable(false);

        mSendOrderPendingDialog.setCloseButtonVisible(true);
        mSendOrderPendingDialog.setButtonVisible(true);
        mSendOrderPendingDialog.setButtonText(AppResources.StringRes.string_query_order);
        mSendOrderPendingDialog.setButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onQueryOrderClicked();
            }
        });
    }

    public void showOrderSuccess()
    {
        if(!mEnableSendOrderDialog)
        {
            return;
        }

        // Success appears only by reusing a live pending dialog; without one nothing is shown.
        if(mSendOrderPendingDialog == null)
        {
            return;
        }

        setSuccessDialogContent();
    }

    private void setSuccessDialogContent()
    {
        String message = mContext.getResources().getString(AppResources.StringRes.string_order_success_msg_box_title);

        mSendOrderPendingDialog.setTitle(message);
        mSendOrderPendingDialog.getDialog().setCancelable(false);
        mSendOrderPendingDialog.setCloseButtonVisible(true);
        mSendOrderPendingDialog.showSuccess(true);
        mSendOrderPendingDialog.setButtonVisible(true);
        mSendOrderPendingDialog.setButtonText(AppResources.StringRes.string_query_order);
        mSendOrderPendingDialog.setButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onQueryOrderClicked();
            }
        });
    }

    public void showSendOrderFailDialog(String errCode, String errMsg)
    {
        // Not gated by mEnableSendOrderDialog, and it leaves the pending dialog as it is.
        String finalMessage = buildFailMessage(errCode, errMsg);

        mSendOrderDoneDialog = new IconMessageDialog(mContext);
        mSendOrderDoneDialog.getDialog().setCancelable(false);
        mSendOrderDoneDialog.setMessage(finalMessage);
        mSendOrderDoneDialog.setConfirmTextRes(AppResources.StringRes.string_order_fail_msg_box_button);
        mSendOrderDoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Drops both references, so a later showOrderSuccess or delay tick returns early.
                clearDialogReferences();
            }
        });
        mSendOrderDoneDialog.setMinWidthRes(AppResources.DimenRes.width_min_width_order_process_dialog);
        mSendOrderDoneDialog.apply();
    }

    /**
     * Example: errMsg "Rejected" with errCode "E01" gives "Rejected(E01)"; a code alone gives
     * "(E01)"; both null or empty give an empty message.
     */
    private String buildFailMessage(String errCode, String errMsg)
    {
        StringBuilder message = new StringBuilder();
        if(!DjHelper.isNullOrEmpty(errMsg))
        {
            message.append(errMsg);
        }
        if(!DjHelper.isNullOrEmpty(errCode))
        {
            message.append("(").append(errCode).append(")");
        }
        return message.toString();
    }

    private void startNewOrderDialogStateTask()
    {
        // Cancels any earlier timer first so only one delay task is queued; the delay comes from
        // TradeDefaults for mITradeAccount.
        cancelNewOrderDialogStateTask();
        mNewOrderDialogStateTask = new NewOrderDialogStateTask();
        mHandler.postDelayed(mNewOrderDialogStateTask, TradeDefaults.getOrderPendingDelayMs(mITradeAccount));
    }

    public void cancelNewOrderDialogStateTask()
    {
        // After the first call the field is null, so repeated calls do nothing.
        if(mNewOrderDialogStateTask != null)
        {
            mNewOrderDialogStateTask.cancel();
            mHandler.removeCallbacks(mNewOrderDialogStateTask);
            mNewOrderDialogStateTask = null;
        }
    }

    public boolean isSendOrderPendingFinished()
    {
        return mIsSendOrderPendingFinished;
    }

    public boolean isSendOrderPendingDelayDialogShow()
    {
        return mIsSendOrderPendingDelayDialogShow;
    }

    /**
     * Reached from both the delay and the success states; it reports the order as completed to the
     * listener.
     */
    private void onQueryOrderClicked()
    {
        if(mQueryNewOrderListener != null)
            mQueryNewOrderListener.onOrderCompleted();
    }
}
