/*
 * Shows the driving route between two points on a Google map, with the distance and a trip price
 * from a per-kilometre rate. onCreate restores the endpoints and rate from the arguments;
 * onViewCreated sets up the map when Google Play services is available and starts getWay, whose
 * response draws the route line and both markers and fills the distance and price labels. The
 * camera first centres on the start point and, once the map has loaded, fits both points. Back
 * navigation removes the child map fragment and clears mMap before passing the press to the
 * activity.
 */
package com.cynovia.ukraine.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetMapWayRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.UserPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MapCalculateFragment extends BaseFragment {
    /**
     * This screen's map. onBackPressed clears it.
     */
    private GoogleMap mMap;
    private LatLng from;
    private LatLng to;
    private TextView textDistance;
    private TextView textCalculate;
    /**
     * Rate per kilometre from the arguments; multiplied by km for the price label.
     */
    private double price;
    private View info;
    /**
     * Route length from the directions response, as a whole number of kilometres.
     */
    private int km;

    public MapCalculateFragment() {
        super(R.layout.fragment_map_calculate);
    }

    /**
     * Splits each endpoint into latitude and longitude doubles stored under UserPreferences key
     * names; onCreate reads the same keys back.
     */
    public static MapCalculateFragment newInstance(LatLng from, LatLng to, double price) {

        Bundle params = new Bundle();
        params.putDouble(UserPreferences.SELECTED_POSITION_LAT, from.latitude);
        params.putDouble(UserPreferences.SELECTED_POSITION_LNG, from.longitude);
        params.putDouble(UserPreferences.SELECTED_POSITION_LAT_TO, to.latitude);
        params.putDouble(UserPreferences.SELECTED_POSITION_LNG_TO, to.longitude);
        params.putDouble(UserPreferences.CALCULATION_PRICE, price);
        MapCalculateFragment fragment = new MapCalculateFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = new LatLng(bundle.getDouble(UserPreferences.SELECTED_POSITION_LAT),
                    bundle.getDouble(UserPreferences.SELECTED_POSITION_LNG));


            to = new LatLng(bundle.getDouble(UserPreferences.SELECTED_POSITION_LAT_TO),
                    bundle.getDouble(UserPreferences.SELECTED_POSITION_LNG_TO));
            price = bundle.getDouble(UserPreferences.CALCULATION_PRICE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShellActivity.resideMenu.addIgnoredView(view);
        info = view.findViewById(R.id.info);
        textDistance = (TextView) info.findViewById(R.id.route_km);
        textCalculate = (TextView) info.findViewById(R.id.calculate);
        // Map setup and the route request run only when Play services reports SUCCESS; otherwise
        // the error dialog is shown and mMap stays null, so onBackPressed does nothing.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (status == ConnectionResult.SUCCESS) {
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();// Getting GoogleMap object from the fragment

            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(from.latitude,
                    from.longitude)));
            // This zoom-15 view on the start point stays until onMapLoaded fits the route.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(from.latitude, from.longitude), 15));

            getWay(from, to);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(from);
            builder.include(to);

            final LatLngBounds bounds = builder.build();
            // newLatLngBounds with padding needs the map to have been laid out, so the fit waits
            // for the load callback; 50 is the padding in pixels around the two points.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
            });
            // Both buttons only hide the info panel.
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.info).setVisibility(View.GONE);
                }
            });

            view.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.info).setVisibility(View.GONE);
                }
            });


        } else {
            GooglePlayServicesUtil.getErrorDialog(status, getActivity(), status).show();
        }
    }

    private void getWay(LatLng from, LatLng to) {
        final List<LatLng> latLngs = new ArrayList<>();
        // Origin and destination go into the query string as "lat,lng" pairs.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + from.latitude + "," + from.longitude +
                "&destination=" + to.latitude + "," + to.longitude + "&sensor=false";
        GetMapWayRequest request = new GetMapWayRequest(url, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                // Nothing to draw once the user has left this screen.
                if (response != null && isAdded()) {
                    // ZERO_RESULTS means no route was found; a dialog is shown, nothing is drawn
                    // and the panel stays hidden.
                    if (response.getErrorText().equals("ZERO_RESULTS")) {
                        showDialog(getResources().getString(R.string.error_way));
                    } else {
                        info.setVisibility(View.VISIBLE);
                        latLngs.addAll(response.getLatLngs());
                        km = response.getKm();
                        // Rounded toward zero to one decimal: rate 3.33 over 3 km gives 9.99,
                        // shown as 9.9; rate 12.5 over 7 km gives 87.5.
                        double calcPrice = new BigDecimal(price * km).setScale(1, RoundingMode.DOWN).doubleValue();
                        // Appends to each label's current text, which serves as its caption, so
                        // the number follows the layout's wording.
                        textDistance.setText(textDistance.getText() + " " + km + " " + getString(R.string.km));
                        textCalculate.setText(textCalculate.getText() + " " + calcPrice + " " + getString(R.string.uah));
                        // The polyline joins the response points in order, 6 px wide, with markers
                        // added on top at both ends.
                        PolylineOptions rectOptions = new PolylineOptions();
                        for (int k = 0; k < latLngs.size(); k++) {
                            rectOptions.add(latLngs.get(k));
                        }
                        rectOptions.width(6);
                        rectOptions.color(getResources().getColor(R.color.map_line));
                        mMap.addPolyline(rectOptions);
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(from.latitude, from.longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_user)));
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(to.latitude, to.longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell)));
                    }
                }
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
        inflater.inflate(R.menu.menu_search_azs_actions, menu);
        // The map action stands for the current screen, so it gets its active icon and is
        // disabled.
        MenuItem mapMenuItem = menu.findItem(R.id.action_map);
        mapMenuItem.setIcon(getResources().getDrawable(R.drawable.marck_on));
        mapMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_list:
                // Pops this screen off the back stack, then adds the list screen on top with its
                // own back stack entry.
                getFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.container, new SearchAZSFragment(), "fragment")
                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Removes the child map fragment and clears the map reference before leaving. Once mMap
        // is null, a later call does nothing. Always returns false.
        if (mMap != null) {
            getChildFragmentManager().beginTransaction().
                    remove(getChildFragmentManager().findFragmentById(R.id.mapView)).commit();
            mMap = null;
            getActivity().onBackPressed();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any MapCalculateFragment found in the R.id.map slot of the parent fragment
        // manager.
        MapCalculateFragment f = (MapCalculateFragment) getFragmentManager().findFragmentById(R.id.map);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

}
