/*
 * Sub-service that registers a push notification token with the trade service. onStart hands the
 * base class its service identifier string. handleResult builds an add-token command from the
 * token, query selection, time zone and app name. It then sends the command over the service
 * reference the base class holds. The reply goes to an empty listener, so neither success nor
 * failure of the registration is acted on here.
 */
package com.garnebex.djcoretrade.dataagent.push;

import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.result.ResultHandler;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushNotificationAgent extends BaseSubSvc implements ResultHandler {
    private static final Logger logger = LoggerFactory.getLogger(PushNotificationAgent.class);

    public PushNotificationAgent(TradeServiceHost host) {
        super(host);

        mSubSvcType = SubSvcType.PushNotification;
    }

    @Override
    protected String onStart() {
        return "dj:pushnotification";
    }

    @Override
    public void handleResult(String token, String qrySel, String timeZone, String appName) {

        ModelRequest cmd = ServiceCommands.buildAddTokenCommand(token, qrySel, timeZone, appName);

        SpotDataListener listener = new SpotDataListener() {
            @Override
            public void onData(ServiceRef serviceRef, Object data, CommandStatus status) {

            }
        };

        mSvcRef.sendCommand(cmd, listener, null);
    }
}
