/*
 * Runs every registered mode side by side: each lifecycle hook, each parent attach or detach, and
 * each key event is passed to all modes in insertion order. A mode added after start is brought up
 * to the container's current state. The constructor turns off single visibility, so the hide and
 * show logic in addMode and onModeAdded only applies if setSingleVisibleMode(true) is called
 * later.
 */
package com.garnebex.djcoreview.mode.container;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallelModeContainer extends SingleActiveModeContainer {

	private static final Logger logger = LoggerFactory
			.getLogger(ParallelModeContainer.class);

	public ParallelModeContainer(ViewGroup viewgroup) {
		super(viewgroup);
		// This must come after super, which may set its own value.
		mSingleVisibleMode = false;
	}

	@Override
	protected void onStart() {
		logger.debug("onStart");

		for (DalnoRo modeView : mDalnoRoMap.values()) {
			modeView.start();
		}
	}

	@Override
	protected void onStop() {
		logger.debug("onStop");

		for (DalnoRo modeView : mDalnoRoMap.values()) {
			modeView.stop();
		}
	}

	@Override
	protected void onPause() {
		logger.debug("onPause");

		for (DalnoRo modeView : mDalnoRoMap.values()) {
			modeView.pause();
		}
	}

	@Override
	protected void onResume() {
		logger.debug("onResume");

		for (DalnoRo modeView : mDalnoRoMap.values()) {
			modeView.resume();
		}
	}

	@Override
	protected void onModeAdded(DalnoRo dalnoRo) {
		// The most recently added mode becomes the current one; with single visibility turned on,
		// every mode is hidden and then only that one is shown.
		mCurrentActiveMode = dalnoRo;
		if (mSingleVisibleMode) {
			for (DalnoRo element : mDalnoRoMap.values()) {
				if (null != element)
					element.setModeViewVisible(false);
			}

			if (null != mCurrentActiveMode) {
				mCurrentActiveMode.setModeViewVisible(true);
			}
		}
	}

	@Override
	protected void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onParentDetachFromUI() {
		logger.debug("onParentDetachFromUI");
		for (DalnoRo modeView : mDalnoRoMap.values()) {
			// Detaching sends Activate with [false, false] to each mode, and attaching sends
			// [true, true].
			activateMode(modeView, false, false);
		}
	}

	@Override
	public void onParentAttachFromUI() {
		logger.debug("onParentAttachFromUI");
		for (DalnoRo modeView : mDalnoRoMap.values()) {
			activateMode(modeView, true, true);
		}
	}

	@Override
	public boolean addMode(View subView) {
		boolean bValue = super.addMode(subView);

		if (bValue && subView instanceof DalnoRo) {
			DalnoRo dalnoRo = (DalnoRo) subView;
			// Catch-up follows the container's state: in START the new mode is started, and in
			// RESUME it is started and then resumed so the order of calls matches. In INIT, PAUSE
			// or STOP it gets neither call.
			if (mState == ModeState.START || mState == ModeState.RESUME) {
				dalnoRo.start();
			}
			if (mState == ModeState.RESUME) {
				dalnoRo.resume();
			}
			if (mSingleVisibleMode) {
				dalnoRo.setModeViewVisible(false);
			}
		}
		return bValue;
	}

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bValue = false;

		// Every mode sees the event even after one has handled it; the results are ORed, so true,
		// null, false gives true. A non-null result that is not a Boolean throws
		// ClassCastException.
		for (DalnoRo modeView : mDalnoRoMap.values()) {
			if (null != modeView) {
				Object value = modeView.action(ModeEvent.KeyEvent, this, null,
						event);

				if (null != value)
					bValue |= (Boolean) value;
			}
		}

		return bValue;
	}

	@Override
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bValue = false;

		// The same ModeEvent.KeyEvent type is sent as in onKeyDown, and keyCode is not passed on;
		// modes receive only the KeyEvent object.
		for (DalnoRo modeView : mDalnoRoMap.values()) {
			if (null != modeView) {
				Object value = modeView.action(ModeEvent.KeyEvent, this, null,
						event);

				if (null != value)
					bValue |= (Boolean) value;
			}
		}

		return bValue;
	}
}
