/*
 * Runnable that runs one ChartData: it always calls prepare, then execute. When a backlog list is
 * attached and its size exceeds a threshold, a cacheable task executes only on the turns a shared
 * rotating pivot selects, while a non-cacheable task always executes.
 */
package app.chart.render.task;

import android.util.Log;

import java.util.LinkedList;

public class DrawTaskRunner implements Runnable{

    private static int[] sReduceLevel = {50, 30, 10};
    /**
     * Row i pairs with sReduceLevel[i], and the first threshold the backlog size exceeds picks the
     * row. For example, size 40 passes 30 but not 50, so row 1 is used; the pivot steps 1, 2, 0,
     * so a cacheable task executes one turn in three.
     */
    private static boolean[][] sReduceKey = {{false, false, false, true}, {false, false, true}, {false, true}};
    private static int sPivot = 0;

    public ChartData mDrawerTask;
    public boolean mNeedPaint = false;

    private LinkedList<DrawTaskRunner> mUnexecuteDrawTask;

    public DrawTaskRunner(ChartData drawerTask){
        mDrawerTask = drawerTask;
    }

    public void run(){
        Log.v("DrawerTask", "run: " +mDrawerTask.getClass()+ " list size=" +(mUnexecuteDrawTask != null ? mUnexecuteDrawTask.size() : 0));

        mDrawerTask.prepare();

        //do reduce: with a long backlog, cacheable tasks only execute on some turns
        if(mUnexecuteDrawTask != null){
            boolean execute = false;
            for (int i = 0; i < sReduceLevel.length; i++) {
                if (mUnexecuteDrawTask.size() > sReduceLevel[i]) {
                    execute = false;
                    sPivot = ((++sPivot) >= sReduceKey[i].length) ? 0 : sPivot;

                    if (!mDrawerTask.isCacheable() || sReduceKey[i][sPivot]) {
                        mDrawerTask.execute();
                    }
                    // This is set even when the task was skipped, so the fallback below does not
                    // execute it.
                    execute = true;
                    break;
                }
            }

            if (!execute) {
                mDrawerTask.execute();
            }
        }else{
            mDrawerTask.execute();
        }
        if(mUnexecuteDrawTask != null){
            mUnexecuteDrawTask.remove(this);
        }
    }

    public void prepare(){
        mDrawerTask.prepare();
    }
}
