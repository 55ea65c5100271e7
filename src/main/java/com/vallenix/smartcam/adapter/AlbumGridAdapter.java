/*
 * Binds one date group's files into grid cells for AlbumListAdapter, loading each image
 * asynchronously at a size derived from the screen width. Selection is not stored here:
 * clickAction and getView ask the parent adapter, and only while the canChoose flag set by the
 * parent is on. Files whose names start with thum_ get a play overlay, and a tap on them goes to
 * playVideo, which maps them to an .mp4 in the local video directory. Other files open in the
 * image browser, with thumbnails left out of the browse list.
 */
package com.vallenix.smartcam.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能简介: 画廊网格显示适配器
 */
public class AlbumGridAdapter extends BaseAdapter {
    private Context context;// 上下文
    private boolean canChoose = false;// 是否可选择操作
    private List<File> list;
    private AlbumListAdapter parentAdapter;
    /**
     * Reused by openImageBrowser, which clears it on every call.
     */
    ArrayList<String> images = new ArrayList<>();
    private int width = 250;
    private ImageSize imageSize;

    public AlbumGridAdapter(Context context, AlbumListAdapter pAdapter) {
        this.context = context;
        this.parentAdapter = pAdapter;
        width = MyUtils.getScreenMetrics(context).widthPixels;
        // The cell size is a third of the screen width less 20 dp converted by MyUtils.dp2px; a
        // 1080 px wide screen gives 360 px before that subtraction.
        width = (int) ((width / 3) - MyUtils.dp2px(context, 20.0F));
        imageSize = new ImageSize(width, width);
    }

    /**
     * Keeps the given list reference as is and redraws.
     */
    public void setData(List<File> d) {
        list = d;
        notifyDataSetChanged();
    }

    public void setCanChoose(boolean c) {
        canChoose = c;
    }

    /**
     * Toggles the tapped file in the parent's selection; does nothing unless choose mode is on and
     * a parent was given.
     */
    public void clickAction(int position) {
        if (canChoose) {
            if (parentAdapter != null) {
                if (parentAdapter.isChoose(list.get(position))) {
                    parentAdapter.removeChoose(list.get(position));
                } else {
                    parentAdapter.addChoose(list.get(position));
                }
            }

        }
    }

    /**
     * Returns null for an empty list; otherwise position must be in range.
     */
    public String getFileName(int position) {
        return list.size() == 0 ? null : list.get(position).getName();
    }

    /**
     * Builds the video path from the cell file's name: the text after the last slash, cut before
     * the first match of the regex .jpeg, plus .mp4 in the SD card video directory. For example
     * thum_clip.jpeg maps to thum_clip.mp4 in that directory, keeping the thum_ prefix.
     */
    public void playVideo(int postion) {
        String path = list.get(postion).getName();
        String videoName = path.substring(path.lastIndexOf("/") + 1, path.length()).split(".jpeg")[0];
        LogUtil.e("playVideo=videoName=", videoName);
        String url = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_FILE_DIR);
        LogUtil.e("playVideo=path=", url);
        String videoPath = url + "/" + videoName + ".mp4";
        LogUtil.e("playVideo=videoPath=", videoPath);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
        // If no app can view the video, a short failure toast is shown instead of letting the
        // exception escape.
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.operateFaile, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the browse list from non-"thum" files only. thumbsBefore counts the thumbnails that
     * sit before position, so the index is shifted. For example, [a, thum_b, c] at position 2 gives
     * images [a, c] and index 1.
     */
    public void openImageBrowser(int position) {
        images.clear();
        int thumbsBefore = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("/") + 1,
                    list.get(i).getPath().length()).startsWith("thum")) {
                images.add(list.get(i).getPath());

            } else {
                if (i < position) {
                    thumbsBefore = thumbsBefore + 1;
                }
            }
        }
        // The context must be an Activity because of this cast.
        Contsts.startImageBrowseActivity((Activity) context, images, position - thumbsBefore, 1);

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_album_grid_layout, null);
            holder.gridImage = (ImageView) convertView
                    .findViewById(R.id.grid_image);
            holder.gridImageSelect = (ImageView) convertView
                    .findViewById(R.id.grid_image_select);
            holder.chooseBackground = (ImageView) convertView
                    .findViewById(R.id.choose_background);
            holder.albumPlayBt = (ImageView) convertView.findViewById(R.id.album_play_bt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //添加视频播放标识

        final String path = list.get(position).getAbsolutePath();
        // The path tag marks which file this recycled cell currently shows; the load callback
        // below checks it.
        holder.gridImage.setTag(path);
        if (list.get(position).getName().startsWith("thum_")) {
            holder.albumPlayBt.setVisibility(View.VISIBLE);
        } else {
            holder.albumPlayBt.setVisibility(View.GONE);
        }
        final ViewHolder mHolder = holder;
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadImage(path, imageSize, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Drops the bitmap if the cell was rebound to another file before this load
                // finished.
                if (path.equals(mHolder.gridImage.getTag())) {
                    mHolder.gridImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The choose background follows the mode alone, while the highlight below also needs the
        // file to be chosen.
        if (canChoose) {
            holder.chooseBackground.setVisibility(View.VISIBLE);
        } else {
            holder.chooseBackground.setVisibility(View.GONE);
        }
        // In choose mode parentAdapter must be non-null, since it is used here without a check;
        // recycled cells keep their last color filter, which is why the else branch clears it.
        if (canChoose && parentAdapter.isChoose(list.get(position))) {
            // 选择背景
            holder.gridImage.setColorFilter(context.getResources().getColor(R.color.group_selector));
            holder.gridImageSelect.setVisibility(View.VISIBLE);
        } else {
            holder.gridImageSelect.setVisibility(View.GONE);
            // 清除上次背景
            holder.gridImage.clearColorFilter();
        }
        return convertView;
    }

    class ViewHolder {
        ImageView gridImage;// 图片
        ImageView gridImageSelect;// 是否被选择
        ImageView chooseBackground;// 选择按钮背景
        ImageView albumPlayBt;//默认图片添加播放按钮
    }
}
