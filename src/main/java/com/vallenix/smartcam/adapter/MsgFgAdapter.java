/*
 * Binds message entries to swipeable rows showing an icon, title, content and time. Row 0 is bound
 * with setShouldScroll(false) and every other row with true. Tapping a row's delete text shows a
 * dialog from DialogFactory. The icon comes from a resource id when one is set, else from an image
 * URL, else it is cleared.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.MsgContent;
import com.vallenix.smartcam.dialog.DialogFactory;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgFgAdapter extends BaseAdapter {
    private List<MsgContent> mData;
    private Context ctx;

    public MsgFgAdapter(Context ctx, List<MsgContent> mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // The list must be non-null.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.msg_fg_adapter_item, null);
            // The root of msg_fg_adapter_item must be a SwipeLayout for this cast to hold.
            mViewHolder.parent = (SwipeLayout) convertView;
            mViewHolder.icon = (CircleImageView) convertView.findViewById(R.id.img);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.content_tips);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.msgNum = (ImageView) convertView.findViewById(R.id.msg_num);
            mViewHolder.delText = (TextView) convertView.findViewById(R.id.del_text);

            mViewHolder.delText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete text and the title share a parent, which is how the title and its
                    // position tag are found.
                    View parent = (View) v.getParent();
                    TextView titleView = (TextView) parent.findViewById(R.id.title);
                    int p = (int) titleView.getTag();

                    DialogFactory.createDialog(ctx, 0).show();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v.findViewById(R.id.title);
                    int p = (int) textView.getTag();
                }
            });
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The title carries the position on each bind; the click handlers read it from there.
        mViewHolder.title.setTag(position);
        // Set on every bind, since a recycled view from row 0 would otherwise stay unswipeable at
        // another position, or the reverse.
        if (position == 0) {
            mViewHolder.parent.setShouldScroll(false);
        } else {
            mViewHolder.parent.setShouldScroll(true);
        }

        // A positive resource id wins over the URL; with neither, any pending load is cancelled
        // and the image cleared so a recycled row shows no old icon.
        if (mData.get(position).getIconRes() > 0) {
            mViewHolder.icon.setImageResource(mData.get(position).getIconRes());
        } else {
            if (!TextUtils.isEmpty(mData.get(position).getIcon())) {
                ImageLoader.getInstance().displayImage(mData.get(position).getIcon(), mViewHolder.icon);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(mViewHolder.icon);
                mViewHolder.icon.setImageDrawable(null);
            }
        }
        mViewHolder.title.setText(mData.get(position).getTitle());
        mViewHolder.content.setText(mData.get(position).getContent());
        mViewHolder.time.setText(mData.get(position).getTime());

        return convertView;
    }

    class ViewHolder {
        SwipeLayout parent;
        CircleImageView icon;
        TextView title;
        TextView content;
        TextView time;
        ImageView msgNum;
        TextView delText;
    }
}
