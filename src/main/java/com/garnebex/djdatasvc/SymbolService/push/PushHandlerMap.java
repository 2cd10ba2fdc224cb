/*
 * Maps each push-message type to the listener that handles it and routes packets to that listener.
 * initHandlers fills the map for a fixed list of sixteen types, taking listeners from a
 * PushDataProvider when one is set and otherwise building the built-in subscriptions, then
 * initializes each one. subscribePushMsg hands the data storage a callback under the key
 * PUSHMSG_DEF. That callback parses the result stream as PushMsgConfig XML and loads it into
 * PushMsgRegistry before reporting back. unsubscribePushMsg runs this with subscribe false and
 * rebuilds the handlers on success. The dispatch and lifecycle methods look up or walk the map and
 * call the matching listener method.
 */
package com.garnebex.djdatasvc.SymbolService.push;

import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.pushmsg.PushMsgListenerAdapter;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.xml.PushMsgConfig;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.pushsub.AggregateSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.AlertSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.AllSymbolSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.AnnouncementSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.AutoTradeSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.BlankSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.HawkEyeSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.InvestmentAdviserSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.RadarSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.SensorSubscription;
import com.garnebex.djdatasvc.SymbolService.pushsub.VariableSubscription;

import java.io.InputStream;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

public class PushHandlerMap extends HashMap<PushMsgType.PushMsgEnum, PushMsgListenerAdapter> {

    private static final Logger logger = LoggerFactory.getLogger(PushHandlerMap.class);

    /**
     * Optional factory: when one is installed, initHandlers asks it for each type's listener
     * instead of building the built-in ones.
     */
    public interface PushDataProvider {
        PushMsgListenerAdapter createHandler(PushMsgType.PushMsgEnum enumID);
    }

    /**
     * Stays null unless a subclass or package code sets it; nothing in this class assigns it.
     */
    protected PushDataProvider mPushDataMgrProxy = null;

    public PushHandlerMap() {

    }

    /**
     * Uses subscribe false, so the request goes through saveData. On success the handlers are
     * rebuilt; an error is ignored and the old handlers stay in place.
     */
    public void unsubscribePushMsg() {
        subscribePushMsgCallback(new EventCallback() {
            @Override
            public void onResult(Object result) {
                initHandlers();
            }

            @Override
            public void onError(ErrorInfo error) {

            }
        }, false);
    }

    protected void addHandler(PushMsgType.PushMsgEnum enumId) {
        // Requires mPushDataMgrProxy to be set. A null listener leaves the type unmapped, so
        // packets for that type are dropped.
        PushMsgListenerAdapter handler = mPushDataMgrProxy.createHandler(enumId);
        if (handler != null) {
            put(enumId, handler);
        }
    }

    /**
     * Handlers come from the proxy when one is set; otherwise the built-in subscriptions are used.
     * Existing handlers are closed and removed first.
     */
    protected void initHandlers() {
        // Old listeners get onClose before the map is emptied and refilled.
        clearHandlers();
        if (mPushDataMgrProxy != null) {
            addHandler(PushMsgType.SC_ALL.getEnum());
            addHandler(PushMsgType.SC_Sensor.getEnum());
            addHandler(PushMsgType.SC_Radar.getEnum());
            addHandler(PushMsgType.SC_Alert.getEnum());
            addHandler(PushMsgType.ALL_SYMBOL.getEnum());
            addHandler(PushMsgType.SC_HawkEye.getEnum());
            addHandler(PushMsgType.SC_Announcement.getEnum());
            addHandler(PushMsgType.SC_Investment_Adviser.getEnum());
            addHandler(PushMsgType.SC_Investment_Adviser_Long.getEnum());
            addHandler(PushMsgType.SC_Investment_Adviser_Short.getEnum());
            addHandler(PushMsgType.SC_Auto_Trade.getEnum());
            addHandler(PushMsgType.SC_Auto_Trade_Command.getEnum());
            addHandler(PushMsgType.SC_Auto_Trade_Match.getEnum());
            addHandler(PushMsgType.SC_Auto_Trade_Custom.getEnum());
            // These two keys use the enum constants directly instead of a PushMsgType's getEnum.
            addHandler(PushMsgType.PushMsgEnum.SC_Variable);
            addHandler(PushMsgType.PushMsgEnum.None);
        } else {
            // The aggregate, all-symbol and variable subscriptions receive this map itself.
            put(PushMsgType.SC_ALL.getEnum(), new AggregateSubscription(this));
            put(PushMsgType.SC_Sensor.getEnum(), new SensorSubscription());
            put(PushMsgType.SC_Radar.getEnum(), new RadarSubscription());
            put(PushMsgType.SC_Alert.getEnum(), new AlertSubscription());
            put(PushMsgType.ALL_SYMBOL.getEnum(), new AllSymbolSubscription(this));
            put(PushMsgType.SC_HawkEye.getEnum(), new HawkEyeSubscription());
            put(PushMsgType.SC_Announcement.getEnum(), new AnnouncementSubscription());
            put(PushMsgType.SC_Investment_Adviser.getEnum(), new InvestmentAdviserSubscription(PushMsgType.SC_Investment_Adviser));
            put(PushMsgType.SC_Investment_Adviser_Long.getEnum(), new InvestmentAdviserSubscription(PushMsgType.SC_Investment_Adviser_Long));
            put(PushMsgType.SC_Investment_Adviser_Short.getEnum(), new InvestmentAdviserSubscription(PushMsgType.SC_Investment_Adviser_Short));
            put(PushMsgType.SC_Auto_Trade.getEnum(), new AutoTradeSubscription(PushMsgType.SC_Auto_Trade));
            put(PushMsgType.SC_Auto_Trade_Command.getEnum(), new AutoTradeSubscription(PushMsgType.SC_Auto_Trade_Command));
            put(PushMsgType.SC_Auto_Trade_Match.getEnum(), new AutoTradeSubscription(PushMsgType.SC_Auto_Trade_Match));
            put(PushMsgType.SC_Auto_Trade_Custom.getEnum(), new AutoTradeSubscription(PushMsgType.SC_Auto_Trade_Custom));
            put(PushMsgType.PushMsgEnum.SC_Variable, new VariableSubscription(this));
            put(PushMsgType.PushMsgEnum.None, new BlankSubscription());
        }

        // Every handler currently in the map is initialized.
        for (PushMsgListenerAdapter handler : this.values()) {
            // Runs only after all entries are put, so a listener that holds this map finds every
            // other listener already registered when its onInit runs.
            handler.onInit();
        }
    }

