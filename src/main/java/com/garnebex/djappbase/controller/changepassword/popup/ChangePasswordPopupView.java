/*
 * Shows the change-password form as a full-screen overlay added to a container the caller
 * supplies, sliding in from the bottom. show() must run before onClose, because show() stores the
 * container and registers for key events, and onClose unregisters them and removes the view from
 * that container. Both a confirmed logout dialog and any other path through onClose end by
 * dispatching a logout command.
 */
package com.garnebex.djappbase.controller.changepassword.popup;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.util.CommandId;

public class ChangePasswordPopupView extends ChangePasswordView implements KeyEventListener {

    private ViewGroup mContainer;

    public ChangePasswordPopupView(Context context, LoginInfo loginInfo) {
        super(context);
        // Hands the account to log in with to the presenter before show() starts it.
        mPresenter.setLoginParam(loginInfo);
    }

    @Override
    protected ChangePasswordContract.Presenter createPresenter() {
        return new ChangePasswordPresenter(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Back is consumed even while mCanClose is false, so the key never reaches the host while the
     * popup is shown. Other keys are left unhandled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mCanClose) {
                    onBackClicked();
                }

                return true;
            default:
                break;
        }
        return false;
    }

    public void show(ViewGroup container) {
        mContainer = container;
        EventBus.register("CALLBACK_KEYEVENT", this);

        mPresenter.start();

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        mContainer.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        startAnimation(in);
    }

    @Override
    protected void onLogoutConfirmed(boolean logout) {
        onClose();
    }

    @Override
    protected void onClose() {
        hideKeyboard();

        EventBus.unregister("CALLBACK_KEYEVENT", this);

        mContainer.removeView(this);

        // 直接登出
        CommandBus.dispatchCommandId(CommandId.LOGOUT);
    }

    @Override
    protected void onBackClicked() {
        ((ChangePasswordPresenter)mPresenter).cancelRequest();
        super.onBackClicked();
    }
}
