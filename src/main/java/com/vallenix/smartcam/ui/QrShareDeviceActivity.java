/*
 * Shares a camera by QR code. start() puts a DeviceItem into the intent, and onCreate reads it
 * back into device before loadingInfo runs. loadingInfo shows the cached thumbnail or a bundled
 * camera image, plus the device name. It then posts a task that encodes the device id and its
 * local user and password as JSON into a bitmap sized to the QR view. loadingInfo reads device
 * directly, so it relies on the "deviceItem" extra that start() adds.
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 功能 ：二维码分享设备
 */
public class QrShareDeviceActivity extends BaseActivity {
    private TitleView my_card_title;
    private CircleImageView my_card_icon;
    private TextView	my_card_user_name;
    private ImageView	QR_code;
    private DeviceItem device;
    /**
     * The DeviceItem travels as a Serializable extra under "deviceItem", the same key onCreate
     * checks.
     */
    public static void start(Context context, DeviceItem deviceItem){
        Intent intent = new Intent(context,QrShareDeviceActivity.class);
        intent.putExtra("deviceItem",deviceItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedStatedBundle) {
        super.onCreate(savedStatedBundle);
        setContentView(R.layout.activity_qr_share_device);
        // initView runs first so the view fields exist before loadingInfo writes into them.
        initView();
        Intent i = getIntent();
        // Without this extra, device stays null.
        if(i != null && i.hasExtra("deviceItem")){
            device = (DeviceItem) i.getSerializableExtra("deviceItem");
        }
        loadingInfo();
    }

    private void initView() {
        my_card_title = (TitleView) findViewById(R.id.my_card_title);
        my_card_icon =  (CircleImageView) findViewById(R.id.my_card_icon);
        my_card_user_name =  (TextView) findViewById(R.id.my_card_user_name);
        QR_code = (ImageView) findViewById(R.id.QR_code);
        my_card_title.setTitle(R.string.share_device);

        my_card_title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void loadingInfo(){
        //显示设备图标
        String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
        // The cached thumbnail is "<device_id>.jpeg" in the SD_CARD_DEVICE_PIC_CACHE directory.
        File file = new File(path,device.getDevice_id()+".jpeg");
        // Only an existing cached file is loaded from its file URI; otherwise the bundled camera
        // image is set.
        if(file!=null && file.exists()){
            // Clears any background drawable so that only the loaded thumbnail shows in the circle
            // view.
            my_card_icon.setBackgroundResource(0);
            ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(),my_card_icon);
        }else{
            my_card_icon.setImageResource(R.drawable.main_cam2_3x);
        }
        // A null or empty name leaves the layout's text in place.
        if(!TextUtils.isEmpty(device.getDevice_name()))
            my_card_user_name.setText(device.getDevice_name());

        // Deferred until layout so that getMeasuredWidth returns the real width rather than 0.
        QR_code.post(new Runnable() {
                        @Override
            public void run() {
                try {
                            // The payload has three keys, device_id, local_user and local_pwd,
                            // read from device when the task runs.
                            JSONObject card = new JSONObject();
                    card.put("device_id",device.getDevice_id());
                    card.put("local_user",device.getLocal_user());
                    card.put("local_pwd",device.getLocal_pwd());
                    Bitmap bmpz = CreateQRCode.encodeAsBitmap(card.toString(),QR_code.getMeasuredWidth());
                    // A null bitmap leaves the view as it was; exceptions are only printed.
                    if(bmpz != null)
                                QR_code.setImageBitmap(bmpz);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
    }
}
