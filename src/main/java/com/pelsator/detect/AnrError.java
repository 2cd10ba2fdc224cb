/*
 * Builds an Error whose cause chain holds stack snapshots of selected threads, for reporting a
 * stalled main thread. detectAnr sorts the main thread and threads with matching names, then wraps
 * each snapshot as the cause of the next, so the main thread ends up outermost. captureMainThread
 * records only the main thread. Each snapshot is a Throwable whose message is the thread name and
 * whose trace is the captured one, while the error itself carries no trace.
 */
package com.pelsator.detect;

import android.os.Looper;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class AnrError extends Error {

    private static final long serialVersionUID = 1L;

    private AnrError(final ThreadSnapshot.SnapshotThrowable throwable) {
        super("Application Not Responding", throwable);
    }

    @Override
    public Throwable fillInStackTrace() {
        // An empty trace keeps the printed report to the thread snapshots instead of the frames of
        // the detecting code.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    static AnrError detectAnr(final String namePrefix, final boolean includeThreadsWithoutStacktrace) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        final Map<Thread, StackTraceElement[]> map = new TreeMap<Thread, StackTraceElement[]>(
                new Comparator<Object>() {
                    @Override
                    public int compare(final Object t1, final Object t2) {
                        return compareThreads((Thread) t1, (Thread) t2);
                    }

                    public int compareThreads(final Thread t1, final Thread t2) {
                        if (t1 == t2) {
                            return 0;
                        }
                        if (t1 == mainThread) {
                            return 1;
                        }
                        if (t2 == mainThread) {
                            return -1;
                        }
                        // Names compare in reverse and the main thread sorts last, so with threads
                        // A and B, ascending iteration visits B, A, then main.
                        final int byName = t2.getName().compareTo(t1.getName());
                        if (byName != 0) {
                            return byName;
                        }
                        return t2.getId() < t1.getId() ? -1 : (t2.getId() == t1.getId() ? 0 : 1);
                    }
                }
        );

        for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // The main thread is always kept, plus threads whose name starts with namePrefix that
            // either have frames or are allowed without them.
            if (entry.getKey() == mainThread
                    || (
                    entry.getKey().getName().startsWith(namePrefix)
                            && (
                            includeThreadsWithoutStacktrace
                                    || entry.getValue().length > 0
                    )
            )) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        ThreadSnapshot.SnapshotThrowable parent = null;
        for (final Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {

            final ThreadSnapshot snapshot = new ThreadSnapshot(entry.getKey().getName(), entry.getValue());
            // Each new snapshot takes the previous one as its cause; with B, A, main the error's
            // cause is main, then A, then B, so names print in alphabetical order after main.
            parent = snapshot.new SnapshotThrowable(parent);
        }

        return new AnrError(parent);
    }

    static AnrError captureMainThread() {
        final Thread mainThread = Looper.getMainLooper().getThread();
        final StackTraceElement[] stackTrace = mainThread.getStackTrace();

        final ThreadSnapshot snapshot = new ThreadSnapshot(mainThread.getName(), stackTrace);
        final ThreadSnapshot.SnapshotThrowable snapshotThrowable = snapshot.new SnapshotThrowable(null);
        return new AnrError(snapshotThrowable);
    }

    private static class ThreadSnapshot implements Serializable {

        private final String _name;

        private final StackTraceElement[] _stackTrace;

        private ThreadSnapshot(final String name, final StackTraceElement[] stackTrace) {
            _name = name;
            _stackTrace = stackTrace;
        }

        private class SnapshotThrowable extends Throwable {

            private SnapshotThrowable(final SnapshotThrowable parent) {
                super(_name, parent);
            }

            @SuppressWarnings("sync-override")
            @Override
            public Throwable fillInStackTrace() {
                // This runs from the Throwable constructor; the enclosing ThreadSnapshot is
                // already built by then, so _stackTrace is set.
                setStackTrace(_stackTrace);
                return this;
            }
        }
    }
}
