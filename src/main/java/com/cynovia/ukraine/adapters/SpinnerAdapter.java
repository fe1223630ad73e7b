/*
 * Serves a list of strings held by reference. BaseAdapter's getDropDownView calls getView, so the
 * closed spinner and its drop-down share one row layout.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for plain strings; each row and the drop-down use the given layout, whose root is a
 * TextView.
 */
public class SpinnerAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected final int layout;
    protected List<String> itemsList;

    public SpinnerAdapter(Context context, int layout, List<String> items) {
        mContext = context;
        this.layout = layout;
        itemsList = items;
        lInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the layout's own size
            // parameters apply.
            convertView = lInflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(itemsList.get(position));
        return convertView;
    }
}
