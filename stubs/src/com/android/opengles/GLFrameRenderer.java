// Stand-in for com.android.opengles.GLFrameRenderer, the VR video renderer of the camera vendor's
// SDK (not available here). NOT the real SDK: frames are blank (it only clears to black when it
// has a GL context). On each drawn frame it does what the app leaves to the renderer through the
// app's business data (AceApplication.saveBusinessDate): a snapshot ("cutPage", "cutWin",
// "CutWidth", "CutHeight") is written as a black JPEG into
// LocaleFileManager.getPath(SD_CARD_CUT_IMG_DIR) and reported with message 7524 (obj
// ImageInfo(cutWin)), or 20170326 when it can't be written; a recording thumbnail ("thubmills",
// "thumbName", "VideoCutWidth", "VideoCutHeight") goes to
// getPath(SD_CARD_VIDEO_IMG_DIR)/<thumbName>.jpeg; a device picture ("cutDeviceBg" /
// "cutDeviceBgAll", "deviceName", "CutWidth", "CutHeight") goes to
// getPath(SD_CARD_DEVICE_PIC_CACHE)/<deviceName>.jpeg. Each flag is cleared once used.
package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ImageInfo;
import com.vallenix.smartcam.managers.LocaleFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private static final int CUT_SUCCESS = 7524;
    private static final int CUT_FAILURE = 20170326;

    /** VR view state shared by all renderers, as the app sets it. */
    public static boolean isPlayer;
    public static float vDegrees;
    public static float hDegrees;
    public static int displayMode;
    public static int eyeMode;
    public static float depth = 1f;
    /** FHSDK window of the de-warping. */
    public static int hwin = 1;

    private static GLFrameRenderer instance;

    private final Handler handler;
    private int viewWidth;
    private int viewHeight;
    private int frameWidth;
    private int frameHeight;

    public GLFrameRenderer(Context context, GLSurfaceView view, int viewWidth, int viewHeight,
            Handler handler, int frameWidth, int frameHeight) {
        this.handler = handler;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        instance = this;
    }

    /** The renderer built last. */
    public static GLFrameRenderer getInstance() {
        return instance;
    }

    public synchronized void refreshFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (gl != null) {
            gl.glViewport(0, 0, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (gl != null) {
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
        AceApplication app = Contsts.aceApplication;
        if (app != null) {
            takePictures(app);
        }
    }

    /** Flags are taken and cleared under one lock, so two views never write the same picture. */
    private void takePictures(AceApplication app) {
        boolean cut;
        boolean thumb;
        boolean deviceBg;
        int cutWin;
        synchronized (GLFrameRenderer.class) {
            cut = isTrue(app.getBusinessDate("cutPage"));
            thumb = isTrue(app.getBusinessDate("thubmills"));
            deviceBg = isTrue(app.getBusinessDate("cutDeviceBg")) || isTrue(app.getBusinessDate("cutDeviceBgAll"));
            cutWin = intOf(app.getBusinessDate("cutWin"), 1);
            if (cut) {
                app.saveBusinessDate("cutPage", false);
            }
            if (thumb) {
                app.saveBusinessDate("thubmills", false);
            }
            if (deviceBg) {
                app.saveBusinessDate("cutDeviceBg", false);
                app.saveBusinessDate("cutDeviceBgAll", false);
            }
        }
        LocaleFileManager files = LocaleFileManager.getInstance();
        if (cut) {
            String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            boolean ok = writeImage(files.getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR), name,
                    intOf(app.getBusinessDate("CutWidth"), 0), intOf(app.getBusinessDate("CutHeight"), 0));
            if (handler != null) {
                Message m = Message.obtain();
                m.what = ok ? CUT_SUCCESS : CUT_FAILURE;
                m.obj = ok ? new ImageInfo(cutWin) : null;
                handler.sendMessage(m);
            }
        }
        if (thumb) {
            writeImage(files.getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR), String.valueOf(app.getBusinessDate("thumbName")),
                    intOf(app.getBusinessDate("VideoCutWidth"), 0), intOf(app.getBusinessDate("VideoCutHeight"), 0));
        }
        if (deviceBg) {
            writeImage(files.getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE), String.valueOf(app.getBusinessDate("deviceName")),
                    intOf(app.getBusinessDate("CutWidth"), 0), intOf(app.getBusinessDate("CutHeight"), 0));
        }
    }

    /** Writes dir/name.jpeg, a black picture of width × height (else the view's, else the video's size). */
    private boolean writeImage(String dir, String name, int width, int height) {
        if (dir == null || dir.length() == 0 || name == null || name.length() == 0 || "null".equals(name)) {
            return false;
        }
        synchronized (this) {
            if (width <= 0 || height <= 0) {
                width = viewWidth;
                height = viewHeight;
            }
            if (width <= 0 || height <= 0) {
                width = frameWidth;
                height = frameHeight;
            }
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name + ".jpeg"));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    private static int intOf(Object value, int fallback) {
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }
}
