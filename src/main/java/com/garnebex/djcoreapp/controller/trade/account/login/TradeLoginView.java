/*
 * Base login screen for a trade broker. It inflates the subclass layout, creates the presenter,
 * sets up a title bar with a back button, and shifts a subclass-chosen layout when the keyboard
 * moves. The view controller hands it a TradeLoginKey through setData. setData attaches the
 * keyboard shifter and passes the broker and login parameters to the presenter before calling
 * onShown. Closing by title bar or back key hides the keyboard and releases the controller, and
 * recycle detaches the shifter.
 */
package com.garnebex.djcoreapp.controller.trade.account.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.controller.login.KeyboardShiftListener;
import com.garnebex.djappbase.controller.login.LoginKeyboardShifter;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.login.helper.OpenAccountHelper;
import com.garnebex.djcoreapp.controller.trade.account.AttachViewParam;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeLoginKey;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TradeLoginView extends LinearLayout
        implements KeyEventListener, TradeLoginContract.TradeLoginViewContract, ViewContainer {

    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected ViewController mViewController;

    protected LoginKeyboardShifter mMoveLoginUIHelper;
    protected TradeLoginContract.TradeLoginPresenterContract mPresenter;

    protected TitleBar mTitleBar;

    private OpenAccountHelper mIntentHelper = new OpenAccountHelper();

    public TradeLoginView(Context context, ViewController viewController) {
        this(context, null, viewController);
    }

    public TradeLoginView(Context context, AttributeSet attrs, ViewController viewController) {
        super(context, attrs);

        // Inflation comes first so the title bar and the subclass presenter can find views;
        // getLayoutRes and createPresenter run from this constructor, before subclass field
        // initializers.
        inflate(context, getLayoutRes(), this);

        mViewController = viewController;

        mMoveLoginUIHelper = new LoginKeyboardShifter(context);

        mPresenter = createPresenter();

        initTitleBar();
    }

    protected abstract int getLayoutRes();
    protected abstract TradeLoginContract.TradeLoginPresenterContract createPresenter();

    //Auto Move
    protected abstract View getKeyboardMoveLayout();

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key downs are never consumed; the back key is handled on key up instead.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the page and reports the event consumed; other keys pass through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }

        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setData(Object data) {
        // Any other data type is ignored, leaving the shifter detached and the presenter without a
        // broker.
        if (!(data instanceof TradeLoginKey))
            return;

        // The shifter is attached here rather than in the constructor, and recycle detaches it.
        mMoveLoginUIHelper.attachTo(mAutoMovedListener, this, getKeyboardMoveLayout());
        TradeLoginKey loginDate = (TradeLoginKey)data;
        mPresenter.setBroker(loginDate.mBrokerID, loginDate.mLoginParam);
        mPresenter.onShown();
    }

    @Override
    public void recycle() {
        mMoveLoginUIHelper.detach();
    }

    private KeyboardShiftListener mAutoMovedListener = new KeyboardShiftListener() {
        @Override
        public void shiftBy(int bottomY) {
            // bottomY is subtracted, so a positive value moves the layout up; a layout at y=400
            // shifted by 150 ends at y=250.
            float currentY = getKeyboardMoveLayout().getY();
            getKeyboardMoveLayout().setY(currentY - bottomY);
        }
    };

    protected void closePage() {
        // The keyboard is hidden first, using this view's window token.
        hideKeyboard();
        mViewController.release();
    }

    protected void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard whether it was shown implicitly or explicitly.
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void openOverview() {
        // Opens the overview view by its ID, with no data.
        mViewController.addAttachView(new AttachViewParam("TRADE_ACC_OVERVIEW", null));
    }

    protected CharSequence getLoginTitle(BrokerList.Broker broker) {
        // Inserts the broker's short name into the localized title; broker must not be null.
        return getContext().getString(AppResources.StringRes.string_trade_account_xxx_login, broker.shortName);
    }

    protected void openAccountRegistration() {
        BrokerList.Broker broker = mPresenter.getBroker();
        Map<String, String> urlMap = broker.addSubUserLoginDefine.urlMap;
        // A non-empty "OpenAccount" link opens in the in-app browser; otherwise the other two map
        // entries, each possibly null, go to the open-account dialog.
        String link = urlMap.get("OpenAccount");
        if (!DjHelper.isNullOrEmpty(link)) {
            openUrl(link);
        } else {
            String urlGP = urlMap.get("OpenAccountCustomUrl_GP");
            String googlePlayURL = urlMap.get("OpenAccountGooglePlay");
            mIntentHelper.showOpenAccountDialog(getContext(), urlGP, googlePlayURL);
        }
    }

    protected void openUrl(String url) {
        // url will exit, have checked before call this method e.g. openAccountRegistration()
        final InAppWebViewOptions options = new InAppWebViewOptions(url);
        options.setDismissWhenLeave(true);

        final UrlCommand openCommand = new UrlCommand(CommandId.OPEN_BROWSER);
        // The options travel as the command's user object to whichever handler receives
        // OPEN_BROWSER.
        openCommand.mUserObj = options;

        CommandBus.dispatchCommand(openCommand);
    }

    protected String getUrl(String type) {
        // Delegates to the presenter, which returns null when the broker has no URL map.
        return mPresenter.getUrl(type);
    }
}
