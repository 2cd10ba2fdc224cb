package com.garnebex.djcoretrade.connection;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.sync.SemaphoreEvent;
import com.garnebex.djcoretrade.packet.PacketService;

import pkt.java.BasePacket;

/**
 * Sends queued requests on its own thread, only while connected and not suspended.
 */
public class PacketRequestSender implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(PacketRequestSender.class);

    public interface WritePacketApi {
        void writePacket(BasePacket pkt, boolean forQuote);
    }

    private enum SenderCommand {
        Exit
    }

    private Thread mThread;
    private WritePacketApi mWritePacketAPI;
    /**
     * Holds either PacketRequest objects or the Exit command; a request that cannot be sent is put
     * back at the front to keep order.
     */
    private final LinkedBlockingDeque<Object> mRequestQueue = new LinkedBlockingDeque<>();
    private final Object mLock = new Object();
    private final SemaphoreEvent mEvent = new SemaphoreEvent(false);
    private final AtomicBoolean mConnected = new AtomicBoolean(false);
    private final AtomicBoolean mStop = new AtomicBoolean(false);
    private final AtomicBoolean mExitCommandExecuted = new AtomicBoolean(false); // set once the exit command has been taken from the queue
    private final SemaphoreEvent mFinish = new SemaphoreEvent(false);
    private boolean mSuspended = false;

    public void start(WritePacketApi writePktApi) {
        mWritePacketAPI = writePktApi;
        // spawn sending thread
        mThread = new Thread(this);
        mThread.start(); // calls this.run() method
    }

    /**
     * Blocks for at most two seconds waiting for the sending thread; when not connected the
     * pending queue is dropped instead of sent.
     */
    public void stop() {
        synchronized (mLock) {
            if (!mStop.compareAndSet(false, true)) // ONLY ONCE call to this function
                return;

            if (!mConnected.get()) { // Not connected in the first place
                clearQueue();
                // let the sending thread end, whether it waits on the event or on the queue
                mExitCommandExecuted.set(true);
                mRequestQueue.offer(SenderCommand.Exit);
                mEvent.signal();
                mFinish.signal(); // Nothing to wait for
            } else { // queue the exit command for the sending thread
                try {
                    // Exit goes to the back, so requests already queued are sent first if the
                    // connection holds.
                    mRequestQueue.put(SenderCommand.Exit);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("put exit to request queue exception={}", e);
                }
                // wake the sending thread so it takes the exit command
                mEvent.signal();
            }

            // wait for the sending thread to finish
            try {
                mFinish.await(2, TimeUnit.SECONDS); // 2-second timeout
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("wait thread finish exception={}", e);
            }
        }
    }

    /**
     * Only a transition to connected wakes the thread; on disconnect the loop notices mConnected
     * itself.
     */
    public void setConnected(boolean connected) {
        synchronized (mLock) {
            if (mConnected.get() == connected)
                return;

            mConnected.set(connected);
            if (mConnected.get()) {
                // wake the sending thread to push queued requests
                mEvent.signal();
            }
        }
    }

    /**
     * Requests after stop() are silently dropped.
     */
    public void enqueue(PacketService.PacketRequest req) {
        synchronized (mLock) {
            if (mStop.get()) {
                return;
            }

            try {
                mRequestQueue.put(req);
            } catch (Exception e) {
                logger.error("put request queue exception={}", e);
            }
        }
    }

    /** Clear all the requests in queue */
    public void clearQueue() {
        synchronized (mLock) {
            mRequestQueue.clear();
        }
    }

    // body of the sending thread spawned in start()
    @Override
    public void run() {
        try {
            // mEvent is waited on again after each loop pass, so new requests while connected rely
            // on the thread still being inside executeLoop's blocking take.
            while (!mExitCommandExecuted.get()) {
                // wait until the event is signalled
                mEvent.await();

                // if suspended, just ignore
                if (mSuspended)
                    continue;

                try {
                    executeLoop();
                } catch (Exception e) {
                    logger.error("exception from executePacketRequestLoop={}", e);
                }
            }
        } catch (Exception e) {
            logger.error("PacketRequestSender exception={}", e);
        } finally {
            mFinish.signal();
        }
    }

    /** Sets suspended mode */
    public void suspend() {
        synchronized (mLock) {
            if (mStop.get()) {
                return;
            }

            if (mSuspended) {
                return;
            }

            mSuspended = true;
        }
    }

    /**
     * Get out of suspended mode.
     * Wake up if we have pending requests pending
     */
    public void resume() {
        synchronized (mLock) {
            if (mStop.get()) {
                return;
            }

            if (!mSuspended) {
                return;
            }

            mSuspended = false;

            if (mRequestQueue.size() > 0) {
                // Trigger execution of the thread
                mEvent.signal();
            }
        }
    }

    // sends queued requests while connected, until the exit command is taken
    // or a request cannot be sent because of disconnection or suspension
    private void executeLoop() throws Exception {
        // take() blocks until something is queued, so this loop parks here between requests while
        // connected.
        while (mConnected.get()) {
            Object obj;
            obj = mRequestQueue.take(); // if there are no items, this Blocks the thread!
            if (obj instanceof PacketService.PacketRequest) {
                // not connected or suspended: put the request back for later
                if (!mConnected.get() || mSuspended) {
                    try {
                        mRequestQueue.putFirst(obj);
                    } catch (Exception e) {
                        logger.error("putback request to request queue exception={}", e);
                    }
                    break;
                }

                handleRequest((PacketService.PacketRequest) obj);
            } else if (obj instanceof SenderCommand) { // when stop() is called
                mExitCommandExecuted.set(true);
                break;
            } else {
                logger.error("Unexpected task in PacketRequestSender queue:{}", obj);
            }
        }
    }

    private void handleRequest(PacketService.PacketRequest req) {
        try {
            BasePacket pkt = req.getPacket();
            if (pkt == null) {
                return;
            }

            // isValid() of the request is passed as the forQuote flag.
            mWritePacketAPI.writePacket(pkt, req.isValid());

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("handle request exception=[{}]", e);
        }
    }
}
