/*
 * Shows local photos and video thumbnails as a list of date groups, each row holding a nested grid
 * backed by an AlbumGridAdapter that points back to this adapter. setData sorts the files newest
 * first, buckets them by their ParseDate showAge label, and orders the buckets by their newest
 * file. Selection lives here in chooseList: grid adapters call isChoose, addChoose and
 * removeChoose, and each change redraws the list and reports chosen and total counts to the
 * ChooseStatusListener. Outside choose mode a tap plays a thumbnail's video or opens the image
 * browser. setData must run before any selection call, because those counts read files.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ParseDate;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能简介: 画廊列表适配器
 */
public class AlbumListAdapter extends BaseAdapter {
    private Context ctx;// 上下文

    /**
     * One entry per date group, each ordered newest first; setData rebuilds it wholesale.
     */
    private ArrayList<List<File>> data = new ArrayList<List<File>>();// 数据源
    private List<File> videos;
    /**
     * The flat list last passed to setData; chooseAll, delNowAndChooseOther and the total in
     * dateChanged all read it.
     */
    private List<File> files;// 原始数据
    private boolean canChoose = false;// 是否可选择操作
    /**
     * Shared with every nested grid through isChoose, so one selection spans all date groups.
     */
    private List<File> chooseList = new ArrayList<File>();// 已经被选中的列表
    private Handler handler;
    private boolean allChoose = false;
    private boolean uAllChoose = false;
    private boolean unAllChoose = false;
    private AlbumGridAdapter ad;
    private ChooseStatusListener listener;

    public AlbumListAdapter(Context cxt) {
        this.ctx = cxt;
        this.handler = new Handler(ctx.getMainLooper());
    }

    public void setData(List<File> f) {
        // A null list is ignored and the previous groups stay on screen.
        if (f != null) {
            LogUtil.debugLog("photode##f size = " + f.size());
            files = f;
            HashMap<String, List<File>> h = sortFile(f);
            ArrayList<List<File>> d = new ArrayList<List<File>>();
            // HashMap iteration order is unspecified, so the groups are copied out and sorted
            // explicitly below.
            for (Map.Entry<String, List<File>> e : h.entrySet()) {
                d.add(e.getValue());
            }
            // Orders groups newest first by each group's first file, which is its newest because
            // sortFile keeps quickSort's order; empty groups sort ahead and a null side compares
            // equal.
            Collections.sort(d, new Comparator<List<File>>() {
                @Override
                public int compare(List<File> lhs, List<File> rhs) {
                    if (lhs == null || rhs == null)
                        return 0;
                    LogUtil.debugLog("photode##data lhs size = " + lhs.size() + "##rhs size = " + rhs.size());
                    if (lhs.size() == 0)
                        return -1;
                    if (rhs.size() == 0)
                        return 1;
                    long lhs_time = lhs.get(0).lastModified();
                    long rhs_time = rhs.get(0).lastModified();
                    if (lhs_time > rhs_time) {
                        return -1;
                    } else if (lhs_time < rhs_time) {
                        return 1;
                    } else
                        return 0;
                }
            });
            data.clear();
            data.addAll(d);
            LogUtil.debugLog("photode##data size = " + data.size());
            notifyDataSetChanged();
        }
    }

    public void setChooseStatusListener(ChooseStatusListener sl) {
        listener = sl;
    }

    public List<File> getChoose() {
        return chooseList;
    }

    /**
     * Files already present by File equality are skipped, and the listener fires once after the
     * whole batch; a null list does nothing.
     */
    public void addChoose(List<File> fs) {
        if (fs != null) {
            for (File f : fs) {
                if (!chooseList.contains(f))
                    chooseList.add(f);
            }
            dateChanged();
        }
    }

    /**
     * A null file does nothing, not even a refresh.
     */
    public void addChoose(File f) {
        if (f != null) {
            if (!chooseList.contains(f))
                chooseList.add(f);
            dateChanged();
        }
    }

