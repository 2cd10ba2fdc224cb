/*
 * Fetches the investment-adviser subscription config for this instance's type and replaces its own
 * sensor-ID list with the strategy IDs of the long and short entries. The constructor limits the
 * type to SC_Investment_Adviser or its children. Init and close are inherited, so init triggers
 * this query and close unsubscribes and empties the list. The result arrives on an async callback,
 * which hands the IDs to the base updateSensorIDs.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.xml.PushMsgConfig;
import com.garnebex.djcore.data.pushmsg.model.xml.PushTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.StrategyDef;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvestmentAdviserSubscription extends SensorSubscription {
    private final static Logger logger = LoggerFactory.getLogger(InvestmentAdviserSubscription.class);
    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());

    public InvestmentAdviserSubscription(PushMsgType typeEnum) {
        if (typeEnum == PushMsgType.SC_Investment_Adviser || PushMsgType.SC_Investment_Adviser.hasChild(typeEnum))
            mPushMsgType = typeEnum;
        else
            throw new RuntimeException("Investment Adviser related type only");
    }

    @Override
    protected List<String> getSensorIDs() {
        return mSensorIDs;
    }

    @Override
    protected void requestSubscription() {
        // check permission level
        if (!AccountService.getInstance().getUserInfo().getAdviserAuthLevel().isPayedMember())
            return;

        // If the user's adviser auth level is not a payed member, the method has already returned,
        // leaving the list unchanged. The query sends the child names of mPushMsgType, or its own
        // name, as the type parameter.
        queryItems(mPushMsgType, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    PushMsgConfig result = DjHelper.readXml(PushMsgConfig.class, response.getStream());
                    if (result.mPushMsgTypeDefs == null)
                        return;
                    // This is set whenever a long or short entry carries a non-null strategy list,
                    // even an empty one; if it stays false, the old IDs and server subscription
                    // are kept. Example: one long entry with IDs a and b plus one short entry with
                    // c gives a single update with [a, b, c].
                    boolean hasSubscription = false;
                    ArrayList<String> sensorList = new ArrayList();
                    for (PushTypeDef typeDef : result.mPushMsgTypeDefs) {
                        PushMsgType typeEnum = PushMsgType.fromValue(typeDef.mType);
                        switch (typeEnum.getEnum()) {
                            case SC_Investment_Adviser_Long:
                            case SC_Investment_Adviser_Short:
                                if (typeDef.mStrategies != null) {
                                    for (StrategyDef s : typeDef.mStrategies) {
                                        sensorList.add(s.mID);
                                    }
                                    hasSubscription = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (hasSubscription) {
                        updateSensorIDs(sensorList);
                    }
                } catch (Exception ex) {
                    // Parse or processing failures are logged and swallowed, so the previous list
                    // stays in force.
                    logger.error("Push sensor updateSubscribe parse fail", ex);
                }
            }

            @Override
            public void onError(ServiceException e) {
                logger.info("Push sensor updateSubscribe fail {}", DjHelper.toErrorResult(e));
            }
        });
    }

}
