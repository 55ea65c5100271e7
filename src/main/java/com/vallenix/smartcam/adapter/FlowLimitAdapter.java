/*
 * Feeds a list of strings to a list view, one ChoiceListItemView per entry with that string as its
 * name. Item ids equal positions, and getItem returns the string itself.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallenix.smartcam.view.ChoiceListItemView;

import java.util.ArrayList;
import java.util.List;

public class FlowLimitAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced in the constructor by the caller's list, kept by
     * reference, so later changes to it appear once the adapter is notified.
     */
    private List<String> limitNumber = new ArrayList<String>();
    private Context ctx;

    public FlowLimitAdapter(Context ctx, List<String> limitNumber){
        this.ctx = ctx;
        this.limitNumber = limitNumber;
    }

    @Override
    public int getCount() {
        return limitNumber.size();
    }

    @Override
    public Object getItem(int i) {
        return limitNumber.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new item view is created on every call and the passed-in view is not reused, so no
        // state from an earlier row carries over.
        ChoiceListItemView choiceListItemView = new ChoiceListItemView(ctx,null);
        choiceListItemView.setName(limitNumber.get(i));
        return choiceListItemView;
    }
}
