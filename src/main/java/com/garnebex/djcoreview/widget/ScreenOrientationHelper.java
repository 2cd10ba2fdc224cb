/*
 * Switches the activity between portrait and sensor landscape based on the device's orientation
 * sensor, while auto-rotate is on. It also lets callers force either orientation. The sensor
 * callback and the force methods share four flags. Together they record the current requested
 * orientation, whether the last switch was forced, and whether a forced switch is still waiting
 * for the device to be turned to match. Call startListening to reset the flags and enable the
 * sensor. stopListening discards the listener, so the next start begins from portrait state again.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.garnebex.djcore.util.FullScreenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenOrientationHelper {
    private static final Logger logger = LoggerFactory.getLogger(ScreenOrientationHelper.class);
    /**
     * True when the last orientation requested through this helper was landscape.
     */
    protected boolean mIsLand;
    /**
     * Set by forceLandscape or forcePortrait, and cleared once a sensor reading matches the forced
     * orientation.
     */
    protected boolean mClick;
    /**
     * False right after a forced switch to landscape, while portrait readings must be ignored; it
     * becomes true again once the device reports a landscape angle.
     */
    protected boolean mClickLand;
    /**
     * The portrait counterpart of mClickLand: false after a forced switch to portrait, until the
     * device reports a portrait angle.
     */
    protected boolean mClickPort;

    protected Context mContext;
    protected OrientationEventListener mOrientationListener;

    public ScreenOrientationHelper(Context context) {
        mContext = context;
    }

    /**
     * Has no effect while a listener already exists, so repeated calls neither reset state nor
     * enable twice.
     */
    public void startListening() {
        if (mOrientationListener == null) {
            resetState();
            createOrientationListener();
            mOrientationListener.enable();
        }
    }

    /**
     * Assumes the screen starts in portrait and that no forced switch is pending.
     */
    private void resetState() {
        mIsLand = false;
        mClick = false;
        mClickLand = true;
        mClickPort = true;
    }

    public void stopListening() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    private final void createOrientationListener() {
        if (mOrientationListener != null)
            return;

        mOrientationListener = new OrientationEventListener(mContext) {

            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    // If auto-rotate is turned off, sensor readings are ignored; if the setting
                    // cannot be read, the error is logged and the reading is still handled.
                    if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0)
                        return;
                }
                catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage());
                }

                // Portrait covers 0–30 and 330–359 degrees. Angles in the gaps (31–49, 131–229,
                // 311–329) and -1 from a flat device match neither branch and change nothing.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                    if (mClick) {
                        // After forceLandscape, an upright device keeps reporting about 0 degrees;
                        // this return stops it from undoing the forced landscape.
                        if (mIsLand && mClickLand == false)
                            return;

                        if (mIsLand)
                            FullScreenHelper.getActivity().setRequestedOrientation
                                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    } else if (mIsLand) {
                        FullScreenHelper.getActivity().setRequestedOrientation
                                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mIsLand = false;
                        mClick = false;
                    }
                } else if ((orientation >= 230 && orientation <= 310) || (orientation >= 50 && orientation <= 130)) {
                    if (mClick) {
                        // After forcePortrait, a device still held sideways reports landscape
                        // angles; this keeps the forced portrait until the device is turned
                        // upright.
                        if (mIsLand == false && mClickPort == false)
                            return;

                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;

                    } else if (mIsLand == false) {
                        FullScreenHelper.getActivity().setRequestedOrientation
                                (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        mIsLand = true;
                        mClick = false;
                    }
                }
            }
        };
    }

    /**
     * mClick is set even when already landscape, so the next sensor reading only clears the
     * pending flag.
     */
    public void forceLandscape() {
        mClick = true;
        if (!mIsLand) {
            FullScreenHelper.getActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mIsLand = true;
            mClickLand = false;
        }
    }

    public void forcePortrait() {
        mClick = true;
        if (mIsLand) {
            FullScreenHelper.getActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        }
    }

    /**
     * Requests portrait directly, without touching the helper's flags.
     */
    public void ensurePortrait() {
        if (FullScreenHelper.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            FullScreenHelper.getActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
