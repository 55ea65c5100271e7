/*
 * Shows a list of strings with a check mark on the single chosen row, whose position is held in
 * defaultChoosePosition. A tap does not change the choice itself: it reports the old and new
 * positions to the listener, and the caller applies the change through choosePosition, which
 * redraws the list.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;

import java.util.List;

public class ListChooseAdapter extends BaseAdapter {
    private List<String> data;
    private Context ctx;
    private ChooseChangedClickListener listener;
    /**
     * -1 means no row is chosen, since no position equals it.
     */
    private int defaultChoosePosition = -1;

    public ListChooseAdapter(Context ctx, List<String> data, ChooseChangedClickListener listener,
            int defaultChoosePosition) {
        this.ctx = ctx;
        this.data = data;
        this.listener = listener;
        this.defaultChoosePosition = defaultChoosePosition;
    }

    /**
     * Any value is accepted; one outside the list leaves no row checked.
     */
    public void choosePosition(int p) {
        this.defaultChoosePosition = p;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the string.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_limit_flow_layout, null);
            viewHolder.valueText = (TextView) convertView.findViewById(R.id.flow_number);
            viewHolder.CheckOk = (CheckBox) convertView.findViewById(R.id.check_ok);
            viewHolder.parent = (RelativeLayout) viewHolder.valueText.getParent();
            viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view.findViewById(R.id.flow_number);
                    // The position comes from the text view's tag, set on each bind, so a recycled
                    // row reports the row it currently shows.
                    int p = (int) textView.getTag();
                    // Tapping the chosen row does nothing: with row 2 chosen, tapping 2 is
                    // ignored, while tapping 4 calls onChooseChanged(2, 4).
                    if (null != listener && defaultChoosePosition != p) {
                        listener.onChooseChanged(defaultChoosePosition, p);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.valueText.setTag(i);
        viewHolder.valueText.setText(data.get(i));

        // Visibility is set in both branches because a recycled row may have shown the check for
        // another position.
        if (defaultChoosePosition == i) {
            viewHolder.CheckOk.setVisibility(View.VISIBLE);
        } else {
            viewHolder.CheckOk.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView valueText;
        CheckBox CheckOk;
        RelativeLayout parent;
    }

    public interface ChooseChangedClickListener {
        public void onChooseChanged(int oldPosition, int newPosition);
    }
}