    /**
     * Removes by File equality; the refresh and listener call still run when f was not chosen.
     */
    public void removeChoose(File f) {
        if (f != null) {
            if (chooseList.contains(f))
                chooseList.remove(f);
            dateChanged();
        }
    }

    /**
     * Redraws every row so the nested grids rebind their highlights, then reports chosen and total
     * counts; files must already be set.
     */
    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(chooseList.size(), files.size());
        }
    }

    /**
     * Turning choose mode off also empties the selection and notifies the listener; turning it on
     * keeps the selection and does not redraw.
     */
    public void setCanChoose(boolean can) {
        canChoose = can;
        if (!canChoose) {
            removeAllChoose();
        }
    }

    public void chooseAll() {
        chooseList.clear();
        chooseList.addAll(files);
        dateChanged();
    }

    /**
     * Inverts the selection against files: with files [a, b, c] and [b] chosen, the result is [a,
     * c].
     */
    public void delNowAndChooseOther() {
        List<File> fs = new ArrayList<File>();
        List<File> re = new ArrayList<File>();
        fs.addAll(files);
        fs.removeAll(chooseList);
        re.addAll(fs);
        chooseList.clear();
        chooseList.addAll(re);
        dateChanged();
    }

    public void removeAllChoose() {
        chooseList.clear();
        dateChanged();
    }

    /**
     * Matches by file name, while add and remove use File equality, so a file counts as chosen
     * when any chosen file shares its name; always false outside choose mode.
     */
    public boolean isChoose(File f) {
        boolean isChos = false;
        if (canChoose && f != null) {
            for (File c : chooseList) {
                if (c.getName().equals(f.getName())) {
                    isChos = true;
                    break;
                }
            }
        }
        return isChos;
    }

    /**
     * Buckets files by their showAge label text, so files with equal labels share one list, and
     * each bucket keeps quickSort's newest-first order; a null input returns null.
     */
    private HashMap<String, List<File>> sortFile(List<File> data) {
        if (data == null)
            return null;
        List<File> list = quickSort(data);
        HashMap<String, List<File>> result = new HashMap<String, List<File>>();
        boolean Add = false;
        for (File c : list) {
            String time = ParseDate.parse(c.lastModified()).showAge(ctx)
                    .toString();
            for (Map.Entry<String, List<File>> e : result.entrySet()) {
                if (e.getKey().equals(time)) {
                    e.getValue().add(c);
                    Add = true;
                }
            }
            if (!Add) {
                List<File> list1 = new ArrayList<File>();
                list1.add(c);
                result.put(time, list1);
            }
            Add = false;
        }
        return result;
    }

    /**
     * 按文件最后修改时间排序（从新到旧）
     */
    private List<File> quickSort(List<File> list) {
        if (list == null)
            return null;
        if (list.size() == 0)
            return list;
        LogUtil.debugLog("photode##quickSort start list size = " + list.size());
        // small collects files newer than the pivot c and big older ones; same gathers the other
        // files with exactly the pivot's time.
        List<File> small = new ArrayList<File>();
        List<File> big = new ArrayList<File>();
        List<File> same = new ArrayList<File>();
        File c = list.get(0);
        for (File pic : list) {
            if (pic.lastModified() < c.lastModified()) {
                big.add(pic);
            }
            if (pic.lastModified() > c.lastModified()) {
                small.add(pic);
            }
            // Skipping the pivot itself keeps it from being added twice, since it is placed on its
            // own between small and same.
            if (pic != c && pic.lastModified() == c.lastModified()) {
                same.add(pic);
            }
        }
        small = quickSort(small);
        big = quickSort(big);
        // The input list is cleared and refilled, so the caller's list, including files from
        // setData, is sorted in place. With times [5, 9, 2] and pivot 5: small [9], big [2],
        // result [9, 5, 2].
        list.clear();
        list.addAll(small);
        list.add(c);
        list.addAll(same);
        list.addAll(big);
        LogUtil.debugLog("photode##quickSort stop list size = " + list.size());
        return list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.item_album_layout, null);
            mViewHolder = new ViewHolder();
            mViewHolder.time = (TextView) convertView
                    .findViewById(R.id.album_date_neme);
            mViewHolder.imgs = (GridView) convertView
                    .findViewById(R.id.album_gv);
            mViewHolder.adapter = new AlbumGridAdapter(ctx, this);
            mViewHolder.imgs.setAdapter(mViewHolder.adapter);
            mViewHolder.imgs.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mViewHolder.imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int v = (Integer) parent.getTag();
                    ad = ((AlbumGridAdapter) parent.getAdapter());
                    // In choose mode a tap toggles the file in the shared selection and resets the
                    // three all-choose flags; otherwise files named thum_ play their video and any
                    // other file opens the image browser.
                    if (canChoose) {
                        allChoose = false;
                        unAllChoose = false;
                        uAllChoose = false;
                        LogUtil.debugLog("photode##view adapter");
                        if (ad != null) {
                            // Puts the grid into choose mode before the toggle, since clickAction
                            // ignores taps while its own flag is off.
                            ad.setCanChoose(true);
                            LogUtil.debugLog("photode##view adapter != null");
                            ad.clickAction(position);
                        }
                    } else {
                        if (ad.getFileName(position).startsWith("thum_")) {
                            ad.playVideo(position);
                        } else {
                            ad.openImageBrowser(position);
                        }
                    }
                }

            });

            mViewHolder.imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    DebugUtil.e("cs--------------AlbumListAdapter  LongClickListener", "Send ok");
                    // A long press only sends this broadcast through Contsts.actionBroadcast;
                    // returning false reports the long press as not consumed.
                    Contsts.actionBroadcast(ctx, 0, "com.longse.acesmart.longcheckaction");
                    return false;
                }
            });

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on each bind because rows and their nested grids are recycled.
        mViewHolder.imgs.setTag(position);
        String t = ParseDate.parse(data.get(position).get(0).lastModified())
                .showAge(ctx).toString();
        mViewHolder.time.setText(t);
        // The reused nested adapter gets this group's files, and canChoose is pushed as well
        // because each grid keeps its own copy of the mode.
        mViewHolder.adapter.setData(data.get(position));
        LogUtil.debugLog("deadapter##setdata size = "
                + data.get(position).size());
        mViewHolder.adapter.setCanChoose(canChoose);
        // Sizes the grid to hold all its rows, so it does not scroll inside the list row.
        setGridViewHeightBasedOnChildren(mViewHolder.imgs);
        return convertView;
    }

    /**
     * Reads the grid's requested column count and spacing through reflection on its private
     * fields, then sets the height to one measured item per row plus the spacing between rows.
     * Example: 7 files in 3 columns give 3 rows, so items 0 to 2 are measured and two spacing gaps
     * are added.
     */
    private static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int columns = 0;// 每行个数
        int horizontalBorderHeight = 0;// 子项间隔
        Class<?> clazz = gridView.getClass();
        try {
            // 利用反射，取得每行显示的个数
            Field column = clazz.getDeclaredField("mRequestedNumColumns");
            column.setAccessible(true);
            columns = (Integer) column.get(gridView);

            // 利用反射，取得列间距
            Field horizontalSpacing = clazz
                    .getDeclaredField("mRequestedHorizontalSpacing");
            horizontalSpacing.setAccessible(true);
            horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int rows;
        if (listAdapter.getCount() % columns > 0) {
            rows = listAdapter.getCount() / columns + 1;
        } else {
            rows = listAdapter.getCount() / columns;
        }
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {
            // Each sample view is built fresh with a null convertView and measured unconstrained,
            // and its height stands for the whole row.
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + horizontalBorderHeight * (rows - 1);// 设置子项间的高度
        gridView.setLayoutParams(params);
    }

    class ViewHolder {
        TextView time;//时间
        GridView imgs;//图片
        AlbumGridAdapter adapter;
    }

    public interface ChooseStatusListener {
        public void chooseStatus(int select, int total);
    }

    private FileFilter filefiter = new FileFilter() {
        public boolean accept(File file) {
            return file.getName().toLowerCase().endsWith(".mp4");
        }
    };
}
