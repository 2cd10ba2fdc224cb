/*
 * Holds ChartData drawing back until startDraw. Before that, draw and drawFirst buffer tasks in a
 * local queue. After it, each task is wrapped in a new DrawTaskRunner and sent to the Handler as a
 * MSG_POST_DRAW_TASK message whose obj is the runner. setHandler must come before startDraw and
 * before any draw after the start, because those paths use mHandler without a null check.
 * cancelDraw drops posted task messages that are not yet handled and sends MSG_CLEAR_DRAW_TASK.
 */
package app.chart.render.task;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawScheduler {

    public final static int MSG_POST_DRAW_TASK = 1000;
    public final static int MSG_EXECUTE_DRAW_TASK = 1001;
    public final static int MSG_CLEAR_DRAW_TASK = 1002;

    private static final Logger logger = LoggerFactory.getLogger(DrawScheduler.class);

    protected Handler mHandler;

    /**
     * Only startDraw sets this, and cancelDraw does not reset it, so draws after a cancel are
     * posted at once.
     */
    protected Boolean mIsCanStartDraw = false;
    /**
     * FIFO buffer used only before startDraw; drawFirst inserts at its head.
     */
    protected Queue<ChartData> mQueueDrawTaskBeforeReady = new LinkedList<ChartData>();

    protected LinkedList<DrawTaskRunner> mUnexecuteDrawTask = new LinkedList<DrawTaskRunner>();


    public void setHandler(Handler h){
        mHandler = h;
    }

    public void startDraw(){
        mIsCanStartDraw = true;
        //run the tasks queued before drawing could start
        ChartData drawerTask ;
        while(null != (drawerTask = mQueueDrawTaskBeforeReady.poll())){
            logger.debug("pop Queue execute drawerTask = " + drawerTask);
            DrawTaskRunner drawTaskRunner = new DrawTaskRunner(drawerTask);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_POST_DRAW_TASK, drawTaskRunner));
        }
    }

    public void draw(ChartData task){
        if(mIsCanStartDraw){
            logger.debug("drawWithExcutor {} {}", task, task.isCacheable());
            DrawTaskRunner drawTaskRunner = new DrawTaskRunner(task);
            Message m = mHandler.obtainMessage(MSG_POST_DRAW_TASK, drawTaskRunner);
            mHandler.sendMessage(
                m
            );
        }else{
            mQueueDrawTaskBeforeReady.offer(task);
        }
    }

    /**
     * Once drawing has started, this posts exactly like draw, at the back of the handler's queue;
     * only the pre-start buffer gives it priority.
     */
    public void drawFirst(ChartData task){
        if(mIsCanStartDraw){
            DrawTaskRunner drawTaskRunner = new DrawTaskRunner(task);
            Message m = mHandler.obtainMessage(MSG_POST_DRAW_TASK, drawTaskRunner);
            mHandler.sendMessage(
                m
            );
        }else{
            ((LinkedList<ChartData>)mQueueDrawTaskBeforeReady).add(0, task);
        }
    }

    public void cancelDraw(){
        if(null != mHandler) {
            mHandler.removeMessages(MSG_POST_DRAW_TASK);
            mHandler.sendEmptyMessage(MSG_CLEAR_DRAW_TASK);
        }

        // Only the runner backlog is cleared; the pre-start buffer keeps its tasks.
        mUnexecuteDrawTask.clear();
    }

}
