// Stand-in for com.xc.hdscreen.view.GLRenderer, the plain (non-VR) video renderer of the camera
// vendor's SDK (not available here). NOT the real SDK: frames are blank. It keeps, per native
// player number, the part of the view the video is drawn into (renderVideo), and clears that part
// to black when it has a GL context.
package com.xc.hdscreen.view;

import android.opengl.GLSurfaceView;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    /** Player number → {x, y, width, height} of the video inside its view. */
    private static final Map<Integer, int[]> viewports = new HashMap<Integer, int[]>();

    private final int playerId;

    public GLRenderer(int playerId) {
        this.playerId = playerId;
    }

    /** Sets where the player's video is drawn: offset (x, y) and size. */
    public static synchronized int renderVideo(int playerId, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        viewports.put(playerId, new int[] { x, y, width, height });
        return 0;
    }

    private static synchronized int[] viewport(int playerId) {
        return viewports.get(playerId);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (viewport(playerId) == null) {
            renderVideo(playerId, 0, 0, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int[] v = viewport(playerId);
        if (gl != null && v != null) {
            gl.glViewport(v[0], v[1], v[2], v[3]);
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
