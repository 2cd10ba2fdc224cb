/*
 * Implements timeouts with one background timer that ticks every second. Each tick measures the
 * real time since the previous tick and subtracts it from every registered callback's remaining
 * milliseconds. A callback whose time runs out is removed and then called once on the timer
 * thread. suspend cancels the timer and resume starts a new one with a fresh reference time, so
 * time spent suspended is not counted; reset also drops all callbacks.
 */
package com.garnebex.djcoretrade.request;

import com.garnebex.djcore.util.DateUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeoutTimer implements TimeoutManager {
    private final static Logger logger = LoggerFactory.getLogger(TimeoutTimer.class);

    private Object m_lock = new Object();

    private Timer m_timer;
    private Date m_dtLastCheck;
    /**
     * Starts true so the constructor's call to resume actually starts the timer.
     */
    private boolean m_suspended = true;

    /**
     * Remaining milliseconds per callback; adding the same callback again replaces its remaining
     * time.
     */
    private ConcurrentHashMap<TimeoutCallback, Integer> m_map = new ConcurrentHashMap<TimeoutCallback, Integer>();

    public TimeoutTimer() {
        resume();
    }

    public void reset() {
        suspend();
        m_map.clear();
    }

    public void suspend() {
        if (m_suspended) {
            return;
        }
        m_suspended = true;
        m_timer.cancel();
    }

    /**
     * A cancelled java.util.Timer cannot be reused, so each resume creates a new one; the first
     * tick comes one second later.
     */
    public void resume() {
        if (!m_suspended) {
            return;
        }

        m_timer = new Timer();
        m_dtLastCheck = new Date();
        m_suspended = false;
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
    }


    @Override
    public void addTimeout(TimeoutCallback callback, int milliseconds) {
        m_map.put(callback, milliseconds);
    }

    @Override
    public void removeTimeout(TimeoutCallback callback) {
        m_map.remove(callback);
    }


    /**
     * Timeouts are checked only once a second, so one can fire up to about a second late. For
     * example, 1500 ms drops to about 500 after the first tick and fires on the second.
     */
    private void tick() {
        if (m_suspended) {
            return;
        }

        int timePassed;
        Date dt;
        synchronized (m_lock) {
            dt = new Date();
            timePassed = (int) DateUtils.millisBetween(dt, m_dtLastCheck);
            m_dtLastCheck = dt;
        }

        // The key set of a concurrent map can be iterated while other threads add or remove
        // callbacks.
        for (TimeoutCallback callback : m_map.keySet()) {

            Integer timeout = m_map.get(callback);
            if (timeout == null) {
                // timeout is removed
                continue;
            }

            int remaining = timeout - timePassed;
            if (remaining <= 0) {
                if (!m_map.remove(callback, timeout)) {
                    // removed or replaced by another thread after the get
                    continue;
                }
                // A failing callback is logged and does not stop the remaining callbacks from
                // being processed.
                try {
                    callback.onTimeout(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("onTimeout exception={}", e);
                }
            } else {
                // The reduced value is written back only if the entry has not changed since the
                // get.
                m_map.replace(callback, timeout, remaining);
            }
        }
    }

}
