/*
 * Binds TransactionItem records to rows showing a date, a name, a goods name and a signed point
 * amount. getView inflates item_transaction only when no recycled row is given, caches its views
 * in a ViewHolder on the tag, and rebinds every field. The sign of bonuses chooses the color, icon
 * and whether the minus sign is dropped; its value picks the singular or plural label. Like the
 * fuel adapter, it implements ItemsProvider by clearing and refilling the list it was built with,
 * so the caller's list object is shared and changed in place.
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
import com.cynovia.ukraine.objects.ItemsProvider;
import com.cynovia.ukraine.objects.TransactionItem;

import java.util.List;

public class TransactionItemAdapter extends BaseAdapter implements ItemsProvider {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<TransactionItem> itemsList;


    public TransactionItemAdapter(Context context, List<TransactionItem> items) {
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
        // The position is returned as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TransactionItem currItem = itemsList.get(position);

        ViewHolder viewHolder;

        // A new row is inflated and tagged with its holder only when nothing is recycled.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_transaction, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.dateOf.setText(currItem.dateOf);
        viewHolder.name.setText(currItem.name);
        viewHolder.goodName.setText(currItem.goodName);
        // Example: 25 shows "25" in plus color with the plus icon. -25 shows "25" in minus color
        // with the minus icon. 0 shows "0" in plus color with no icon.
        if (currItem.bonuses > 0) {
            viewHolder.bonuses.setText(String.valueOf(currItem.bonuses));
            viewHolder.bonuses.setTextColor(mContext.getResources().getColor(R.color.plus));
            // The label takes the same color as the number in every branch, so both read as one
            // value.
            viewHolder.bonusesText.setTextColor(mContext.getResources().getColor(R.color.plus));
            viewHolder.plusMinus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.plus));
        } else if (currItem.bonuses < 0) {
            // drop the leading '-' since the minus icon shows the sign
            viewHolder.bonuses.setText(String.valueOf(currItem.bonuses).substring(1));
            viewHolder.bonuses.setTextColor(mContext.getResources().getColor(R.color.minus));
            viewHolder.bonusesText.setTextColor(mContext.getResources().getColor(R.color.minus));
            viewHolder.plusMinus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.minus));
        } else {
            viewHolder.bonuses.setText(String.valueOf(currItem.bonuses));
            viewHolder.bonuses.setTextColor(mContext.getResources().getColor(R.color.plus));
            viewHolder.bonusesText.setTextColor(mContext.getResources().getColor(R.color.plus));
            // For zero the icon is cleared explicitly so a recycled row that showed plus or minus
            // does not keep it.
            viewHolder.plusMinus.setImageDrawable(null);
        }

        // Only exactly 1 takes the singular label. The test uses the signed value, so -1 displays
        // "1" but with the plural label.
        if (currItem.bonuses == 1) {
            viewHolder.bonusesText.setText(mContext.getResources().getString(R.string.point));
        } else {
            viewHolder.bonusesText.setText(mContext.getResources().getString(R.string.points));
        }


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
     * Caches the six child views of a transaction row so rebinding needs no lookups.
     */
    public class ViewHolder {

        public TextView dateOf;
        public TextView name;
        public TextView goodName;
        public TextView bonuses;
        public TextView bonusesText;
        public ImageView plusMinus;

        public ViewHolder(View convertView) {

            dateOf = (TextView) convertView.findViewById(R.id.date_of);
            name = (TextView) convertView.findViewById(R.id.name);
            goodName = (TextView) convertView.findViewById(R.id.good_name);
            bonuses = (TextView) convertView.findViewById(R.id.bonuses);
            bonusesText = (TextView) convertView.findViewById(R.id.bonuses_text);
            plusMinus = (ImageView) convertView.findViewById(R.id.plus_minus);
        }
    }
}
