/*
 * Handles the QR screen used to bind a device that another user has shared. It sets up the title
 * bar and a button that picks an image from the gallery. QR text comes from one of two paths: the
 * live camera scan (scanOK with a Result) or a picked photo decoded on a worker thread
 * (onActivityResult). Both paths parse the text as JSON with device_id, local_user and local_pwd.
 * When all three are non-empty, a progress dialog is shown and DeviceGroupManager.bindShareDevice
 * is called; otherwise a toast reports the failure.
 */
package com.vallenix.smartcam.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.IQRView;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.ui.QRActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.utils.qr.ViewfinderView;
import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanfQRBindShareDevice implements IQRView {
    @Override
    public int getContentViewID() {
        return R.layout.device_qr_layout;
    }

    @Override
    public void init(final Activity ac) {
        // The back button on the title bar only finishes the host activity.
        TitleView mTitleView = (TitleView) ac.findViewById(R.id.title);
        mTitleView.setTitle(R.string.qr_share_bind);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ac.finish();
            }
        });
        ac.findViewById(R.id.to_img).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // setDataAndType on the next line replaces the null data, so the picker is limited
                // to images in external media storage.
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                // REQUEST_CODE must match the check in onActivityResult, or the picked image is
                // treated as a wrong request.
                ac.startActivityForResult(innerIntent,REQUEST_CODE);
            }
        });
    }

    @Override
    public void clear() {
    }

    @Override
    public ViewfinderView getViewfinderView(Activity ac) {
        // The cast assumes the layout declares this id as a ViewfinderView, so a different view
        // type throws ClassCastException.
        return (ViewfinderView) ac.findViewById(R.id.viewfinder_view);
    }

    @Override
    public SurfaceView getSurfaceView(Activity ac) {
        return (SurfaceView) ac.findViewById(R.id.preview_view);
    }

    @Override
    public void scanOK(Activity ctx, Result rawResult, Bitmap barcode) {
        try {
            if (rawResult != null){
                // the scanned text carries the share credentials, so it is not logged
                LogUtil.debugLog("qrresult received");
                JSONObject json = new JSONObject(rawResult.getText());
                if (json != null){
                    // optString returns "" for a missing key instead of throwing. For example,
                    // {"device_id":"a","local_user":"u"} gives an empty local_pwd, fails the check
                    // below, and ends in the toast rather than the catch.
                    String device_id = json.optString("device_id");
                    String local_user = json.optString("local_user");
                    String local_pwd = json.optString("local_pwd");
                    if (!TextUtils.isEmpty(device_id) && !TextUtils.isEmpty(local_pwd) && !TextUtils.isEmpty(local_user)){
                        ((BaseActivity)ctx).showProgressDialog();
                        DeviceGroupManager.getInstance().bindShareDevice(device_id, local_user, local_pwd);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(ctx,R.string.qr_scan_result_null,Toast.LENGTH_SHORT).show();
        ctx.finish();
    }

    @Override
    public void scanOK(Activity ctx, String deviceId, int hasCode) {

    }

    @Override
    public void onActivityResult(final Activity ctx, int requestCode, int resultCode, final Intent data) {
        // Only an OK result with data and the matching request code starts decoding. Every other
        // case shows the same failure toast.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(requestCode == REQUEST_CODE){
                // Path resolution and image decoding run off the main thread. Every toast and
                // dialog from here is posted with runOnUiThread because this thread is not the UI
                // thread.
                new Thread(new Runnable() {
                    @Override public void run() {
                        // An empty path means the picked Uri could not be resolved to a file,
                        // which leads to the else branch below.
                        String photo_path = MyUtils.getPathByUri4kitkat(ctx,data.getData());
                        if (!TextUtils.isEmpty(photo_path)){
                            // A null result is treated as an image in which no QR code was found.
                            Result result = CreateQRCode.scan(photo_path);
                            if(ctx == null) {
                                Toast.makeText(ctx, R.string.scan_localeimg_faild, Toast.LENGTH_SHORT).show();
                            }else if(null != result){
                                try {
                                    JSONObject json = new JSONObject(result.getText());
                                    if (json != null){
                                        String device_id = json.optString("device_id");
                                        String local_user = json.optString("local_user");
                                        String local_pwd = json.optString("local_pwd");
                                        if (!TextUtils.isEmpty(device_id) && !TextUtils.isEmpty(local_pwd) && !TextUtils.isEmpty(local_user)){
                                            // The dialog is posted to the UI thread
                                            // asynchronously, so bindShareDevice below may start
                                            // before the dialog appears.
                                            ctx.runOnUiThread(new Runnable() {
                                                @Override public void run() {
                                                    ((QRActivity)ctx).showProgressDialog();
                                                }
                                            });
                                            // Here bindShareDevice is called from the worker
                                            // thread, not from the UI thread as in the camera
                                            // path.
                                            DeviceGroupManager.getInstance().bindShareDevice(device_id, local_user, local_pwd);
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Unlike the camera path, a failure here does not finish the
                                // activity, so the user can pick another image.
                                ctx.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        Toast.makeText(ctx, R.string.qr_scan_result_null,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                ctx.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        Toast.makeText(ctx, R.string.scan_localeimg_faild,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else {
                            LogUtil.debugLog("路径错了");
                            ctx.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    Toast.makeText(ctx, R.string.scan_localeimg_faild,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // A different request code means this result belongs to another request.
                ctx.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(ctx, R.string.scan_localeimg_faild,Toast.LENGTH_SHORT).show();
                    }
                });
                LogUtil.debugLog("requestCode错了");
            }
        }else {
            // This is reached when the pick was cancelled or returned no data.
            ctx.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(ctx, R.string.scan_localeimg_faild,Toast.LENGTH_SHORT).show();
                }
            });
            LogUtil.debugLog("outside错了");
        }
    }

}
