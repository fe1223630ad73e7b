/*
 * Binds a list of stations to rows showing the name, the joined fuel names, the distance and a
 * favourite toggle. getView reuses rows through a view holder kept in the row's tag and attaches
 * fresh listeners on every bind. A row click passes its position to the BtnClickListener, and the
 * map marker opens MapFragment showing only that station. Both favourite controls flip isFav, then
 * store or delete the station through the Azs DAO. Turning a favourite off also removes the item
 * from itemsList and refreshes the list, so that list is changed in place.
 */
package com.cynovia.ukraine.adapters;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.fragments.MapFragment;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.BtnClickListener;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.objects.ItemsProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AzsItemAdapter extends BaseAdapter implements ItemsProvider{

    protected final Context mContext;
    protected final LayoutInflater lInflater;
    protected List<AzsItem> itemsList;

    /**
     * May be null, in which case row clicks do nothing.
     */
    private BtnClickListener mClickListener = null;

    /**
     * The context must be an ActionBarActivity, because the map marker casts it to one to reach
     * the fragment manager.
     */
    public AzsItemAdapter(Context context, List<AzsItem> itemsList, BtnClickListener listener) {
        super();
        this.mContext = context;
        this.itemsList = itemsList;
        this.lInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClickListener = listener;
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
        AzsItemViewHolder viewHolder;
        final AzsItem currItem = itemsList.get(position);

        // A row is inflated only when no recycled view is offered; otherwise its holder is read
        // back from the tag.
        if (convertView == null) {
            convertView = lInflater.inflate(
                    R.layout.item_azs, null);

            viewHolder = new AzsItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AzsItemViewHolder) convertView.getTag();
        }

        // When the name, fuel list or distance is null, the TextView is not updated and keeps
        // whatever the recycled row last showed.
        if (currItem.getAzs() != null) {
            viewHolder.nameTextView.setText(currItem.getAzs());
        }
        if (currItem.fuel != null) {
        	 List<FuelItem> fuels = currItem.fuel;
        	 String names = "";
        	 // With several fuels each name gets ", " appended, and the last two characters are
        	 // cut off; for fuels A and B that gives "A, B, ", then "A, B". An empty list clears
        	 // the text, and a single fuel is shown as it is.
        	 if(fuels.size() > 1) {
        		 for(int i = 0; i < fuels.size(); i++) {
        			 names = names + fuels.get(i).name.toString() + ", ";
        		 }
        		 viewHolder.fuelTextView.setText(names.substring(0, names.length() - 2));
        	 } else if(fuels.isEmpty()) {
        		 viewHolder.fuelTextView.setText("");
        	 } else {
        		 viewHolder.fuelTextView.setText(fuels.get(0).name.toString());
        	 }
        }
        if (currItem.getAzsDistance() != null) {
            viewHolder.distanceTextView.setText(currItem.getAzsDistance());
        }

        // Listeners are set on every bind so they hold this bind's position and item, not those of
        // the row's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onBtnClick(position);
                }
            }
        });

        // The single station is wrapped in a list for MapFragment, which replaces map_container;
        // adding the change to the back stack lets Back return to the list.
        convertView.findViewById(R.id.marker_map_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AzsItem> items = new ArrayList<AzsItem>();
                items.add(currItem);
                ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.map_container, MapFragment.newInstance(items), "fragment")
                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }
        });

        // The label and the checkbox are both driven from isFav, so they always show the same
        // state after a bind.
        viewHolder.favText.setText(currItem.isFav ? Shell.getInstance().getString(R.string.remove_from_fav) : Shell.getInstance().getString(R.string.add_to_fav));
        viewHolder.favorites.setChecked(currItem.isFav);
        // A final copy of the holder so the click listeners can update this row's views.
        final AzsItemViewHolder finalViewHolder = viewHolder;
        convertView.findViewById(R.id.add_to_fav_azs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag is flipped before the database call: true creates the station's
                    // record, false deletes it and drops it from itemsList. If the database call
                    // throws, the flipped flag stays and the views are not updated.
                    currItem.isFav = !currItem.isFav;
                    if(currItem.isFav) {
                        HelperFactory.getHelper().getAzsDAO().create(currItem);
                    } else {
                        HelperFactory.getHelper().getAzsDAO().delete(currItem);
                        itemsList.remove(position);
                        notifyDataSetChanged();
                    }
                    finalViewHolder.favText.setText(currItem.isFav ? Shell.getInstance().getString(R.string.remove_from_fav) : Shell.getInstance().getString(R.string.add_to_fav));
                    finalViewHolder.favorites.setChecked(currItem.isFav);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        // Gives the checkbox the same toggle as the label above, so either control changes the
        // favourite state.
        viewHolder.favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    currItem.isFav = !currItem.isFav;
                    if(currItem.isFav) {
                        HelperFactory.getHelper().getAzsDAO().create(currItem);
                    } else {
                        HelperFactory.getHelper().getAzsDAO().delete(currItem);
                        itemsList.remove(position);
                        notifyDataSetChanged();
                    }
                    finalViewHolder.favText.setText(currItem.isFav ? Shell.getInstance().getString(R.string.remove_from_fav) : Shell.getInstance().getString(R.string.add_to_fav));
                    finalViewHolder.favorites.setChecked(currItem.isFav);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    public class AzsItemViewHolder {
        public TextView nameTextView;
        public TextView fuelTextView;
        public TextView distanceTextView;
        public CheckBox favorites;
        public TextView favText;

        public AzsItemViewHolder(View convertView) {
            nameTextView = (TextView) convertView
                    .findViewById(R.id.item_asz_name);
            fuelTextView = (TextView) convertView.findViewById(R.id.item_asz_fuel);
            distanceTextView = (TextView) convertView.findViewById(R.id.item_azs_distance);
            favorites = (CheckBox) convertView.findViewById(R.id.img_fav);
            favText = (TextView) convertView.findViewById(R.id.is_fav);
        }
    }

    /**
     * Refills the existing list object rather than replacing it, and does nothing if itemsList is
     * null. It does not call notifyDataSetChanged itself.
     */
    @Override
    public void setItemsList(List listItems) {
        if (itemsList != null) {
            itemsList.clear();
            itemsList.addAll(listItems);
        }
    }

    @Override
    public List getItemsList() {
        return itemsList;
    }
}
