/*
 * A single shared instance takes DataEvent objects from the EventBus and passes them to the
 * registered news listeners through a MessageHandler. The static registerListener and
 * unregisterListener methods forward to that instance. Adding the first listener subscribes it to
 * the bus and creates the handler, and removing the last one unsubscribes it and clears the
 * handler. onEvent posts each event as an ON_EVENT_MESSAGE message. handleMessage later unpacks
 * the message and calls onNewsEvent on each listener in the order they were registered.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsContentEventHandler implements Handler.Callback {
    final private static Logger logger = LoggerFactory.getLogger(NewsContentEventHandler.class);

    /**
     * The code given to MessageHandler; handleMessage accepts only this code and returns false for
     * any other.
     */
    private static final int ON_EVENT_MESSAGE = 100;
    private static NewsContentEventHandler gDataEventHandler = null;

    protected LinkedList<NewsEventListener> mRegisterObject = new LinkedList<NewsEventListener>();
    protected MessageHandler mUIThreadHandler;

    /**
     * The single instance is built when the class loads, so the static register and unregister
     * methods find it non-null.
     */
    static
    {
        if(gDataEventHandler == null)
            gDataEventHandler = new NewsContentEventHandler();
    }

    private NewsContentEventHandler() {

    }

    public static interface NewsEventListener {
        public void onNewsEvent(DataEvent event);
    }

    private void addListener(NewsEventListener listener) {
        // The bus subscription and the handler are created only when the list goes from empty to
        // one entry; adding a listener that is already present changes nothing.
        if(mRegisterObject.size() == 0) {
            EventBus.register(this);
            mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
        }
        if(!mRegisterObject.contains(listener))
            mRegisterObject.add(listener);
    }

    private void removeListener(NewsEventListener listener) {
        mRegisterObject.remove(listener);
        // Once the list is empty, the instance leaves the bus and drops its handler, so later
        // events are ignored until a listener registers again.
        if(mRegisterObject.size() <= 0) {
            EventBus.unregister(this);
            if(mUIThreadHandler != null) {
                mUIThreadHandler.clearHandler();
                mUIThreadHandler = null;
            }
        }
    }

    private void removeItemListener(NewsHelper event){
        mRegisterObject.remove(event);
        if(mRegisterObject.size() <= 0) {
            EventBus.unregister(this);
            if(mUIThreadHandler != null) {
                mUIThreadHandler.clearHandler();
                mUIThreadHandler = null;
            }
        }
    }

    /**
     * Called by the EventBus; an event that arrives while no handler exists, meaning no listener
     * is registered, is dropped.
     */
    public void onEvent(DataEvent event) {
        if(mUIThreadHandler != null)
            mUIThreadHandler.sendMessage(event);
    }

    private void notifyListeners(DataEvent event)
    {
        for(NewsEventListener listener:mRegisterObject)
            listener.onNewsEvent(event);
    }

    private void dispatchEvent(DataEvent event)
    {
        notifyListeners(event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case ON_EVENT_MESSAGE:
                dispatchEvent((DataEvent) msg.obj);
                return true;
        }
        return false;
    }

    public static void registerListener(NewsEventListener listener)
    {
        if(gDataEventHandler != null) {
            logger.debug("TEST_NEWS_EVENT, register");
            gDataEventHandler.addListener(listener);
        }
    }

    public static void unregisterListener(NewsEventListener listener)
    {
        if(gDataEventHandler != null) {
            logger.debug("TEST_NEWS_EVENT, unregister");
            gDataEventHandler.removeListener(listener);
        }
    }

    public static void unregisterItemListener(NewsHelper helper){
        if(gDataEventHandler != null) {
            logger.debug("TEST_NEWS_EVENT, unregister");
            gDataEventHandler.removeItemListener(helper);
        }
    }
}
