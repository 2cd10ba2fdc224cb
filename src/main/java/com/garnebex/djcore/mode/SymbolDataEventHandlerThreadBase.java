/*
 * Funnels listener registration, pause control and incoming DataEvents through one handler made by
 * createUIThreadHandler, so all state changes run in handleMessage on that handler's thread. The
 * object subscribes itself to EventBus when the first listener is added and unsubscribes when the
 * last is removed. onEvent posts each event back through the handler. While the pause count is
 * above zero, events are queued. When resuming brings the count back to zero, the queue is passed
 * to the subclass's onDispatch in arrival order.
 */
package com.garnebex.djcore.mode;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;

import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymbolDataEventHandlerThreadBase implements Handler.Callback {

    private final static Logger logger = LoggerFactory.getLogger(SymbolDataEventHandlerThreadBase.class);
    private final static int ON_EVENT_MESSAGE = 100;
    private final static int ON_REGISTER_OBJECT = 101;
    private final static int ON_UNREGISTER_OBJECT = 102;
    private final static int ON_PAUSE = 103;
    private final static int ON_RESUME = 104;
    private final static int ON_DUMP_REGISTER = 105;
    private final static int ON_CLEAR_PAUSE = 106;
    /**
     * A nesting counter: two postPause calls need two postResume calls before events flow again.
     */
    protected AtomicInteger mPauseCount = new AtomicInteger(0);
    protected LinkedList<DataEventDispatcher.SymbolDataListener> mRegisterObject = new LinkedList<DataEventDispatcher.SymbolDataListener>();
    /**
     * Initial capacity 50, growing by 50 at a time.
     */
    protected Vector<DataEvent> mQueuedEvent = new Vector<DataEvent>(50, 50);
    protected MessageHandler mUIThreadHandler = null;

    protected SymbolDataEventHandlerThreadBase() {
        // Runs during the superclass constructor, so implementations must not rely on the
        // subclass's own fields being initialized yet.
        mUIThreadHandler = createUIThreadHandler();
    }

    protected abstract MessageHandler createUIThreadHandler();

    private void addRegisterObject(DataEventDispatcher.SymbolDataListener object) {
        // Subscribes on the first registration only; duplicate listeners are ignored.
        if (mRegisterObject.size() == 0) {
            EventBus.register(this);
        }
        if (mRegisterObject.contains(object) == false) {
            mRegisterObject.add(object);
        }
    }

    /**
     * Registration is deferred to the handler's thread; nothing happens if no handler was created.
     */
    public void registerObject(DataEventDispatcher.SymbolDataListener object) {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(object, ON_REGISTER_OBJECT);
        }
    }

    public void unregisterObject(DataEventDispatcher.SymbolDataListener object) {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(object, ON_UNREGISTER_OBJECT);
        }
    }

    private void removeRegisterObject(DataEventDispatcher.SymbolDataListener target) {
        mRegisterObject.remove(target);
        if (mRegisterObject.size() <= 0) {
            EventBus.unregister(this);
        }
    }

    private void resumePause() {
        // For example, a count of 2 becomes 1 and nothing happens; 1 becomes 0 and the queue is
        // flushed. An unmatched resume at 0 gives -1, which is reset to 0 and also flushes.
        long count = mPauseCount.decrementAndGet();
        logger.info("resume count {}", count);
        if (count == 0) {
            dispatchQueuedEvents();
        } else if (count < 0) {
            logger.info("resume count {}", count);
            mPauseCount.set(0);
            dispatchQueuedEvents();
        }
    }

    private void incrementPause() {
        long count = mPauseCount.incrementAndGet();
        logger.info("pause count {}", count);
    }

    public void postPause() {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(null, ON_PAUSE);
        }
    }

    /**
     * Zeroes the count without flushing. Queued events stay until a later resume, while new events
     * dispatch at once.
     */
    public void postClearPause() {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(null, ON_CLEAR_PAUSE);
        }
    }

    public void postResume() {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(null, ON_RESUME);
        }
    }

    public void onEvent(DataEvent event) {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(event, ON_EVENT_MESSAGE);
        }
    }

    public void postDumpRegister() {
        if (mUIThreadHandler != null) {
            mUIThreadHandler.sendMessage(null, ON_DUMP_REGISTER);
        }
    }

    private void safeDispatch(DataEvent event) {
        // Exceptions from onDispatch are logged, so one failing event does not stop the rest of
        // the queue.
        try {
            onDispatch(event);
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    protected abstract void onDispatch(DataEvent event);

    private void dispatchQueuedEvents() {
        // Events are sent in arrival order, then the queue is emptied.
        for (DataEvent event : mQueuedEvent) {
            safeDispatch(event);
        }
        logger.info("dispatchQueuedEvent count {}", mQueuedEvent.size());
        mQueuedEvent.clear();
    }

    private void queueOrDispatch(DataEvent event) {
        if (mPauseCount.get() > 0) {
            mQueuedEvent.add(event);
            logger.info("onDataEvent queue event {}, count {}", event.mKind, mQueuedEvent.size());
        } else {
            safeDispatch(event);
        }
    }

    private void dumpRegisterObjects() {
        logger.info("Register Count {}", mRegisterObject.size());
        for (DataEventDispatcher.SymbolDataListener object : mRegisterObject) {
            logger.info("Register : {}", object);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message code, whether or not it is recognized.
        switch (msg.what) {
            case ON_EVENT_MESSAGE:
                queueOrDispatch((DataEvent) msg.obj);
                break;
            case ON_REGISTER_OBJECT:
                addRegisterObject((DataEventDispatcher.SymbolDataListener) msg.obj);
                return true;
            case ON_UNREGISTER_OBJECT:
                removeRegisterObject((DataEventDispatcher.SymbolDataListener) msg.obj);
                return true;
            case ON_PAUSE:
                incrementPause();
                return true;
            case ON_RESUME:
                resumePause();
                return true;
            case ON_DUMP_REGISTER:
                dumpRegisterObjects();
                return true;
            case ON_CLEAR_PAUSE:
                logger.info("clear pause");
                mPauseCount.set(0);
                return true;
        }
        return true;
    }
}
