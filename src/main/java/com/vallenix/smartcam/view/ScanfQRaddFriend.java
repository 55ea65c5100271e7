/*
 * Runs a QR scan screen for adding a friend. The scanned or gallery-decoded text must be a JSON
 * object with a non-empty username, which together with head_img fills a ChatUserInfo passed to
 * AddFriendRemarkActivity. The title's right image switches to AddFriendActivity for manual entry
 * and finishes this screen. Camera results are handled directly in scanOK. Gallery picks return
 * through onActivityResult under REQUEST_FRIEND_CODE and are decoded on a new thread, with toasts
 * posted through runOnUiThread.
 */
package com.vallenix.smartcam.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.IQRView;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.ui.AddFriendActivity;
import com.vallenix.smartcam.ui.AddFriendRemarkActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.utils.qr.ViewfinderView;
import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanfQRaddFriend implements IQRView {

    @Override
    public int getContentViewID() {
        return R.layout.device_qr_layout;
    }

    @Override
    public void init(final Activity ac) {
        TitleView mTitleView = (TitleView) ac.findViewById(R.id.title);
        mTitleView.setTitle(R.string.add_friend);
        mTitleView.setLeftButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ac.finish();
            }
        });
        mTitleView.setRightImg(R.drawable.inputicon3x);
        mTitleView.setRightOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(ac, AddFriendActivity.class);
                ac.startActivity(i);
                // Finishing removes the scanner from the back stack, so leaving AddFriendActivity
                // does not return here.
                ac.finish();
            }
        });
        ac.findViewById(R.id.to_img).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // REQUEST_FRIEND_CODE must match the check in onActivityResult.
                ac.startActivityForResult(innerIntent, REQUEST_FRIEND_CODE);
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
    public void scanOK(Activity ctx, Result rawResult, Bitmap barcode) {
        if (rawResult != null) {
            String qrString = rawResult.getText();
            LogUtil.debugLog("qrresult = %s", qrString);

            try {
                // Text that is not a JSON object, such as a plain URL, throws JSONException and
                // leads to the no_friend toast.
                JSONObject json = new JSONObject(qrString);
                if (json != null) {
                    ChatUserInfo chatUserInfo = new ChatUserInfo();

                    // optString returns an empty string for a missing key, so a missing or empty
                    // username ends here with a toast and finish.
                    if (TextUtils.isEmpty(json.optString("username"))) {
                        Toast.makeText(ctx, R.string.no_friend, Toast.LENGTH_SHORT).show();
                        ctx.finish();
                        return;
                    }

                    chatUserInfo.setUserName(json.optString("username"));
                    // If head_img is absent, an empty string is stored as the image.
                    chatUserInfo.setUserImg(json.optString("head_img"));

                    AddFriendRemarkActivity.startAddFriendRemarkActivity(ctx, chatUserInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ctx, R.string.no_friend, Toast.LENGTH_SHORT).show();
            }

            // Reached both after success and after a JSON error, so the scanner finishes in either
            // case; only a null result keeps it open.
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

    @Override
    public void onActivityResult(final Activity ctx, int requestCode, int resultCode, final Intent data) {
        // A result other than RESULT_OK, or one without data, is only logged.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == REQUEST_FRIEND_CODE) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Resolves the picked URI to a file path off the UI thread; an empty path
                        // is only logged.
                        String photo_path = MyUtils.getPathByUri4kitkat(ctx, data.getData());
                        if (!TextUtils.isEmpty(photo_path)) {
                            final Result result = CreateQRCode.scan(photo_path);
                            if (result != null) {
                                try {
                                    JSONObject json = new JSONObject(result.getText());
                                    if (json != null) {
                                        ChatUserInfo chatUserInfo = new ChatUserInfo();

                                        // Same username rule as scanOK: the toast is posted to the
                                        // UI thread, while finish is called directly from this
                                        // thread.
                                        if (TextUtils.isEmpty(json.optString("username"))) {
                                            ctx.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ctx, R.string.no_friend,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            ctx.finish();
                                        } else {
                                            chatUserInfo.setUserName(json.optString("username"));
                                            chatUserInfo.setUserImg(json.optString("head_img"));

                                            AddFriendRemarkActivity.startAddFriendRemarkActivity(ctx, chatUserInfo);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A parse error here only shows a toast and, unlike in scanOK,
                                    // does not finish the activity.
                                    e.printStackTrace();
                                    ctx.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ctx, R.string.no_friend,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                // An image with no QR code reuses the null-scan message.
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx, R.string.qr_scan_result_null,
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
