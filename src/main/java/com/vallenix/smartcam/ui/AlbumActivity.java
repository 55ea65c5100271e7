/*
 * Lists the image files found in two local folders and lets the user select some or all of them
 * and delete them after a confirmation dialog. onCreate wires the title bar and bottom bar, then
 * loads the files into photos and hands that list to the adapter. Edit mode is a public static
 * flag. It is toggled by the title's rubbish icon, by its cancel text and by a broadcast carrying
 * result 200, and each toggle passes the new value to the adapter. Deletion removes the chosen
 * files from photos on the UI thread, deletes them from storage on a worker thread, and refreshes
 * the adapter through the handler.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.AlbumListAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter reports selection counts back through chooseStatus, which keeps the select-all label
 * in step with manual selections.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener, AlbumListAdapter.ChooseStatusListener {


    private TitleView albumTitle;
    private DynamicListView albumLv;

    private List<ArrayList<File>> arrayLists;
    /**
     * Backs the list on screen: the same list object is passed to the adapter and passed again
     * after deletion has removed entries from it.
     */
    private List<File> photos;

    private AlbumListAdapter mListAdapter;

    /**
     * True while the select-all button reads as "unselect all"; set by that button and recomputed
     * by chooseStatus.
     */
    private boolean isAllChoose = false;

    private TextView albumSelectAll,albumSelectDelete;
    /**
     * Static, so its value outlives any one activity instance; onCreate resets it so each new
     * screen starts outside edit mode.
     */
    public static boolean isCanEditorImg = false;
    private LinearLayout albumBottomSelect;
    private List<File> chooseList;
    /**
     * Built inside initData via getCatDialog, so it exists before the delete button can call
     * show().
     */
    private CatAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // Reset before the adapter is created, because a previous instance may have left the
        // static flag true.
        isCanEditorImg = false;
        initView();
        updataView();

    }

    private void initView() {
        albumTitle = (TitleView) findViewById(R.id.album_title);
        albumLv = (DynamicListView) findViewById(R.id.album_lv);
        albumSelectAll = (TextView) findViewById(R.id.album_select_all);
        albumSelectDelete = (TextView) findViewById(R.id.album_select_delete);
        albumBottomSelect = (LinearLayout) findViewById(R.id.album_bottom_select);

        albumTitle.setTitle(R.string.sys_list);
        albumTitle.setRightImg(R.drawable.icon_rubbish_nor);
        albumTitle.setTitleRightText(R.string.cancel);
        // The rubbish icon is given a listener but starts hidden, so in this class edit mode is
        // first entered through the broadcast handled in action().
        albumTitle.setRightImgVisibility(View.INVISIBLE);
        albumTitle.setRightTextVisibility(View.INVISIBLE);
        albumSelectDelete.setOnClickListener(this);
        albumSelectAll.setOnClickListener(this);
        clickTitle();
    }

    private void updataView() {
        initData();
        mListAdapter = new AlbumListAdapter(this);
        mListAdapter.setChooseStatusListener(this);
        albumLv.setAdapter(mListAdapter);
        // Shares the photos list with the adapter rather than a copy, so later changes to photos
        // only show after setData is called again.
        mListAdapter.setData(photos);

    }

    /**
     * Collects files from both folders into photos, those from SD_CARD_CUT_IMG_DIR first. Both
     * folders go through the same filter, so only .png, .jpg and .jpeg names are kept from either.
     * A folder that can't be listed counts as empty.
     */
    private void initData() {
        arrayLists = new ArrayList<ArrayList<File>>();
        photos = new ArrayList<File>();
        String imgurl = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_CUT_IMG_DIR);
        String videourl = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR);
        File albumdir = new File(imgurl);
        File videodir = new File(videourl);
        // 为了过滤png.jpg.jpeg
        File[] imgfile = albumdir.listFiles(filefiter);
        File[] videofile = videodir.listFiles(filefiter);
        // listFiles returns null when a folder is missing or can't be read; an empty array keeps
        // the addAll calls below working.
        imgfile = imgfile == null ? new File[0] : imgfile;
        videofile = videofile == null ? new File[0] : videofile;
        DebugUtil.e("Albumactivityimgfile.length", String.valueOf(imgfile.length));
        LogUtil.debugLog("testalbumfilestr = %s", imgfile.toString());
        int len = imgfile.length;
        int videolen = videofile.length;
        // subList(0, len) covers the whole array, so every filtered file is added in listFiles
        // order.
        photos.addAll(Arrays.asList(imgfile).subList(0, len));
        photos.addAll(Arrays.asList(videofile).subList(0, videolen));

        // The confirmation dialog is recreated each time data is loaded.
        getCatDialog();
    }

    /**
     * Matches on the lower-cased name only, so "IMG.JPG" passes as "img.jpg" and "clip.mp4" fails;
     * a directory whose name ends in ".png" would also pass.
     */
    private FileFilter filefiter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();
            return (tmp.endsWith(".png") || tmp.endsWith(".jpg") || tmp.endsWith(".jpeg"));
        }
    };

    private void clickTitle() {
        albumTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlbumActivity.this.finish();

            }
        });
        // The cancel text leaves edit mode by toggling the flag rather than setting it to false,
        // so it assumes edit mode is on whenever the text is visible; the rubbish icon stays
        // hidden afterwards.
        albumTitle.setRightTextOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                albumTitle.setRightTextVisibility(View.INVISIBLE);
                albumBottomSelect.setVisibility(View.INVISIBLE);
                isCanEditorImg = !isCanEditorImg;
                mListAdapter.setCanChoose(isCanEditorImg);

            }
        });
        // 编辑相册
        albumTitle.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                albumTitle.setRightImgVisibility(View.INVISIBLE);
                albumTitle.setRightTextVisibility(View.VISIBLE);
                albumBottomSelect.setVisibility(View.VISIBLE);
                isCanEditorImg = !isCanEditorImg;
                mListAdapter.setCanChoose(isCanEditorImg);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 全选
            case R.id.album_select_all:
                if (mListAdapter != null) {
                    // Each press flips between selecting every item and clearing every selection,
                    // and the label always names the next action.
                    if (!isAllChoose) {
                        mListAdapter.chooseAll();
                        albumSelectAll.setText(R.string.not_check_all);
                        isAllChoose = true;
                    } else {
                        mListAdapter.removeAllChoose();
                        albumSelectAll.setText(R.string.check_all);
                        isAllChoose = false;
                    }
                }

                break;
            // 删除
            case R.id.album_select_delete:
                // With nothing selected a toast is shown and the dialog is never opened; the
                // actual deletion runs from the dialog's confirm button.
                chooseList = mListAdapter.getChoose();
                if (chooseList == null || chooseList.size() == 0) {
                    Toast.makeText(this, R.string.select_photos, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.show();

                break;

            default:
                break;
        }

    }

    /**
     * Message code the worker thread sends to the handler when deletion has finished.
     */
    private static final int DEL_IMG_TAG = 1044;

    /**
     * Deletes the chosen files. It copies them into ds so the worker loops over its own list, and
     * removes them from photos on the caller's thread so the next setData already excludes them.
     * Files whose names start with "thum_" are video thumbnails. For each one, every "jpeg" in its
     * name is replaced: "thum_5.jpeg" also deletes "thum_5.mp4" in the video file folder and
     * "thum_5.h264" in the H.264 folder. The boolean results of delete() are not checked, so a
     * file that fails to delete is still gone from the list.
     */
    private void delImg(final List<File> delList) {
        if (delList == null || delList.size() == 0) {
            return;
        }
        LogUtil.debugLog("deldebug##del del start size = " + delList.size());
        final List<File> ds = new ArrayList<File>();
        ds.addAll(delList);
        this.showProgressDialog();
        // removeAll matches File objects by path, so only entries equal to the selected files are
        // dropped.
        photos.removeAll(delList);
        LogUtil.debugLog("deldebug##del del remove size = " + delList.size());
        new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil.e("delImgdelImg===", "delImgdelImg");
                for (File f : ds) {
                    // 视频文件的截图文件
                    if (f.getName().startsWith("thum_")) {
                        LogUtil.e("AlbumActivity==delete==", f.getName());
                        String mp4Uri = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_FILE_DIR) + File.separator
                                + f.getName().replace("jpeg", "mp4");
                        String h264Uri =
                                LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_H264_DIR) + File.separator
                                        + f.getName().replace("jpeg", "h264");
                        LogUtil.e("AlbumActivity==mp4=url=", mp4Uri);
                        File mp4 = new File(mp4Uri);
                        File h264 = new File(h264Uri);
                        LogUtil.e("AlbumActivity==mp4==", mp4.getAbsolutePath());

                        // 删除mp4和h264
                        mp4.delete();
                        h264.delete();
                    }
                    f.delete();
                }
                // Clears the list passed in, which is the one getChoose returned.
                delList.clear();
                // Posting to the handler moves the adapter refresh and progress-dialog dismissal
                // back onto the thread that owns the handler.
                handler.sendEmptyMessage(DEL_IMG_TAG);
            }
        }).start();
    }

    /**
     * Created without a Looper argument while the activity is constructed, so it runs messages on
     * the main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 删除成功
            if (msg.what == DEL_IMG_TAG) {
                LogUtil.debugLog("deldebug##del ok");
                dismissProgressDialog();
                mListAdapter.setData(photos);

            }
        };
    };

    // 删除确认弹窗
    private void getCatDialog() {
        // Two-button confirmation: cancel only dismisses; confirm reads the adapter's selection
        // again and ignores the tap if it is empty.
        dialog = new CatAlertDialog(this);
        dialog.setActionNumber(2);
        dialog.setAlertContent(this.getString(R.string.are_you_sure));

        dialog.setCancelActionOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.setCompleteActionOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<File> chooseList = mListAdapter.getChoose();

                if (chooseList == null || chooseList.size() == 0) {
                    return;
                }

                showProgressDialog();
                delImg(chooseList);
                dialog.dismiss();

            }
        });

    }

    @Override
    public void chooseStatus(int chooseNum, int count) {
        // Example: 3 chosen of 3 sets all-chosen and shows the "unselect all" label; 2 of 3 clears
        // it. 0 of 0 also counts as all chosen.
        isAllChoose = (chooseNum == count);
        if (isAllChoose) {
            albumSelectAll.setText(R.string.not_check_all);
        } else {
            albumSelectAll.setText(R.string.check_all);
        }

    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.longcheckaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // Missing result defaults to -1; only 200 changes anything.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        switch (result) {
            case 200:
                DebugUtil.e("cs--------------AlbumListAdapter  LongClickListener", "Receiver_ok");
                // Toggles edit mode both ways: leaving it matches the cancel text, and entering it
                // matches the rubbish icon's listener.
                if (isCanEditorImg) {
                    albumTitle.setRightTextVisibility(View.INVISIBLE);
                    albumBottomSelect.setVisibility(View.INVISIBLE);
                } else {
                    albumTitle.setRightImgVisibility(View.INVISIBLE);
                    albumTitle.setRightTextVisibility(View.VISIBLE);
                    albumBottomSelect.setVisibility(View.VISIBLE);
                }
                isCanEditorImg = !isCanEditorImg;
                mListAdapter.setCanChoose(isCanEditorImg);

                break;

            default:
                break;
        }
    }

}
