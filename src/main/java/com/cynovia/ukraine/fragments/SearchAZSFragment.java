/*
 * Shows a list of stations loaded from the server, marks the ones stored as favourites in the
 * local database, and lets the user filter them by fuel and facility, show only favourites, or
 * open a map or calculation fragment in R.id.map_container. A load goes from getAzs, which the
 * Otto bus also calls on OnLike posts, to LocalAzsAsyncTask, whose GetStation response replaces
 * azsItems and the static catalogs, builds the adapter and starts sortPhantom. The static flags
 * and lists outlive the fragment and are shared by every instance, so filter choices and the
 * calculate state survive view recreation. The bus is registered in onViewCreated before the first
 * load and unregistered in onDestroyView.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.adapters.AzsItemAdapter;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.BtnClickListener;
import com.cynovia.ukraine.objects.FacilityItem;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.phantoms.AbstractSortPhantom;
import com.cynovia.ukraine.phantoms.SortAzsPhantom;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetStation;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.SearchLocation;
import com.cynovia.ukraine.utils.UserPreferences;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchAZSFragment extends BaseFragment
{

    /**
     * Full station list from the latest non-empty server response; filters and the favourite view
     * are derived from it and never shrink it. It is emptied again in onViewCreated, so a size of
     * zero means "not loaded yet" to the map and calculate controls.
     */
    private ArrayList<AzsItem> azsItems = new ArrayList<AzsItem>();
    private ListView listView;
    private ProgressBar progress;
    /**
     * Favourites read from the local database; refreshed on every successful load and on every
     * favourite click, and kept unchanged when that read throws SQLException.
     */
    private List<AzsItem> favAzsItems = new ArrayList<AzsItem>();
    private List<AzsItem> userFavAzsItems = new ArrayList<AzsItem>();
    private View empty;
    private Context mContext;
    private View filterControl, favouriteControl, calculateControl;
    /**
     * True while the list is the visible view and false once the map has been opened; static, so
     * it is also read after recreation and handed to CalculateFragment.
     */
    public static boolean isListSelected = false;
    /**
     * Set when the calculation fragment is open; initControls reopens that fragment on the next
     * view creation when this is still true, and the back stack listener clears it once the stack
     * is empty.
     */
    public static boolean isCalculateSelected = false;

    /**
     * Catalogs of every fuel and facility, replaced from each successful station response;
     * setFuels and setFacility can only select entries present here, so filtering does nothing
     * before the first load.
     */
    public static List<FuelItem> staticFuels = new ArrayList<FuelItem>();
    public static List<FacilityItem> staticFacility = new ArrayList<FacilityItem>();

    /**
     * Current filter selection, built from entries of the static catalogs; an empty pair means no
     * filtering. Static, so a choice made in one dialog is the starting state of the next.
     */
    public static List<FuelItem> userFuels = new ArrayList<FuelItem>();
    public static List<FacilityItem> userFacility = new ArrayList<FacilityItem>();

    /**
     * Toggle state of the filter dialog buttons. Each dialog starts them from userFuels and
     * userFacility, so a toggle in a closed dialog does not carry over.
     */
    boolean isA92,
            isDp,
            isGas,
            isVpDiesel,
            isA95,
            isVp95,
            isStore,
            isWC,
            isWifi,
            isCafe,
            isCoffee,
            isShellCafe;

    /**
     * Set by each successful response, and replaced by a placeholder built from nulls when
     * favourites are turned off; the apply and favourite branches check it for null before use.
     */
    private AzsItemAdapter adapter;

    /**
     * Rebuilt in every onViewCreated; it is handed the current adapter before each startTask call,
     * and the location callback starts it again once a fix arrives.
     */
    private AbstractSortPhantom<AzsItem> sortPhantom;

    public SearchAZSFragment()
    {
        // BaseFragment receives the layout id, so the view is presumably inflated there;
        // onViewCreated then looks up views from R.layout.fragment_search_azs.
        super(R.layout.fragment_search_azs);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Holds the host activity; it is later cast to ActionBarActivity for fragment
        // transactions, so the host must be one.
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The list is the first view shown, so every new instance starts in list mode, even if a
        // previous instance left the static flag false.
        isListSelected = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The list action is shown in its "on" state and disabled because the list is already on
        // screen; only the map action is handled below.
        inflater.inflate(R.menu.menu_search_azs_actions, menu);
        MenuItem listMenuItem = menu.findItem(R.id.action_list);
        listMenuItem.setIcon(getResources().getDrawable(R.drawable.list_on));
        listMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_map:
                // A non-empty azsItems means a response has arrived and the adapter exists; before
                // that the user only gets the loading toast.
                if (azsItems.size() > 0)
                {
                    // Cleared before the transaction so the filter and favourite handlers know the
                    // map is in front. The map gets the adapter's current list, so any filter or
                    // favourite view carries over; the back stack entry lets Back return to the
                    // list.
                    isListSelected = false;
                    ((ActionBarActivity) mContext).getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.map_container, MapFragment.newInstance((ArrayList<AzsItem>) adapter.getItemsList()), "fragment")
                            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit();
                } else
                {
                    showToast(getString(R.string.loading));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A new instance is made per view; the adapter is only attached once a response arrives.
        sortPhantom = new SortAzsPhantom(mContext);

        progress = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        listView = (ListView) view.findViewById(R.id.list_azs);
        empty = view.findViewById(R.id.empty);
        // Reset so "loaded" checks fail until this view's own request succeeds, even though the
        // fragment object may keep an older list.
        azsItems = new ArrayList<AzsItem>();
        // Registered before getAzs so an OnLike posted while the first load is running already
        // reaches this fragment.
        BusHelper.INSTANCE.register(this);

        // Blank spacer the height of R.dimen.dimen_tab at the top of the list. It is added before
        // any adapter is set, which ListView required before API 19.
        View headerView = new View(getActivity());

        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dimen_tab)));

        listView.addHeaderView(
                headerView
        );
        // getAzs ignores its argument, so null is allowed for this direct call.
        getAzs(null);
        // Control listeners, the back stack listener, the location request and the possible
        // reopening of the calculation fragment are all set up here, after the load has been
        // started.
        initControls(view);
    }

    private void initControls(View view)
    {
        filterControl = view.findViewById(R.id.control_filter);
        favouriteControl = view.findViewById(R.id.control_favourite);
        calculateControl = view.findViewById(R.id.control_calculation);

        // These are the same views as the three controls above, cast to TextView so their text
        // colour can show the state: white while active, yellow otherwise.
        final TextView txt_filter = (TextView) view.findViewById(R.id.control_filter);
        final TextView txt_fav = (TextView) view.findViewById(R.id.control_favourite);
        final TextView txt_calc = (TextView) view.findViewById(R.id.control_calculation);

        filterControl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click while the dialog is open does nothing; the selected state is cleared
                // only by the dialog's apply or close button.
                if (!filterControl.isSelected())
                {
                    filterControl.setSelected(true);
                    // Opening the filter pops the top back stack entry, which closes the
                    // calculation fragment. The calculate control itself is reset by the back
                    // stack listener once the stack reaches zero entries.
                    if (calculateControl.isSelected())
                    {
                        getFragmentManager().popBackStack();
                    }
                    txt_filter.setTextColor(getResources().getColor(android.R.color.white));
                    // A translucent full-screen dialog with no title, made fresh on every open;
                    // its buttons are local, and only the field flags carry their state to the
                    // apply handler.
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.fragment_filter, null);

                    final Button a92 = (Button) dialogView.findViewById(R.id.a92);
                    final Button dp = (Button) dialogView.findViewById(R.id.dp);
                    final Button gas = (Button) dialogView.findViewById(R.id.gas);
                    final Button vpDiesel = (Button) dialogView.findViewById(R.id.vp_diesel);
                    final Button a95 = (Button) dialogView.findViewById(R.id.a95);
                    final Button vp95 = (Button) dialogView.findViewById(R.id.vp_95);
                    // All toggles start off and are then switched on for each id already in
                    // userFuels or userFacility, so the dialog opens showing the current filter.
                    isA92 = isDp = isGas = isVpDiesel = isA95 = isVp95 = isStore = isWC = isWifi = isCafe = isCoffee = isShellCafe = false;

                    // An entry matches by id, so a duplicate id in userFuels only sets the same
                    // flag and background again.
                    if(!userFuels.isEmpty())
                    {
                        for (int j = 0; j < userFuels.size(); j++)
                        {
                            if(userFuels.get(j).id == FuelItem.A_92)
                            {
                                isA92 = true;
                                a92.setBackgroundResource(R.drawable.petrol2);
                            }

                            if(userFuels.get(j).id == FuelItem.DP)
                            {
                                isDp = true;
                                dp.setBackgroundResource(R.drawable.petrol2);
                            }

                            if(userFuels.get(j).id == FuelItem.GAS)
                            {
                                isGas = true;
                                gas.setBackgroundResource(R.drawable.petrol2);
                            }

                            if(userFuels.get(j).id == FuelItem.VP_DIESEL)
                            {
                                isVpDiesel = true;
                                vpDiesel.setBackgroundResource(R.drawable.petrol2);
                            }

                            if(userFuels.get(j).id == FuelItem.A_95)
                            {
                                isA95 = true;
                                a95.setBackgroundResource(R.drawable.petrol2);
                            }

                            if(userFuels.get(j).id == FuelItem.VP_95)
                            {
                                isVp95 = true;
                                vp95.setBackgroundResource(R.drawable.petrol2);
                            }
                        }
                    }

                    // Each fuel button flips its flag and swaps its background between petrol2 and
                    // transparent; nothing is written to userFuels until apply is pressed.
                    a92.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isA92 = !isA92;
                            a92.setBackgroundResource(isA92 ? R.drawable.petrol2 : android.R.color.transparent);
                        }
                    });
                    dp.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isDp = !isDp;
                            dp.setBackgroundResource(isDp ? R.drawable.petrol2 : android.R.color.transparent);
                        }
                    });
                    gas.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isGas = !isGas;
                            gas.setBackgroundResource(isGas ? R.drawable.petrol2 : android.R.color.transparent);
                        }
                    });
                    vpDiesel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isVpDiesel = !isVpDiesel;
                            vpDiesel.setBackgroundResource(isVpDiesel ? R.drawable.petrol2 : android.R.color.transparent);
                        }
                    });
                    a95.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isA95 = !isA95;
                            a95.setBackgroundResource(isA95 ? R.drawable.petrol2 : android.R.color.transparent);
                        }
                    });
                    vp95.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isVp95 = !isVp95;
                            vp95.setBackgroundResource(isVp95 ? R.drawable.petrol2 : android.R.color.transparent);
                        }
                    });

                    final Button store = (Button) dialogView.findViewById(R.id.store);
                    final Button wc = (Button) dialogView.findViewById(R.id.wc);
                    final Button shellCafe = (Button) dialogView.findViewById(R.id.shell_cafe);
                    final Button wiFi = (Button) dialogView.findViewById(R.id.wi_fi);
                    final Button cafe = (Button) dialogView.findViewById(R.id.cafe);
                    final Button coffee = (Button) dialogView.findViewById(R.id.coffee);

                    // Same seeding as for fuels, using the button_border background for the
                    // facility buttons.
                    if(!userFacility.isEmpty())
                    {
                        for (int j = 0; j < userFacility.size(); j++)
                        {
                            if(userFacility.get(j).id == FacilityItem.SHOP)
                            {
                                isStore = true;
                                store.setBackgroundResource(R.drawable.button_border);
                            }

                            if(userFacility.get(j).id == FacilityItem.WC)
                            {
                                isWC = true;
                                wc.setBackgroundResource(R.drawable.button_border);
                            }

                            if(userFacility.get(j).id == FacilityItem.SHELL)
                            {
                                isShellCafe = true;
                                shellCafe.setBackgroundResource(R.drawable.button_border);
                            }

                            if(userFacility.get(j).id == FacilityItem.WIFI)
                            {
                                isWifi = true;
                                wiFi.setBackgroundResource(R.drawable.button_border);
                            }

                            if(userFacility.get(j).id == FacilityItem.CAFE)
                            {
                                isCafe = true;
                                cafe.setBackgroundResource(R.drawable.button_border);
                            }

                            if(userFacility.get(j).id == FacilityItem.COFFEE)
                            {
                                isCoffee = true;
                                coffee.setBackgroundResource(R.drawable.button_border);
                            }
                        }
                    }

                    // Facility toggles work like the fuel ones; the selection stays in the boolean
                    // fields until apply.
                    store.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isStore = !isStore;
                            store.setBackgroundResource(isStore ? R.drawable.button_border : android.R.color.transparent);
                        }
                    });
                    wc.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isWC = !isWC;
                            wc.setBackgroundResource(isWC ? R.drawable.button_border : android.R.color.transparent);
                        }
                    });
                    shellCafe.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isShellCafe = !isShellCafe;
                            shellCafe.setBackgroundResource(isShellCafe ? R.drawable.button_border : android.R.color.transparent);
                        }
                    });
                    wiFi.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isWifi = !isWifi;
                            wiFi.setBackgroundResource(isWifi ? R.drawable.button_border : android.R.color.transparent);
                        }
                    });
                    cafe.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isCafe = !isCafe;
                            cafe.setBackgroundResource(isCafe ? R.drawable.button_border : android.R.color.transparent);
                        }
                    });
                    coffee.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isCoffee = !isCoffee;
                            coffee.setBackgroundResource(isCoffee ? R.drawable.button_border : android.R.color.transparent);
                        }
                    });
                    // The apply and close listeners are attached after show(), which is fine
                    // because both only run on later clicks.
                    dialog.setContentView(dialogView);
                    dialog.show();
                    dialogView.findViewById(R.id.apply)
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Apply writes all twelve flags into the static selection
                                    // lists, then refreshes whichever view is in front.
                                    dialog.dismiss();
                                    filterControl.setSelected(false);
                                    txt_filter.setTextColor(getResources().getColor(R.color.yellow));

                                    // Each call adds or removes one id. For example, with WC
                                    // toggled on and SHOP toggled off, WC's catalog entry is
                                    // appended unless it is already present, and every SHOP entry
                                    // is removed.
                                    setFacility(isStore, FacilityItem.SHOP);
                                    setFacility(isWC, FacilityItem.WC);
                                    setFacility(isShellCafe, FacilityItem.SHELL);
                                    setFacility(isWifi, FacilityItem.WIFI);
                                    setFacility(isCafe, FacilityItem.CAFE);
                                    setFacility(isCoffee, FacilityItem.COFFEE);

                                    setFuels(isA92, FuelItem.A_92);
                                    setFuels(isDp, FuelItem.DP);
                                    setFuels(isGas, FuelItem.GAS);
                                    setFuels(isVpDiesel, FuelItem.VP_DIESEL);
                                    setFuels(isA95, FuelItem.A_95);
                                    setFuels(isVp95, FuelItem.VP_95);

                                    // Map in front: the back stack is popped, closing the map, and
                                    // the adapter gets the filtered list. The fragment stays in
                                    // map mode, because isListSelected is not changed here.
                                    if (azsItems.size() > 0 && !isListSelected)
                                    {
                                        getFragmentManager().popBackStack();
                                        if(filterAzs(userFuels, userFacility, azsItems) != null)
                                        {
                                            // Passing the result through a HashSet removes entries
                                            // that are equal under AzsItem's equals and hashCode,
                                            // but leaves the order undefined. filterAzs runs a
                                            // second time here to get the list.
                                            List<AzsItem> newList = new ArrayList<AzsItem>(new HashSet<AzsItem>(filterAzs(userFuels, userFacility, azsItems)));
                                            adapter.setItemsList(newList);
                                        }
                                    }
                                    else if (isListSelected)
                                    {
                                        // List in front: besides replacing the items, the adapter
                                        // is notified and sortPhantom is run again over it,
                                        // because the HashSet step lost the order.
                                        if(filterAzs(userFuels, userFacility, azsItems) != null)
                                        {
                                            List<AzsItem> newList = new ArrayList<AzsItem>(new HashSet<AzsItem>(filterAzs(userFuels, userFacility, azsItems)));
                                            if(adapter != null)
                                            {
                                                adapter.setItemsList(newList);
                                                adapter.notifyDataSetChanged();
                                                sortPhantom.setAdapter(adapter);
                                                sortPhantom.startTask();
                                            }
                                        }
                                    }
                                }
                            });
                    // Close only dismisses the dialog and resets the control colour, so toggles
                    // made since opening are dropped and the stored filter stays as it was.
                    dialogView.findViewById(R.id.close)
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                    filterControl.setSelected(false);
                                    txt_filter.setTextColor(getResources().getColor(R.color.yellow));
                                }
                            });
                }
            }
        });



        favouriteControl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first click shows favourites, the next click on the selected control goes
                // back to all stations.
                if (!favouriteControl.isSelected())
                {
                    // azsItems is never set to null in this class, so this check always passes; an
                    // empty list simply gives an empty favourites view.
                    if (azsItems != null)
                    {
                        favouriteControl.setSelected(true);
                        // Showing favourites closes an open calculation fragment and clears its
                        // flag directly, instead of waiting for the back stack listener.
                        if (calculateControl.isSelected())
                        {
                            calculateControl.setSelected(false);
                            isCalculateSelected = false;

                            getActivity()
                                    .getSupportFragmentManager()
                                    .popBackStack();
                        }

                        txt_fav.setTextColor(getResources().getColor(android.R.color.white));


                        // The database is read on the main thread on every click; on SQLException
                        // the stack trace is printed and the view is left as it was.
                        try
                        {
                            favAzsItems = HelperFactory.getHelper().getAzsDAO().getFavouritesAzs();

                            // Favourites and loaded stations are matched by id. The live station
                            // gets the stored isFav, and the stored favourite gets fresh fuel,
                            // coordinates, distance, address and facility data so it can be
                            // filtered and shown like a loaded item. Favourites with no loaded
                            // match keep their database fields.
                            for (int j = 0; j < azsItems.size(); j++)
                            {
                                for (int i = 0; i < favAzsItems.size(); i++)
                                {
                                    if (favAzsItems.get(i).id == azsItems.get(j).id)
                                    {
                                        azsItems.get(j).isFav = favAzsItems.get(i).isFav;
                                        favAzsItems.get(i).fuel = azsItems.get(j).fuel;
                                        favAzsItems.get(i).lng = azsItems.get(j).lng;
                                        favAzsItems.get(i).lat = azsItems.get(j).lat;
                                        favAzsItems.get(i).distance = azsItems.get(j).distance;
                                        favAzsItems.get(i).address = azsItems.get(j).address;
                                        favAzsItems.get(i).facility = azsItems.get(j).facility;
                                    }
                                }
                            }
                            // Map in front: the favourites are posted on the bus with an onFav
                            // event. The cast needs the DAO's list to be an ArrayList at runtime.
                            if (azsItems.size() > 0 && !isListSelected)
                            {
                                BusHelper.INSTANCE.post(new BusHelper.onFav((ArrayList<AzsItem>) favAzsItems));

                            } else if (isListSelected)
                            {
                                if (adapter != null)
                                {
                                    // With no filter the full favourite list is shown. Otherwise
                                    // favourites go through the same fuel and facility filter and
                                    // duplicate removal as the main list, and sortPhantom then
                                    // runs over the adapter.
                                    if (userFuels.isEmpty() && userFacility.isEmpty())
                                    {
                                        adapter.setItemsList(favAzsItems);
                                        adapter.notifyDataSetChanged();
                                        sortPhantom.setAdapter(adapter);
                                        sortPhantom.startTask();
                                    }
                                    else
                                    {
                                        if(filterAzs(userFuels, userFacility, favAzsItems) != null)
                                        {
                                            List<AzsItem> newList = new ArrayList<AzsItem>(new HashSet<AzsItem>(filterAzs(userFuels, userFacility, favAzsItems)));
                                            adapter.setItemsList(newList);
                                        }
                                        adapter.notifyDataSetChanged();
                                        sortPhantom.setAdapter(adapter);
                                        sortPhantom.startTask();
                                    }
                                }
                            }
                        } catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } else
                {
                    // Deselecting favourites resets the colour and puts a placeholder built from
                    // nulls in the adapter field. The OnLike post below reaches getAzs through the
                    // bus, and the reload that follows attaches a new full adapter.
                    favouriteControl.setSelected(false);
                    txt_fav.setTextColor(getResources().getColor(R.color.yellow));
                    adapter = new AzsItemAdapter(mContext, null,
                            null);

                    if (!isListSelected)
                    {
                        // The map is told to show all stations again only when it is the view in
                        // front.
                        BusHelper.INSTANCE.post(new BusHelper.onFav(azsItems));
                    }
                    BusHelper.INSTANCE.post(new BusHelper.OnLike(true));
                }
            }
        });

        calculateControl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Both stored coordinates are set to 0.0F on every click, before either branch
                // runs.
                UserPreferences.saveParamsFloat("SELECTED_POSITION_LAT", 0.0F);
                UserPreferences.saveParamsFloat("SELECTED_POSITION_LNG", 0.0F);
                // The first click opens the calculation fragment over the map container. A second
                // click while selected closes it again, but only in list mode.
                if (!calculateControl.isSelected())
                {
                    if (azsItems != null)
                    {
                        if (azsItems.size() > 0)
                        {
                            // The favourite control is deselected in state only; its text colour
                            // is not reset here.
                            isCalculateSelected = true;
                            calculateControl.setSelected(true);
                            favouriteControl.setSelected(false);
                            txt_calc.setTextColor(getResources().getColor(android.R.color.white));
                            // CalculateFragment receives the full azsItems list, not the adapter's
                            // filtered one, and is told whether the list or the map was in front.
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.map_container, CalculateFragment.newInstance(azsItems, isListSelected), "fragment")
                                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .commit();
                        } else
                        {
                            showToast(getString(R.string.loading));
                        }
                    }
                } else
                {
                    if (isListSelected)
                    {
                        txt_calc.setTextColor(getResources().getColor(R.color.yellow));
                        // Popping the stack also fires the back stack listener, which clears the
                        // selection and colour once no entries remain.
                        getFragmentManager().popBackStack();
                        isCalculateSelected = false;
                    }
                }

            }
        });

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {

            @Override
            public void onBackStackChanged()
            {
                // The null check guards against callbacks after the fragment has been detached.
                // Only an empty stack resets the calculate control, so popping one of two entries
                // leaves it selected.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0)
                {
                    calculateControl.setSelected(false);
                    isCalculateSelected = false;
                    txt_calc.setTextColor(getResources().getColor(R.color.yellow));
                }

            }
        });

        SearchLocation.getInstance().getLocation(getActivity(), new SearchLocation.LocationResultListener()
        {
            @Override
            public void gotLocation(Location location)
            {
                // A null location leaves the previous one in place. A new one is stored globally
                // on Shell and sortPhantom is restarted, presumably so the order can use the new
                // position.
                if (location != null)
                {
                    Shell.setLocation(location);
                    sortPhantom.startTask();
                }
            }
        });

        // Restores the calculation fragment after the view is recreated. azsItems was just emptied
        // in onViewCreated, so at this point it holds no stations yet.
        if (isCalculateSelected)
        {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.map_container, CalculateFragment.newInstance(azsItems, isListSelected), "fragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }

    }

    /**
     * Adds the staticFacility entry with this id, once, when selected is true. Otherwise it removes
     * userFacility entries with this id. With staticFacility empty it changes nothing.
     */
    public void setFacility(boolean selected, int id)
    {
        // The outer loop only chooses the catalog entry to add; it also repeats the removal once
        // per catalog entry, and only the first pass finds anything. contains relies on
        // FacilityItem's equals.
        for(int i = 0; i < staticFacility.size(); i++)
        {
            if (selected)
            {
                if (staticFacility.get(i).id == id && !userFacility.contains(staticFacility.get(i)))
                {
                    userFacility.add(staticFacility.get(i));
                }
            }
            else
            {
                // Removing from the end keeps the indexes of the entries still to be checked
                // valid, so adjacent matches are not skipped.
                for (int j = userFacility.size() - 1; j >= 0; j--)
                {
                    if (userFacility.get(j).id == id)
                    {
                        userFacility.remove(j);
                    }
                }

            }

        }

    }

    /**
     * Fuel counterpart of setFacility. staticFuels is empty until a station response sets it.
     */
    public void setFuels(boolean selected, int id)
    {
        // Example: staticFuels holds A_92 and A_95, and the call is setFuels(true, A_95). The pass
        // for A_92 has no id match; the pass for A_95 finds no equal entry in userFuels and
        // appends it.
        for(int i = 0; i < staticFuels.size(); i++)
        {

            if (selected)
            {
                if (staticFuels.get(i).id == id && !userFuels.contains(staticFuels.get(i)))
                {
                    userFuels.add(staticFuels.get(i));
                }
            }
            else
            {
                // Every userFuels entry with this id is removed, walking from the end so indexes
                // stay valid after each removal.
                for (int j = userFuels.size() - 1; j >= 0; j--)
                {
                    if (userFuels.get(j).id == id)
                    {
                        userFuels.remove(j);
                    }
                }

            }

        }

    }

    /**
     * The parameters shadow the static fields of the same names. Matching uses containsAll, so a
     * station must offer every selected fuel or facility, as judged by the item classes' equals.
     * Callers remove duplicates from the result.
     */
    public ArrayList<AzsItem> filterAzs(List<FuelItem> userFuels, List<FacilityItem> userFacility, List<AzsItem> azsItems)
    {

        ArrayList<AzsItem> userAzsItems = new ArrayList<AzsItem>();

        // With no filter, the station list is added once for each station, so three stations give
        // nine entries; the callers' HashSet step reduces these to the distinct stations.
        if(userFuels.isEmpty() && userFacility.isEmpty())
        {
            for (int i = 0; i < azsItems.size(); i++)
            {
                userAzsItems.addAll(azsItems);
            }

            return userAzsItems;
        }

        // Fuel-only example: userFuels [A_92]; a station with fuels [A_92, A_95] is kept, one with
        // [A_95] is dropped.
        if(userFuels.size() > 0)
        {
            List<AzsItem> azsFuelFilterList = new ArrayList<AzsItem>();

            for (int i = 0; i < azsItems.size(); i++)
            {

                AzsItem azsItem = azsItems.get(i);

                List<FuelItem> fuelItems = azsItem.fuel;

                boolean contains = fuelItems.containsAll(userFuels);

                if(contains)
                {
                    azsFuelFilterList.add(azsItem);
                }

            }

            userAzsItems.addAll(azsFuelFilterList);

        }


        // These matches are appended after the fuel matches. When only one kind is set, the result
        // is just that kind's matches.
        if(userFacility.size() > 0)
        {

            List<AzsItem> azsFacilityFilter = new ArrayList<AzsItem>();

            for (int i = 0; i < azsItems.size(); i++)
            {

                AzsItem azsItem = azsItems.get(i);

                List<FacilityItem> facilityItems = azsItem.facility;

                boolean contains = facilityItems.containsAll(userFacility);

                if (contains)
                {
                    azsFacilityFilter.add(azsItem);
                }

            }


            userAzsItems.addAll(azsFacilityFilter);

        }

        // With both fuel and facility filters set, a station has to match both
        if(userFuels.size() > 0 && userFacility.size() > 0)
        {

            // The single-kind results above are dropped. For example, with A_95 and WC selected, a
            // station with fuel [A_95] and facility [WC, CAFE] is kept, while one with fuel [A_95]
            // and facility [CAFE] is not.
            userAzsItems.clear();

            List<AzsItem> azsFacilityFilter = new ArrayList<>();

            for (int i = 0; i < azsItems.size(); i++)
            {

                AzsItem azsItem = azsItems.get(i);

                List<FacilityItem> facilityItems = azsItem.facility;

                List<FuelItem> fuelItems = azsItem.fuel;

                boolean containsFacility = facilityItems.containsAll(userFacility);

                boolean containsFuels = fuelItems.containsAll(userFuels);
                if(containsFacility && containsFuels)
                {
                    azsFacilityFilter.add(azsItem);
                }
            }

            userAzsItems.addAll(azsFacilityFilter);

        }

        return userAzsItems;

    }

    /**
     * Called directly from onViewCreated with null, and by the Otto bus for each OnLike posted
     * while this fragment is registered. Every call starts a new task and a new request.
     */
    @Subscribe
    public void getAzs(BusHelper.OnLike onLike)
    {
        new LocalAzsAsyncTask().execute();
    }

    /**
     * The background step only builds and queues the request; all real work happens in the
     * response and error listeners, which change views and fields of the fragment.
     */
    public class LocalAzsAsyncTask extends AsyncTask<Void, List<AzsItem>, List<AzsItem>>
    {

        @Override
        protected List<AzsItem> doInBackground(Void[] params)
        {
            // The listener fills this list when the response arrives; the same object is returned
            // from doInBackground and is later the adapter's list.
            final ArrayList<AzsItem> itemsPrimary = new ArrayList<AzsItem>();

            GetStation getStationRequest = new GetStation(new Response.Listener<Session>()
            {
                @Override
                public void onResponse(Session response)
                {

                    // Both views are hidden for any response, including an empty one; the else
                    // branch shows the empty view again.
                    progress.setVisibility(View.GONE);
                    empty.setVisibility(View.GONE);

                    if (response != null && response.getAzsItems().size() > 0)
                    {
                        // The field takes the response list itself, while itemsPrimary gets its
                        // own copy of the entries. The item objects are shared, so isFav set below
                        // shows in both.
                        azsItems = response.getAzsItems();
                        itemsPrimary.addAll(response.getAzsItems());

                        // The shared catalogs are replaced, so user selections made from earlier
                        // catalog objects are matched through equals from here on.
                        staticFuels = response.getStaticFuels();

                        staticFacility = response.getStaticFacility();



                        try
                        {
                            favAzsItems = HelperFactory.getHelper().getAzsDAO().getFavouritesAzs();

                        } catch (SQLException e)
                        {
                            e.printStackTrace();
                        }

                        // Only isFav is copied onto the loaded items; a favourite with no loaded
                        // match is ignored. If the database read failed, the favourites from the
                        // last successful read are used.
                        for (int i = 0; i < favAzsItems.size(); i++)
                        {
                            for (int j = 0; j < itemsPrimary.size(); j++)
                            {
                                if (favAzsItems.get(i).id == itemsPrimary.get(j).id)
                                {
                                    itemsPrimary.get(j).isFav = favAzsItems.get(i).isFav;
                                }
                            }
                        }

                        // A new adapter is built for every successful response and replaces the
                        // old one on the ListView and in sortPhantom, so filters and the favourite
                        // view are not applied to it again here.
                        adapter = new AzsItemAdapter(mContext, itemsPrimary,
                                new BtnClickListener()
                                {
                                    @Override
                                    public void onBtnClick(int position)
                                    {

                                        // The tapped position is looked up in itemsPrimary, the
                                        // full response list, and that single station is opened on
                                        // the map with a back stack entry.
                                        ArrayList<AzsItem> item = new ArrayList<AzsItem>();
                                        item.add(itemsPrimary.get(position));
                                        if (!item.isEmpty())
                                        {
                                            ((ActionBarActivity) mContext).getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .addToBackStack(null)
                                                    .replace(R.id.map_container, MapFragment.newInstance(item), "fragment")
                                                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                    .commit();
                                        }
                                    }
                                });
                        listView.setAdapter(adapter);
                        sortPhantom.setAdapter(adapter);
                        sortPhantom.startTask();
                    } else
                    {
                        // A null or empty response shows the empty view; tapping it starts a fresh
                        // request, and each retry adds another listener only when it again gets an
                        // empty response.
                        empty.setVisibility(View.VISIBLE);
                        empty.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                new LocalAzsAsyncTask().execute();
                            }
                        });
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // getString throws when the fragment is not attached, so the error is shown
                    // only while it is added; the empty view is not shown, so there is no
                    // tap-to-retry after an error.
                    if (isAdded())
                    {
                        progress.setVisibility(View.GONE);
                        showToast(getString(R.string.error_connection));
                    }
                }
            });
            // sign is called on the request before it is queued; ApiHelper.request then sends it,
            // and the listeners above run when the reply or the error arrives.
            sign(getStationRequest);
            ApiHelper.request(getStationRequest);

            return itemsPrimary;
        }


    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistering here pairs with the register in onViewCreated, so OnLike posts no longer
        // start loads for a view that is gone.
        BusHelper.INSTANCE.unregister(this);
    }
}
