/*
 * Robolectric tests that drive the trip-cost calculator through the real activity. Each test opens
 * the stations section, reaches the calculator, picks points on a map or by address search, enters
 * consumption and fuel in dialogs, and checks the cost, warnings or route map that follow. The
 * helpers share the activity field set by openStations and read whichever fragment sits in
 * map_container and whichever dialog opened last, so each helper must run after the step that
 * shows its screen. setUp primes the geocoder shadow with one Kyiv address, which becomes the
 * point labels; one test replaces it with an empty answer.
 */
package com.cynovia.ukraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.ukraine.fragments.CalculateFragment;
import com.cynovia.ukraine.fragments.MapCalculateFragment;
import com.cynovia.ukraine.fragments.MapFragment;
import com.cynovia.ukraine.fragments.SearchAZSFragment;
import com.cynovia.ukraine.fragments.SelectPositionOnMapFragment;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.utils.UserPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.HostGeocoder.class)
public class CalculatorTest {

    /**
     * Set only by openStations; every helper that reads views or fragments assumes it has already
     * run.
     */
    private ShellActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // These statics outlive a single test in the same JVM, and openStations waits for
        // staticFuels to become non-null, so a list left by an earlier test would end that wait
        // before this activity has loaded anything.
        SearchAZSFragment.staticFuels = null;
        SearchAZSFragment.isCalculateSelected = false;
        // The labels asserted below show these three parts in reverse order, joined by ", ".
        TestSupport.HostGeocoder.answer("вул. Хрещатик, 22", "Київ", "Україна");
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work a click posts (fragment transactions,
        // dialogs) is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    private <T extends View> T view(int id) {
        // Unchecked cast: a wrong view type for the id fails only where the result is assigned,
        // and a fragment without a view throws here.
        return (T) top().getView().findViewById(id);
    }

    private void click(View v) {
        // performClick returns true only when a click listener ran, so this also proves the view
        // was wired.
        assertTrue(v.performClick());
        idle();
    }

