/*
 * Runs a QR scan screen for adding a device, where every code, whether from the camera, a gallery
 * image or a typed serial, is passed to the host QRActivity's checkDeviceCode rather than handled
 * here. Each path first shows the progress dialog and then calls checkDeviceCode. The second
 * scanOK overload, which takes a device id and hasCode, opens AddDeviceActivity and finishes the
 * activity. The host must be a QRActivity, since several paths cast to it. Gallery picks are
 * decoded on a new thread and posted back to the UI thread before checking.
 */
package com.vallenix.smartcam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.IQRView;
import com.vallenix.smartcam.ui.AddDeviceActivity;
import com.vallenix.smartcam.ui.QRActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.utils.qr.ViewfinderView;
import com.google.zxing.Result;

public class ScanfQRDeviceView implements IQRView {

    @Override
    public int getContentViewID() {
        return R.layout.device_qr_layout;
    }

    @Override
    public void init(final Activity ac) {
        TitleView mTitleView = (TitleView) ac.findViewById(R.id.title);
        mTitleView.setTitle(R.string.xuliehao);
        mTitleView.setTitleRightText(R.string.input_num);
        mTitleView.setLeftButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ac != null) {
                    ac.finish();
                }
            }
        });
        mTitleView.setRightTextOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built and shown on each tap, and the cast requires the host to
                // be a QRActivity.
                Dialog d = getDialog((QRActivity) ac);
                d.show();
            }
        });
        ac.findViewById(R.id.to_img).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // REQUEST_CODE must match the check in onActivityResult.
                ac.startActivityForResult(innerIntent, REQUEST_CODE);
            }
        });
    }

    @Override
    public ViewfinderView getViewfinderView(Activity ac) {
        return (ViewfinderView) ac.findViewById(R.id.viewfinder_view);
    }

    @Override
    public SurfaceView getSurfaceView(Activity ac) {
        return (SurfaceView) ac.findViewById(R.id.preview_view);
    }

    @Override
    public void scanOK(final Activity ctx, Result rawResult, Bitmap barcode) {
        // Checking is delegated to QRActivity, so this path does not finish the activity.
        if (rawResult != null) {
            ((QRActivity) ctx).showProgressDialog();
            ((QRActivity) ctx).checkDeviceCode(rawResult.getText());
        } else {
            Toast.makeText(ctx, R.string.qr_scan_result_null, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void scanOK(Activity ctx, String deviceId, int hasCode) {
        // A null id shows a toast and keeps the activity open.
        if (deviceId != null) {
            // A hasCode of 1 becomes true and any other value becomes false, e.g. 0 and 2 both
            // pass false.
            AddDeviceActivity.startAddDeviceActivity(ctx, deviceId,
                    hasCode == 1 ? true : false);
            ctx.finish();
        } else {
            Toast.makeText(ctx, R.string.qr_scan_result_null, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes BaseActivity to reach showProgressDialog, but the yes handler still casts it to
     * QRActivity.
     */
    private Dialog getDialog(final BaseActivity ctx) {
        View v = View.inflate(ctx, R.layout.add_group_dialog_layout, null);
        final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
        // No input type or length filter is set here, so any non-blank text is accepted and sent
        // for checking.
        newGroupNameEdt.setHint(R.string.please_input_serial);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
        ((TextView) v.findViewById(R.id.dialog_top)).setText(R.string.xuliehao);
        final Dialog dialog = new Dialog(ctx, R.style.dialog_notitle);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel here closes the whole activity as well as the dialog.
                dialog.dismiss();
                ctx.finish();
            }
        });
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String newGroupName = newGroupNameEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(newGroupName)) {
                    ctx.showProgressDialog();
                    ((QRActivity) ctx).checkDeviceCode(newGroupName);
                    // The field is cleared before the dialog is dismissed.
                    newGroupNameEdt.setText("");
                    dialog.dismiss();
                } else {
                    Toast.makeText(ctx, R.string.please_input_serial, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(final Activity ctx, int requestCode, int resultCode, final Intent data) {
        // A result other than RESULT_OK, or one without data, is only logged.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == REQUEST_CODE) {
                // Path lookup and decoding run off the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String photo_path = MyUtils.getPathByUri4kitkat(ctx, data.getData());
                        if (!TextUtils.isEmpty(photo_path)) {
                            final Result result = CreateQRCode.scan(photo_path);
                            if (null == ctx) {
                                Toast.makeText(ctx, R.string.scan_localeimg_faild,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Both outcomes go through runOnUiThread, because the progress
                                // dialog and the toast touch the UI from this worker thread.
                                if (result != null) {
                                    // 获取到结果
                                    ctx.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ((QRActivity) ctx).showProgressDialog();
                                            ((QRActivity) ctx).checkDeviceCode(result.getText());
                                        }
                                    });
                                } else {
                                    // 识别图片失败
                                    ctx.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(ctx, R.string.scan_localeimg_faild,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // An empty path skips decoding and only logs.
                            LogUtil.debugLog("路径错了");
                        }
                    }
                }).start();
            } else {
                LogUtil.debugLog("requestCode错了");
            }
        } else {
            LogUtil.debugLog("outside错了");
        }
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void clear() {
    }
}
