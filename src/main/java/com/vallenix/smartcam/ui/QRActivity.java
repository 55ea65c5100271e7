/*
 * Two loops run while the screen is in front. In the frame loop, a one-shot preview callback hands
 * a camera frame to a decode thread, and the main handler asks for the next frame only after a
 * failed decode. In the focus loop, auto-focus repeats two seconds after each focus completes. A
 * decoded code stops the frame loop (scanning false) and goes to the IQRView; a serial the view
 * wants checked goes through checkDeviceCode, whose answer returns to the view or restarts the
 * scan. onResume creates the decode thread and opens the camera once the surface exists, and
 * onPause stops both.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.IQRView;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.qr.ViewfinderView;
import com.vallenix.smartcam.view.ScanfQRBindShareDevice;
import com.vallenix.smartcam.view.ScanfQRConfigView;
import com.vallenix.smartcam.view.ScanfQRDeviceView;
import com.vallenix.smartcam.view.ScanfQRaddFriend;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR scanner screen every add path starts from. The extra "adddevicemode" picks what a code is
 * for: 1 device serial, 2 friend card, 3 device hotspot set-up, 4 one-key Wi-Fi, 5 LAN device,
 * 6 shared device. The chosen IQRView builds the screen and handles a code read from the camera,
 * typed in, or read from a gallery picture.
 */
