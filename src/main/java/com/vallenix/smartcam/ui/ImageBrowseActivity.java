/*
 * Full-screen image viewer: it pages through a list of image strings taken from the intent and
 * shows an "n/total" counter. The starting page and a display type come from the "position" and
 * "type" extras, and type 2 hides the counter. Picasso requests tagged with the adapter's tag are
 * paused while the pager moves and resumed when it comes to rest.
 */
package com.vallenix.smartcam.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ViewPageAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.ViewPagerFixed;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 图片浏览
 */

public class ImageBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPagerFixed viewPager;
    private List<String> images;
    private ViewPageAdapter adapter;
    private int position;
    private TextView hint;
    /**
     * Static, so the value from the latest launch is shared by every instance and can be read from
     * other classes.
     */
    public static int TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_image_browse);
        initView();
    }

    private void initView() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        hint = (TextView) findViewById(R.id.hint);
        Intent intent = getIntent();
        images = intent.getStringArrayListExtra("images");
        DebugUtil.e("cs--------ImageBrowseActivityimages", String.valueOf(images.size()));
        position = intent.getIntExtra("position",0);
        TYPE = intent.getIntExtra("type",0);

        if (TYPE == 2){
            hint.setVisibility(View.GONE);
        }else {
            hint.setVisibility(View.VISIBLE);
        }

        setImageBrowse(images,position);
    }
    public void setImageBrowse(List<String> images, int position) {
        // The adapter is created only once; a null or empty list leaves the pager without an
        // adapter and the counter unset.
        if (adapter == null && images != null && images.size() !=0) {
            adapter=new ViewPageAdapter(this,images);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            viewPager.setOnPageChangeListener(this);
            // Pages are zero-based, so position 0 of 5 images shows "1/5".
            hint.setText((position + 1) + "/" + images.size());
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        hint.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Requests with the adapter's tag are paused while the pager is dragging or settling and
        // resumed once it is idle, so image loading waits until scrolling stops.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            Picasso.with(this).resumeTag(ViewPageAdapter.tag);
        }else {
            Picasso.with(this).pauseTag(ViewPageAdapter.tag);
        }
    }
}
