/*
 * Option popup with three entries, for push notification, sensor subscription and alert
 * subscription settings, each forwarding its click to a WarningOptionCallback. The entries are
 * found and wired in onFinishInflate, and the only constructor takes attributes, so the view has
 * to come from layout inflation. The alert entry is made visible only when the push message
 * registry reports the alert type as visible.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;

public class AlertOptionPopupView2 extends LinearLayout {

    private TextView mPushSetting = null;
    private TextView mSensorSetting = null;
    private TextView mAlertSetting = null;
    private WarningOptionCallback mWarningOptionPopupViewCallback = null;

    public interface WarningOptionCallback {
        void onPushSettingClick();
        void onSensorSettingClick();
        void onAlertSettingClick();
    }

    public AlertOptionPopupView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWarningSettingViewCallback(WarningOptionCallback callback) {
        mWarningOptionPopupViewCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        AppPreferences appPrefs = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);

        mPushSetting = (TextView) findViewById(R.id.id_alert_push_notify_setting);
        mPushSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so it can be set after inflation; with none
                // set, clicks do nothing.
                if ( mWarningOptionPopupViewCallback != null ) {
                    mWarningOptionPopupViewCallback.onPushSettingClick();
                }
            }
        });

        mSensorSetting = (TextView) findViewById(R.id.id_alert_sensor_subscribe_setting);
        mSensorSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mWarningOptionPopupViewCallback != null ) {
                    mWarningOptionPopupViewCallback.onSensorSettingClick();
                }
            }
        });

        mAlertSetting = (TextView)findViewById(R.id.id_alert_subscribe_setting);
        mAlertSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWarningOptionPopupViewCallback != null) {
                    mWarningOptionPopupViewCallback.onAlertSettingClick();
                }
            }
        });

        PushMsgRegistry msgRegistry = PushMsgRegistry.getInstance();
        // When the alert type is not visible, the entry keeps whatever visibility the layout gave
        // it.
        if (msgRegistry.hasVisibleType(PushMsgType.SC_Alert.getName())) {
            mAlertSetting.setVisibility(VISIBLE);
        }
    }

}
