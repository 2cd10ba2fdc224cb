/*
 * Adapts a ViewGroup and a ModeContainer into a single DalnoRo. Visibility is applied to the
 * layout, while lifecycle, action and back-press calls go to the container. IDs come from the
 * runtime class's simple name plus a counter shared across instances. Every forwarding method
 * checks for null, because destroy clears both references and later calls then do nothing,
 * returning null or false.
 */
package com.garnebex.djcoreview.mode.layout;

import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.mode.container.ModeContainer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a layout and its ModeContainer as one DalnoRo, forwarding lifecycle, actions and back
 * presses to the container.
 */
public class LayoutMode implements DalnoRo {

    private final static Logger logger = LoggerFactory.getLogger(LayoutMode.class);
    /**
     * Shared by all instances and subclasses. incrementAndGet yields 1, 2, 3 and so on, so the
     * first plain instance gets the ID "LayoutMode1" and a subclass gets its own simple name with
     * the next number.
     */
    private static AtomicInteger mIDMaker = new AtomicInteger(0);

    protected String mID = "";
    protected String mName = "";
    protected ViewGroup mLayout = null;
    protected ModeContainer mModeContainerBase = null;
    protected ModeHost mModeHost;

    private LayoutMode(){

    }

    public LayoutMode(ViewGroup mainView, ModeContainer activeModeContainer){
        mLayout = mainView;
        mModeContainerBase = activeModeContainer;
        mID = this.getClass().getSimpleName() + Integer.toString(mIDMaker.incrementAndGet());
        // The name defaults to the generated ID until setModeName replaces it.
        mName = mID;
    }

    public void setModeID(String modeID){
        mID = modeID;
    }

    public void setModeName(String modeName){
        mName = modeName;
    }


    /** start use lifecycle **/
    @Override
    public void init(ModeHost modeHost) {
        // The host is only stored here and is not passed on to the container.
        mModeHost = modeHost;
    }

    @Override
    public String getModeID() {
        return mID;
    }

    @Override
    public String getModeName() {
        return mName;
    }

    @Override
    public void start() {
        if(mModeContainerBase != null){
            mModeContainerBase.start();
        }
    }

    @Override
    public void stop() {
        if(mModeContainerBase != null){
            mModeContainerBase.stop();
        }
    }

    @Override
    public void pause() {
        if(mModeContainerBase != null){
            mModeContainerBase.pause();
        }
    }

    @Override
    public void resume() {
        if(mModeContainerBase != null){
            mModeContainerBase.resume();
        }
    }


    @Override
    public void setModeViewVisible(boolean bVisible) {
        if (mLayout != null) {
            // Hiding uses INVISIBLE rather than GONE, so the layout keeps its space in the parent.
            mLayout.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public Object action(ModeEvent action, Object target, List<?>urlParams, Object anyObject ) {
        if(mModeContainerBase != null){
            return mModeContainerBase.action(action, target, urlParams, anyObject);
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        if(mModeContainerBase != null)
        {
            return mModeContainerBase.onBackPressed();
        }
        return false;
    }

    /** end use lifecycle **/

    @Override
    public void destroy() {
        // The container is destroyed before its reference is dropped; afterwards start, stop,
        // action and onBackPressed do nothing.
        mLayout = null;
        if(mModeContainerBase != null){
            mModeContainerBase.destroy();
            mModeContainerBase = null;
        }
    }
}
