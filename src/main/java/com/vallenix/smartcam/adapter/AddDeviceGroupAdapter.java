/*
 * Lists device groups as single-choice rows plus one trailing row for adding a group, and reports
 * taps to a ChooseListener. The chosen index is kept in choosePosition, which starts at -1 for
 * none. Choosing a row redraws the list so only that row shows the on icon. Each row's click
 * handler reads its position from the name view's tag, which getView refreshes on every bind.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.CateItem;

import java.util.List;

public class AddDeviceGroupAdapter extends BaseAdapter {
    private Context ctx;
    private List<CateItem> data;
    private int choosePosition = -1;// 当前选择的分组的索引
    private ChooseListener listener;

    public int getChoosePosition() {
        return choosePosition;
    }

    public AddDeviceGroupAdapter(Context c, List<CateItem> d, ChooseListener l) {
        ctx = c;
        data = d;
        listener = l;
    }

    @Override
    public int getCount() {
        // One extra row after the groups holds the add-group entry, so three groups give a count
        // of 4.
        return data == null ? 1 : data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a CateItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.add_device_item_layout,
                    null);
            holder.choose = (ImageView) convertView.findViewById(R.id.choose);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
            // 设置点击事件
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The handler is attached once per inflated view, so it reads the current
                    // position from the tag instead of capturing the position it was created for.
                    TextView tv = (TextView) v.findViewById(R.id.name);
                    int p = (Integer) tv.getTag();
                    // 当前位置在data.size小 表示当前选中了一个分组
                    if (p < data.size()) {
                        choosePosition = p;
                        if (listener != null) {
                            listener.choose(choosePosition);
                        }
                        notifyDataSetChanged();
                    } else {
                        // 当前位置是data.size 表示点击了添加分组
                        if (listener != null) {
                            listener.addGroup();
                        }
                    }

                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on each bind so a recycled row's click handler sees its new position.
        holder.name.setTag(position);
        if (position < data.size()) {
            holder.choose.setVisibility(View.VISIBLE);
            holder.name.setText(data.get(position).getCateName());
            if (choosePosition == position) {
                // 当前为选中状态
                holder.choose
                        .setImageResource(R.drawable.icon_choice_on_3x);
            } else {
                // 当前为没选中状态
                holder.choose
                        .setImageResource(R.drawable.icon_choice_off_3x);
            }
        } else {
            // 最后一项是添加分组
            holder.name.setText(R.string.add_group);
            // INVISIBLE hides the icon but keeps its layout space in the add-group row.
            holder.choose.setImageResource(R.drawable.icon_choice_off_3x);
            holder.choose.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView choose;
        TextView name;
    }

    public interface ChooseListener {
        public abstract void choose(int position);

        public abstract void addGroup();
    }
}
