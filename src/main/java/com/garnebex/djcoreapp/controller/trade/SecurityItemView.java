/*
 * Builds a list row that shows a broker's logo for a given broker id and records the login type
 * that broker defines for adding a sub user. Both values are resolved once in the constructor from
 * the trade cache, and the getters only return them.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 證券商項目View，顯示證券商Logo
 *
 */
@Deprecated
public class SecurityItemView extends RelativeLayout {
    private static final Logger logger = LoggerFactory.getLogger(SecurityItemView.class);
    
    private BitmapFitImageView mSecurityLogo;
    private String mTSID;//證券商代號
    /**
     * Keeps PID when the broker id is not found in the cache.
     */
    private LoginType mUILoginType = LoginType.PID;  //登入模式
    
    public SecurityItemView(Context context, String tsid) {
        super(context, null);

        mTSID = tsid;
        initView();
    }

    public String getTSID() {
        return mTSID;
    }
    
    public LoginType getUILoginType() {
        return mUILoginType;
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so the row layout becomes a child of
        // this RelativeLayout.
        addView((ViewGroup) inflater.inflate(R.layout.layout_trade_security_list_item, this, false));
        
        mSecurityLogo = (BitmapFitImageView) findViewById(R.id.security_logo);
        
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(mTSID);
        if(broker != null) {
            // The logo is read from the bundle manager using the broker's banner resource; an
            // unknown broker id falls back to a built-in drawable.
            mSecurityLogo.setBitmap(BaseApp.getInstance().getBundleManager().readText(broker.resource.banner));
        } else {
            mSecurityLogo.setBitmap(R.drawable.sysjust_bank_logo);
        }

        if (broker != null) {
            mUILoginType = LoginType.fromValue(broker.addSubUserLoginDefine.loginType);
        }
    }
}
