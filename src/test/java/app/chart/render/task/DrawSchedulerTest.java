/*
 * Runs DrawScheduler against a Handler on Robolectric's main looper. The handler runs each posted
 * DrawTaskRunner and logs each clear message. The tasks write their prepare and execute calls into
 * the same log, so comparing the log shows which tasks ran and in what order.
 */
package app.chart.render.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart draw queue: tasks handed in before drawing can start wait in order (a drawFirst task
 * ahead of them), go to the handler once drawing starts, and a cancel drops what is still pending.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawSchedulerTest {

    /**
     * Shared by the tasks and the handler; the order of its entries is what both tests assert.
     */
    private final List<String> log = new ArrayList<>();
    private DrawScheduler scheduler;
    private Handler handler;

    /**
     * Each task logs its prepare and then its execute under its name.
     */
    private ChartData task(final String name) {
        return new ChartData() {
            @Override public boolean isCacheable() { return false; }
            @Override public void prepare() { log.add("prepare " + name); }
            @Override public void execute() { log.add("execute " + name); }
        };
    }

    @Before
    public void setUp() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Stands in for the drawing target: run messages execute the task on the looper,
                // and clear messages leave a "clear" entry.
                if (msg.what == DrawScheduler.MSG_POST_DRAW_TASK) {
                    ((DrawTaskRunner) msg.obj).run();
                } else if (msg.what == DrawScheduler.MSG_CLEAR_DRAW_TASK) {
                    log.add("clear");
                }
            }
        };
        scheduler = new DrawScheduler();
        scheduler.setHandler(handler);
    }

    @Test
    public void tasksWaitUntilDrawingStartsAndRunInQueueOrder() {
        scheduler.draw(task("a"));
        scheduler.draw(task("b"));
        scheduler.drawFirst(task("first"));
        // Draining the looper with an empty log shows that nothing is posted before startDraw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, log.size());

        scheduler.startDraw();
        scheduler.draw(task("c"));
        shadowOf(Looper.getMainLooper()).idle();

        // "first" runs ahead of a and b although it was added last; c, drawn after startDraw, runs
        // last.
        assertEquals(List.of("prepare first", "execute first", "prepare a", "execute a",
                "prepare b", "execute b", "prepare c", "execute c"), log);
    }

    @Test
    public void cancelDropsPendingTasksAndPostsAClear() {
        scheduler.startDraw();
        scheduler.draw(task("a"));
        scheduler.draw(task("b"));

        // Cancels before the looper runs, so neither queued task executes and only the clear
        // message reaches the handler.
        scheduler.cancelDraw();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("clear"), log);
    }
}
