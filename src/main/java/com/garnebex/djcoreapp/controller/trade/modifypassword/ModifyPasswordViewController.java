/*
 * Full-page password form for the current login, driven by ModifyPasswordController, which binds
 * itself to that login. The caller must call start to register for match-report callbacks and
 * start the presenter. onClose unregisters, hides the keyboard and dispatches NAV_BACK. Either
 * answer to the logout confirmation ends in onClose followed by a global LOGOUT, because the
 * changed password belongs to the active session.
 */
package com.garnebex.djcoreapp.controller.trade.modifypassword;

import android.content.Context;

import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordView;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

/**
 *  修改密码
 */

public class ModifyPasswordViewController extends ChangePasswordView
        implements BackPressListener, MatchReportCallbacks.MatchReportListener {

    public ModifyPasswordViewController(Context context) {
        super(context);
    }

    @Override
    protected ChangePasswordContract.Presenter createPresenter() {
        return new ModifyPasswordController(this);
    }

    public void start() {
        MatchReportCallbacks.addListener(this);
        mPresenter.start();
    }

    @Override
    protected void onLogoutConfirmed(boolean isLogout) {
        onClose();
        CommandBus.dispatchCommandId(CommandId.LOGOUT); //登出
    }

    @Override
    protected void onClose() {
        hideKeyboard();
        MatchReportCallbacks.removeListener(this);
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        // A notification tap goes through the same back handling as the back key.
        onBackClicked();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the press is consumed even while mCanClose keeps the page open.
        if (mCanClose) {
            onBackClicked();
        }
        return true;
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true; //必須實作此方法 ,永遠return true
    }
}