public class QRActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "QRActivity";

    /**
     * Messages sent to MainHandler by the decode thread, the focus callback and the serial check.
     */
    private static final int DECODE_SUCCESS = 0x51;
    private static final int DECODE_FAILED = 0x52;
    private static final int AUTO_FOCUS = 0x53;
    private static final int CHECK_SERIAL_FAIL_ERROR = 0x61;
    private static final int CHECK_SERIAL_FAIL_MSG = 0x10e;
    private static final int CHECK_SERIAL_SUCCESS = 0x15e;
    /**
     * Delay between the end of one auto-focus and the start of the next.
     */
    private static final long AUTO_FOCUS_INTERVAL = 2000L;

    private IQRView qrView;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume opens the camera at once
     * only while the surface still exists.
     */
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /** true while camera frames are decoded; off while a read code is being handled */
    private boolean scanning = true;
    /**
     * Created in onResume and quit in onPause, so each resumed period decodes on a fresh thread;
     * while paused, decodeHandler is null and requestFrame asks for nothing.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private MainHandler handler;
    /**
     * Its hints are set once in onCreate; decode() uses it from the decode thread.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /** serial sent to checkDeviceCode, handed to the view with the answer */
    private String checkingSerial;

    public static void startQRActivity(Context context, int mode) {
        Intent intent = new Intent(context, QRActivity.class);
        intent.putExtra("adddevicemode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MainHandler(Looper.getMainLooper());
        // A missing or unknown mode falls back to 1, the device-serial view.
        qrView = createQRView(getIntent().getIntExtra("adddevicemode", 1));
        setContentView(qrView.getContentViewID());
        qrView.init(this);
        viewfinderView = qrView.getViewfinderView(this);
        surfaceView = qrView.getSurfaceView(this);

        // Decoding is limited to QR codes, and their text is read as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        multiFormatReader.setHints(hints);
    }

    private IQRView createQRView(int mode) {
        switch (mode) {
            case 2:
                return new ScanfQRaddFriend();
            case 3:
            case 4:
            case 5:
                // Modes 3, 4 and 5 share one view, which receives the mode to tell them apart.
                return new ScanfQRConfigView(mode);
            case 6:
                return new ScanfQRBindShareDevice();
            case 1:
            default:
                return new ScanfQRDeviceView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on every resume, matching the quit in onPause.
        decodeThread = new HandlerThread("QRDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (hasSurface) {
                openCamera(holder);
            } else {
                // Without a surface yet, the camera opens later from surfaceCreated.
                holder.addCallback(this);
            }
        }
    }

    @Override
    protected void onPause() {
        // Pending focus and decode messages are dropped so that nothing drives the closed camera
        // or hands a stale code to the view after the pause.
        handler.removeMessages(AUTO_FOCUS);
        handler.removeMessages(DECODE_SUCCESS);
        handler.removeMessages(DECODE_FAILED);
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        // While the surface is still missing, the pending callback is removed; onResume adds it
        // again.
        if (!hasSurface && surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        qrView.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the view.
        qrView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback fires again.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause, not here.
        hasSurface = false;
    }

    /**
     * Opens the back camera and starts the preview. Without a usable camera the screen stays
     * without preview; typing a serial and picking a gallery picture still work.
     */
    private void openCamera(SurfaceHolder holder) {
        // Already open: a second call from the surface or from resume does nothing.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null when the device has
            // none.
            camera = Camera.open();
            if (camera == null) {
                LogUtil.e(TAG, "no back camera");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // The size actually applied is read back, because the decoder must use the real frame
            // dimensions.
            Camera.Size used = camera.getParameters().getPreviewSize();
            previewWidth = used.width;
            previewHeight = used.height;
            // the screen is portrait, the sensor landscape
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Starts both loops: one frame for decoding and the first focus.
            requestFrame();
            requestAutoFocus();
        } catch (Exception e) {
            LogUtil.e(TAG, "camera unavailable: " + e.getMessage());
            // Any failure releases a half-set-up camera so a later resume can try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // The frame callback is cleared before stopping so no frame arrives afterwards;
                // release still runs even if stopping throws.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    /** The supported size nearest to 1280x720 pixels in area. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        // Example: against 921,600 pixels, 1280x960 is 307,200 away and 960x720 only 230,400, so
        // 960x720 wins over 1280x960.
        long target = 1280L * 720L;
        for (Camera.Size s : sizes) {
            // The strict less-than keeps the first of equally near sizes; the long casts do the
            // products in long arithmetic.
            if (best == null || Math.abs((long) s.width * s.height - target)
                    < Math.abs((long) best.width * best.height - target)) {
                best = s;
            }
        }
        return best;
    }

    private void requestFrame() {
        // One frame per request: the next one is asked for only after a failed decode or a
        // restarted scan.
        if (camera != null && scanning && decodeHandler != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private void requestAutoFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // Reschedules on the main handler whatever the focus result, so a refocus
                    // starts two seconds after each focus ends.
                    handler.sendEmptyMessageDelayed(AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
                }
            });
        } catch (RuntimeException e) {
            // fixed-focus cameras
            LogUtil.e(TAG, "autoFocus: " + e.getMessage());
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            // onPause may set decodeHandler to null on the main thread; the local copy is the one
            // that is checked and used.
            final Handler decoder = decodeHandler;
            if (data == null || decoder == null || !scanning) {
                return;
            }
            // The sizes are copied now, so the decode uses the dimensions this frame was taken
            // with.
            final int width = previewWidth;
            final int height = previewHeight;
            decoder.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, width, height);
                }
            });
        }
    };

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        try {
            // The whole frame is read unrotated; its first width×height bytes are taken as
            // luminance, which is the Y plane of the default NV21 preview format.
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "decode: " + e.getMessage());
        } finally {
            // reset runs in every case, so the next frame starts with a fresh reader.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            // A reduced greyscale copy of the frame becomes the bitmap shown in the viewfinder and
            // passed to the view.
            int[] pixels = source.renderThumbnail();
            int w = source.getThumbnailWidth();
            int h = source.getThumbnailHeight();
            Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
            Message m = handler.obtainMessage(DECODE_SUCCESS, new Object[]{rawResult, thumbnail});
            handler.sendMessage(m);
        } else {
            // No code was found, so the main handler asks for the next frame.
            handler.sendEmptyMessage(DECODE_FAILED);
        }
    }

    /** Starts decoding camera frames again after a code was turned down. */
    private void restartScan() {
        // Turns decoding back on; requestFrame then sets a new preview callback, without which no
        // frame would arrive.
        scanning = true;
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
        requestFrame();
    }

    /**
     * Asks the server whether the serial is a known device and whether binding it needs a verify
     * code; the answer goes to the view's scanOK(Activity, String, int). The caller shows the
     * progress dialog.
     */
    public void checkDeviceCode(String serial) {
        // Frames are not decoded while the server is answering.
        scanning = false;
        checkingSerial = serial;
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", serial);
        new HTTPClient(1, "http://www.server.example/common/account/checkDevice", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debugLog("checkDevice onerror : " + (e == null ? id + "" : e.getMessage()));
                handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.debugLog("QRActivity##checkDeviceCode response = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // code 0 is success; a data value of true becomes arg1 1, and anything else
                    // becomes arg1 0.
                    if (json.optInt("code") == 0) {
                        Message m = Message.obtain();
                        m.what = CHECK_SERIAL_SUCCESS;
                        m.arg1 = json.optBoolean("data") ? 1 : 0;
                        handler.sendMessage(m);
                    } else {
                        // A server message is shown as it is; with no message, the generic network
                        // error follows instead.
                        String msg = json.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            Message m = Message.obtain();
                            m.what = CHECK_SERIAL_FAIL_MSG;
                            m.obj = msg;
                            handler.sendMessage(m);
                        } else {
                            handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer that cannot be parsed counts as a network error.
                    handler.sendEmptyMessage(CHECK_SERIAL_FAIL_ERROR);
                }
            }
        });
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.binddevice");
        actions.add("com.longse.acesmart.bindsharedevice");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // -1 when the broadcast carries no result.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        if ("com.longse.acesmart.bindsharedevice".equals(action)) {
            // answer to the bind started by the shared-device view (mode 6)
            dismissProgressDialog();
            if (result == 200) {
                Toast.makeText(this, R.string.bind_ok, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                String msg = null;
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    msg = b.getString("errorMsg");
                }
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.bind_error, Toast.LENGTH_SHORT).show();
                }
                // The scan restarts so another code can be read.
                restartScan();
            }
        } else if ("com.longse.acesmart.binddevice".equals(action) && result == 200) {
            // A successful device bind closes the scanner; any other binddevice result leaves it
            // open.
            finish();
        }
    }

    private class MainHandler extends Handler {

        private MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DECODE_SUCCESS:
                    // A result that arrives after scanning has stopped, such as during a serial
                    // check, is dropped.
                    if (!scanning) {
                        break;
                    }
                    // Stops further frames before the view takes the code; only restartScan, run
                    // after a failed check or bind, turns decoding back on.
                    scanning = false;
                    Object[] read = (Object[]) msg.obj;
                    Bitmap barcode = (Bitmap) read[1];
                    if (viewfinderView != null) {
                        viewfinderView.drawResultBitmap(barcode);
                    }
                    qrView.scanOK(QRActivity.this, (Result) read[0], barcode);
                    break;
                case DECODE_FAILED:
                    // The next frame is requested only now, so frames are decoded one after
                    // another instead of piling up.
                    requestFrame();
                    break;
                case AUTO_FOCUS:
                    requestAutoFocus();
                    break;
                case CHECK_SERIAL_SUCCESS:
                    dismissProgressDialog();
                    // The serial saved by checkDeviceCode goes to the view together with arg1.
                    qrView.scanOK(QRActivity.this, checkingSerial, msg.arg1);
                    break;
                case CHECK_SERIAL_FAIL_MSG:
                    dismissProgressDialog();
                    if (msg.obj instanceof String) {
                        Toast.makeText(QRActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    restartScan();
                    break;
                case CHECK_SERIAL_FAIL_ERROR:
                    dismissProgressDialog();
                    // Network and parsing failures show a generic server error, and scanning
                    // resumes.
                    Toast.makeText(QRActivity.this, R.string.network_server, Toast.LENGTH_SHORT).show();
                    restartScan();
                    break;
            }
        }
    }
}
