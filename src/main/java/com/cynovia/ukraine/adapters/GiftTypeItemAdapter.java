/*
 * Feeds a list view from a list of GiftTypeItem held by reference: getCount and getItem read the
 * list directly, and getView fills an item_gift_type row through a ViewHolder kept in the row's
 * tag. The adapter never announces changes to the list itself.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.GiftTypeItem;

import java.util.List;

/**
 * Adapter for gift group rows: the group's title and the count of its goods.
 */
public class GiftTypeItemAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<GiftTypeItem> itemsList;


    public GiftTypeItemAdapter(Context context, List<GiftTypeItem> items) {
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
        // The id is just the position, so it does not follow an item that moves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftTypeItem currItem = itemsList.get(position);

        ViewHolder viewHolder;

        // A new row is inflated and its holder tagged once; a recycled row reuses that holder and
        // skips the findViewById lookups.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_gift_type, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every call, because a recycled row still shows the previous
        // item's text.
        viewHolder.title.setText(currItem.title);
        viewHolder.count.setText(currItem.countGoods);

        return convertView;
    }

    /**
     * Caches the title and count views of one row.
     */
    public class ViewHolder {

        public TextView title;
        public TextView count;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.gift_type_title);
            count = (TextView) convertView.findViewById(R.id.gift_type_count);
        }
    }
}
