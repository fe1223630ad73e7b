/*
 * Lets the user estimate the fuel cost of a trip between two points and then opens a map fragment
 * with the result. The start and end points come either from the device location or from a point
 * picked on a map. Picked points are handed over through UserPreferences floats and arrive as
 * OnCoordFrom or OnCoordTo bus events, which the fragment receives only between registering in
 * onViewCreated and unregistering in onDestroyView. Each chosen point is reverse-geocoded into an
 * address label. A litre figure and a fuel type picked from SearchAZSFragment.staticFuels combine
 * into the cost value that is passed on.
 */
package com.cynovia.ukraine.fragments;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.adapters.SelectFuelAdapter;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.L;
import com.cynovia.ukraine.utils.OnBackPressedListener;
import com.cynovia.ukraine.utils.UserPreferences;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the trip state as mutable fields, which the click handlers and bus handlers all read and
 * overwrite; the calculate button checks them only at the moment it is pressed.
 */
public class CalculateFragment extends BaseFragment {
    private OnBackPressedListener onBackPressedListener;

    public OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Two litre labels that exclude each other: saving a value through one resets the other to the
     * prompt text, because both write the single userLitre field.
     */
    private TextView chooseCostCity;
    private TextView chooseCostTrack;

    /**
     * Chooses which toolbar action onCreateOptionsMenu shows as active and disabled: the list
     * action when true, the map action when false.
     */
    private boolean isListSelected;

    private Geocoder geocoder;
    private LatLng locationAddress;

    TextView fromTxt;
    TextView toTxt;

    /**
     * Both points stay null until set. For userTo, a latitude of 0 also counts as unset, because
     * onCreate builds (0, 0) when the arguments carry no coordinates.
     */
    private LatLng userFrom;
    private LatLng userTo;

    /**
     * Null until a fuel is picked in the fuel dialog, and reset to null when that dialog is
     * cancelled.
     */
    private FuelItem userFuel;
    /**
     * Zero means no litre value has been entered yet, and the calculate button refuses to run
     * while it is zero.
     */
    private double userLitre = 0;

    /**
     * Starts empty and is not left null by onCreate. It is passed on to the map pickers and to
     * MapFragment.
     */
    private ArrayList<AzsItem> azsItems = new ArrayList<>();

    /**
     * Hold the last coordinates read back from preferences by the bus handlers. Since they are
     * stored as floats, they carry only float precision.
     */
    double lat;
    double lng;

    /**
     * Resets the saved selected position to 0 so that no earlier pick counts as a choice. The
     * bundle has no coordinate keys, so onCreate sets userTo to (0, 0), which is treated as no
     * destination.
     */
    public static CalculateFragment newInstance(ArrayList<AzsItem> items, boolean isListSelected) {
        final Bundle params = new Bundle();
        params.putParcelableArrayList("azs_items", items);
        params.putBoolean("LIST_SELECTED", isListSelected);
        final CalculateFragment fragment = new CalculateFragment();
        fragment.setArguments(params);
        UserPreferences.saveParamsFloat(UserPreferences.SELECTED_POSITION_LAT, 0f);
        UserPreferences.saveParamsFloat(UserPreferences.SELECTED_POSITION_LNG, 0f);
        return fragment;
    }


