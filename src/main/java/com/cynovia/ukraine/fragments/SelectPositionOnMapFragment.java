/*
 * Lets the user choose a point on a map by dragging a marker, tapping a station marker or
 * searching for an address. The choice is returned through stored preferences and a bus event.
 * When Google Play services are available, onViewCreated sets up the map, the station markers and
 * the listeners. The search menu calls getAutocomplete, a picked suggestion calls getLocation, and
 * the marker listeners and the geocoding all update locationAddress. The add button saves the
 * selection marker's position only once locationAddress is non-null, posts OnCoordFrom or
 * OnCoordTo depending on isFrom, and pops the back stack.
 */
package com.cynovia.ukraine.fragments;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.AutocompleteRequest;
import com.cynovia.ukraine.rest.GeocodeRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.UserPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SelectPositionOnMapFragment extends BaseFragment {

	/**
	 * This screen's map; onBackPressed sets it to null.
	 */
	private GoogleMap mMap;

	/**
	 * Computed in onViewCreated and applied in onMapLoaded, centering on myPos at zoom 15.
	 */
	CameraUpdate cameraUpdate;
	/**
	 * Stations to draw; onCreate replaces this list with the one from the arguments.
	 */
	private ArrayList<AzsItem> azsItems = new ArrayList<>();
	/**
	 * Chooses which bus event the add button posts.
	 */
	boolean isFrom;
	/**
	 * Chosen point. It stays null until a marker tap, a drag or a successful geocode, and the add
	 * button does nothing while it is null.
	 */
	LatLng locationAddress;
	/**
	 * Last address picked from the suggestions; onQueryTextChange sends no request for exactly
	 * this text.
	 */
	String selectedAddress;
	SearchView searchView;
	ListView listView;
	/**
	 * The draggable selection marker. The add button saves its position, not locationAddress.
	 */
	Marker myPos;
	/**
	 * Created by the first autocomplete response and null until then, which the query listeners
	 * check before clearing it.
	 */
	ArrayAdapter<String> adapter;

	public static SelectPositionOnMapFragment newInstance(ArrayList<AzsItem> items, boolean isFrom) {
		Bundle params = new Bundle();
		// putParcelableArrayList requires the items to be Parcelable.
		params.putParcelableArrayList("azs_items", items);
		params.putBoolean("is_from", isFrom);

		SelectPositionOnMapFragment fragment = new SelectPositionOnMapFragment();
		fragment.setArguments(params);
		return fragment;
	}

	public SelectPositionOnMapFragment() {
		super(R.layout.fragment_select_on_map);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null) {
			azsItems = bundle.getParcelableArrayList("azs_items");
			isFrom = bundle.getBoolean("is_from");
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers this view with resideMenu as ignored, so that touches on it are not taken as
		// menu gestures.
		ShellActivity.resideMenu.addIgnoredView(view);

		listView = (ListView) view.findViewById(R.id.listview);

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());

		// Without Play services only the error dialog appears. The map, markers and buttons are
		// not set up, and mMap stays null.
		if (status != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), status);
			dialog.show();
		} else {
			// The map comes from the child SupportMapFragment in this layout; getMap is the
			// deprecated accessor, hence the suppression.
			mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);

			// The draggable selection marker starts at the last known location, or else at the
			// first station, or else at (0, 0) until a search moves it.
			Location myLocation = Shell.getLocation();
			if (myLocation != null) {
				myPos = mMap.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell_selected)));
			} else if (!azsItems.isEmpty()) {
				myPos = mMap.addMarker(new MarkerOptions().position(new LatLng(azsItems.get(0).lat, azsItems.get(0).lng)).draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell_selected)));
			} else {
				myPos = mMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)).draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell_selected)));
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (azsItems.size() > 2) {
				for (AzsItem m : azsItems) {
					builder.include(new LatLng(m.lat, m.lng));
				}
			} else if (!azsItems.isEmpty()) {
				builder.include(new LatLng(azsItems.get(0).lat, azsItems.get(0).lng));
			}

			if (azsItems.size() < 2) {
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(myPos.getPosition(), 15);
			} else {
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(myPos.getPosition(), 15);
			}

			mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					// Stores each non-null fix through Shell.setLocation, the same source read
					// above for the start position.
					if (location != null)
						Shell.setLocation(location);
				}
			});
			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					mMap.moveCamera(cameraUpdate);
				}
			});
			// Station markers use the plain icon and cannot be dragged; only myPos uses the
			// selected icon.
			if (azsItems != null) {
				for (AzsItem azsItem : azsItems) {
					mMap.addMarker(new MarkerOptions().position(new LatLng(azsItem.lat, azsItem.lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_shell)));
				}
			}

			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Tapping any marker, including a station, glides myPos to it. locationAddress
					// only needs to be non-null here, because the add button saves myPos's
					// position, which has reached the target by then.
					animateMarker(myPos, marker.getPosition(), false);
					locationAddress = myPos.getPosition();
					// Returning false keeps the map's default handling: the camera centers on the
					// marker and its info window opens.
					return false;
				}
			});

			mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
				@Override
				public void onMarkerDragStart(Marker marker) {
				}

				@Override
				public void onMarkerDrag(Marker marker) {
				}

				@Override
				public void onMarkerDragEnd(Marker marker) {
					// When a drag ends, the camera recenters on the dropped marker and the point
					// is recorded.
					mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					locationAddress = marker.getPosition();
				}
			});

			view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			view.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (locationAddress != null) {
						// The coordinates are narrowed to float for the preferences store, which
						// keeps about 7 significant digits.
						UserPreferences.saveParamsFloat(UserPreferences.SELECTED_POSITION_LAT, (float) myPos.getPosition().latitude);
						UserPreferences.saveParamsFloat(UserPreferences.SELECTED_POSITION_LNG, (float) myPos.getPosition().longitude);
						if (isFrom) {
							BusHelper.INSTANCE.post(new BusHelper.OnCoordFrom(true));
						} else {
							BusHelper.INSTANCE.post(new BusHelper.OnCoordTo(true));
						}
						// Leaves the screen by popping the back stack, not through onBackPressed.
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			});
		}
	}

	/**
	 * Moves the marker to toPosition over 500 ms by linear interpolation, re-posting itself about
	 * every 16 ms. The start is round-tripped through screen coordinates, so it snaps to the pixel
	 * grid. At 250 ms, t is 0.5 and the marker sits at the midpoint of the two coordinates. At the
	 * end the marker is hidden or shown according to hideMarker.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition,
							  final boolean hideMarker) {
		// A Handler made without arguments uses the calling thread's looper; the callers here are
		// map and network listeners on the main thread, so setPosition runs there too.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Math.min caps t at 1, so a late frame never goes past toPosition.
				float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
						/ duration));
				double lng = t * toPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action_bar_search, menu);
		// The search view lives in the options menu, so searchView is null until the menu has been
		// created.
		searchView = (SearchView) menu.findItem(R.id.act_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Queries shorter than two characters clear the suggestions instead of sending a
				// request. Each submit or change of two or more characters sends one, except a
				// change to the address just picked from the list.
				if (query.length() > 1) {
					getAutocomplete(query);
				} else {
					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
				}
				// Returning false lets the SearchView also apply its default handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				if (query.length() > 1 && !query.equals(selectedAddress)) {
					getAutocomplete(query);
				} else {
					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
				}
				return false;
			}
		});
	}

	private void getAutocomplete(String text) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = getActivity().getPackageManager().getApplicationInfo(
					getActivity().getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// The key comes from the manifest meta-data entry com.google.android.geo.API_KEY, the
		// entry the Maps SDK reads.
		String key = "key=" + appInfo.metaData.getString("com.google.android.geo.API_KEY");
		String input = "";

		try {
			// URL-encoding makes spaces and non-ASCII text fit in the query; e.g. "Main St"
			// becomes "Main+St".
			input = "input=" + URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String types = "types=geocode";
		String sensor = "sensor=true";
		// The parameters form input=...&types=geocode&sensor=true&key=...; types=geocode limits
		// suggestions to places that can be geocoded.
		String parameters = input + "&" + types + "&" + sensor + "&" + key;
		String output = "json";
		String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;

		// desc backs the adapter directly, so adapter.clear() empties desc itself; this is why the
		// click handler reads the address before clearing.
		final ArrayList<String> desc = new ArrayList<>();
		AutocompleteRequest request = new AutocompleteRequest(url, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				// The answer can come after the user has left this screen.
				if (!isAdded()) return;
				desc.clear();
				desc.addAll(response.getDescription());
				// Each response builds a new adapter and replaces the row listener, and the
				// application context is used to inflate the rows.
				adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.item_list_address, desc);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						selectedAddress = desc.get(position);
						adapter.clear();
						adapter.notifyDataSetChanged();
						// false sets the text without firing onQueryTextSubmit again; the
						// text change it fires sends no request for the picked address.
						searchView.setQuery(selectedAddress, false);
						searchView.clearFocus();
						getLocation(selectedAddress);
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		sign(request);
		ApiHelper.request(request);
	}

	/**
	 * Geocodes the address text and, on a hit, glides myPos there; errors are ignored and the
	 * marker stays where it is.
	 */
	private void getLocation(String address) {
		try {
			address = URLEncoder.encode(address, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address;

		GeocodeRequest request = new GeocodeRequest(url, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				locationAddress = response.getLocationAddress();
				// With ZERO_RESULTS there is no place and the marker stays where it is.
				if (locationAddress != null)
					animateMarker(myPos, locationAddress, false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		sign(request);
		ApiHelper.request(request);
	}

    /**
     * Removes the child map fragment and clears the map reference.
     */
    @Override
    public boolean onBackPressed() {
        // mMap doubles as a flag: once it has been cleared, a later back press skips the removal
        // and only delegates.
        if (mMap != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(getChildFragmentManager().findFragmentById(R.id.mapView))
                    .commit();
            mMap = null;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bus unregistration is tied to the view's lifetime, not the fragment's.
        BusHelper.INSTANCE.unregister(this);
    }
}
