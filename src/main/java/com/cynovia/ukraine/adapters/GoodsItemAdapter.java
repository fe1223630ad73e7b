/*
 * Binds a list of GoodsItem objects to list rows. Each row shows the item's title, an optional
 * remote picture, a point price and a type icon. getView inflates a row only when no recycled one
 * is given, keeps its child views in a ViewHolder stored as the row's tag, and then rebinds the
 * current item's data. Pictures load through the shared ImageLoader singleton with the options
 * built in the constructor. The list passed in is kept by reference, not copied.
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
import com.cynovia.ukraine.objects.GoodsItem;

import java.util.List;

public class GoodsItemAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<GoodsItem> itemsList;
    /**
     * Shared by every row: shows a fallback drawable when loading fails, clears a recycled view
     * before loading so it doesn't briefly show an old picture, and caches in memory and on disk.
     */
    DisplayImageOptions options;


    public GoodsItemAdapter(Context context, List<GoodsItem> items) {
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.list_of_fuel)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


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
        // The position serves as the id, so an id belongs to a slot rather than to a particular
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsItem currItem = itemsList.get(position);

        ViewHolder viewHolder;

        // A null convertView means no recycled row is available. Otherwise the holder saved in its
        // tag is reused, so findViewById runs only once per row.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_good, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.goodName.setText(currItem.title);
        // An empty image path hides the picture with INVISIBLE, which still keeps its layout space
        // so titles stay aligned.
        if (currItem.image.length() > 0) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // image paths start with '/', which is dropped before appending to the base URL
            ImageLoader.getInstance().displayImage("https://api.fuelapp.example/" + currItem.image.substring(1), viewHolder.image, options);
        } else {
            viewHolder.image.setVisibility(View.INVISIBLE);
        }
        // A positive bonusPrice wins, otherwise price50 is shown. For example, bonusPrice 0 and
        // price50 120 shows "120".
        if (currItem.bonusPrice > 0) {
            viewHolder.bonuses.setText(String.valueOf(currItem.bonusPrice));
        } else {
            viewHolder.bonuses.setText(String.valueOf(currItem.price50));
        }
        if (currItem.goodsType.equals(GoodsItem.INS)) {
            viewHolder.preIns.setImageDrawable(mContext.getResources().getDrawable(R.drawable.filling));
        }
        if (currItem.goodsType.equals(GoodsItem.PRE)) {
            viewHolder.preIns.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pre));
        }

        // The singular or plural label is chosen from the text just set, not from a number. Only a
        // shown value of exactly "1" gets the singular string.
        if ("1".equals("" + viewHolder.bonuses.getText())) {
            viewHolder.bonusesText.setText(mContext.getResources().getString(R.string.point));
        } else {
            viewHolder.bonusesText.setText(mContext.getResources().getString(R.string.points));
        }


        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    public class ViewHolder {

        public TextView goodName;
        public TextView bonuses;
        public TextView bonusesText;
        public ImageView preIns;
        public ImageView image;

        public ViewHolder(View convertView) {

            goodName = (TextView) convertView.findViewById(R.id.good_name);
            bonuses = (TextView) convertView.findViewById(R.id.bonuses);
            bonusesText = (TextView) convertView.findViewById(R.id.bonuses_text);
            preIns = (ImageView) convertView.findViewById(R.id.pre_ins);
            image = (ImageView) convertView.findViewById(R.id.image);
        }
    }



}
