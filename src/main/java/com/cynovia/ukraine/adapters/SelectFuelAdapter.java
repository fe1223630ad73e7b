/*
 * Shows FuelItem names in rows built from item_fuel_dialog. It implements ItemsProvider so callers
 * can replace the contents. setItemsList empties and refills the same list object the constructor
 * received, so that list is shared with the caller and changes in place. getItemsList hands back
 * that live list. setItemsList does not itself notify the widget, so the display updates only
 * after a refresh is triggered elsewhere.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.objects.ItemsProvider;

import java.util.List;

public class SelectFuelAdapter extends BaseAdapter implements ItemsProvider {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<FuelItem> itemsList;

    public SelectFuelAdapter(Context context, List<FuelItem> items) {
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
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FuelItem currItem = itemsList.get(position);

        FuelItemViewHolder viewHolder;

        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_fuel_dialog, null);
            viewHolder = new FuelItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FuelItemViewHolder) convertView.getTag();
        }

        viewHolder.fuelName.setText(currItem.name);

        return convertView;
    }

    @Override
    public void setItemsList(List listItems) {
        itemsList.clear();
        itemsList.addAll(listItems);
    }

    @Override
    public List getItemsList() {
        return itemsList;
    }

    /**
     * Keeps the fuel_name view so a reused row only needs its text reset.
     */
    public class FuelItemViewHolder {
        public TextView fuelName;

        public FuelItemViewHolder(View convertView) {
            fuelName = (TextView) convertView.findViewById(R.id.fuel_name);
        }
    }


}
