/*
 * Shows a hint with an add-account button and a close button, and forwards every action to the
 * TradeAccViewContract passed to the constructor. The view takes back-key events only while it is
 * registered on the "CALLBACK_KEYEVENT" bus channel, and onDismiss2 is the one place that
 * registers it. Closing it, pressing back, or going on to an input step unregisters it. Closing
 * and back both ask the contract to refresh accounts.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;

import java.util.List;

/**
 * Hint view offering to add a trade account or to close the hint.
 */
@Deprecated
public class TradeAccAddView extends LinearLayout
    implements KeyEventListener, TradeKeyEventHandler {

  /**
   * Receives all actions; the view keeps no account state of its own.
   */
  private TradeAccViewContract   mTradeAccManager;
  private XButton         mAddAccBtn;
  private XButton         mCloseBtn;

  public TradeAccAddView(Context context, TradeAccViewContract tradeAccManager) {
    super(context, null);
    mTradeAccManager = tradeAccManager;

    initViews();
  }

  private void initViews() {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is attached to this view, so the findViewById lookups below resolve inside it.
    inflater.inflate(AppResources.LayoutRes.layout_trade_acc_add_account_hint, this, true);

    mAddAccBtn = (XButton) findViewById(AppResources.IdRes.add_acc_btn);
    mAddAccBtn.setPressedDrawable(mAddAccBtn.getBackground(),true,false);
    mCloseBtn = (XButton) findViewById(AppResources.IdRes.close_btn);

    mAddAccBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onAddAccClicked();
      }
    });

    mCloseBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onCloseClicked();
      }
    });

  }

  /**
   * Re-enables the close button that onCloseClicked disabled and starts listening for key events,
   * so onKeyUp works only after this call.
   */
  @Override
  public void onDismiss2(){
    mCloseBtn.setEnabled(true);
    EventBus.register("CALLBACK_KEYEVENT", this);
  }

  /**
   * Back key closes the hint.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Only the back key is consumed; other keys return false and pass on.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        mTradeAccManager.refreshAccounts();
        return true;
      default:
        return false;
    }
  }

  private void onCloseClicked() {
    // Disabling the button blocks repeated taps until onDismiss2 enables it again.
    mCloseBtn.setEnabled(false);
    EventBus.unregister("CALLBACK_KEYEVENT", this);
    mTradeAccManager.refreshAccounts();
  }

  private void onAddAccClicked() {
    // Only a non-default-broker build with exactly one account group skips the account page and
    // goes straight to that group's broker login.
    if(!BaseApp.getInstance().getAppBuildInfo().isDefaultBroker()){
      List<SecurityLoginInfo> list=mTradeAccManager.getAccountGroups();
      if(list.size()==1){//only one item: open its broker's login directly
        mTradeAccManager.setLoadingVisible(true);
        mTradeAccManager.setInteractive(true);
        mTradeAccManager.selectAccountIndex(0);

        SecurityLoginInfo info=list.get(0);
        // The broker is looked up by the group's TSID; when it is null, no input bounds are set
        // and the view stays registered.
        BrokerList.Broker broker=TradeDataManager.getInstance().getTradeCache().brokers.getBroker(info.getTSID());
        if(broker!=null) {
          // The broker's add-sub-user login type goes through LoginType and is turned into the
          // contract's integer code.
          int loginType=TradeAccViewContract.LoginTypeCodes.toCode(LoginType.fromValue(broker.addSubUserLoginDefine.loginType));
          mTradeAccManager.setInputBounds(loginType,3,2,5);
          EventBus.unregister("CALLBACK_KEYEVENT",this);
        }
      }
      else{
        showAccountPage();
      }

    }
    else {
      showAccountPage();
    }
  }

  private void showAccountPage(){
    // These fixed arguments do not depend on any broker.
    mTradeAccManager.setInputBounds(2,1,2,4);
    EventBus.unregister("CALLBACK_KEYEVENT",this);
  }

  @Override
  public void setRegisterKeyEvent(boolean enable){

  }

  @Override
  public boolean onKeyDown(int keyCode,KeyEvent event){
    // Key-down is never consumed; back is handled on key-up.
    return false;
  }
}
