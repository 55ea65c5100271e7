/*
 * One shared instance holds at most one orientation listener and a weak reference to the activity
 * it steers. start replaces any earlier pair and stop drops both. Sensor callbacks go to
 * onDeviceTurned, which maps degrees to one of three orientations and calls
 * setRequestedOrientation only when the target differs from the last value requested, seeded from
 * the activity at start.
 */
package com.vallenix.smartcam.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Follows the way the phone is held: once started for an activity, it asks that activity for
 * portrait, landscape or reverse landscape as the phone turns. stop() suspends it (e.g. while the
 * activity holds portrait itself).
 */
public class ScreenOrientationUtil {

    private static ScreenOrientationUtil instance;

    private OrientationEventListener orientationListener;

    /**
     * Weak, so a finished activity can be collected while the singleton lives on.
     */
    private WeakReference<Activity> activityRef;

    private int requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static synchronized ScreenOrientationUtil getInstance() {
        if (instance == null) {
            instance = new ScreenOrientationUtil();
        }
        return instance;
    }

    public void start(Activity activity) {
        // Disables a listener left by an earlier start, so two never run at once.
        stop();
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        requested = activity.getRequestedOrientation();
        // The listener gets the application context, so only the weak reference points at the
        // activity.
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                onDeviceTurned(degrees);
            }
        };
        // Without an orientation sensor the listener stays disabled and no callbacks arrive.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        activityRef = null;
    }

    private void onDeviceTurned(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        Activity activity = activityRef == null ? null : activityRef.get();
        // Once the activity is gone or finishing, the listener shuts itself off.
        if (activity == null || activity.isFinishing()) {
            stop();
            return;
        }
        int target;
        // Dead bands between ranges stop flipping near a boundary: 90 gives reverse landscape, 270
        // gives landscape, 45 or 180 keep the current orientation.
        if (degrees >= 330 || degrees <= 30) {
            target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 60 && degrees <= 120) {
            target = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 240 && degrees <= 300) {
            target = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // upside down or between two positions: keep the current one
            return;
        }
        // Sensor callbacks arrive continuously; this keeps setRequestedOrientation to real
        // changes.
        if (target != requested) {
            requested = target;
            activity.setRequestedOrientation(target);
        }
    }
}
