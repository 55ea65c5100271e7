/*
 * Builds a new ImageView for each page and returns the view itself as the page key, which
 * isViewFromObject compares by identity. Entries are loaded with Picasso. destroyItem cancels a
 * view's request before removing it, so a late result cannot land on a discarded page.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

/**
 * One full-screen picture per page for the image browser. An entry is either a URL (http, https,
 * file, content) or a plain file path, as the album passes. Every request carries the tag, so the
 * browser can pause loading while paging.
 */
public class ViewPageAdapter extends PagerAdapter {

    /**
     * Shared by all instances, so pausing or resuming this tag affects every page's request at
     * once.
     */
    public static final Object tag = "ViewPageAdapter";

    private Context context;
    private List<String> images;

    public ViewPageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String image = images.get(position);
        // A null or empty entry leaves a plain black page.
        if (image != null && image.length() > 0) {
            RequestCreator request;
            String scheme = Uri.parse(image).getScheme();
            // For example "/sdcard/a.jpg" has no scheme and loads as a File, while a "file:" or
            // "content:" entry is passed to Picasso as text.
            if (scheme == null) {
                request = Picasso.with(context).load(new File(image));
            } else {
                request = Picasso.with(context).load(image);
            }
            // fit() defers loading until the view is measured; centerInside then scales the
            // picture to lie within it without cropping.
            request.tag(tag).fit().centerInside().into(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        Picasso.with(context).cancelRequest(imageView);
        container.removeView(imageView);
    }
}
