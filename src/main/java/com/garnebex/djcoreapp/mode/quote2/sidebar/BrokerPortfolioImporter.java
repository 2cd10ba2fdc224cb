/*
 * Runs the broker-portfolio import dialogs for one account. A prompt (first-time or confirm style)
 * leads to a progress dialog, and SymbolDataManager.onDataUpdate is started with this object as
 * its DataCallback. onSuccess or onFailure then close the progress dialog and show a success or
 * failure message. The field mImportBrokerPortfolioLoadingDialog is the shared state: each prompt
 * path stores its current dialog there. The callbacks act only when the sender they receive is
 * that same object, so one of the prompt methods must run before any callback has an effect.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.data.DataCallback;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.dialog3.IconCloseMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.ProgressDialog2;
import com.garnebex.djcoreview.widget.dialog3.ShadowTextDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageShadowDialog;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

public class BrokerPortfolioImporter implements DataCallback {

    private Context mContext;
    /**
     * Latest dialog this importer opened. It is replaced by the progress dialog on confirm and
     * compared by identity against each callback sender.
     */
    private DialogInterface mImportBrokerPortfolioLoadingDialog;

    public BrokerPortfolioImporter(Context context) {
        mContext = context;
    }

    /**
     * 首次選擇券商帳號, 顯示同步選項
     */
    public void showFirstImportPrompt(final UserAccountData uidAccount) {
        // A null account shows no dialog at all.
        if (uidAccount == null) {
            return;
        }

        TitleMessageShadowDialog dialog = new TitleMessageShadowDialog(mContext);
        mImportBrokerPortfolioLoadingDialog = dialog;

        String tsid = uidAccount.getTSID();
        // Looks up the broker by the account's TSID. If the map has no entry, the title is
        // formatted with an empty broker name.
        Broker broker = TradeDataManager.getInstance().getTradeCache().getBrokerMap().get(tsid);
        String brokerName = broker != null ? broker.xtName : "";
        dialog.setTitle(String.format(
                ThemeManager.getInstance().getUIText(AppResources.StringRes.string_portfolio_import_broker_portfolio_first_import_hint),
                brokerName));

        dialog.setMessage(AppResources.StringRes.string_portfolio_import_broker_portfolio_popup_desc);
        dialog.setMainAction(
                AppResources.StringRes.string_portfolio_import_broker_portfolio_first_import_yes,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProgressDialog2 dialog = new ProgressDialog2(mContext);
                        mImportBrokerPortfolioLoadingDialog = dialog;
                        dialog.setMessageRes(AppResources.StringRes.string_portfolio_import_broker_portfolio_importing);
                        dialog.apply();
                        // The progress dialog is passed along with this callback; onSuccess or
                        // onFailure react only when that dialog comes back as the sender.
                        SymbolDataManager.getInstance().onDataUpdate(uidAccount, BrokerPortfolioImporter.this,
                                mImportBrokerPortfolioLoadingDialog);
                    }
                });

        // The secondary button gets only its text here and no listener.
        dialog.setSubActionText(AppResources.StringRes.string_portfolio_import_broker_portfolio_first_import_no);
        dialog.show();
    }

    public void showConfirmImportPopup(final UserAccountData uidAccount) {
        if (uidAccount == null) {
            return;
        }

        ShadowTextDialog dialog = new ShadowTextDialog(mContext);
        dialog.setTitle(AppResources.StringRes.string_portfolio_import_broker_portfolio_popup_title);
        dialog.setTitleColor(ThemeManager.getInstance().getColor(AppResources.ColorRes.color_default_white));

        TextView textView = dialog.getContent();
        textView.setText(AppResources.StringRes.string_portfolio_import_broker_portfolio_popup_desc);
        textView.setTextColor(
                ThemeManager.getInstance().getColor(AppResources.ColorRes.color_default_FFB3B3B3));
        dialog.setMainActionText(AppResources.StringRes.btn_confirm);
        textView.setGravity(Gravity.CENTER);
        dialog.setMainActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same import start as the first-time prompt, reached from the confirm button of
                // this popup.
                ProgressDialog2 dialog = new ProgressDialog2(mContext);
                mImportBrokerPortfolioLoadingDialog = dialog;
                dialog.setMessageRes(AppResources.StringRes.string_portfolio_import_broker_portfolio_importing);
                dialog.apply();
                SymbolDataManager.getInstance().onDataUpdate(uidAccount, BrokerPortfolioImporter.this,
                        mImportBrokerPortfolioLoadingDialog);
            }
        });

        dialog.show();
    }

    @Override
    public void onSuccess(Object sender, UserAccountData account) {
        // 移除loading dialog
        if (mImportBrokerPortfolioLoadingDialog == sender) {
            // Reached only when the sender is the dialog stored last, so a result from an earlier
            // import whose dialog was since replaced is ignored.
            mImportBrokerPortfolioLoadingDialog.dismiss();
            showImportResult(mContext, true);
        }
    }

    @Override
    public void onFailure(Object sender, UserAccountData account) {
        // 移除loading dialog
        if (mImportBrokerPortfolioLoadingDialog == sender) {
            // Same identity rule as onSuccess, but the failure message is shown instead.
            mImportBrokerPortfolioLoadingDialog.dismiss();
            showImportResult(mContext, false);
        }
    }

    private void showImportResult(Context context, boolean result) {
        IconCloseMessageDialog dialog = new IconCloseMessageDialog(context);
        // Only failure swaps the icon; success keeps the dialog's default icon.
        if (!result) {
            dialog.getIconView().setImageResource(AppResources.DrawableRes.icon_d_01);
        }
        dialog.setMessageRes(result ? AppResources.StringRes.string_portfolio_import_broker_portfolio_import_success
                : AppResources.StringRes.string_portfolio_import_broker_portfolio_import_fail);
        dialog.apply();
    }
}
