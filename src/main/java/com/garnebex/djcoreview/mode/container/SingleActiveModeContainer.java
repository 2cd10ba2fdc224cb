/*
 * Keeps at most one child mode running at a time among the modes in the inherited mDalnoRoMap.
 * Selection by index or by ID goes through onModeAdded. That method pauses and stops the previous
 * mode, then starts and resumes the new one. When single-visible mode is on, it also hides the old
 * view and shows the new one. Container lifecycle calls and key events reach only the current
 * active mode. mActiveModeIndex and mCurrentActiveMode together hold the selection; onStart,
 * removeMode and onTerminate rely on them staying in step.
 */
package com.garnebex.djcoreview.mode.container;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.UrlCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleActiveModeContainer extends ModeContainer {

    private final static  Logger logger = LoggerFactory.getLogger(SingleActiveModeContainer.class);

    /**
     * Position of the active mode in mDalnoRoMap iteration order; set to -1 when no mode matches or
     * after terminate.
     */
    protected int mActiveModeIndex = 0;
    /**
     * Current running mode, or null before the first selection and after onDestroy or onTerminate;
     * onModeAdded compares it by reference.
     */
    protected DalnoRo mCurrentActiveMode = null;

    public SingleActiveModeContainer(ViewGroup view){
        super(view);
    }
    public SingleActiveModeContainer(ViewGroup view, boolean singleVisibleMode){
        super(view);
        setSingleVisibleMode(singleVisibleMode);
    }


    @Override
    protected void parseModes() {
        super.parseModes();
        // Every parsed mode starts hidden, and only the one later chosen through onModeAdded is
        // shown. Each mode is cast to View, so a mode that is not a View throws ClassCastException
        // here.
        if(mSingleVisibleMode) {
            // init all mode visible to INVISIBLE
            for (DalnoRo mode : mDalnoRoMap.values()) {
                View view = ((View) mode);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCurrentActiveMode = null;
    }

    @Override
    protected void onStart() {
        logger.debug("onStart");
        // On the first start, selecting the stored index (0 by default) goes through onModeAdded,
        // which both starts and resumes the mode; later starts only call start on the existing
        // mode.
        if(mCurrentActiveMode == null){
            // active mode not set yet, use now active mode index
            onModeIndexChanged(mActiveModeIndex);
        }
        else{
            mCurrentActiveMode.start();
        }
    }

    @Override
    protected void onStop() {
        logger.debug("onStop");
        if(mCurrentActiveMode != null){
            mCurrentActiveMode.stop();
        }
    }

    @Override
    protected void onPause() {
        logger.debug("onPause");
        if(mCurrentActiveMode!= null){
            mCurrentActiveMode.pause();
        }
    }

    @Override
    protected void onResume() {
        logger.debug("onResume");
        if(mCurrentActiveMode!= null){
            mCurrentActiveMode.resume();
        }
    }

    @Override
    public void onModeIndexChanged(int nModeIndex){
        logger.debug("setActiveModeByIndex {}", nModeIndex);
        // With no modes there is nothing to select, and mActiveModeIndex is left unchanged.
        if(mDalnoRoMap.size()==0) { return; }

        // check activeModeIndex
        if(nModeIndex < 0 || nModeIndex >= mDalnoRoMap.size()){
            logger.error("setActiveModeByIndex error {} {}", nModeIndex, mDalnoRoMap.size());
            // An out-of-range index is clamped into mActiveModeIndex, which the lookup below
            // uses.
            if(nModeIndex < 0){
                mActiveModeIndex =0;
            }
            else{
                mActiveModeIndex =mDalnoRoMap.size() -1;
            }
        }
        else{
            mActiveModeIndex = nModeIndex;
        }

        DalnoRo nowMode = getModeByIndex(mActiveModeIndex);
        // If the resolved mode is already active, onModeAdded returns at once, so reselecting the
        // same index does nothing.
        if(nowMode != null) {
            onModeAdded(nowMode);
        }
    }

    @Override
    public void onModeIdChanged(String modeID){
        logger.debug("setActiveModeByModeID {}", modeID);
        // The counter starts at -1 and is incremented before each comparison, so it equals the
        // match's position; a match on the third value gives 2. With no match it is reset to -1
        // and the active mode stays as it was.
        mActiveModeIndex = -1;
        for(DalnoRo mode : mDalnoRoMap.values()){
            mActiveModeIndex++;
            if(mode.getModeID().equals(modeID)) {
                onModeAdded(mode);
                return;
            }
        }
        mActiveModeIndex = -1;
        logger.error("setActiveModeByModeID {}", modeID);
    }

    @Override
    protected void onModeAdded(DalnoRo mode) {
        // check same mode
        if(mCurrentActiveMode ==mode){
            return;
        }
        DalnoRo oldActiveMode = mCurrentActiveMode;
        mCurrentActiveMode = mode;

        // clean old active mode
        if(oldActiveMode != null){
            if(mSingleVisibleMode) {
                // single visible mode, old view should be invisible
                oldActiveMode.setModeViewVisible(false);
            }
            // The old mode is wound down in the reverse of its start order (pause, then stop)
            // before the new one is started and resumed.
            oldActiveMode.pause();
            oldActiveMode.stop();
        }

        // active new
        if(mSingleVisibleMode) {
            // single visible mode, new mode view visible
            mode.setModeViewVisible(true);
        }
        mode.start();
        mode.resume();
    }

    @Override
    public void onExecCommand(UrlCommand command) {
        if (command == null){
            return;
        }
        // No command IDs are handled, so every non-null command is ignored.
        switch (command.mCmdID) {
            default:
                break;
        }

    }

    @Override
    public void onParentDetachFromUI(){
        // when parent container remove this mode, need to stop sub modes.
        logger.debug("onParentDetachFromUI");
        if(mCurrentActiveMode != null) {
            // The mode is deactivated, but mCurrentActiveMode is kept so that onParentAttachFromUI
            // can reactivate the same mode.
            activateMode(mCurrentActiveMode, false, false);
        }

    }

    @Override
    public void onParentAttachFromUI(){
        // when re-attach to parent, need to re-active sub modes.
        logger.debug("onParentAttachFromUI");
        if(mCurrentActiveMode != null) {
            activateMode(mCurrentActiveMode, true, true);
        }
    }

    @Override
    protected void onTerminate(){
        // After the superclass terminates, the active mode is deactivated and the selection is
        // cleared. With the index at -1, a later onStart calls onModeIndexChanged(-1), which is
        // clamped to 0.
        super.onTerminate();

        /** mode clear **/
        if(mCurrentActiveMode != null) {
            activateMode(mCurrentActiveMode, false, false);
        }

        mCurrentActiveMode = null;
        mActiveModeIndex = -1;
        mCurrentActiveMode = null;
    }

    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent event){
        // onKeyDown and onKeyUp both send ModeEvent.KeyEvent, so the KeyEvent's own action tells
        // them apart. A null result means unhandled; a non-null result must be a Boolean or the
        // cast throws.
        if(mCurrentActiveMode != null) {
            Object result = mCurrentActiveMode.action(ModeEvent.KeyEvent, this, null, event);
            if (result != null) {
                return (boolean) result;
            }
        }
        return false;
    }

    @Override
    protected boolean onKeyUp(int keyCode, KeyEvent event){
        if(mCurrentActiveMode != null) {
            Object result = mCurrentActiveMode.action(ModeEvent.KeyEvent, this, null, event);
            if (result != null) {
                return (boolean) result;
            }
        }
        return false;
    }

    @Override
    public String getModeName(){
        if(mCurrentActiveMode != null) {
            return mCurrentActiveMode.getModeID();
        }
        // Empty when nothing is active; DJFrameLayoutModeContainer.start treats an empty name as
        // no mode selected yet.
        return "";
    }

    @Override
    public int getPriority(){
        // Position of the active mode, found by identity while iterating mDalnoRoMap; -1 when no
        // mode is active or it is no longer in the map. The frame layout uses it as the tab index.
        int nIndex = -1;
        if(mCurrentActiveMode != null) {
            for(DalnoRo dalnoRo: mDalnoRoMap.values()){
                nIndex++;
                if(dalnoRo == mCurrentActiveMode ){
                    return nIndex;
                }
            }
        }
        return -1;
    }

    public DalnoRo getCurrentActiveMode(){
        return mCurrentActiveMode;
    }

    @Override
    public boolean addMode(View view){
        boolean result = super.addMode(view);
        if(result && (view instanceof DalnoRo)){
            DalnoRo dalnoRo = (DalnoRo) view;
            // Only a successful add of a DalnoRo is hidden; the mode becomes visible once
            // onModeAdded selects it.
            if(mSingleVisibleMode) {
                // single visible mode, new added, hide default
                dalnoRo.setModeViewVisible(false);
            }
        }
        return result;
    }

    @Override
    public DalnoRo removeMode(View view){
        DalnoRo dalnoRo = super.removeMode(view);
        if(dalnoRo != null) {
            // The stored index is reapplied and clamped again. Example: with index 2 of 3 and one
            // mode removed, 2 becomes 1. After a failed ID lookup, -1 becomes 0.
            onModeIndexChanged(mActiveModeIndex);
        }
        return dalnoRo;
    }
}