    /**
     * Stores the pin twice: as doubles in the arguments, so onCreate makes it the destination, and
     * as floats in preferences, where the bus handlers read positions from.
     */
    public static CalculateFragment newInstance(LatLng pinPoint) {
        final Bundle params = new Bundle();
        params.putDouble(UserPreferences.SELECTED_POSITION_LAT, pinPoint.latitude);
        params.putDouble(UserPreferences.SELECTED_POSITION_LNG, pinPoint.longitude);
        UserPreferences.saveParamsFloat(UserPreferences.SELECTED_POSITION_LAT, (float) pinPoint.latitude);
        UserPreferences.saveParamsFloat(UserPreferences.SELECTED_POSITION_LNG, (float) pinPoint.longitude);
        final CalculateFragment fragment = new CalculateFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Without arguments, onCreate skips the bundle, so userTo stays null and the screen starts
     * with no destination.
     */
    public static CalculateFragment newInstance() {
        return new CalculateFragment();
    }

    public CalculateFragment() {
        super(R.layout.fragment_calculate);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            isListSelected = bundle.getBoolean("LIST_SELECTED");
            azsItems = bundle.getParcelableArrayList("azs_items");
            if (azsItems == null) azsItems = new ArrayList<>();
            // Runs even when the coordinate keys are absent, because Bundle.getDouble returns 0
            // for a missing key.
            userTo = new LatLng(bundle.getDouble(UserPreferences.SELECTED_POSITION_LAT), bundle.getDouble(UserPreferences.SELECTED_POSITION_LNG));
        }
        geocoder = new Geocoder(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be paired with the unregister in onDestroyView; without it the OnCoordFrom and
        // OnCoordTo handlers never fire.
        BusHelper.INSTANCE.register(this);
        // The location is read once here. Every click handler below tests this same snapshot, so a
        // fix obtained later is not seen until the view is created again.
        final Location myPosition = Shell.getLocation();
        fromTxt = (TextView) view.findViewById(R.id.find_from_text);
        toTxt = (TextView) view.findViewById(R.id.find_to_text);

        chooseCostCity = (TextView) view.findViewById(R.id.cost_city_txt);
        chooseCostTrack = (TextView) view.findViewById(R.id.cost_track_txt);

        // A preset destination is labelled with its geocoded address. The start becomes the
        // current position only when a location is known.
        if (userTo != null && userTo.latitude != 0) {
            if (myPosition != null) {
                userFrom = new LatLng(myPosition.getLatitude(), myPosition.getLongitude());

                fromTxt.setText(getResources().getString(R.string.current_position));
            }

            try {
                String addressLine = "";
                String addressWay = "";
                // Walks address lines from getMaxAddressLineIndex() down to 0, so the text reads
                // in reverse line order. With a max index of 2 it gives "line2, line1, line0, ".
                // No address found gives an empty text. The same loop is repeated in setCoordFrom
                // and setCoordTo.
                final List<Address> addresses = geocoder.getFromLocation(userTo.latitude, userTo.longitude, 1);
                for (int i = addresses.isEmpty() ? -1 : addresses.get(0).getMaxAddressLineIndex(); i >= 0; i--) {
                    addressLine = addresses.get(0).getAddressLine(i) + ", ";
                    addressWay = addressWay + addressLine;
                }
                if (addressWay.length() > 0) {
                    // Drops the trailing ", " that the loop adds after the last line.
                    toTxt.setText(addressWay.substring(0, addressWay.length() - 2));
                }
                else toTxt.setText("");
            } catch (IOException e) {
                // When the lookup fails, the destination label keeps its layout text. The bus
                // handlers clear the label in the same case.
                e.printStackTrace();
            }
        } else {
            // With no destination, both labels show the map prompt. The start becomes the current
            // position only when a location exists.
            if (myPosition != null) {
                userFrom = new LatLng(myPosition.getLatitude(), myPosition.getLongitude());

                fromTxt.setText(getResources().getString(R.string.current_position));
                toTxt.setText(getResources().getString(R.string.find_on_map));
            }
            if (myPosition == null) {
                fromTxt.setText(getResources().getString(R.string.find_on_map));
                toTxt.setText(getResources().getString(R.string.find_on_map));
            }
        }

        //from
        view.findViewById(R.id.find_from).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // With a known location, a chooser offers the current position or the map. Without
                // one, the map picker opens directly.
                if (myPosition != null) {
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_calculate, null);
                    dialog.setContentView(dialogView);
                    dialog.show();

                    dialogView.findViewById(R.id.cur_position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (myPosition != null) {
                                userFrom = new LatLng(myPosition.getLatitude(), myPosition.getLongitude());
                                fromTxt.setText(getResources().getString(R.string.current_position));
                                dialog.dismiss();
                            }else{
                                showDialog(getString(R.string.warning_gps));
                            }
                        }
                    });

