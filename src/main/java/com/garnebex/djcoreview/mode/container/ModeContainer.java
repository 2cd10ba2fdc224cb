/*
 * Runs a lifecycle for a set of DalnoRo modes found under one ViewGroup. Each final lifecycle
 * method records the new ModeState and then calls an overridable hook; in this class the hooks
 * only log, except onDestroy, which tears everything down through terminate. init must come first:
 * it stores the host and walks the view tree, and addMode registers nothing while the state is
 * still NONE. Subclasses read mDalnoRoMap, mState and mSingleVisibleMode to fan calls out to the
 * modes.
 */
package com.garnebex.djcoreview.mode.container;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.mode.ModeMarker;
import com.garnebex.djcore.util.UrlCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the DalnoRo views found in a view tree and forwards lifecycle calls to them; the map keeps
 * insertion order, which also sets the index order.
 */
public abstract class ModeContainer {

	private static final Logger logger = LoggerFactory
			.getLogger(ModeContainer.class);

	/**
	 * Keyed by getModeID; adding a second mode with the same ID replaces the first, and the key
	 * keeps its original position in the order.
	 */
	protected LinkedHashMap<String, DalnoRo> mDalnoRoMap = new LinkedHashMap<String, DalnoRo>();
	protected ModeHost mModeHost = null;

	protected ViewGroup mModeViewGroup = null;

	protected boolean mSingleVisibleMode = true;

	/**
	 * This stays NONE until init; addMode checks it, and ParallelModeContainer uses it to bring
	 * new modes up to the current state.
	 */
	protected ModeState mState = ModeState.NONE;

	protected enum ModeState {
		NONE, INIT, START, RESUME, PAUSE, STOP, DESTROY, TERMINATE
	}

	public ModeContainer(ViewGroup viewgroup) {
		mModeViewGroup = viewgroup;
	}

	public final void init(ModeHost host) {

		if (AppDebug.isLogEnabled())
			logger.debug("init {}", this);

		// The state has to leave NONE before parseModes runs, or every addMode call would return
		// false and the map would stay empty.
		mState = ModeState.INIT;
		mModeHost = host;
		parseModes();
		onInit();
	}

	public void setSingleVisibleMode(boolean singleVisibleMode) {
		mSingleVisibleMode = singleVisibleMode;
	}

	public ModeHost getModeHost() {
		return mModeHost;
	}

	public Collection<DalnoRo> getModes() {
		return mDalnoRoMap.values();
	}

	public DalnoRo getModeByIndex(int index) {
		// An index equal to the size passes this check, but the loop finds no match and null is
		// returned.
		if (index < 0 || index > mDalnoRoMap.size()) {
			logger.error("getModeVewByIndex error {} {}", index,
					mDalnoRoMap.size());
			return null;
		}

		Collection<DalnoRo> allModes = mDalnoRoMap.values();
		int count = 0;
		for (DalnoRo mode : allModes) {
			if (count == index)
				return mode;
			++count;
		}

		return null;
	}

	public DalnoRo getMode(String modeID) {
		return mDalnoRoMap.get(modeID);
	}

	/**
	 * Children are destroyed after the onTerminate hook runs. Clearing the map makes later
	 * dispatches reach nobody, and dropping the view group makes any later parseModes return at
	 * once.
	 */
	protected final void terminate() {
		if (AppDebug.isLogEnabled())
			logger.debug("terminate {}", this);

		mState = ModeState.TERMINATE;
		onTerminate();

		for (DalnoRo child : mDalnoRoMap.values()) {
			if (child != null)
				child.destroy();
		}

		mDalnoRoMap.clear();
		mModeHost = null;
		if (null != mModeViewGroup) mModeViewGroup = null;
	}

	public final void start() {

		if (AppDebug.isLogEnabled())
			logger.debug("start {}", this);

		mState = ModeState.START;
		onStart();
	}

	public final void stop() {

		if (AppDebug.isLogEnabled())
			logger.debug("stop {}", this);

		mState = ModeState.STOP;
		onStop();
	}

	public final void pause() {

		if (AppDebug.isLogEnabled())
			logger.debug("pause {}", this);

		mState = ModeState.PAUSE;
		onPause();
	}

	public final void resume() {

		if (AppDebug.isLogEnabled())
			logger.debug("resume {}", this);

		mState = ModeState.RESUME;
		onResume();
	}

	public final void destroy() {

		if (AppDebug.isLogEnabled())
			logger.debug("destroy {}", this);

		mState = ModeState.DESTROY;
		onDestroy();
	}

	/**
	 * Each direct child is tried as a mode; only children that are not modes are searched further.
	 * A DalnoRo nested inside another DalnoRo is therefore never registered on its own.
	 */
	protected void parseModes() {

		if (AppDebug.isLogEnabled())
			logger.debug("parseModes {}", mModeViewGroup);

		ViewGroup startView = mModeViewGroup;
		if (null == mModeViewGroup) return;

		for (int i = 0; i < startView.getChildCount(); ++i) {
			View subView = mModeViewGroup.getChildAt(i);
			boolean bAdded = addMode(subView);

			if (bAdded)
				continue;

			if (subView instanceof ViewGroup)
				parseViewTree(subView);
		}

		if (AppDebug.isLogEnabled()) {
			logger.debug("{} has {} child mode", this, mDalnoRoMap.size());
		}
	}