    protected void subscribePushMsg(EventCallback callback, boolean subscribe) {
        // Without a data provider the method returns and the callback is never called.
        DataProvider dataProvider = SymbolDataManager.getInstance().getAppSvcHost();
        if (dataProvider == null) {
            return;
        }

        EventCallback o = new EventCallback() {
            @Override
            public void onResult(Object result) {
                try {
                    // The result is cast to an InputStream and parsed as PushMsgConfig XML; a
                    // result that is not a stream ends in the catch below.
                    PushMsgConfig feed = DjHelper.readXml(
                            PushMsgConfig.class,
                            (InputStream) result);

                    // The definitions are loaded into the PushMsgRegistry singleton before the
                    // callback hears of success, which it gets as a null result.
                    PushMsgRegistry.getInstance().
                            loadDefinitions(feed);

                    if (callback != null) {
                        callback.onResult(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the cast, the parse or the load reaches the callback as a
                    // PushMsgDomain ErrorInfo that carries the exception message.
                    if (callback != null) {
                        callback.onError(
                                new ErrorInfo(
                                        ErrorInfo.ErrorDomain.PushMsgDomain,
                                        "",
                                        e.getMessage()));
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        // Both paths pass the same callback under the key PUSHMSG_DEF. subscribe true picks
        // saveCache, otherwise saveData.
        if (subscribe) {
            dataProvider.getDataStorage().saveCache("PUSHMSG_DEF", o);
        } else {
            dataProvider.getDataStorage().saveData("PUSHMSG_DEF", o);
        }
    }


    /**
     * Public entry point that behaves exactly as subscribePushMsg.
     */
    public void subscribePushMsgCallback(EventCallback callback, boolean subscribe) {
        subscribePushMsg(callback, subscribe);
    }

    /**
     * Each listener's onClose runs before removal. Afterwards every dispatch finds no handler
     * until initHandlers runs again.
     */
    public void clearHandlers() {
        for (PushMsgListenerAdapter t : this.values()) {
            t.onClose();
        }

        clear();
    }

    /**
     * Calls the handler's onRefresh; a type with no handler is ignored.
     */
    public void stopHandler(PushMsgType type) {
        PushMsgListenerAdapter handler = get(type.getEnum());
        if (handler != null) {
            handler.onRefresh();
        }
    }

    /**
     * Each dispatch method looks the type up by its enum and silently drops the packet when no
     * listener is registered.
     */
    public void dispatchPacket(PushMsgType type, BasePacket packet) {
        PushMsgListenerAdapter handler = get(type.getEnum());
        if (handler != null) {
            handler.onPacket(packet);
        }
    }

    /**
     * Forwards to onPacketSent.
     */
    public void dispatchPacketAdd(PushMsgType type, BasePacket packet) {
        PushMsgListenerAdapter handler = get(type.getEnum());
        if (handler != null) {
            handler.onPacketSent(packet);
       }
    }

    /**
     * Forwards to onPacketReceived.
     */
    public void dispatchPacketUpdate(PushMsgType type, BasePacket packet) {
        PushMsgListenerAdapter handler = get(type.getEnum());
        if (handler != null) {
            handler.onPacketReceived(packet);
        }
    }

    /**
     * Calls onReset on every listener and keeps them all mapped.
     */
    public void resetHandlers() {
        for (PushMsgListenerAdapter t : this.values()) {
            t.onReset();
        }
    }

    /**
     * Calls onDestroy on every listener but, unlike clearHandlers, leaves them in the map.
     */
    public void refreshHandlers() {
        for (PushMsgListenerAdapter t : this.values()) {
            t.onDestroy();
        }
    }
}
