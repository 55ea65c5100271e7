// Stand-in for com.android.opengles.GLFrameSurface, the VR video view of the camera vendor's SDK
// (not available here). NOT the real SDK: it is a GLSurfaceView that starts no GL thread and makes
// no EGL context (so it also works under Robolectric). requestRender() runs the renderer's
// onDrawFrame(null) on the calling thread; the size reaches it through onSurfaceChanged(null, w, h).
// The VR cruise (runSmooth) and sensor mode turn the static view angles of GLFrameRenderer.
package com.android.opengles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.fh.lib.FHSDK;

public class GLFrameSurface extends GLSurfaceView implements SensorEventListener {
    /** While true, runSmooth keeps turning the view around (VR cruise). */
    public boolean isRun;

    private static final int CRUISE_STEP_MS = 50;
    private static final float CRUISE_STEP_DEGREES = 1f;
    /** eyeMode of GLFrameRenderer in which the phone's rotation steers the view. */
    private static final int EYE_MODE_SENSOR = 3;

    private Renderer renderer;
    private boolean surfaceCreated;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private final SensorManager sensorManager;
    private boolean listening;
    private long lastSensorNanos;

    private final Runnable cruise = new Runnable() {
        @Override
        public void run() {
            if (!isRun) {
                return;
            }
            GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + CRUISE_STEP_DEGREES) % 360f;
            requestRender();
            postDelayed(this, CRUISE_STEP_MS);
        }
    };

    public GLFrameSurface(Context context) {
        super(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Like GLSurfaceView: one renderer per view, a second call throws. */
    @Override
    public synchronized void setRenderer(Renderer renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        if (getWidth() > 0 && getHeight() > 0) {
            ensureCreated();
            renderer.onSurfaceChanged(null, getWidth(), getHeight());
        }
    }

    private void ensureCreated() {
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null, null);
        }
    }

    /** Draws one frame now, on the calling thread. Without a renderer nothing happens. */
    @Override
    public synchronized void requestRender() {
        if (renderer != null) {
            ensureCreated();
            renderer.onDrawFrame(null);
        }
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null && w > 0 && h > 0) {
            ensureCreated();
            renderer.onSurfaceChanged(null, w, h);
        }
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return renderMode;
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }

    // Surface callbacks may come before setRenderer; there is no GL thread to pass them to.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        requestRender();
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        requestRender();
        finishDrawing.run();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /** Starts the cruise: the view turns while isRun stays true. */
    public void runSmooth() {
        removeCallbacks(cruise);
        if (isRun) {
            post(cruise);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sensorManager != null && !listening) {
            Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (gyro != null) {
                listening = sensorManager.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unRigisterListener();
        super.onDetachedFromWindow();
    }

    /** Stops following the phone's rotation and stops the cruise. */
    public void unRigisterListener() {
        isRun = false;
        removeCallbacks(cruise);
        if (sensorManager != null && listening) {
            sensorManager.unregisterListener(this);
        }
        listening = false;
        lastSensorNanos = 0;
    }

    /** In sensor mode the phone's turn rates (rad/s) move the view angles. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp;
        long last = lastSensorNanos;
        lastSensorNanos = now;
        if (last == 0 || GLFrameRenderer.eyeMode != EYE_MODE_SENSOR || event.values.length < 2) {
            return;
        }
        float dt = (now - last) / 1e9f;
        float maxV = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
        float v = GLFrameRenderer.vDegrees + (float) Math.toDegrees(event.values[0] * dt);
        GLFrameRenderer.vDegrees = Math.max(0f, Math.min(maxV, v));
        GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + (float) Math.toDegrees(event.values[1] * dt) + 360f) % 360f;
        requestRender();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
