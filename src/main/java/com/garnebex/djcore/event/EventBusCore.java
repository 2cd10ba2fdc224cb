/*
 * Dispatches event objects to subscriber methods found by reflection. register, unregister, post
 * and dumpSubscribers only hand their object to mWorkerThreadHandler with a message code.
 * handleMessage later receives each message and runs processRegister, processUnregister,
 * processPost or logSubscribers against two maps: mEventMethods maps an event class to live
 * subscriptions, and mMethodsCache maps a subscriber class to its scanned onEvent methods so later
 * instances skip reflection. init must run first; until it has, every request is only logged as an
 * error.
 */
package com.garnebex.djcore.event;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.WorkerMessageHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBusCore implements Handler.Callback {
    /**
     * Message codes that handleMessage reads back to choose the operation.
     */
    protected static final int MSG_REGISTER_OBJECT = 101;
    protected static final int MSG_UNREGISTER_OBJECT = 102;
    protected static final int MSG_POST_EVENT = 103;
    protected static final int MSG_DUMP_SUBSCRIBER = 104;
    private static final String ON_EVENT_METHOD_NAME = "onEvent";
    private static final Logger logger = LoggerFactory.getLogger(EventBusCore.class);
    private WorkerMessageHandler mWorkerThreadHandler = null;
    /**
     * Keyed by the exact parameter type of each onEvent method. Each list keeps registration
     * order, which is also delivery order.
     */
    private HashMap<Class<?>, LinkedList<EventSubscription>> mEventMethods = null;
    /**
     * These entries hold an event type and a method but no subscriber. They serve only as
     * templates and are never delivered to.
     */
    private HashMap<Class<?>, LinkedList<EventSubscription>> mMethodsCache = null;

    public void init() {
        mWorkerThreadHandler = new WorkerMessageHandler(this);
        mEventMethods = new HashMap<>();
        mMethodsCache = new HashMap<>();

    }

    /**
     * 完成物件註冊動作 / Register object to EventBus
     * 方法: 以 onEvent 開頭的 public 方法
     * 引數: 只有一個參數，其型別即為事件型別
     * 參考: EventBus.post(...);
     */
    public void register(final Object object) {
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.sendMessage(object, MSG_REGISTER_OBJECT);
        } else {
            logger.error("mWorkerThreadHandler is null");
        }
    }

    /**
     * 完成物件取消註冊 / Remove object from EventBus
     * 參考: EventBus.post(...);
     */
    public void unregister(Object object) {
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.sendMessage(object, MSG_UNREGISTER_OBJECT);
        } else {
            logger.error("mWorkerThreadHandler is null");
        }
    }

    /**
     * 完成事件物件的傳遞 / Post event object
     *
     * @param object
     */
    public void post(Object object) {
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.sendMessage(object, MSG_POST_EVENT);
        } else {
            logger.error("mWorkerThreadHandler is null");
        }
    }

    public void dumpSubscribers() {
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.sendMessage(null, MSG_DUMP_SUBSCRIBER);
        } else {
            logger.error("mWorkerThreadHandler is null");
        }
    }

    /**
     * Binds one handler method to its event type and, for live entries, to the object that
     * receives the call.
     */
    private static class EventSubscription {
        private Class<?> mEventType = null;
        private Object mSubscriber = null;
        private Method mMethod = null;

        public EventSubscription() {
        }

        public EventSubscription(final Class<?> eventType, final Method method) {
            mEventType = eventType;
            mMethod = method;
        }

        private void deliver(final Object event) {
            if (mSubscriber == null) {
                logger.error("mSubscriber is null");
                return;
            }
            if (mMethod == null) {
                logger.error("mMethod is null");
                return;
            }
            if (event == null) {
                logger.error("event is null");
                return;
            }
            // An exception from a handler is caught and logged here, so the remaining
            // subscriptions in processPost's loop still receive the event.
            try {
                mMethod.invoke(mSubscriber, event);
            } catch (Exception e) {
                logger.error("{}", e);
            }
        }
    }


    /**
     * Returns true for every code; unknown codes are simply ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_OBJECT: {
                processRegister(msg.obj);
                break;
            }
            case MSG_UNREGISTER_OBJECT: {
                processUnregister(msg.obj);
                break;
            }
            case MSG_POST_EVENT: {
                processPost(msg.obj);
                break;
            }
            case MSG_DUMP_SUBSCRIBER: {
                logSubscribers();
                break;
            }
        }
        return true;
    }

    private void processRegister(Object object) {
        if (object == null) {
            logger.error("onAddObject object is null");
            return;
        }
        // The check is by identity: registering the same instance twice is logged and skipped, so
        // its handlers are never added or called twice.
        if (checkOrRemove(object, false)) {
            logger.error("{} is registered", object);
        } else {
            scanSubscriberMethods(object);
        }
    }

    private void processPost(Object event) {
        if (mEventMethods == null) {
            logger.error("onPostEvent mEventMethods is null");
            return;
        }
        // The lookup uses the exact runtime class, so a handler declared as onEvent(BaseEvent)
        // does not receive a posted DataEvent.
        LinkedList<EventSubscription> subscriptions = mEventMethods.get(event.getClass());
        if (subscriptions == null) {
            logger.debug("{} not added", event);
        } else {
            for (EventSubscription subscription : subscriptions) {
                subscription.deliver(event);
            }
        }
    }

    private void processUnregister(Object object) {
        if (object == null) {
            logger.error("onRemoveObject object is null");
            return;
        }
        checkOrRemove(object, true);
    }

    private void logSubscribers() {
        for (LinkedList<EventSubscription> list : mEventMethods.values()) {
            logger.info("Register Count {}", list.size());
            for (EventSubscription method : list) {
                // Counts per event type are always logged; the per-subscription detail appears
                // only when AppDebug logging is enabled.
                if (AppDebug.isLogEnabled())
                    logger.info("Register : {} {} {}", method.mSubscriber, method.mMethod, method.mEventType);
            }
        }
    }

    /**
     * Scans every list for entries whose subscriber is this exact instance, compared with == and
     * not equals. With remove false it only reports whether a match exists. With remove true,
     * matches are collected and removed after the inner loop, because removing inside the for-each
     * would break its iteration. The temporary list is cleared after each event type and reused.
     * Lists that become empty stay in the map.
     */
    private boolean checkOrRemove(Object object, boolean remove) {
        if (mEventMethods == null) {
            return false;
        }
        boolean result = false;
        LinkedList<EventSubscription> subscriptions = null;
        for (LinkedList<EventSubscription> list : mEventMethods.values()) {
            for (EventSubscription method : list) {
                if (method != null) {
                    if (method.mSubscriber == object) {
                        if (remove) {
                            if (subscriptions == null) {
                                subscriptions = new LinkedList<>();
                            }
                            subscriptions.add(method);
                            if (AppDebug.isLogEnabled())
                                logger.debug("{} removed", object);
                        }
                        result = true;
                    }
                }
            }
            if (subscriptions != null) {
                for (EventSubscription subscription : subscriptions) {
                    list.remove(subscription);
                }
                subscriptions.clear();
            }
        }
        return result;
    }

    private void addSubscriber(Class<?> eventType, Object object, Method method) {
        // Creates the list for an event type the first time that type appears.
        LinkedList<EventSubscription> subscriptions = mEventMethods.get(eventType);

        if (subscriptions == null) {
            subscriptions = new LinkedList<>();
            mEventMethods.put(eventType, subscriptions);
        }
        EventSubscription subscription = new EventSubscription();
        subscription.mEventType = eventType;
        subscription.mSubscriber = object;
        subscription.mMethod = method;
        subscriptions.add(subscription);
        if (AppDebug.isLogEnabled())
            logger.debug("{} {} added", object, method);
    }

    private void scanSubscriberMethods(Object object) {
        if (object == null) {
            return;
        }
        // A second instance of an already scanned class reuses the cached methods, pairing each
        // one with the new object.
        LinkedList<EventSubscription> subMethods = mMethodsCache.get(object.getClass());
        if (subMethods != null) {
            if (AppDebug.isLogEnabled())
                logger.debug("{} use cached methods", object.getClass());
            for (EventSubscription eventMethod : subMethods) {
                addSubscriber(eventMethod.mEventType, object, eventMethod.mMethod);
            }
            return;
        }
        subMethods = new LinkedList<>();
        mMethodsCache.put(object.getClass(), subMethods);
        try {
            // getMethods returns public methods, including inherited ones, so a public onEvent
            // method in a superclass also subscribes.
            Method[] methods = object.getClass().getMethods();

            for (Method method : methods) {
                // Any name that begins with onEvent qualifies, for example onEventQuote.
                if (method.getName().startsWith(ON_EVENT_METHOD_NAME)) {
                    // 檢查 method 的參數數量
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    // Only one-parameter methods subscribe, and that parameter's class becomes the
                    // event key.
                    if (parameterTypes.length == 1) {
                        Class<?> eventType = parameterTypes[0];
                        addSubscriber(eventType, object, method);
                        subMethods.add(new EventSubscription(eventType, method));
                        if (AppDebug.isLogEnabled())
                            logger.debug("{} {} cached", method, eventType);
                    } else {
                        logger.error("onEvent parameters length > 1");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }
}