	public boolean addMode(View subView) {

		if (mState == ModeState.NONE)
			return false;

		if (subView instanceof DalnoRo) {

			DalnoRo dalnoRo = (DalnoRo) subView;
			// The mode is initialised with the container's host before it goes into the map, so a
			// host set later does not reach modes that were already added.
			dalnoRo.init(mModeHost);

			mDalnoRoMap.put(dalnoRo.getModeID(), dalnoRo);

			if (AppDebug.isLogEnabled())
				logger.debug("addMode {} {}", this, dalnoRo);
			return true;
		}
		return false;
	}

	/**
	 * A depth-first search that stops going down at the first DalnoRo on each branch.
	 */
	protected void parseViewTree(View subView) {
		boolean bAdded = addMode(subView);
		if (bAdded) {
			return;
		} else {
			if (subView instanceof ViewGroup) {
				ViewGroup readerViewGroup = (ViewGroup) subView;
				for (int i = 0; i < readerViewGroup.getChildCount(); ++i) {
					parseViewTree(readerViewGroup.getChildAt(i));
				}
			}
		}
	}

	protected void activateMode(DalnoRo dalnoRo, boolean bActive, boolean bVisible) {
		if (null != dalnoRo) {
			// Activate parameters are positional: index 0 holds the active flag and index 1 the
			// visible flag.
			List<Boolean> valueArray = new ArrayList<Boolean>();
			valueArray.add(Boolean.valueOf(bActive));
			valueArray.add(Boolean.valueOf(bVisible));

			dalnoRo.action(ModeEvent.Activate, this, valueArray, null);
		}
	}

	protected void onModeAdded(DalnoRo dalnoRo) {
	}

	protected void onInit() {
		if (AppDebug.isLogEnabled())
			logger.debug("onInit {}", this);
	}

	protected void onStart() {
		if (AppDebug.isLogEnabled())
			logger.debug("onStart {}", this);

	}

	protected void onStop() {
		if (AppDebug.isLogEnabled())
			logger.debug("onStop {}", this);

	}

	protected void onPause() {
		if (AppDebug.isLogEnabled())
			logger.debug("onPause {}", this);
	}

	protected void onResume() {
		if (AppDebug.isLogEnabled())
			logger.debug("onResume {}", this);
	}

	/**
	 * terminate runs from here, so a subclass that overrides onDestroy without calling super
	 * leaves its modes alive and the map filled.
	 */
	protected void onDestroy() {

		if (AppDebug.isLogEnabled())
			logger.debug("onDestroy {}", this);

		terminate();
	}

	protected void onTerminate() {
		if (AppDebug.isLogEnabled())
			logger.debug("onTerminate {}", this);
	}

	protected void onExecCommand(UrlCommand cmd) {
		if (AppDebug.isLogEnabled())
			logger.debug("onExecCommand {}", this);
	}

	public boolean onBackPressed() {
		if (AppDebug.isLogEnabled())
			logger.debug("onBackPressed {}", this);

		// Modes are asked in insertion order, and the first one that handles the press stops the
		// search.
		for (DalnoRo dalnoRo : mDalnoRoMap.values()) {
			if (null != dalnoRo && dalnoRo.onBackPressed()) {
				return true;
			}
		}

		return false;
	}

	public final void executeCommand(UrlCommand cmd) {

		if (cmd == null)
			return;

		onExecCommand(cmd);
	}

	public final Object action(ModeEvent event, Object source, List<?> params,
			Object param) {
		return dispatchAction(event, source, params, param);
	}

	/**
	 * Each mode gets the event, but its return value is discarded; the result is always null.
	 */
	protected Object dispatchAction(ModeEvent event, Object source,
			List<?> params, Object param) {
		for (DalnoRo dalnoRo : mDalnoRoMap.values()) {
			dalnoRo.action(event, source, params, param);
		}
		return null;
	}

	public final boolean dispatchKeyDown(int keyCode, KeyEvent event) {

		return onKeyDown(keyCode, event);
	}

	public final boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		return onKeyUp(keyCode, event);
	}

	/**
	 * Unlike terminate, this keeps the host and the view group and can be used again, but it also
	 * removes every child view from the group.
	 */
	public void removeAllModes() {

		if (AppDebug.isLogEnabled()) {
			logger.debug("removeAllModes {}", this);
		}

		for (DalnoRo mode : mDalnoRoMap.values()) {
			if (null != mode)
				mode.destroy();
		}

		mDalnoRoMap.clear();

		if (null != mModeViewGroup) {
			mModeViewGroup.removeAllViews();
		}
	}

	protected void destroyMode(DalnoRo mode) {
		// A ModeMarker is never destroyed here, even if it is also a DalnoRoBase; a mode of
		// neither type is only dropped from the map.
		if (mode != null) {
			if (mode instanceof ModeMarker)
				return;

			if (mode instanceof DalnoRoBase) {
				mode.destroy();
			}
		}
	}

	public DalnoRo removeMode(String modeID) {
		// For an unknown ID the map returns null, destroyMode ignores it, and null is returned.
		DalnoRo dalnoRo = mDalnoRoMap.remove(modeID);

		destroyMode(dalnoRo);

		return dalnoRo;
	}

	public DalnoRo removeMode(View modeView) {
		if (modeView instanceof DalnoRo) {
			return removeMode(((DalnoRo) modeView).getModeID());
		}
		return null;
	}

	public void onModeIndexChanged(int modeIndex) {

	}

	public void onModeIdChanged(String modeID) {

	}

	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onParentDetachFromUI() {

	}

	public void onParentAttachFromUI() {

	}

	public String getModeName() {
		return "";
	}

	public int getPriority() {
		return -1;
	}
}
