/*
 * Binds MenuItem objects to rows built from adapter_fragment_security_item, each showing an icon
 * resource and a title. It uses the same inflate-once, holder-in-tag pattern as the menu adapter
 * but with its own layout and view ids, so the two row designs can change independently. Both
 * fields are rewritten on every getView call, so recycled rows carry nothing over.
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
import com.cynovia.ukraine.objects.MenuItem;

import java.util.List;

public class SecurityItemAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<MenuItem> itemsList;


    public SecurityItemAdapter(Context context, List<MenuItem> items) {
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
        // The position is the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuItem currItem = itemsList.get(position);

        MenuItemViewHolder viewHolder;

        // Inflates only when the list has no recycled row to offer; otherwise the cached holder is
        // taken from the tag.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.adapter_fragment_security_item, null);
            viewHolder = new MenuItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuItemViewHolder) convertView.getTag();
        }

        viewHolder.iconImageView.setImageResource(currItem.imageRes);
        viewHolder.titleTextView.setText(currItem.title);

        return convertView;
    }


    /**
     * Looks up icon_security and text_security once per inflated row.
     */
    public class MenuItemViewHolder {

        public ImageView iconImageView;
        public TextView titleTextView;

        public MenuItemViewHolder(View convertView) {
            iconImageView = (ImageView) convertView.findViewById(R.id.icon_security);
            titleTextView = (TextView) convertView.findViewById(R.id.text_security);
        }
    }
}