    private <T extends View> T inDialog(int id) {
        // Always the most recently shown dialog, so it must be called right after the click that
        // opens the wanted dialog.
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String warning() {
        return ((TextView) inDialog(R.id.warning)).getText().toString();
    }

    private GoogleMap map() {
        return ((SupportMapFragment) top().getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    /** The stations section with the stations loaded. */
    private void openStations() {
        activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // setup() takes the activity through create, start and resume, but its first fragment
        // arrives later, hence the wait.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        ShellActivity.resideMenu.getMenuItems().get(0).performClick();
        TestSupport.waitFor(() -> SearchAZSFragment.staticFuels != null);
    }

    private void openCalculator() {
        openStations();
        // The calculator button belongs to the activity layout rather than the fragment, so it is
        // looked up on the activity.
        click(activity.findViewById(R.id.control_calculation));
        assertTrue(top() instanceof CalculateFragment);
    }

    /** Consumption in the city or highway row, then the fuel at the given place of the list. */
    private void consumption(int row, String litres, int fuel) {
        // Tapping a row opens an input dialog; saving it opens the fuel list as the next latest
        // dialog, whose item at the given position is then chosen.
        click(view(row));
        ((EditText) inDialog(R.id.data)).setText(litres);
        click(inDialog(R.id.save));
        ListView fuels = inDialog(R.id.listview);
        fuels.performItemClick(null, fuel, fuel);
        idle();
    }

    /** Taps the station marker at the place given (after the pick marker) and confirms the pick. */
    private LatLng pickStation(int station) {
        GoogleMap map = map();
        // Marker 0 is the movable pick marker, so station n is at index 1 + n.
        Marker marker = map.getMarkers().get(1 + station);
        click(marker.getView());
        // Gives the pick marker a second to move onto the tapped station before its position is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(marker.getPosition(), map.getMarkers().get(0).getPosition());
        click(view(R.id.add_btn));
        assertTrue(top() instanceof CalculateFragment);
        return marker.getPosition();
    }

    /** From Kyiv, the route question of the first station's panel on the stations map. */
    private AlertDialog askRoute() {
        // The location must be set before the activity is built for the stations map and the route
        // panel to start from Kyiv.
        Shell.setLocation(at(50.4501, 30.5234));
        openStations();
        shadowOf(activity).clickMenuItem(R.id.action_map);
        idle();
        click(map().getMarkers().get(0).getView());
        click(view(R.id.route));
        // The route question is returned unanswered, so each caller chooses which button to press.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Idles until Volley has delivered the answer of every request made so far. */
    private static void settle() {
        // Reads the private set of unfinished requests in Volley's shared queue; requests leave it
        // once finished, so polling the same set object shows when all have completed.
        Set<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiHelper.class, "requestQueue"), "mCurrentRequests");
        TestSupport.waitFor(() -> pending.isEmpty());
    }

    private static double metres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        // Haversine formula with an Earth radius of 6371000 m; for 0.001 degree of latitude, h is
        // about 7.6e-11 and the result about 111 m.
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void tripCostFromCurrentPositionToStationPickedOnMap() {
        Shell.setLocation(at(50.4501, 30.5234));
        openCalculator();
        TextView from = view(R.id.find_from_text);
        TextView to = view(R.id.find_to_text);
        // With a known location the start defaults to the current position, while the destination
        // waits for a pick.
        assertEquals(activity.getString(R.string.current_position), from.getText().toString());
        assertEquals(activity.getString(R.string.find_on_map), to.getText().toString());

        click(view(R.id.find_to));
        click(inDialog(R.id.find_map));
        assertTrue(top() instanceof SelectPositionOnMapFragment);
        LatLng station = pickStation(0);
        assertEquals("Україна, Київ, вул. Хрещатик, 22", to.getText().toString());

        // Index 4 must match the list position passed to consumption below, so the expected label
        // and price refer to the same fuel.
        FuelItem fuel = SearchAZSFragment.staticFuels.get(4);
        consumption(R.id.choose_from_city, "7.5", 4);
        assertEquals("7.5" + activity.getString(R.string.litres) + " " + fuel.name,
                ((TextView) view(R.id.cost_city_txt)).getText().toString());

        click(view(R.id.calculate_btn));
        assertTrue(top() instanceof MapCalculateFragment);
        // The info panel becomes visible only once the route answer has been drawn.
        TestSupport.waitFor(() -> view(R.id.info).getVisibility() == View.VISIBLE);

        GoogleMap map = map();
        assertEquals(1, map.getPolylines().size());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(50.4501, route.get(0).latitude, 1e-5);
        assertEquals(30.5234, route.get(0).longitude, 1e-5);
        assertEquals(station.latitude, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(station.longitude, route.get(route.size() - 1).longitude, 1e-5);
        // Sums the straight segments between consecutive route points to get the length the screen
        // is expected to report.
        double length = 0;
        for (int i = 1; i < route.size(); i++) {
            length += metres(route.get(i - 1), route.get(i));
        }
        // Rounds half up through a float: 3499 m gives 3 km and 3500 m gives 4 km.
        int km = Math.round((float) (length / 1000));
        assertTrue(km > 0);
        // The float cast mirrors the screen's per-km figure; a price of 50 gives 50 * 7.5 / 100 =
        // 3.75 per km.
        double perKm = (float) (fuel.price * 7.5 / 100);
        // Truncates to one decimal: 3.75 per km over 3 km is 11.25, shown as 11.2.
        double cost = new BigDecimal(perKm * km).setScale(1, RoundingMode.DOWN).doubleValue();
        assertEquals(activity.getString(R.string.calc_distance) + " " + km + " " + activity.getString(R.string.km),
                ((TextView) view(R.id.route_km)).getText().toString());
        assertEquals(activity.getString(R.string.calc_cost) + " " + cost + " " + activity.getString(R.string.uah),
                ((TextView) view(R.id.calculate)).getText().toString());
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void calculateChecksAmountStartDestinationAndSamePointInOrder() {
        // Without a location the start cannot default to the current position, so the third check
        // is reachable.
        Shell.setLocation(null);
        openCalculator();
        TextView from = view(R.id.find_from_text);
        assertEquals(activity.getString(R.string.find_on_map), from.getText().toString());

        click(view(R.id.calculate_btn));
        assertEquals(activity.getString(R.string.warning_cost), warning());
        click(view(R.id.choose_from_track));
        ((EditText) inDialog(R.id.data)).setText(".");
        click(inDialog(R.id.save));
        assertEquals(activity.getString(R.string.arg_costs), ShadowToast.getTextOfLatestToast());
        click(inDialog(R.id.cancel));
        consumption(R.id.choose_from_track, "9,5", 0);
        click(view(R.id.choose_from_city));
        ((EditText) inDialog(R.id.data)).setText("6");
        click(inDialog(R.id.save));
        click(inDialog(R.id.cancel));
        // At this point the amount check still fails; only after the track row is entered again as
        // 9 with a fuel does it move on to the start point.
        click(view(R.id.calculate_btn));
        assertEquals(activity.getString(R.string.warning_cost), warning());
        consumption(R.id.choose_from_track, "9", 0);

        click(view(R.id.calculate_btn));
        assertEquals(activity.getString(R.string.warning_from), warning());
        // No choice dialog is answered here: without a location, the tap is expected to lead
        // straight to the map picker.
        click(view(R.id.find_from));
        LatLng start = pickStation(2);
        assertEquals("Україна, Київ, вул. Хрещатик, 22", from.getText().toString());

        click(view(R.id.calculate_btn));
        assertEquals(activity.getString(R.string.warning_to), warning());
        click(view(R.id.find_to));
        // Picking the same station again makes start and destination equal, the last check in the
        // order.
        assertEquals(start, pickStation(2));

        click(view(R.id.calculate_btn));
        assertEquals(activity.getString(R.string.warning_equals), warning());
        assertTrue(top() instanceof CalculateFragment);
    }

    @Test
    public void routeFromMapPanelThatServerCannotMakeShowsErrorWay() {
        Shell.setLocation(at(49.8397, 24.0297)); // Lviv, outside the region the routes cover
        openStations();
        shadowOf(activity).clickMenuItem(R.id.action_map);
        idle();
        assertTrue(top() instanceof MapFragment);
        Marker station = map().getMarkers().get(0);
        click(station.getView());
        click(view(R.id.route));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the route question is expected to land in the calculator with this station as
        // the destination.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(top() instanceof CalculateFragment);
        assertEquals(activity.getString(R.string.current_position), ((TextView) view(R.id.find_from_text)).getText().toString());
        assertEquals("Україна, Київ, вул. Хрещатик, 22", ((TextView) view(R.id.find_to_text)).getText().toString());
        consumption(R.id.choose_from_city, "8", 1);
        click(view(R.id.calculate_btn));
        assertTrue(top() instanceof MapCalculateFragment);
        // Waits for a dialog other than the route question whose warning is the route error, since
        // the server answer arrives asynchronously.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != ask
                && activity.getString(R.string.error_way).equals(warning()));
        assertEquals(View.GONE, view(R.id.info).getVisibility());
        assertTrue(map().getPolylines().isEmpty());
    }

    @Test
    public void addressSearchPicksStartPoint() {
        Shell.setLocation(at(50.4501, 30.5234));
        openCalculator();
        click(view(R.id.find_from));
        click(inDialog(R.id.find_map));
        assertTrue(top() instanceof SelectPositionOnMapFragment);
        // The search view is searched for from the window's root, so it is found wherever the
        // screen places it.
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        ListView suggestions = view(R.id.listview);

        search.setQuery("крещатик", false);
        // Suggestions come from a network answer, so the list is polled until it has items.
        TestSupport.waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Киев, ул. Крещатик, 22", suggestions.getAdapter().getItem(0));

        suggestions.performItemClick(null, 0, 0);
        assertEquals("Киев, ул. Крещатик, 22", search.getQuery().toString());
        Marker pick = map().getMarkers().get(0);
        LatLng place = new LatLng(50.4475, 30.5222);
        // Each poll advances the looper 100 ms until the pick marker reaches the chosen place.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return place.equals(pick.getPosition());
        });
        // Lets every request still pending finish, after which the suggestion list is expected to
        // be empty.
        settle();
        assertEquals(0, suggestions.getAdapter().getCount());
        click(view(R.id.add_btn));
        assertTrue(top() instanceof CalculateFragment);
        assertEquals("Україна, Київ, вул. Хрещатик, 22", ((TextView) view(R.id.find_from_text)).getText().toString());
        // Stored as floats, so the expected values are cast to float and must match exactly.
        assertEquals((float) place.latitude, UserPreferences.getParamsFloat(UserPreferences.SELECTED_POSITION_LAT), 0);
        assertEquals((float) place.longitude, UserPreferences.getParamsFloat(UserPreferences.SELECTED_POSITION_LNG), 0);
    }

    @Test
    public void pointsWithoutAddressLeaveTheLabelEmpty() {
        // An empty geocoder answer means no address for any point; both labels must then stay
        // empty instead of failing.
        TestSupport.HostGeocoder.answer = new ArrayList<>();
        click(askRoute().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top() instanceof CalculateFragment);
        assertEquals("", ((TextView) view(R.id.find_to_text)).getText().toString());
        click(view(R.id.find_to));
        click(inDialog(R.id.find_map));
        click(map().getMarkers().get(0).getView());
        click(view(R.id.add_btn));
        assertEquals("", ((TextView) view(R.id.find_to_text)).getText().toString());
    }

    @Test
    public void answersArrivingAfterTheScreenIsLeftDoNothing() {
        // Pressed without idling, so nothing the button queues has run yet.
        askRoute().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener asks for the route
        // Leaves the screen while the route request is still open; settle then lets its answer
        // arrive with no screen to update.
        activity.onBackPressed();
        settle();

        click(activity.findViewById(R.id.control_calculation));
        click(view(R.id.find_to));
        click(inDialog(R.id.find_map));
        pickStation(0);
        consumption(R.id.choose_from_city, "7", 0);
        // Clicked without idling so the route request is still pending when back is pressed; only
        // the fragment switch is forced through.
        assertTrue(view(R.id.calculate_btn).performClick());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top() instanceof MapCalculateFragment);
        activity.onBackPressed();
        settle();

        click(view(R.id.find_from));
        click(inDialog(R.id.find_map));
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("крещатик", false);
        // Closes the picker before the suggestion request is answered; the calculator must still
        // be on top after the answer arrives.
        click(view(R.id.close_btn));
        settle();
        assertTrue(top() instanceof CalculateFragment);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match of the
     * type, or null when none exists; callers use the result directly.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
