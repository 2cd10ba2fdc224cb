/*
 * Removes a batch of logins, first running a certificate delete flow for any login whose first
 * trade account needs one. Logins with no trade accounts are removed at once. The others are
 * marked in a shared set and checked with CertCenter, then either removed directly or passed
 * through performDummyDelete, and each outcome unmarks them. notifyIfIdle fires the finish
 * listener once the set is empty and then drops it, so each batch reports at most once. Set access
 * and listener changes are synchronized, and every cert callback is reposted through
 * MainThread.post before it touches this state.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertDeleteController {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Logins still waiting on a cert result. Membership relies on LoginInfo's equals and hashCode,
     * and an empty set means idle.
     */
    private Set<LoginInfo> mProcessAccountSet = new HashSet<>();
    private DeleteFinishListener mDeleteFinishListener;
    private TradeAccountManager mTradeAccountManager;

    public CertDeleteController(TradeAccountManager tradeAccountManager) {
        mTradeAccountManager = tradeAccountManager;
    }

    public synchronized boolean isProcessing() {
        return !mProcessAccountSet.isEmpty();
    }

    /**
     * 批次刪除多個帳戶
     *
     * @param unbindAccountList 待刪除的帳號清單
     * @param listener          刪除後通知的接收者
     */
    public synchronized void deleteAccounts(List<LoginInfo> unbindAccountList, final DeleteFinishListener listener) {
        // A new batch replaces any earlier listener, and clearing the set forgets logins still
        // pending from an earlier call.
        mDeleteFinishListener = listener;

        clearProcessing();

        // An empty list reports completion straight away, since nothing is marked.
        if (unbindAccountList.isEmpty()) {
            notifyIfIdle();
        }

        for (int i = 0; i < unbindAccountList.size(); i++) {
            final LoginInfo param = unbindAccountList.get(i);
            final UserAccountData userAccountData = AccountService.getInstance().getAccountData(param);
            if (userAccountData == null
                    || userAccountData.getAccounts() == null
                    || userAccountData.getAccounts().isEmpty()) {
                // 無交易帳號，逕行移除
                removeAccount(param);
                // 最後一個帳號處理完時，通知完成
                if (i == unbindAccountList.size() - 1) {
                    // Called only at the last index, and it still returns early while earlier
                    // logins remain marked. For [A with accounts, B without], B's turn finds A
                    // marked, so A's callback later fires the listener.
                    notifyIfIdle();
                }
            } else {
                // Marking happens before the cert check starts, so an intermediate notifyIfIdle
                // cannot see an empty set while this login is pending.
                markProcessing(param);
                // 先檢查第一個交易帳號的憑證狀態
                checkCertStatus(userAccountData.getAccounts().get(0), new ICertOperationResultCallback() {

                    @Override
                    public void onComplete(TradeAccount tradeAccount,
                                           ICertOperationResult cor) {
                        if (isNoCertRequired(cor)) {
                            // Unmarking comes before notifyIfIdle so that this login no longer
                            // blocks completion.
                            unmarkProcessing(param);
                            // 無憑證時，直接移除
                            removeAccount(param);
                            notifyIfIdle();
                        } else {
                            runCertFlow(param, tradeAccount);
                        }
                    }
                });
            }
        }
    }

    /**
     * 檢查憑證狀態，結果於 UI 執行緒回報
     *
     * @param account  交易帳號物件
     * @param callback 結果回報者
     */
    private void checkCertStatus(final TradeAccount account, final ICertOperationResultCallback callback) {
        // The result is handed to MainThread.post instead of being delivered on whatever thread
        // CertCenter calls back on.
        CertCenter.getInstance().getCertStatus(account, false, new ICertOperationResultCallback() {

            @Override
            public void onComplete(final TradeAccount tradeAccount, final ICertOperationResult cor) {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onComplete(tradeAccount, cor);
                    }
                });
            }
        });
    }

    /**
     * 執行刪除憑證流程，結束後移除帳號
     *
     * @param param 登入參數
     */
    private void runCertFlow(final LoginInfo param, final TradeAccount tradeAccount) {
        performDummyDelete(tradeAccount, new ICertFlowCallback() {
            @Override
            public void onCertFlowNotify(ICertProvider provider, CertFlowContext ctx) {
                // Only SUCCESS and FAILURE end the flow. Any other status leaves the login marked,
                // so completion waits for a later notification.
                if (ctx.status == CertFlowContext.FlowStatus.SUCCESS ||
                        ctx.status == CertFlowContext.FlowStatus.FAILURE) {
                    unmarkProcessing(param);
                    removeAccount(param);
                    notifyIfIdle();
                }
            }

            @Override
            public void onCertFlowCancel() {
                // A cancelled flow unmarks the login without removing it, so the account stays
                // while the batch can still finish.
                unmarkProcessing(param);
                notifyIfIdle();
            }

            @Override
            public void onCertFlowError(CertFlowContext context, ICertOperationResult cor) {
                // Errors still remove the login, the same as a finished flow.
                unmarkProcessing(param);
                removeAccount(param);
                notifyIfIdle();
            }

            @Override
            public void onAutomationCertFlowNotify(ICertOperationResult cor) {
                unmarkProcessing(param);
                removeAccount(param);
                notifyIfIdle();
            }
        });
    }

    private synchronized void clearProcessing() {
        mProcessAccountSet.clear();
    }

    private synchronized void markProcessing(LoginInfo param) {
        mProcessAccountSet.add(param);
    }

    private synchronized void unmarkProcessing(LoginInfo param) {
        mProcessAccountSet.remove(param);
    }

    private boolean isNoCertRequired(ICertOperationResult cor) {
        // For example, a null result or a result whose code is ERR_NOCA returns true. Any other
        // non-null code returns false and starts the cert flow.
        return null == cor || null == cor.resultCode() ||
                cor.resultCode() == ICertOperationResult.CertResultCode.ERR_NOCA;
    }

    private synchronized void removeAccount(LoginInfo param) {
        // A failing verifyLogin is only logged; removal from the manager below runs either way.
        try {
            // 執行註銷
            AccountService.getInstance().verifyLogin(param, null);
        } catch (Exception e) {
            logger.error("Remove and Logout fail:{}", e);
        }
        // 移除帳號
        mTradeAccountManager.removeAccount(param);
    }

    /**
     * 執行 dummy 刪除憑證動作，回調於 UI 執行緒進行
     *
     * @param tradeAccount 交易帳號
     * @param callback     憑證動作回調
     */
    public void performDummyDelete(final TradeAccount tradeAccount, final ICertFlowCallback callback) {

        // Each of the four callbacks is reposted through MainThread.post before reaching the
        // caller's callback.
        CertCenter.getInstance().performDummyDeleteCertFlow(tradeAccount, new ICertFlowCallback() {

            @Override
            public void onAutomationCertFlowNotify(final ICertOperationResult certOperationResult) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAutomationCertFlowNotify(certOperationResult);
                    }
                });
            }

            @Override
            public void onCertFlowNotify(final ICertProvider cp, final CertFlowContext ctx) {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onCertFlowNotify(cp, ctx);
                    }
                });
            }

            @Override
            public void onCertFlowCancel() {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onCertFlowCancel();
                    }
                });
            }

            @Override
            public void onCertFlowError(final CertFlowContext certFlowContext, final ICertOperationResult cor) {
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onCertFlowError(certFlowContext, cor);
                    }
                });
            }
        });
    }

    /**
     * 若列表皆非處理中，則通知完成事件
     */
    private synchronized void notifyIfIdle() {
        if (!mProcessAccountSet.isEmpty()) {
            // 尚有帳號處理中
            return;
        }
        if (null != mDeleteFinishListener) {
            // The listener is cleared after firing, so later notifyIfIdle calls in the same batch
            // do not report twice.
            mDeleteFinishListener.onFinished();
            mDeleteFinishListener = null;
        }
    }

    /**
     * 憑證刪除結束的通知者
     */
    public static interface DeleteFinishListener {
        /**
         * 刪除作業完成時的通知
         */
        public void onFinished();
    }
}
