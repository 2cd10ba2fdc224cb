/*
 * Hosts the flash order view as a mode window: it inflates the layout, handles the view's close,
 * keyboard and pre-trade callbacks, and ties the view's start and stop to activation. Account
 * type, product type and symbol id are staged through setters and handed to the view only on the
 * next activation with reset, then cleared. Closing or pressing back sets a flag so that the view
 * is reset when an animation this object listens to ends, and asks the host to hide its processing
 * indicator. While active, a back-to-background listener and the keyboard holder are registered on
 * EventBus.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeMarker;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardConfig;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djmodetrade2.view.ViewEventListener;

public class FlashPlaceMode extends DalnoRoBase implements Animator.AnimatorListener, ModeMarker {

    private TradeKeyboardController mTradeKeyboardController;
    /**
     * Created when the field is initialised, so the same instance is both registered and later
     * unregistered.
     */
    private EventBus.EventListener mBackToBackgroundListener = createBackToBackgroundListener();
    private FrameLayout mKeyboardHolder;
    private FlashPlaceView mFlashPlaceView;
    private boolean mIsActive = false;
    /**
     * Set by close or back, and consumed by onAnimationEnd, so the view is reset after the
     * animation ends rather than at once.
     */
    private boolean mNeedClearData = false;

    //資料由外部帶入，當下單介面實體建立時，若有資料才在 onActive 時帶入
    private AccountType mAccountType;
    private ProductType mTradeType;
    private String mRequestSymbolId;
    private ViewEventListener mOnEventCallback;


    public FlashPlaceMode(Context context) {
        super(context);
    }


    public FlashPlaceMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public FlashPlaceMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(LayoutRes.layout_mode_flash_place, container, false);
        mKeyboardHolder = (FrameLayout) rootView.findViewById(IdRes.id_trade_keyboard_holder_layout);
        mFlashPlaceView = (FlashPlaceView) rootView.findViewById(IdRes.id_flash_place_view);
        mFlashPlaceView.setFlashPlaceViewListener(new FlashPlaceView.FlashPlaceViewListener() {
            @Override
            public void onClose() {
                // Mirrors the back path (flag the reset, hide processing) but sends a NAV_BACK
                // command instead of calling onBackPressed, so mOnEventCallback is not fired here.
                mNeedClearData = true;
                hideProcessing();
                CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
            }

            @Override
            public void onKeyboardConfig(KeyboardConfig keyboardConfig) {
                TradeKeyboardController.openKeyboard(getContext(), keyboardConfig);
            }

            @Override
            public void onBeforeTrade() {
                if (mOnEventCallback != null)
                    mOnEventCallback.onEvent();
            }
        });


        mTradeKeyboardController = (TradeKeyboardController) rootView.findViewById(IdRes.id_keyboard_controller);
        return rootView;
    }

    public void setAccountType(AccountType accountType) {
        this.mAccountType = accountType;
    }

    public void setTradeType(ProductType tradeType) {
        this.mTradeType = tradeType;
    }

    public void setRequestSymbolId(String symbolId) {
        this.mRequestSymbolId = symbolId;
    }

    /**
     * Forwarded only after onCreateView has set mFlashPlaceView; a call before that is dropped,
     * not stored.
     */
    public void setOnStartIsOpen(boolean open) {
        if (mFlashPlaceView != null) {
            mFlashPlaceView.setOnStartIsOpen(open);
        }
    }

    public void setOnEventCallback(ViewEventListener onEventCallback) {
        this.mOnEventCallback = onEventCallback;
    }



    @Override
    protected void onActive(boolean active, boolean reset) {
        super.onActive(active, reset);
        // Only active-with-reset and inactive-without-reset act here; the other two combinations
        // do nothing beyond the base class.
        if (active && reset) {
            notifyPendingDisplay(true);
            mFlashPlaceView.setIModeHost(mHost);
            // Staged values are applied only when an account type was set, and are then cleared so
            // a later activation does not push them again. A trade type or symbol set without an
            // account type stays staged.
            if (mAccountType != null) {
                mFlashPlaceView.setAccountType(mAccountType);
                mFlashPlaceView.setTradeType(mTradeType);
                mFlashPlaceView.setRequestSymbolId(mRequestSymbolId);
                mAccountType= null;
                mTradeType = null;
                mRequestSymbolId = null;
            }

            // Both registrations happen before onStart, and each has a matching unregister in the
            // inactive branch.
            EventBus.register("CALLBACK_BACK_TO_BACKGROUND", mBackToBackgroundListener);
            EventBus.register("KeyboardControllerFrameLayout", mKeyboardHolder);
            mFlashPlaceView.onStart();
            mIsActive = true;

        } else if (!active && !reset) {
            // mIsActive makes the false notification follow a true one, so a deactivation with no
            // prior activation sends none.
            if (mIsActive) {
                notifyPendingDisplay(false);
                mIsActive = false;
            }
            EventBus.unregister("CALLBACK_BACK_TO_BACKGROUND", mBackToBackgroundListener);
            EventBus.unregister("KeyboardControllerFrameLayout", mKeyboardHolder);
            mFlashPlaceView.onStop();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open keyboard consumes the back press by closing, and the view's data is left as it
        // is.
        if (TradeKeyboardController.isKeyboardOpen()) {
            TradeKeyboardController.closeKeyboard();
            return true;

        } else {
            mNeedClearData = true;
            hideProcessing();
            if (mOnEventCallback!=null)
                mOnEventCallback.onEvent();
            return super.onBackPressed();
        }
    }

    private EventBus.EventListener createBackToBackgroundListener() {
        return new EventBus.EventListener() {
            @Override
            public void onEvent(String action, String name, Object data) {

                // Events for other actions are ignored; on a match, the view only receives a flag.
                if (!"CALLBACK_BACK_TO_BACKGROUND".equals(action)) {
                    return;
                }

                if (mFlashPlaceView != null) {
                    mFlashPlaceView.setOnStartIsBackground(true);
                }
            }
        };
    }

    /**
     * Sends the PendingDisplayRTMsg action to the host, passing post through; onActive sends true
     * on activation and false on deactivation.
     */
    private void notifyPendingDisplay(boolean post) {
        mHost.onModeWindowNotify(this, ModeAction.PendingDisplayRTMsg, null, post);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag is cleared first, so one close or back press causes one reset however many
        // animations end later.
        if (mNeedClearData) {
            mNeedClearData = false;
            if (mFlashPlaceView!=null)
                mFlashPlaceView.reset();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Queues the hide notification through MainThread.post instead of calling the host inline;
     * both the close path and the back path use it.
     */
    private void hideProcessing() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mHost.onModeWindowNotify(this, ModeAction.HideProcessingMsn, null, null);
            }
        });
    }

}