                    dialogView.findViewById(R.id.find_map).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            dialog.dismiss();
                            // The second argument is true for the start picker here and false in
                            // the destination handler below.
                            addFragment(SelectPositionOnMapFragment.newInstance(azsItems, true));
                        }
                    });

                    dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    addFragment(SelectPositionOnMapFragment.newInstance(azsItems, true));
                }
            }
        });

        //to
        view.findViewById(R.id.find_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (myPosition != null) {
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_calculate, null);
                    dialog.setContentView(dialogView);
                    dialog.show();

                    dialogView.findViewById(R.id.cur_position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (myPosition != null) {

                                userTo = new LatLng(myPosition.getLatitude(), myPosition.getLongitude());
                                dialog.dismiss();
                                toTxt.setText(getResources().getString(R.string.current_position));

                            } else
                                showDialog(getString(R.string.warning_gps));

                        }
                    });

                    dialogView.findViewById(R.id.find_map).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Resets the label to the map prompt before the picker opens, so the
                            // old address is no longer shown.
                            toTxt.setText(getResources().getString(R.string.find_on_map));
                            dialog.dismiss();
                            addFragment(SelectPositionOnMapFragment.newInstance(azsItems, false));
                        }
                    });

                    dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    addFragment(SelectPositionOnMapFragment.newInstance(azsItems, false));
                }
            }
        });

        //city
        view.findViewById(R.id.choose_from_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_cost_fuel, null);
                dialog.setContentView(dialogView);
                dialog.show();


                dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final EditText value = (EditText) dialogView.findViewById(R.id.data);
                        // Turning a comma into a point lets "7,5" pass the check and parse as 7.5.
                        final String litres = String.valueOf(value.getText()).replace(',', '.');

                        // An empty field, or one that is no number such as a lone separator,
                        // shows a toast and keeps the dialog open. A comma counts as the point.
                        if (litres.matches("\\d+\\.?\\d*|\\.\\d+")) {
                            // Shows the text exactly as typed, so a comma stays visible even
                            // though the parsed value uses a point.
                            chooseCostCity.setText(value.getText() + getString(R.string.litres));
                            chooseCostCity.setTextColor(getResources().getColor(R.color.white));
                            dialog.dismiss();
                            chooseCostTrack.setText(getString(R.string.arg_costs));
                            chooseCostTrack.setTextColor(getResources().getColor(R.color.input_field_color));
                            // Double.valueOf cannot fail here, because the pattern above accepts
                            // only digits with at most one point.
                            userLitre = Double.valueOf(litres);

                            // Picking a fuel appends its name to this same label.
                            showFuelSelectDialog(chooseCostCity);
                        } else
                            showToast(getString(R.string.arg_costs));

                    }
                });

                dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });

            }
        });


        //track
        view.findViewById(R.id.choose_from_track).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_cost_fuel, null);
                dialog.setContentView(dialogView);
                dialog.show();


                dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final EditText value = (EditText) dialogView.findViewById(R.id.data);
                        final String litres = String.valueOf(value.getText()).replace(',', '.');

                        // Same check as the city dialog: a value such as "12" or ".5" passes,
                        // while an empty field or "." shows the toast.
                        if (litres.matches("\\d+\\.?\\d*|\\.\\d+")) {
                            chooseCostTrack.setTextColor(getResources().getColor(R.color.white));
                            chooseCostTrack.setText(value.getText() + getString(R.string.litres));
                            dialog.dismiss();
                            chooseCostCity.setTextColor(getResources().getColor(R.color.input_field_color));
                            chooseCostCity.setText(getString(R.string.arg_costs));
                            userLitre = Double.valueOf(litres);
                            L.log("userLitre", userLitre);

                            showFuelSelectDialog(chooseCostTrack);
                        } else
                            showToast(getString(R.string.arg_costs));
                    }
                });

                dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        view.findViewById(R.id.calculate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The checks run in order and only the first failure is shown. For example, with
                // no fuel chosen the start and end points are not checked at all.
                if (userFuel == null || userLitre == 0)
                    showDialog(getString(R.string.warning_cost));
                else if (userFrom == null)
                    showDialog(getString(R.string.warning_from));
                else if (userTo == null || userTo.latitude == 0)
                    showDialog(getString(R.string.warning_to));
                else if (userFrom.latitude == userTo.latitude && userFrom.longitude == userTo.longitude)
                    showDialog(getString(R.string.warning_equals));
                else {

                    //Cost Fuel
                    float costPerKm = (float) (userFuel.price * userLitre / 100);

                    // Adds the result map on top of this fragment with a back-stack entry, so
                    // pressing back returns to these inputs.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .add(R.id.map_container, MapCalculateFragment.newInstance(userFrom, userTo, costPerKm), "fragment")
                            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit();
                }
            }
        });

    }

    @Subscribe
    public void setCoordFrom(final BusHelper.OnCoordFrom onCoord) {
        // Reads the floats that the map picker or newInstance stored. Missing or reset values come
        // back as 0.
        lat = UserPreferences.getParamsFloat(UserPreferences.SELECTED_POSITION_LAT);
        lng = UserPreferences.getParamsFloat(UserPreferences.SELECTED_POSITION_LNG);

        // Both coordinates must be non-zero, so an exact 0 on either axis is treated as no
        // selection and changes nothing.
        if (lat != 0 && lng != 0) {
            userFrom = new LatLng(lat, lng);
            try {
                String addressLine = "";
                String addressWay = "";
                final List<Address> addresses = geocoder.getFromLocation(userFrom.latitude, userFrom.longitude, 1);
                for (int i = addresses.isEmpty() ? -1 : addresses.get(0).getMaxAddressLineIndex(); i >= 0; i--) {
                    addressLine = addresses.get(0).getAddressLine(i) + ", ";
                    addressWay = addressWay + addressLine;
                }
                if (addressWay.length() > 0) {
                    fromTxt.setText(addressWay.substring(0, addressWay.length() - 2));
                }
                else fromTxt.setText("");
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed lookup, userFrom has already been updated while its label is
                // cleared.
                fromTxt.setText("");
            }


        }

    }

    @Subscribe
    public void setCoordTo(final BusHelper.OnCoordTo onCoord) {

        lat = UserPreferences.getParamsFloat(UserPreferences.SELECTED_POSITION_LAT);
        lng = UserPreferences.getParamsFloat(UserPreferences.SELECTED_POSITION_LNG);

        if (lat != 0 && lng != 0) {
            // The destination is replaced before the lookup, so a later failure still leaves the
            // new point set.
            userTo = new LatLng(lat, lng);
            try {
                String addressLine = "";
                String addressWay = "";
                final List<Address> addresses = geocoder.getFromLocation(userTo.latitude, userTo.longitude, 1);
                for (int i = addresses.isEmpty() ? -1 : addresses.get(0).getMaxAddressLineIndex(); i >= 0; i--) {
                    addressLine = addresses.get(0).getAddressLine(i) + ", ";
                    addressWay = addressWay + addressLine;
                }
                if (addressWay.length() > 0) {
                    toTxt.setText(addressWay.substring(0, addressWay.length() - 2));
                }
                else toTxt.setText("");
            } catch (IOException e) {
                e.printStackTrace();
                toTxt.setText("");
            }


        }
    }

    /**
     * Does nothing when the shared fuel list is null. In that case userFuel keeps its earlier
     * value and the label shows only the litres.
     */
    private void showFuelSelectDialog(final TextView textView) {
        if (SearchAZSFragment.staticFuels != null) {
            final Dialog dialogFuel = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_fuel, null);

            ListView lv = (ListView) dialogView.findViewById(R.id.listview);
            final SelectFuelAdapter adapter = new SelectFuelAdapter(getActivity(), SearchAZSFragment.staticFuels);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The position indexes the same list the adapter shows, so the row tapped and
                    // the fuel stored match.
                    userFuel = SearchAZSFragment.staticFuels.get(position);
                    textView.setText(textView.getText() + " " + userFuel.name);
                    dialogFuel.dismiss();
                }
            });

            dialogFuel.setContentView(dialogView);
            dialogFuel.show();

            dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Cancelling clears the fuel even though the label still shows the litres, so
                    // calculating then asks for a fuel again.
                    userFuel = null;
                    dialogFuel.dismiss();
                }
            });

        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_azs_actions, menu);
        // Marks the current view mode by showing its action as active and disabled, so it cannot
        // be chosen again.
        if (isListSelected) {
            final MenuItem menuItem = menu.findItem(R.id.action_list);
            menuItem.setIcon(getResources().getDrawable(R.drawable.list_on));
            menuItem.setEnabled(false);
            isListSelected = true;
        } else {
            final MenuItem menuItem = menu.findItem(R.id.action_map);
            menuItem.setIcon(getResources().getDrawable(R.drawable.marck_on));
            menuItem.setEnabled(false);
            isListSelected = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_list:
                // Pops two back-stack entries, so this screen and the entry beneath it are both
                // closed.
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                result = true;
                break;
            case R.id.action_map:
                getFragmentManager().popBackStack();
                // Opens the map only when stations are loaded; with an empty list a loading toast
                // is shown instead.
                if (azsItems.size() > 0) {
                    addFragment(MapFragment.newInstance(azsItems));
                } else {
                    showToast(getString(R.string.loading));
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the shared flag on SearchAZSFragment before the base back handling runs.
        SearchAZSFragment.isCalculateSelected = false;
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Clears the shared flag on every view teardown, not only on back, and stops bus delivery
        // to this fragment before its views go away.
        SearchAZSFragment.isCalculateSelected = false;
        BusHelper.INSTANCE.unregister(this);
        super.onDestroyView();
    }
}
