/*
 * Base for one section of the home page: it supplies the DalnoRoBase modes to show, says which
 * modes belong to it, takes data and releases its state. The host and the page's refresh layout
 * are held weakly, so this object does not keep them alive.
 */
package com.garnebex.djcoreapp.mode.home;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeHost;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HomeMode {

    /**
     * Created per instance from the runtime class, so log lines carry the subclass name.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    public final String mModeID;

    protected WeakReference<ModeHost> mModeHost;

    protected WeakReference<SwipeRefreshLayout> mPageSwipeRefreshLayout;

    /**
     * Stored for callers through the getter; nothing here reads it.
     */
    protected int mModeStartPosition;

    protected HomeMode(String modeId) {
        mModeID = modeId;
    }

    public void setModeStartPosition(int position) {
        mModeStartPosition = position;
    }

    public int getModeStartPosition() {
        return mModeStartPosition;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout layout) {
        mPageSwipeRefreshLayout = new WeakReference<>(layout);
    }

    /**
     * Returns null if no layout was set or the weakly held one has been collected.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        if (mPageSwipeRefreshLayout != null) {
            return mPageSwipeRefreshLayout.get();
        }
        return null;
    }

    public void setModeHost(ModeHost modeHost) {
        mModeHost = new WeakReference<>(modeHost);
    }

    /**
     * Default does nothing; subclasses override it when they need the context, host or data on
     * attach.
     */
    public void onAttach(Context context, ModeHost modeHost, Object data) { }

    public abstract boolean accepts(DalnoRoBase mode);

    public abstract DalnoRoBase[] createModes(Context context, ModeHost modeHost);

    public abstract void onData(Object data);

    public abstract void release();

}
