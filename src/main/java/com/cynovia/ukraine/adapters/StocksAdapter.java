/*
 * Fills item_stock rows from a StockItem list held by reference. Rows are recycled through a
 * ViewHolder in the tag, and each picture loads through the shared Universal Image Loader instance
 * with this adapter's options.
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
import com.cynovia.ukraine.objects.StockItem;

import java.util.List;

/**
 * One row per stock: its image and title.
 */
public class StocksAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<StockItem> itemsList;
    /**
     * Clears a recycled image view before loading, shows list_of_fuel when a load fails, and
     * caches in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.list_of_fuel)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public StocksAdapter(Context context, List<StockItem> items) {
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
        StockItem currItem = itemsList.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated without a parent, then tagged with its holder so later calls with this row
            // skip the lookups.
            convertView = lInflater.inflate(R.layout.item_stock, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(currItem.title);
        // image paths start with '/', which is dropped before appending to the base URL
        if (currItem.image.length() > 0) {
            // The length check guards substring(1), which throws on an empty string.
            viewHolder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("https://api.fuel-app.example/" + currItem.image.substring(1), viewHolder.image, options);
        } else {
            // GONE collapses the picture so the row shrinks to its title, unlike the partner list,
            // which keeps the space.
            viewHolder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {

        public TextView title;
        /**
         * Its visibility is set on every call, so a recycled row never keeps the last stock's
         * choice.
         */
        public ImageView image;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.stock_title);
            image = (ImageView) convertView.findViewById(R.id.stock_image);
        }
    }
}
