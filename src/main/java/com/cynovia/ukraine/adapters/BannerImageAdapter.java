/*
 * Shows one banner image per row, loaded by Universal Image Loader from a fixed server base joined
 * with the item's image path. The shared options clear the view before each load, so a recycled
 * row never shows the old banner while a new one loads. Images are cached in memory and on disk,
 * and a fixed drawable is shown when a load fails.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.BannerItem;
import com.cynovia.ukraine.objects.ItemsProvider;

import java.util.List;

public class BannerImageAdapter extends BaseAdapter implements ItemsProvider{

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<BannerItem> itemsList;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnFail(R.drawable.list_of_fuel)
    .resetViewBeforeLoading(true)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();
    public BannerImageAdapter(Context context, List<BannerItem> itemsList) {
        super();
        this.mContext = context;
        this.itemsList = itemsList;
        this.lInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        BannerViewHolder viewHolder;
        BannerItem currItem = itemsList.get(position);

        // A row is inflated only when no recycled view is offered; otherwise its holder comes from
        // the tag.
        if(convertView == null){
            convertView = lInflater.inflate(R.layout.item_banner, null);
            viewHolder = new BannerViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (BannerViewHolder)convertView.getTag();
        }
        // The image path's first character is dropped before it is joined to the base, so "/a.png"
        // becomes "a.png". The path must be non-null and at least one character long, or substring
        // throws.
        ImageLoader.getInstance().displayImage("https://api.fuel-app.example/"+currItem.image.substring(1), viewHolder.imageView, options);
        return convertView;
    }

    public class BannerViewHolder{
        public ImageView imageView;
        public BannerViewHolder(View convertView){
            imageView = (ImageView)convertView.findViewById(R.id.banner_img);
        }
    }

    /**
     * Refills the same list object in place; itemsList must be non-null, and the caller must
     * refresh the view.
     */
    @Override
    public void setItemsList(List listItems) {
        itemsList.clear();
        itemsList.addAll(listItems);
    }

    @Override
    public List getItemsList() {
        return itemsList;
    }
}
