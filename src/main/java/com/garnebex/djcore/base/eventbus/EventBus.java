/*
 * Name-keyed event dispatch: receivers are registered under a notification name in a static map,
 * and post calls each one's onEvent synchronously, newest first. When nobody is listening,
 * postOrQueue wraps the event in a DelayedPost sent to the main thread, which tries again there.
 */
package com.garnebex.djcore.base.eventbus;

import com.garnebex.djcore.thread.MainThread;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 事件派送
 */
public class EventBus {
    
    /**
     * Carries one undelivered event. run calls postOrQueue again, so if there is still no receiver
     * the event is queued once more.
     */
    private static class DelayedPost implements Runnable {
        private String mCallbackName, mMessage;
        private Object mParameter;
        
        public DelayedPost(String callbackName, String message, Object parameter) {
            mCallbackName = callbackName;
            mMessage = message;
            mParameter = parameter;
        }

        @Override
        public void run() {
            postOrQueue(mCallbackName, mMessage, mParameter);
        }
        
    }
    
    public interface EventListener {
        void onEvent(String notificationName, String message, Object parameter);
    }

    /**
     * Maps each notification name to its receivers in registration order; a name gets a list on
     * its first register and keeps it even after the list is emptied.
     */
    private static HashMap<String, LinkedList<Object>> gReceiverPool = new HashMap<String, LinkedList<Object>>();

    /**
     * Swaps in a new map, which drops every registration at once; events already queued are not
     * removed.
     */
    public static void clear() {
        gReceiverPool = new HashMap<String, LinkedList<Object>>();
    }

    public static boolean register(String notificationName, Object receiver) {
        if (receiver == null) {
            return false;
        }
        LinkedList<Object> receivers = gReceiverPool.get(notificationName);
        if (receivers != null) {
            // Duplicates are refused with false, so a receiver is called at most once per post.
            if (receivers.contains(receiver)) {
                return false;
            }
        } else {
            receivers = new LinkedList<Object>();
            gReceiverPool.put(notificationName, receivers);
        }
        receivers.add(receiver);

        return true;
    }

    public static void unregister(String notificationName, Object receiver) {
        LinkedList<Object> receivers = gReceiverPool.get(notificationName);
        if (receivers != null) {
            if (receivers.contains(receiver)) {
                receivers.remove(receiver);
            }
        }
    }

    /**
     * Returns a reversed copy, so later registrations are called first and a register or
     * unregister during a post cannot disturb the loop; an unknown name gives an empty list.
     */
    public static LinkedList<Object> getReceivers(String notificationName) {
        LinkedList<Object> receivers = new LinkedList<Object>();
        LinkedList<Object> poolReceivers = gReceiverPool.get(notificationName);
        
        if (poolReceivers != null) {
            receivers.addAll(poolReceivers);
            
            Collections.reverse(receivers);
        }
        
        return receivers;
    }

    public static void post(String notificationName, String message, Object parameter) {
        LinkedList<Object> receivers = getReceivers(notificationName);
        if (receivers != null) {
            // Every receiver must implement EventListener, or this cast throws ClassCastException
            // and the receivers after it are skipped.
            for (Object obj : receivers) {
                ((EventListener) obj).onEvent(notificationName, message, parameter);
            }
        }
    }

    public static void postOrQueue(String notificationName, String message, Object parameter) {
        LinkedList<Object> receivers = getReceivers(notificationName);
        if (receivers != null && receivers.size() > 0) {
            post(notificationName, message, parameter);
        } else {
            MainThread.post(new DelayedPost(notificationName, message, parameter));
        }
    }
}
