/*
 * Shows the signed-in user's card, with an avatar, a nickname and a QR code. onCreate inflates the
 * layout, and initView binds the views before loadingInfo fills them. loadingInfo parses the
 * cached "user_info" preference into a UserInfoBean and loads the avatar through the shared image
 * loader. Once the QR ImageView has been laid out, it encodes a small JSON object as a bitmap
 * sized from that view's measured width. When the preference is missing or does not parse, the
 * views keep whatever the layout gives them.
 */
package com.vallenix.smartcam.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.UserInfoBean;
import com.vallenix.smartcam.utils.ImageLoaderUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.qr.CreateQRCode;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

/**
 * 功能 ：个人名片类
 */
public class MyBusinessCardActivity extends BaseActivity implements View.OnClickListener{
    private TitleView my_card_title;
    private CircleImageView my_card_icon;
    private TextView	my_card_user_name;
    private ImageView	QR_code;


    @Override
    protected void onCreate(Bundle savedStatedBundle) {
        super.onCreate(savedStatedBundle);
        setContentView(R.layout.activity_my_business_card);
        initView();
        loadingInfo();
    }

    /**
     * Must run before loadingInfo, which writes into the view fields assigned here.
     */
    private void initView() {
        my_card_title = (TitleView) findViewById(R.id.my_card_title);
        my_card_icon =  (CircleImageView) findViewById(R.id.my_card_icon);
        my_card_user_name =  (TextView) findViewById(R.id.my_card_user_name);
        QR_code = (ImageView) findViewById(R.id.QR_code);
        my_card_title.setTitle(R.string.usercenter_card_title);

        // The title bar's left button only closes this screen.
        my_card_title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void loadingInfo(){
            // A null result means no cached profile, and then nothing on the card is filled in.
            String local_info = Contsts.aceApplication.getPreference("user_info");
            if(local_info != null){
              LogUtil.debugLog("mybusiness##loadinfo = %s", local_info);
                final UserInfoBean result = UserInfoBean.parse(local_info);
                // If parse returns null, all display work is skipped, including the QR code.
                if (null != result) {
                    // The avatar URL is the server host followed by the stored image path;
                    // getDefDsiImgOpt supplies the placeholder shown while loading, for an empty
                    // URI and on failure.
                    ImageLoaderUtil.getImageLoader().displayImage("http://www.camserver.example"+result.getUserImg(), my_card_icon, getDefDsiImgOpt());
                    my_card_user_name.setText(result.getNickName());
                    // Posting to QR_code delays the encoding until the view has been measured; run
                    // directly from onCreate, getMeasuredWidth would return 0.
                    QR_code.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String username = Contsts.aceApplication.getPreference("user_name");
                                // With no stored user name, no code is drawn and the ImageView
                                // keeps its layout content.
                                if(!TextUtils.isEmpty(username)){
                                    // The payload has two keys: "username" from the "user_name"
                                    // preference and "head_img" from the parsed profile.
                                    JSONObject card = new JSONObject();
                                    card.put("username",username);
                                    card.put("head_img",result.getUserImg());

                                    Bitmap bmpz = CreateQRCode.encodeAsBitmap(card.toString(), QR_code.getMeasuredWidth());
                                    if(bmpz != null)
                                    QR_code.setImageBitmap(bmpz);
                                }
                            }catch(Exception e){
                                // JSON or encoding failures are only printed, and the card is left
                                // without a code.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
    }
    /**
     * The avatar load uses pic_nor for the stub, empty-URI and failure cases and caches the image
     * in memory and on disk. It decodes as RGB_565 at 2 bytes per pixel, half of ARGB_8888, and
     * IN_SAMPLE_INT subsamples large images by an integer factor.
     */
    public DisplayImageOptions getDefDsiImgOpt()
    {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pic_nor)
                        .showImageForEmptyUri(R.drawable.pic_nor)
                        .showImageOnFail(R.drawable.pic_nor)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheOnDisc(true)
                        .build();
    }
    @Override
    public void onClick(View v) {

    }
}
