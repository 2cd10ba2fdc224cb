/*
 * Renders one account row of the trade account list. bind takes a LoginItem and the list's delete
 * mode and picks one of three states (logging in, logged in, login failed), each setting which
 * status views are visible. For logged-in rows the certificate status comes from a result cached
 * on the item; if none is cached, it is fetched asynchronously from CertCenter and posted back to
 * the main thread. Both the row and its delete icon carry the item as their tag, which is how the
 * click listeners passed into the constructor find the account they act on.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;

public class AccountItemViewHolder extends RecyclerView.ViewHolder {
    protected ImageView mDeleteImageView;
    protected TextView mAccountTextView; //下單帳號
    protected TextView mCaStatusTextView;
    protected TextView mInfoTextView; //多帳號顯示的名字
    protected ImageView mImageView;
    protected ProgressBar mProgressBar;
    protected TextView mErrorTextView;

    protected Context mContext;
    private LoginItem mData;
    /**
     * Colors for the status text: the OK color for a valid certificate or an empty status, the
     * error color for any other certificate result code, and the login color while a login is
     * running.
     */
    private static final int CA_OK_COLOR_RES = AppResources.ColorRes.color_default_FFB3B3B3;
    private static final int CA_ERROR_COLOR_RES = AppResources.ColorRes.color_default_33;
    private static final int LOGIN_COLOR_RES = AppResources.ColorRes.color_default_30;

    /**
     * The listeners come from the adapter: the item listener handles the whole row and the delete
     * listener only the delete icon. Both read the LoginItem from the view tag set in bind.
     */
    public AccountItemViewHolder(View pView, View.OnClickListener pItemListener, View.OnClickListener pDeleteListener) {
        super(pView);
        mContext = pView.getContext();
        bindViews(pView);

        pView.setOnClickListener(pItemListener);
        mDeleteImageView.setOnClickListener(pDeleteListener);
    }

    protected void bindViews(View pView) {
        mDeleteImageView = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_deleteImageView);
        mInfoTextView = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_infoTextView);
        mAccountTextView = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_accountTextView);
        mCaStatusTextView = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_caStatusTextView);
        mErrorTextView = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_errorTextView);
        mImageView = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_imageView);
        mProgressBar = pView.findViewById(AppResources.IdRes.id_trade_account_list_item_progressBar);
    }

    /**
     * mData records which item the holder shows now, so a certificate callback started for an
     * earlier item can tell the holder has been rebound. The logging-in branch skips
     * updateDeleteState, so a row in progress stays disabled in either mode. The other branches
     * let updateDeleteState decide the final enabled state and image visibility, which is why it
     * runs after showLoggedIn or showLoginFailed.
     */
    public void bind(LoginItem data, boolean isDeleteMode) {
        mData = data;
        // Tags must be set before any click can reach the listeners, which cast the tag back to
        // LoginItem.
        itemView.setTag(data);
        mDeleteImageView.setTag(data);
        showAccountInfo(data);
        mAccountTextView.setText(data.getDisplayUserName());

        if (data.isLogining()) {
            showProgress();
            showLoggingIn();
        } else {
            if (data.getLoginParam().mIsLogined) {
                showLoggedIn();
                updateCaStatus(data);
            } else {
                showLoginFailed();
                updateErrorText(data);
            }

            updateDeleteState(data, isDeleteMode);
        }
    }

    private void showAccountInfo(LoginItem data) {
        String tsid = data.getLoginParam().mTSID;
        // Only system-trade accounts show the account name line; other rows hide it and blank the
        // text so a recycled row keeps no old name.
        if (TradeSystem.isSystemTrade(tsid)) {
            mInfoTextView.setVisibility(View.VISIBLE);
            mInfoTextView.setText( data.getAccountName() );
        } else {
            mInfoTextView.setVisibility(View.GONE);
            mInfoTextView.setText("");
        }
    }

    private void showLoggingIn() {
        mCaStatusTextView.setText(AppResources.StringRes.string_trade_account_logining);
        mCaStatusTextView.setTextColor( ContextCompat.getColor(mContext, LOGIN_COLOR_RES) );
    }

    private void showProgress() {
        mCaStatusTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        // Disabling the row keeps a second tap from starting another login while this one runs.
        itemView.setEnabled(false);
    }

    private void showLoggedIn() {
        mCaStatusTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mImageView.setVisibility(View.GONE);
        // The image is set while hidden; updateDeleteState later decides whether it shows.
        mImageView.setImageResource(AppResources.DrawableRes.drawable_28_g_02);
    }

    private void showLoginFailed() {
        mCaStatusTextView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(AppResources.DrawableRes.drawable_28_g_17);
    }

    private void updateDeleteState(LoginItem data, boolean isDeleteMode) {
        // In delete mode, system-trade rows get no delete icon, and the row and its status image
        // are turned off so taps go only to delete icons. Outside delete mode, the status image
        // shows only for accounts that are not logged in.
        if (isDeleteMode) {
            mDeleteImageView.setEnabled(!data.isSysTrade());
            mDeleteImageView.setVisibility( data.isSysTrade() ? View.GONE : View.VISIBLE );
            itemView.setEnabled(false);
            mImageView.setVisibility(View.GONE);
        } else {
            mDeleteImageView.setEnabled(false);
            mDeleteImageView.setVisibility(View.GONE);
            itemView.setEnabled(true);
            mImageView.setVisibility(data.getLoginParam().mIsLogined ? View.GONE : View.VISIBLE);
        }
    }

    private void updateCaStatus(LoginItem data) {
        // A result cached by an earlier lookup is shown at once, so rebinding does not query
        // CertCenter again.
        if (data.getCertResult() != null) {
            ICertOperationResult result = data.getCertResult();

            showCertResult(result);
            return;
        }
        //電子單顯示ca狀態, 預設為`有效`
        mCaStatusTextView.setText("");
        mCaStatusTextView.setTextColor(ContextCompat.getColor(mContext, CA_OK_COLOR_RES));
        // System-trade accounts keep the empty OK status and skip the lookup.
        if (DjHelper.isSysTrade(data.getLoginParam().mTSID)) {
            return;
        }
        LoginInfo item = data.getLoginParam();
        String tsid = item.mTSID;
        String userId = item.mUserID;
        // The lookup needs both TSID and user ID. No query is made when no trade account is found
        // or the account has no CA.
        TradeAccount tradeAccount = TradeAccountManager.getInstance().getAccountService().findTradeAccount(tsid, userId);
        //更新Ca狀態
        if (tradeAccount != null && tradeAccount.hasCA()) {
            CertCenter.getInstance().setShowNoticeMsg(false);
            CertCenter.getInstance().getCertStatus(tradeAccount, true, new ICertOperationResultCallback() {
                @Override
                public void onComplete(TradeAccount pTradeAccount, ICertOperationResult pResult) {
                    // The result is cached on the item even when it is null, so later binds see
                    // it.
                    data.setCertResult(pResult);
                    if (pResult == null) return;
                    // The holder may have been recycled for another account while the query ran.
                    // The result is drawn only when the holder's current item has the same TSID
                    // and user ID as the item that started the query. For example, if the row now
                    // shows another user ID, the result stays cached on the first item and appears
                    // when that item is bound again.
                    if (mData.getLoginParam().mTSID.equals(data.getLoginParam().mTSID)
                            && mData.getLoginParam().mUserID.equals(data.getLoginParam().mUserID)) {
                         // The callback may run off the UI thread, so the view update is posted to
                         // the main thread.
                         MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                showCertResult(data.getCertResult());
                            }
                        });
                    }
                }
            });
        }
    }

    private void showCertResult(ICertOperationResult pResult) {
        mCaStatusTextView.setText(pResult.resultMsg());

        // Only NOERROR uses the OK color; every other code shows its message in the error color.
        if (pResult.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
            mCaStatusTextView.setTextColor(ContextCompat.getColor(mContext, CA_OK_COLOR_RES));
        } else {
            mCaStatusTextView.setTextColor(ContextCompat.getColor(mContext, CA_ERROR_COLOR_RES));
        }
    }

    private void updateErrorText(LoginItem data) {
        LoginInfo item = data.getLoginParam();

        // Messages are tried in order: first a recorded login failure formatted with its error
        // message, then the item's own error message if it is non-empty, then the generic
        // not-logged-in text.
        mErrorTextView.setText("");
        if (item.mIsLoginFail) {
            mErrorTextView.setText(mContext.getString(AppResources.StringRes.string_trade_account_login_fail_xxx, item.mErrorMsg));
        } else if (!DjHelper.isNullOrEmpty(data.getErrorMsg())) {
            mErrorTextView.setText(data.getErrorMsg());
        } else {
            mErrorTextView.setText(AppResources.StringRes.string_trade_acc_not_login);
        }
    }
}
