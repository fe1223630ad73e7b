/*
 * Lists basket goods with a title, an image, a bonus price and an optional cash price, each with a
 * checkbox. Which items are checked is kept in a Set, not in the row views, so recycled rows take
 * their checked state from it. The Set can be read or replaced through getCheckedItems and
 * setCheckedItems, and each checkbox change adds or removes its item. Images load as in the banner
 * list, with caching, a view reset before loading and a fallback drawable.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.GoodsBasketItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoodsBasketItemAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<GoodsBasketItem> itemsList;
    /**
     * Set membership depends on GoodsBasketItem's equals and hashCode, and checked items stay in
     * the set even after they scroll out of view.
     */
    private Set<GoodsBasketItem> checkedItems;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.list_of_fuel)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public Set<GoodsBasketItem> getCheckedItems() {
        return checkedItems;
    }

    /**
     * The adapter keeps the passed set itself, so later checks change the caller's set; rows show
     * the new state only when they are next bound.
     */
    public void setCheckedItems(Set<GoodsBasketItem> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public GoodsBasketItemAdapter(Context context, List<GoodsBasketItem> itemsList) {
        super();
        this.mContext = context;
        this.itemsList = itemsList;
        this.lInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItems = new HashSet<GoodsBasketItem>();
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
        ViewHolder viewHolder;
        final GoodsBasketItem currItem = itemsList.get(position);

        if (convertView == null) {
            convertView = lInflater.inflate(
                    R.layout.item_good_basket, null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.goodName.setText(currItem.goodsItem.title);
        // The image path's first character is dropped before it is joined to the base; the path
        // must be non-null and non-empty.
        ImageLoader.getInstance().displayImage("https://api.fuel-app.example/"+currItem.goodsItem.image.substring(1), viewHolder.image, options);
        // A positive bonus price wins, and otherwise price50 is shown; with bonusPrice 0 and
        // price50 30, the row shows "30".
        if(currItem.goodsItem.bonusPrice > 0)
            viewHolder.bonuses.setText(String.valueOf(currItem.goodsItem.bonusPrice));
        else
            viewHolder.bonuses.setText(String.valueOf(currItem.goodsItem.price50));
        // The singular label is used only when the text shown is exactly "1"; appending "" turns
        // the CharSequence into a String before the compare.
        if("1".equals(viewHolder.bonuses.getText()+""))
            viewHolder.bonusesText.setText(mContext.getResources().getString(R.string.point));
        else
            viewHolder.bonusesText.setText(mContext.getResources().getString(R.string.points));
        // Items paid partly in points also show the cash part and the currency label; other items
        // hide both.
        if(currItem.isPoints){
            viewHolder.cost.setVisibility(View.VISIBLE);
            viewHolder.uah.setVisibility(View.VISIBLE);
            viewHolder.cost.setText(String.valueOf(currItem.goodsItem.cachPrice50));
        }else{
            viewHolder.cost.setVisibility(View.GONE);
            viewHolder.uah.setVisibility(View.GONE);
        }
        // The old listener is removed before setChecked. Otherwise setting a recycled row's state
        // would fire the previous item's listener and change the set for the wrong item.
        viewHolder.checkGood.setOnCheckedChangeListener(null);
        viewHolder.checkGood.setChecked(checkedItems.contains(currItem));
        viewHolder.checkGood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the item and refreshes the list. Unchecking removes it only if it
                // is in the set.
                if(isChecked){
                    checkedItems.add(currItem);
                    notifyDataSetChanged();
                }else{
                    if(!checkedItems.contains(currItem))return;
                    else{
                        checkedItems.remove(currItem);
                    }
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView goodName;
        public TextView bonuses;
        public TextView bonusesText;
        public TextView cost;
        public TextView uah;
        public CheckBox checkGood;
        public ImageView image;
        public ViewHolder(View convertView) {
            goodName = (TextView) convertView
                    .findViewById(R.id.good_name);
            bonuses = (TextView)convertView.findViewById(R.id.bonuses);
            bonusesText = (TextView)convertView.findViewById(R.id.bonuses_text);
            cost = (TextView) convertView.findViewById(R.id.cost);
            uah = (TextView) convertView.findViewById(R.id.uah);
            checkGood = (CheckBox)convertView.findViewById(R.id.check_good);
            image = (ImageView)convertView.findViewById(R.id.image);
        }
    }
}
