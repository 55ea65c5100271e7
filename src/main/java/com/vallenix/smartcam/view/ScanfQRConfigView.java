/*
 * Runs a QR scan screen whose outcome depends on the startMode passed to the constructor. A camera
 * scan, a 13-digit number typed into a dialog, or a QR code decoded from a gallery image all feed
 * the same three-way dispatch. Modes 3 and 5 open WifiChooseActivity with 1 or 3, mode 4 opens
 * AddDeviceByNetActivity with 2, and each passes the scanned or typed text and then finishes the
 * host activity. init must run after the layout from getContentViewID is set, because it finds the
 * title, image button and preview views by id.
 */
package com.vallenix.smartcam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.IQRView;
import com.vallenix.smartcam.ui.AddDeviceByNetActivity;
import com.vallenix.smartcam.ui.WifiChooseActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.utils.qr.ViewfinderView;
import com.google.zxing.Result;

public class ScanfQRConfigView implements IQRView {

    private Dialog editSerialNumberDialog;// 手动输入序列号的dialog
    /**
     * Selects the dispatch target in scanOK, in the dialog's yes handler and in onActivityResult.
     * Any value other than 3, 4 or 5 starts no activity, but every one of those paths still
     * finishes the host.
     */
    private int startMode = 0;

    public ScanfQRConfigView(int startMode) {
        this.startMode = startMode;
    }

    @Override
    public int getContentViewID() {
        return R.layout.device_qr_layout;
    }

    @Override
    public void init(final Activity ac) {
        // The lookup only works once the activity shows the layout from getContentViewID; before
        // that it returns null.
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
                // A dialog is built only when none is showing, so repeated taps do not stack
                // dialogs. Each rebuild starts with an empty field.
                if (editSerialNumberDialog == null || !editSerialNumberDialog.isShowing()) {
                    editSerialNumberDialog = getDialog(ac);
                    if (editSerialNumberDialog != null && !editSerialNumberDialog.isShowing())
                        editSerialNumberDialog.show();
                }
            }
        });
        ac.findViewById(R.id.to_img).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a picker over external images; the chosen image comes back through
                // onActivityResult.
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // REQUEST_CODE must match the check in onActivityResult, or the picked image is
                // ignored.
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
        // A null result only shows a toast and leaves the activity open.
        if (rawResult != null) {
            // e.g. startMode 4 with text "X" calls startConnActivity(ctx, 2, "X"); modes 3 and 5
            // differ only in the number passed to WifiChooseActivity.
            switch (startMode) {
                case 3:
                    WifiChooseActivity.start(ctx, 1, rawResult.getText());
                    break;
                case 4:
                    AddDeviceByNetActivity.startConnActivity(ctx, 2, rawResult.getText());
                    break;
                case 5:
                    WifiChooseActivity.start(ctx, 3, rawResult.getText());
                    break;
            }
            // Runs for every mode, including unmatched ones.
            ctx.finish();

        } else {
            Toast.makeText(ctx, R.string.qr_scan_result_null, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This view does not use the device-id callback.
     */
    @Override
    public void scanOK(Activity ctx, String deviceId, int hasCode) {
        // Nothing to do
    }

    /**
     * Builds the manual-entry dialog but does not show it; the caller decides when to show it.
     */
    private Dialog getDialog(final Activity ctx) {
        View v = View.inflate(ctx, R.layout.add_group_dialog_layout, null);
        final EditText serialNumberEdt = (EditText) v.findViewById(R.id.dialog_edt);
        // The number input type plus the 13-character filter limit what can be typed, and the yes
        // handler then requires exactly 13 characters after trim. For example, "12345" gets the
        // hint toast and the dialog stays open.
        serialNumberEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = { new InputFilter.LengthFilter(13) };
        serialNumberEdt.setFilters(filters);
        serialNumberEdt.setHint(R.string.inputHint);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
        ((TextView) v.findViewById(R.id.dialog_top)).setText(R.string.xuliehao);
        final Dialog dialog = new Dialog(ctx, R.style.dialog_notitle);
        dialog.setContentView(v);
        // Touching outside does not dismiss it, and the cancel button closes only the dialog, not
        // the activity.
        dialog.setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String serialNumber = serialNumberEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(serialNumber)) {
                    if (serialNumber.length() == 13) {
                        switch (startMode) {
                            case 3:
                                WifiChooseActivity.start(ctx, 1, serialNumber);
                                break;
                            case 4:
                                AddDeviceByNetActivity.startConnActivity(ctx, 2,
                                        serialNumber);
                                break;
                            case 5:
                                WifiChooseActivity.start(ctx, 3, serialNumber);
                                break;
                        }
                        // Dismissed before the activity finishes, using the same mode dispatch as
                        // a camera scan.
                        dialog.dismiss();
                        ctx.finish();
                    } else {
                        Toast.makeText(ctx, R.string.inputHint, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, R.string.inputHint, Toast.LENGTH_SHORT).show();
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
                // Path resolution and image decoding run on a new thread. The failure toast is
                // posted back with runOnUiThread because Toast needs a thread with a Looper.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Turns the picked content URI into a file path; an empty path skips
                        // decoding and is only logged.
                        String photo_path = MyUtils.getPathByUri4kitkat(ctx, data.getData());
                        if (!TextUtils.isEmpty(photo_path)) {
                            // A null result means no QR code was found in the image.
                            final Result result = CreateQRCode.scan(photo_path);
                            if (result != null) {
                                // 获取到结果
                                switch (startMode) {
                                    case 3:
                                        WifiChooseActivity.start(ctx, 1, result.getText());
                                        break;
                                    case 4:
                                        AddDeviceByNetActivity.startConnActivity(ctx, 2,
                                                result.getText());
                                        break;
                                    case 5:
                                        WifiChooseActivity.start(ctx, 3, result.getText());
                                        break;
                                }
                                ctx.finish();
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
                        } else {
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
