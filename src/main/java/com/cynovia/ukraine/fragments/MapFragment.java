/*
 * Shows a list of fuel stations as markers on a Google map, frames the camera on them and, outside
 * the IS_BACKET mode, opens a sliding info panel when a marker is tapped. The panel shows the
 * station's name, facilities, fuels and distance, and has a favourite toggle and a route button.
 * The route button either opens CalculateFragment for that station or calls getWay, which fetches
 * a driving route and draws it on the map. The panel's position is kept in isOpen and isDetail and
 * animated through translationY between heightView, heightHalfView and 0. The fragment listens on
 * the event bus so showStations can redraw the markers, and it reads and writes static flags on
 * SearchAZSFragment to decide whether to jump to the calculator or the list.
 */
package com.cynovia.ukraine.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.adapters.FuelItemAdapter;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.FacilityItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetMapWayRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.L;
import com.cynovia.ukraine.utils.UserPreferences;
import com.cynovia.ukraine.views.LinearLayoutList;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment {

    /**
     * Stations to show. onCreate replaces this with the argument list, which can be null if the
     * bundle lacks the key. showStations refills the same instance in place, and the marker click
     * handler reads this field when a marker is tapped.
     */
    private ArrayList<AzsItem> azsItems = new ArrayList<>();
    /**
     * This screen's map. onBackPressed sets it to null.
     */
    private GoogleMap mMap;
    /**
     * Sliding station panel. It starts GONE, a marker tap makes it visible and the close button
     * hides it again.
     */
    View infoLayout;
    LinearLayoutList listFuels;
    TextView distance, title;
    CameraUpdate cameraUpdate;
    FuelItemAdapter fuelItemAdapter;
    /**
     * isDetail is true while the panel is fully expanded (translationY 0). isOpen is true once the
     * half-open animation has run after a tap. The route and close handlers both reset isOpen, so
     * the next tap animates the panel again.
     */
    boolean isDetail, isOpen;
    /**
     * Pixel offsets for the panel's translationY. heightView is the height of the map_address_fild
     * bitmap and is the hidden start position. heightHalfView is the half-open position. A first
     * tap animates heightView to heightHalfView, and expanding animates heightHalfView to 0.
     */
    int heightView, heightHalfView;
    /**
     * Last tapped marker, kept so its icon can be set back to the normal one when another marker
     * is tapped.
     */
    private Marker prevMarker;

    public MapFragment() {
        super(R.layout.fragment_map);
    }

    public static MapFragment newInstance(ArrayList<AzsItem> items) {
        Bundle params = new Bundle();
        // The key "azs_items" must match the one onCreate reads back.
        params.putParcelableArrayList("azs_items", items);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getParcelableArrayList returns null when the key is absent, which is why later code
            // checks azsItems for null.
            azsItems = bundle.getParcelableArrayList("azs_items");
        }
        // Initializes the Maps API so that BitmapDescriptorFactory and CameraUpdateFactory can be
        // used before the map itself is ready.
        MapsInitializer.initialize(getActivity().getApplicationContext());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Registers with the Otto bus so that showStations receives onFav events.
        BusHelper.INSTANCE.register(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShellActivity.resideMenu.addIgnoredView(view);
        BusHelper.INSTANCE.register(this);
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.map_address_fild);
        // Measures the panel's hidden offset from the bitmap's height, so the starting translation
        // matches the panel artwork.
        heightView = bd.getBitmap().getHeight();
        heightHalfView = getResources().getDimensionPixelOffset(R.dimen.height_half_info);
        title = (TextView) view.findViewById(R.id.item_asz_name);
        distance = (TextView) view.findViewById(R.id.item_azs_distance);
        listFuels = (LinearLayoutList) view.findViewById(R.id.info).findViewById(R.id.list_fuels);
        infoLayout = view.findViewById(R.id.info);
        infoLayout.setVisibility(View.GONE);

        // If Play services are missing, only the error dialog is shown and no map setup runs. The
        // isCalculateSelected check at the end of the method still runs.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), status);
            dialog.show();
        } else {
            // In the IS_BACKET mode the panel stays hidden and the title shows the first station's
            // address. In that mode no marker click listener is set further down either.
            if (UserPreferences.getParamsInt(UserPreferences.IS_BACKET) == 1) {
                infoLayout.setVisibility(View.GONE);
                if (azsItems != null && azsItems.size() > 0) {
                    getActivity().setTitle(azsItems.get(0).address);
                }
            }
            // getMap on the child SupportMapFragment can return null, which is why the UI settings
            // are guarded.
            mMap = ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            // Adds one marker per station with the normal icon. Taps are matched back to stations
            // by these exact coordinates.
            if (azsItems != null) {
                for (AzsItem azsItem : azsItems) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(azsItem.lat, azsItem.lng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell)));
                }
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (azsItems != null) {
                // With more than two stations every position goes into the bounds. With one or
                // two, only the first is included, so the centre is exactly that station. For
                // example, with two stations only item 0 is added, so the camera centres on item
                // 0.
                if (azsItems.size() > 2) {
                    for (AzsItem m : azsItems) {
                        builder.include(new LatLng(m.lat, m.lng));
                    }
                } else if (azsItems.size() > 0 && azsItems.size() <= 2){
                    builder.include(new LatLng(azsItems.get(0).lat, azsItems.get(0).lng));
                }

                // One or two stations give a fixed zoom of 10 on the centre. More than two give
                // bounds with 10 px padding. An empty list never calls build(), so cameraUpdate
                // stays null and onMapLoaded skips the move.
                if (azsItems.size() > 0 && azsItems.size() <= 2) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 10);
                } else if (azsItems.size() > 2) {
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
                }
                // The my-location button stays disabled until the first location fix arrives in
                // the listener below.
                view.findViewById(R.id.map_mylocation).setEnabled(false);
                if (azsItems.size() > 0) {
                    // Animates straight to the first station; onMapLoaded then moves to the stored
                    // update.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(azsItems.get(0).lat, azsItems.get(0).lng)));
                }
            }
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(final Location location) {
                    // Each non-null fix is stored in Shell, where the route button and getWay read
                    // it. The button's click handler is rebound on each fix, so it always zooms to
                    // level 15 on the latest known position.
                    if (location != null) {
                        Shell.setLocation(location);
                        view.findViewById(R.id.map_mylocation).setEnabled(true);
                        view.findViewById(R.id.map_mylocation).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                        location.getLongitude()), 15));
                            }
                        });
                    }
                }
            });
            // newLatLngBounds needs the map to have a size, so the stored update is applied only
            // once the map reports it has loaded.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (cameraUpdate != null) {
                        mMap.moveCamera(cameraUpdate);
                    }
                }
            });

            if (UserPreferences.getParamsInt(UserPreferences.IS_BACKET) != 1) {
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // Only one marker shows the selected icon at a time: the previous one is
                        // reset before the tapped one is highlighted.
                        if (prevMarker != null) {
                            prevMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell));
                        }
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell_selected));
                        prevMarker = marker;
                        // Finds the tapped station by exact equality of latitude and longitude
                        // with the marker's position. If two stations share coordinates, each one
                        // rebinds the panel in turn and the last one in the list wins. Setting the
                        // panel visible inside the loop means it becomes visible as soon as the
                        // list has any items.
                        for (final AzsItem azsItem : azsItems) {
                            infoLayout.setVisibility(View.VISIBLE);
                            if (azsItem.lat == marker.getPosition().latitude && azsItem.lng == marker.getPosition().longitude) {
                                // The half-open animation runs only once until route or close
                                // resets isOpen, so repeated taps don't restart it.
                                if (!isOpen) {
                                    L.log("open half", "call");
                                    ObjectAnimator.ofFloat(infoLayout, "translationY", heightView, heightHalfView).start();
                                    isOpen = true;
                                }
                                final CheckBox favorites = (CheckBox) infoLayout.findViewById(R.id.add_to_fav_azs).findViewById(R.id.img_fav);
                                final TextView favText = (TextView) infoLayout.findViewById(R.id.add_to_fav_azs).findViewById(R.id.is_fav);
                                title.setText(azsItem.getAzs());
                                // The label and the checkbox mirror the station's current isFav
                                // value.
                                favText.setText(azsItem.isFav ? Shell.getInstance().getString(R.string.remove_from_fav)
                                        : Shell.getInstance().getString(R.string.add_to_fav));
                                favorites.setChecked(azsItem.isFav);
                                // Runs on every tap, so the facility buttons, distance and route
                                // handler show the tapped station.
                                {
                                    Button store, wc, shellCafe, wiFi, cafe, coffee;

                                    store = (Button) infoLayout.findViewById(R.id.facility).findViewById(R.id.store);
                                    wc = (Button) infoLayout.findViewById(R.id.facility).findViewById(R.id.wc);
                                    shellCafe = (Button) infoLayout.findViewById(R.id.facility).findViewById(R.id.shell_cafe);
                                    wiFi = (Button) infoLayout.findViewById(R.id.facility2).findViewById(R.id.wi_fi);
                                    cafe = (Button) infoLayout.findViewById(R.id.facility2).findViewById(R.id.cafe);
                                    coffee = (Button) infoLayout.findViewById(R.id.facility2).findViewById(R.id.coffee);
                                    // Every facility button is first reset to disabled and grey.
                                    // The loop below then enables only those whose ids appear in
                                    // the station's facility list. Ids that match none of the six
                                    // constants are ignored, and duplicate ids just set the same
                                    // state again.
                                    store.setEnabled(false);
                                    store.setTextColor(getResources().getColor(R.color.input_field_color));
                                    wc.setEnabled(false);
                                    wc.setTextColor(getResources().getColor(R.color.input_field_color));
                                    shellCafe.setEnabled(false);
                                    shellCafe.setTextColor(getResources().getColor(R.color.input_field_color));
                                    wiFi.setEnabled(false);
                                    wiFi.setTextColor(getResources().getColor(R.color.input_field_color));
                                    cafe.setEnabled(false);
                                    cafe.setTextColor(getResources().getColor(R.color.input_field_color));
                                    coffee.setEnabled(false);
                                    coffee.setTextColor(getResources().getColor(R.color.input_field_color));

                                    for (int g = 0; g < azsItem.facility.size(); g++) {
                                        if (azsItem.facility.get(g).id == FacilityItem.SHOP) {
                                            store.setEnabled(true);
                                            store.setTextColor(getResources().getColor(R.color.yellow));
                                        }
                                        if (azsItem.facility.get(g).id == FacilityItem.WC) {
                                            wc.setEnabled(true);
                                            wc.setTextColor(getResources().getColor(R.color.yellow));
                                        }
                                        if (azsItem.facility.get(g).id == FacilityItem.SHELL) {
                                            shellCafe.setEnabled(true);
                                            shellCafe.setTextColor(getResources().getColor(R.color.yellow));
                                        }
                                        if (azsItem.facility.get(g).id == FacilityItem.WIFI) {
                                            wiFi.setEnabled(true);
                                            wiFi.setTextColor(getResources().getColor(R.color.yellow));
                                        }
                                        if (azsItem.facility.get(g).id == FacilityItem.CAFE) {
                                            cafe.setEnabled(true);
                                            cafe.setTextColor(getResources().getColor(R.color.yellow));
                                        }
                                        if (azsItem.facility.get(g).id == FacilityItem.COFFEE) {
                                            coffee.setEnabled(true);
                                            coffee.setTextColor(getResources().getColor(R.color.yellow));
                                        }
                                    }
                                    // Route building needs a known position. Without a stored
                                    // location the route button is disabled and the distance text
                                    // keeps whatever it showed before.
                                    if (Shell.getLocation()!= null) {
                                        distance.setText(azsItem.getAzsDistance());
                                        infoLayout.findViewById(R.id.route).setEnabled(true);
                                        infoLayout.findViewById(R.id.route).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Collapses a fully expanded panel back to half,
                                                // clears the selected icon and resets isOpen before
                                                // asking whether to calculate the cost.
                                                if (isDetail) {
                                                    L.log("route.setOnClickListener", "call");
                                                    ObjectAnimator.ofFloat(infoLayout, "translationY", 0, heightHalfView).start();
                                                    isDetail = false;
                                                }
                                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell));
                                                isOpen = false;
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setMessage(getResources().getString(R.string.calculate_cost))
                                                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // "Yes" adds a CalculateFragment for this station's
                                                                // coordinates on top of map_container and puts it on
                                                                // the back stack, so Back returns to the map.
                                                                getActivity().getSupportFragmentManager().beginTransaction().
                                                                        addToBackStack(null).add(R.id.map_container, CalculateFragment.newInstance(new LatLng(azsItem.lat, azsItem.lng)),
                                                                        "fragment").
                                                                        setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                                                            }
                                                        }).
                                                        setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // "No" reads the stored location when the button is
                                                                // pressed and requests a route from there to the
                                                                // station.
                                                                getWay(new LatLng(Shell.getLocation().getLatitude(), Shell.getLocation().getLongitude()), new LatLng(azsItem.lat, azsItem.lng));
                                                            }
                                                        }).show();
                                            }
                                        });
                                    } else {
                                        infoLayout.findViewById(R.id.route).setEnabled(false);
                                    }
                                }
                                infoLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        L.log("close.setOnClickListener", "call");
                                        // Hides the panel, clears the selected icon and resets
                                        // both flags, so the next marker tap animates the panel
                                        // half open again.
                                        if (!isDetail) {
                                            ObjectAnimator.ofFloat(infoLayout, "translationY", 0, heightHalfView).start();
                                        }
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell));
                                        infoLayout.setVisibility(View.GONE);
                                        isDetail = false;
                                        isOpen = false;
                                    }
                                });

                                // The fuel list is rebuilt with a new adapter for the tapped
                                // station on every tap.
                                fuelItemAdapter = new FuelItemAdapter(getActivity().getBaseContext(), azsItem.fuel);
                                listFuels.setAdapter(fuelItemAdapter);

                                infoLayout.findViewById(R.id.azs_detail).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        L.log("azs_detail setOnClickListener", "call");
                                        // Expands the panel from half to fully open, unless it is
                                        // already expanded.
                                        if (!isDetail) {
                                            ObjectAnimator.ofFloat(infoLayout, "translationY", heightHalfView, 0).start();
                                            isDetail = true;
                                        }
                                    }
                                });

                                infoLayout.findViewById(R.id.add_to_fav_azs).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flag is flipped first, and the row is then created
                                        // or deleted to match the new state. After that the label
                                        // and the checkbox are refreshed, and OnLike is posted on
                                        // the bus so other screens can react to the change.
                                        azsItem.isFav = !(azsItem.isFav);
                                        try {
                                            if (azsItem.isFav) {
                                                HelperFactory.getHelper().getAzsDAO().create(azsItem);
                                            } else {
                                                HelperFactory.getHelper().getAzsDAO().delete(azsItem);
                                            }
                                            favText.setText(azsItem.isFav ? Shell.getInstance().getString(R.string.remove_from_fav)
                                                    : Shell.getInstance().getString(R.string.add_to_fav));
                                            favorites.setChecked(azsItem.isFav);
                                            BusHelper.INSTANCE.post(new BusHelper.OnLike(true));
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }
                        // Returning false lets the map also run its default marker behaviour,
                        // which moves the camera to the marker and shows its info window.
                        return false;
                    }
                });
            }

            infoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Masking with ACTION_MASK drops the pointer index bits, so a multi-touch down
                    // is not matched. Only ACTION_DOWN toggles the panel between half and full.
                    switch (event.getAction()&MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_DOWN:
                            if (isDetail) {
                                ObjectAnimator.ofFloat(infoLayout, "translationY", 0, heightHalfView).start();
                                isDetail = false;
                            } else {
                                ObjectAnimator.ofFloat(infoLayout, "translationY", heightHalfView, 0).start();
                                isDetail = true;
                            }
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the panel's own views still
                    // get the touch.
                    return false;
                }
            });

        }
        L.log("SearchAZSFragment.isCalculateSelected", SearchAZSFragment.isCalculateSelected);
        // When the search screen has chosen the calculator, the map container is replaced at once
        // with a CalculateFragment for the whole list. onDestroyView clears this flag again.
        if (SearchAZSFragment.isCalculateSelected) {

            getActivity().getSupportFragmentManager().beginTransaction().
                    addToBackStack(null).replace(R.id.map_container, CalculateFragment.newInstance(azsItems, SearchAZSFragment.isListSelected),
                    "fragment").
                    setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }

    }

    /**
     * Requests a driving route from the Directions web service and draws it as a polyline. A failed
     * request shows the connection error.
     */
    private void getWay(LatLng startPosition, LatLng endPosition) {

        final List<LatLng> latLngs = new ArrayList<>();
        // Builds the query from the doubles' string forms. For example, a start of 50.45, 30.52
        // gives origin=50.45,30.52.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" +
                startPosition.latitude + "," + startPosition.longitude + "&destination=" +
                endPosition.latitude + "," + endPosition.longitude + "&sensor=false";
        GetMapWayRequest request = new GetMapWayRequest(url, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                // Nothing to draw once the user has left this screen.
                if (!isAdded()) return;
                // Points from the parsed Session go into one polyline, 6 px wide, drawn in the
                // map_line colour. Each call adds another polyline, and earlier routes remain
                // until showStations clears the map.
                latLngs.addAll(response.getLatLngs());
                PolylineOptions rectOptions = new PolylineOptions();
                for (int k = 0; k < latLngs.size(); k++) {
                    rectOptions.add(latLngs.get(k));
                }
                rectOptions.width(6);
                rectOptions.color(getResources().getColor(R.color.map_line));
                mMap.addPolyline(rectOptions);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) showToast(getString(R.string.error_connection));
            }
        });
        sign(request);
        ApiHelper.request(request);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search actions are shown only outside the IS_BACKET mode. The map item gets its
        // active icon and is disabled because this screen already is the map.
        if (UserPreferences.getParamsInt(UserPreferences.IS_BACKET) != 1) {
            inflater.inflate(R.menu.menu_search_azs_actions, menu);
            MenuItem mapMenuItem = menu.findItem(R.id.action_map);
            mapMenuItem.setIcon(getResources().getDrawable(R.drawable.marck_on));
            mapMenuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_list:
                L.log("onOptionsItemSelected", "call");
                // Sets the list flag before popping the back stack, so that the search screen
                // shows its list view on return.
                SearchAZSFragment.isListSelected = true;
                getFragmentManager().popBackStack();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Subscribe
    public void showStations(BusHelper.onFav event) {
        // Replaces the station list in place and redraws every marker. Clearing the map also
        // removes any drawn route and the highlighted marker. When mMap is null (after
        // onBackPressed), only the list is updated.
        L.log("Map onFaw", event.items.size());
        if (azsItems != null) {
            azsItems.clear();
            azsItems.addAll(event.items);
        }
        if (mMap != null) {
            mMap.clear();
            if (azsItems != null) {
                for (AzsItem azsItem : azsItems) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(azsItem.lat, azsItem.lng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell)));
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mMap != null) {
            // Sets the list flag before leaving, so that the search screen comes back in list
            // mode.
            SearchAZSFragment.isListSelected = true;
            L.log("MapFragment", "onBackPressed");
            // Removes the map child fragment and drops the map reference, so later bus
            // events do not draw on it.
            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.mapView)).commit();
            mMap = null;
        }
        BusHelper.INSTANCE.unregister(this);
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the title in the IS_BACKET mode, since onViewCreated replaced it with a station
        // address there.
        if (UserPreferences.getParamsInt(UserPreferences.IS_BACKET) == 1) {
            getActivity().setTitle(getResources().getString(R.string.where_gift));
        }
        // Resets the calculator flag so that the next map screen opens normally. It then
        // unregisters from the bus and removes any fragment at R.id.map in the parent manager.
        SearchAZSFragment.isCalculateSelected = false;
        BusHelper.INSTANCE.unregister(this);
        L.log("MapFragment", "onDestroyView");
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (f != null) {
            getFragmentManager().beginTransaction().remove(f).commit();
        }
    }
}
