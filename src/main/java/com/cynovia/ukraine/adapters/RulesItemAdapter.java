/*
 * Fills item_rules rows from a RulesItem list held by reference. A row is inflated only when no
 * recycled one is offered, and its ViewHolder is kept in the view's tag. Ids are positions.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.RulesItem;

import java.util.List;

/**
 * One row per rule type, showing its name.
 */
public class RulesItemAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<RulesItem> itemsList;

    public RulesItemAdapter(Context context, List<RulesItem> items) {
        mContext = context;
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
        RulesItem currItem = itemsList.get(position);

        ViewHolder viewHolder;

        // The tag set here is what the else branch reads back, so a recycled row must come from
        // this adapter.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_rules, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set every time, since a recycled row still shows another rule's name.
        viewHolder.name.setText(currItem.name);

        return convertView;
    }

    public class ViewHolder {

        /**
         * The only view filled per row; it is found once per inflated row.
         */
        public TextView name;

        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.rules_name);
        }
    }
}
