/*
 * Displays one event message: its picture, the device it came from and when it happened. Callers
 * open it through start(), which puts the EventMsg in the "event_msg" extra; without that extra
 * the screen closes at once. Tapping the picture opens the image browser on a one-item list
 * holding the picture's address.
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.EventMsg;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetailActivity extends BaseActivity {

    private EventMsg eventMsg;
    private Context context;
    private ArrayList<String> images = new ArrayList<>();

    /**
     * Requires a non-null EventMsg that can be serialized, since it travels as an Intent extra.
     */
    public static void start(Context context, EventMsg msg) {
        Intent starter = new Intent(context, EventDetailActivity.class);
        starter.putExtra("event_msg", msg);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        context = this;

        Intent i = getIntent();
        if (i != null && i.hasExtra("event_msg")) {
            eventMsg = (EventMsg)i.getSerializableExtra("event_msg");
            TitleView title = (TitleView)findViewById(R.id.title);
            ImageView img = (ImageView)findViewById(R.id.img);
            TextView name = (TextView)findViewById(R.id.name);
            TextView time = (TextView)findViewById(R.id.time);
            //设置标题
            title.setTitle(R.string.event_detail);
            title.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //设置图片
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is cleared first so that repeated taps still pass exactly one
                    // image.
                    images.clear();
                    images.add(eventMsg.getPic());
                    Contsts.startImageBrowseActivity(EventDetailActivity.this, images, 0, 2);
                }
            });
            ImageLoader.getInstance().displayImage(eventMsg.getPic(), img);
            //设置设备名称
            if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
                name.setText(eventMsg.getDevice_name());
            } else if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
                name.setText(eventMsg.getDevice_id());
            }
            //设置时间
            if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
                try {
                    // The formatter applies the zone, daylight saving included.
                    long t = Long.valueOf(eventMsg.getCreate_time());
                    time.setText(DateFormat.getDateTimeInstance().format(new Date(t)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
        }

    }


}
