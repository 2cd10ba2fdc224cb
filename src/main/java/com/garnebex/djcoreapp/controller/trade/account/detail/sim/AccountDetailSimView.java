/*
 * Account detail screen variant that adds a status area with group and branch names, plus a
 * reset-account entry in the action sheet. The base view drives it through createPresenter,
 * bindStatusContainer, addSheetItems and onSheetItemClick. The presenter then calls
 * showAccountStatus, which hides the status area whenever the login has a TSID.
 */
package com.garnebex.djcoreapp.controller.trade.account.detail.sim;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.reset.AccountResetView;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccControllerImpl;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailContract;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailView;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

public class AccountDetailSimView extends AccountDetailView
        implements AccountDetailSimContract.StatusView {
    /**
     * Tag given to the reset sheet item and compared in onSheetItemClick to tell it apart from
     * entries the base class adds.
     */
    private static final int TAG_RESET_ACCOUNT = 3;

    private TextView mOrganizerTextView;
    private TextView mCampusNameTextView;

    public AccountDetailSimView(Context context, TradeAccControllerImpl viewController) {
        super(context, viewController);
    }

    @Override
    protected AccountDetailContract.Presenter createPresenter() {
        return new AccountDetailPresenter(this);
    }

    @Override
    protected void bindStatusContainer(ViewGroup viewGroup) {
        // findStatusViews must run after inflate, since the two text views exist only once the
        // layout is added to viewGroup.
        inflate(getContext(), AppResources.LayoutRes.layout_trade_account_detail_campus_status, viewGroup);
        findStatusViews();
    }

    private void findStatusViews() {
        mOrganizerTextView = findViewById(AppResources.IdRes.id_trade_account_detail_organizerTextView);
        mCampusNameTextView = findViewById(AppResources.IdRes.id_trade_account_detail_campusNameTextView);
    }

    @Override
    protected void addSheetItems(ActionSheet sheet) {
        // The reset entry appears only for logins with a TSID, and is added before the base class
        // items.
        if (mPresenter.hasTsid()){
            sheet.addItem(
                    getContext().getString(AppResources.StringRes.string_trade_account_resetAccountDefault), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_RESET_ACCOUNT);
        }

        super.addSheetItems(sheet);
    }

    @Override
    protected void onSheetItemClick(int sheetId, int tag) {
        if (tag == TAG_RESET_ACCOUNT) {
            AccountResetView.ResetViewArgs args = new AccountResetView.ResetViewArgs(
                    mPresenter.getLoginParam(), 2);

            // The args carry the current login parameters and the value 2 unchanged; the base
            // handler is not called for this tag.
            mViewController.removeAttachView(args);

        } else {
            super.onSheetItemClick(sheetId, tag);
        }
    }

    @Override
    public void showAccountStatus(SubGroupResult.SubGroup group, SubCompanyResult.Branch campus) {
        // Same TSID test as addSheetItems, so with a TSID the reset entry is offered and the
        // status area is hidden, and without one the reverse.
        if (mPresenter.hasTsid()){
            mStatusViewContainer.setVisibility(GONE);
            mStatusViewDivider.setVisibility(GONE);
        }else {
            mStatusViewContainer.setVisibility(VISIBLE);
            mStatusViewDivider.setVisibility(VISIBLE);
            // A null group or campus leaves the previous text in place rather than clearing it.
            if (group != null)
                mOrganizerTextView.setText(group.groupName);

            if (campus != null)
                mCampusNameTextView.setText(campus.branchName);
        }
    }

    @Override
    public String getViewID() {
        return "TRADE_ACC_DETAIL_SIM";
    }
}
