/*
 * Shows fuel rows, each with an icon chosen by comparing the item's id to FuelItem constants and a
 * price followed by the currency label. Rows are recycled through a view holder kept in the row's
 * tag, and setItemsList swaps the contents of the same list.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.objects.ItemsProvider;

import java.util.List;

public class FuelItemAdapter extends BaseAdapter implements ItemsProvider{

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<FuelItem> itemsList;

    public FuelItemAdapter(Context context, List<FuelItem> itemsList) {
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
        FuelItemViewHolder viewHolder;
        FuelItem currItem = itemsList.get(position);

        if(convertView == null){
            convertView = lInflater.inflate(R.layout.item_fuel, null);
            viewHolder = new FuelItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (FuelItemViewHolder)convertView.getTag();
        }

        // These checks are separate ifs rather than else-ifs, so if an id matched more than one
        // constant the last match would win. An id that matches none sets no icon, so the row
        // keeps its layout default or the icon from its last use.
        if(currItem.id == FuelItem.A_92 )
            viewHolder.fuelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.y_a92));
        if(currItem.id == FuelItem.DP)
            viewHolder.fuelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.y_dp));
        if(currItem.id == FuelItem.GAS)
            viewHolder.fuelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.y_gas));
        if(currItem.id == FuelItem.VP_DIESEL)
            viewHolder.fuelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.y_vp_diesel));
        if(currItem.id == FuelItem.A_95)
            viewHolder.fuelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.y_a95));
        if(currItem.id == FuelItem.VP_95)
            viewHolder.fuelImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.y_vp_95));
        // The price is turned into text with String.valueOf, followed by a space and the currency
        // string; for example, price 25.5 shows as "25.5" and then the label.
        viewHolder.fuelPrice.setText(String.valueOf(currItem.price)+" "+mContext.getString(R.string.uah));
        return convertView;
    }

    public class FuelItemViewHolder{
        public ImageView fuelImg;
        public TextView fuelPrice;

        public FuelItemViewHolder(View convertView){
            fuelImg = (ImageView)convertView.findViewById(R.id.fuel_img);
            fuelPrice = (TextView)convertView.findViewById(R.id.fuel_price);
        }
    }

    /**
     * Clears and refills the same list in place; it needs itemsList to be non-null and does not
     * call notifyDataSetChanged.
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
