/*
 * Abstract drawing step that holds a fixed level, two cache flags that can change, an event code
 * and a callback slot; subclasses supply prepare and draw(Canvas).
 */
package app.chart.render.task;

import android.graphics.Canvas;

public abstract class ChartTask {
    
    /**
     * Stays 0 until setEventCode is called.
     */
    protected int mEventCode = 0;

    protected int m_nLevel = 0;
    protected boolean m_bUseCache = false;
    protected boolean m_bBuildCache = false;

    // Whoever waits for this task; runners clear it once the task has run.
    protected Object mCallback;

    /**
     * The level can only be set here, while the two cache flags also have setters.
     */
    public ChartTask(int nLevel, boolean bUseCache, boolean bBuildCache){
        m_nLevel = nLevel;
        m_bUseCache = bUseCache;
        m_bBuildCache = bBuildCache;
    }

    public void setEventCode(int nEventCode){
        this.mEventCode = nEventCode;
    }

    public int getEventCode(){
        return mEventCode;
    }

    public void setCallback(Object callback) {
        mCallback = callback;
    }

    public abstract void prepare();
    public abstract void draw(Canvas c);

    public int getLevel() {
        return m_nLevel;
    }

    public void setUseCache(boolean b) {
        m_bUseCache = b;
    }

    public boolean isUseCache() {
        return m_bUseCache;
    }

    public void setBuildCache(boolean b) {
        m_bBuildCache = b;
    }

    public boolean isBuildCache() {
        return m_bBuildCache;
    }
}
