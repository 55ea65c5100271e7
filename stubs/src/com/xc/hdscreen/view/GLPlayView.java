// Stand-in for com.xc.hdscreen.view.GLPlayView, the plain (non-VR) video view of the camera
// vendor's SDK (not available here). NOT the real SDK: a GLSurfaceView that starts no GL thread
// and makes no EGL context (so it also works under Robolectric); it draws the native player's
// blank frames with a GLRenderer, on the thread that calls requestRender().
package com.xc.hdscreen.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;

public class GLPlayView extends GLSurfaceView {
    private Renderer renderer;
    private int renderMode = RENDERMODE_CONTINUOUSLY;

    public GLPlayView(Context context, int playerId, int width, int height, Handler handler, String deviceId) {
        super(context);
        GLRenderer.renderVideo(playerId, 0, 0, width, height);
        renderer = new GLRenderer(playerId);
    }

    @Override
    public synchronized void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public synchronized void requestRender() {
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null && w > 0 && h > 0) {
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
}
