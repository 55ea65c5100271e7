/*
 * Shows a fixed list of ten placeholder users, named "attention0" to "attention9", each with a
 * default icon and a checkbox. The checked state lives in a SparseBooleanArray keyed by position
 * instead of in the recycled row views. That is why a reused row shows the state of the position
 * it is bound to now.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.FansItemBean;
import com.vallenix.smartcam.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AttentionListAdapter extends BaseAdapter{

    private Context ctx;
    private List<FansItemBean> list = new ArrayList<>();
    private FansItemBean fansItemBean = new FansItemBean();
    /**
     * Positions never touched read as false, so every row starts unchecked.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public AttentionListAdapter(Context ctx) {
        this.ctx = ctx;
        // The list is filled once here and never changes afterwards. fansItemBean ends up pointing
        // at the last item added.
        for (int i = 0; i < 10; i++){
            fansItemBean = new FansItemBean();
            fansItemBean.setUserName("attention"+i);
            list.add(fansItemBean);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is cached in the row's tag, so recycled rows reuse their looked-up views.
        if (null == convertView){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_attention_layout,null);
            viewHolder.attentionIcon = convertView.findViewById(R.id.attention_icon);
            viewHolder.attentionName = convertView.findViewById(R.id.attention_name);
            viewHolder.attentionCheck = convertView.findViewById(R.id.attention_check);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.attentionIcon.setImageResource(R.drawable.icon_katong_nor_3x);
        viewHolder.attentionName.setText(list.get(position).getUserName());
        final int pos = position;
        // The old listener is detached first; otherwise setChecked on a recycled row would fire it
        // and write this state into the previous position's entry.
        viewHolder.attentionCheck.setOnCheckedChangeListener(null);
        viewHolder.attentionCheck.setChecked(checkedStates.get(pos));
        viewHolder.attentionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user changes reach this point, and each one is recorded under the position
                // captured at bind time.
                checkedStates.put(pos, isChecked);
            }
        });
        return convertView;
    }

    class ViewHolder{
        private CircleImageView attentionIcon;
        private TextView attentionName;
        private CheckBox attentionCheck;
    }
}
