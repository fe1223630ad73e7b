/*
 * Shows PartnerItem rows with the same ViewHolder and recycling pattern as the other adapters, and
 * hands each row's picture to the shared Universal Image Loader instance. One set of display
 * options, built per adapter, serves every row.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.PartnerItem;

import java.util.List;

/**
 * One row per partner: its image and name. Images come from the same host as PartnersActivity's.
 */
public class PartnersAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<PartnerItem> itemsList;
    /**
     * Resetting before loading clears a recycled row's old picture while the new one arrives; a
     * failed load shows list_of_fuel; results are cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.list_of_fuel)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public PartnersAdapter(Context context, List<PartnerItem> items) {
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
        PartnerItem currItem = itemsList.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_partner, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every call because rows are recycled.
        viewHolder.name.setText(currItem.name);
        // An empty path hides the picture as INVISIBLE rather than GONE, so it keeps its space and
        // every row keeps the same layout.
        if (currItem.image.length() > 0) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // The path's first character is dropped before it joins the base address, e.g.
            // "/img/a.png" becomes "img/a.png".
            ImageLoader.getInstance().displayImage("https://api.loyalty-app.example/" + currItem.image.substring(1), viewHolder.image, options);
        } else {
            viewHolder.image.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {

        public TextView name;
        public ImageView image;

        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.partner_name);
            image = (ImageView) convertView.findViewById(R.id.partner_image);
        }
    }
}
