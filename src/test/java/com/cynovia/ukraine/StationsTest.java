/*
 * Robolectric tests of the station search section: loading the station list from the stub server,
 * empty and failing answers, re-sorting by distance once a location fix arrives, and the filter
 * dialog. They also cover favourites kept in the database, the map with its markers, info panel
 * and route choices, plus direct checks of SearchAZSFragment.filterAzs and SortAzsPhantom. The
 * shadow geocoder always returns one fixed address. The static filter selections and the shared
 * location are cleared both before and after each test, so no choice leaks between tests.
 */
package com.cynovia.ukraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.ukraine.adapters.AzsItemAdapter;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.fragments.CalculateFragment;
import com.cynovia.ukraine.fragments.MapFragment;
import com.cynovia.ukraine.fragments.SearchAZSFragment;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.FacilityItem;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.phantoms.SortAzsPhantom;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.HostGeocoder.class)
public class StationsTest {

    /**
     * Both set by openStations; list is the station ListView that codes() and row() read.
     */
    private ShellActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // The calculator test later expects these parts joined as "Украина, Житомир, ул. Победы,
        // 10".
        TestSupport.HostGeocoder.answer("ул. Победы, 10", "Житомир", "Украина");
        // Running tearDown here too clears the static state even if a test outside this class left
        // it set.
        tearDown();
        SearchAZSFragment.isCalculateSelected = false;
    }

    @After
    public void tearDown() {
        SearchAZSFragment.userFuels.clear();
        SearchAZSFragment.userFacility.clear();
        Shell.setLocation(null);
    }

    /**
     * Menu item 0 is station search; idling the main looper commits its fragment before the list
     * is looked up.
     */
    private void openStations() {
        activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        ShellActivity.resideMenu.getMenuItems().get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.list_azs);
    }

    private static List<String> codesOf(List<AzsItem> items) {
        List<String> codes = new ArrayList<>();
        for (AzsItem item : items) {
            codes.add(item.code);
        }
        return codes;
    }

    /** The stations the list shows, in order. */
    private List<String> codes() {
        // The list wraps its adapter in a HeaderViewListAdapter, so it is unwrapped to read the
        // AzsItemAdapter's items in the order shown; no adapter yet gives an empty list.
        return list.getAdapter() == null ? new ArrayList<String>() : codesOf(
                ((AzsItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItemsList());
    }

    private boolean shows(String... codes) {
        // Ignores order but not count: with codes [201, 201] the size check passes for
        // shows("201", "202"), yet the sets differ, so the result is false.
        return codes().size() == codes.length && new HashSet<>(codes()).equals(set(codes));
    }

    private static HashSet<String> set(String... codes) {
        return new HashSet<>(Arrays.asList(codes));
    }

    /**
     * Lays out child views and matches the name prefix including the comma, so code "10" matches
     * "АЗС 10," but not "АЗС 101,". Only rows currently laid out can be found; otherwise this
     * throws.
     */
    private View row(String code) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_asz_name);
            if (name != null && name.getText().toString().startsWith("АЗС " + code + ",")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + code);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Dialog openFilter() {
        activity.findViewById(R.id.control_filter).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The resource a toggle's background came from tells a selected choice apart from an
     * unselected one in the filter dialog.
     */
    private static int background(Dialog dialog, int id) {
        return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Feeds the fix through the shadow LocationManager, with its time set to now by location().
     */
    private static void simulateLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(lat, lng));
    }

    /**
     * Returns null when the map container holds anything else, such as the CalculateFragment, or
     * nothing.
     */
    private MapFragment mapFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        return fragment instanceof MapFragment ? (MapFragment) fragment : null;
    }

    /**
     * Waits until the map fragment has a view, then reaches the inner SupportMapFragment by its id
     * to get the map.
     */
    private GoogleMap map() {
        TestSupport.waitFor(() -> mapFragment() != null && mapFragment().getView() != null);
        return ((SupportMapFragment) mapFragment().getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    /**
     * Matches by exact LatLng equality, so tests pass coordinates exactly as the stations carry
     * them.
     */
    private static Marker marker(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(lat, lng))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    /**
     * Reads the favourites from the database DAO, not the UI, to prove a choice was stored.
     */
    private static HashSet<String> favourites() throws Exception {
        return new HashSet<>(codesOf(HelperFactory.getHelper().getAzsDAO().getFavouritesAzs()));
    }

    @Test
    public void listComesSortedByDistanceOnceLocationArrivesAndEmptyAnswerReloadsOnTap() throws Exception {
        // Reflection replaces the stub server's static station data with an empty array;
        // StubServer.reset() below brings the stations back.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((ObjectNode) data.get(null)).putArray("stations");
        openStations();
        View empty = activity.findViewById(R.id.empty);
        // An empty answer shows the empty view, hides the progress and leaves no rows; tapping the
        // empty view reloads.
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_indeterminante).getVisibility());
        assertTrue(codes().isEmpty());

        StubServer.reset();
        empty.performClick();
        TestSupport.waitFor(() -> codes().size() == 7);
        assertEquals(View.GONE, empty.getVisibility());
        // Before any location fix the seven stations come in this order and their distance text is
        // empty.
        assertEquals(Arrays.asList("101", "102", "103", "104", "201", "202", "203"), codes());
        View row = row("101");
        assertEquals("АЗС 101, Киев, просп. Победы, 45", text(row, R.id.item_asz_name));
        assertEquals("А-92, ДТ, А-95, А-95 Премиум", text(row, R.id.item_asz_fuel));
        assertEquals("", text(row, R.id.item_azs_distance));

        // A fix in Zhytomyr re-sorts the list nearest first, with distances shown to one decimal,
        // from 202 at 0.7km to 103 at 141.8km.
        simulateLocation(50.26, 28.665);
        TestSupport.waitFor(() -> codes().equals(Arrays.asList("202", "201", "203", "101", "104", "102", "103")));
        assertEquals("0.7км", text(row("202"), R.id.item_azs_distance));
        assertEquals("141.8км", text(row("103"), R.id.item_azs_distance));
    }

    @Test
    public void failedStationRequestSaysSoAndFilterStillApplies() {
        // With GetStation failing, the error is toasted once loading stops, yet the filter dialog
        // still opens and applying closes it.
        StubServer.failing.add("GetStation");
        openStations();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_indeterminante).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        Dialog dialog = openFilter();
        dialog.findViewById(R.id.a92).performClick();
        dialog.findViewById(R.id.apply).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void filterMarksEarlierChoicesAppliesAllOfThemAndCloseChangesNothing() {
        openStations();
        TestSupport.waitFor(() -> codes().size() == 7);
        // Choosing A-92 and the shop narrows the seven stations to the five that have both.
        Dialog dialog = openFilter();
        dialog.findViewById(R.id.a92).performClick();
        dialog.findViewById(R.id.store).performClick();
        dialog.findViewById(R.id.apply).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> shows("101", "102", "104", "201", "203"));

        // Reopening marks earlier choices: A-92 with petrol2 and the shop with button_border,
        // while DP stays unmarked; toggling DP and closing changes nothing.
        dialog = openFilter();
        assertEquals(R.drawable.petrol2, background(dialog, R.id.a92));
        assertEquals(R.drawable.button_border, background(dialog, R.id.store));
        assertNotEquals(R.drawable.petrol2, background(dialog, R.id.dp));
        dialog.findViewById(R.id.dp).performClick();
        dialog.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shows("101", "102", "104", "201", "203"));

        // the closed dialog's toggle is not carried into the next one
        dialog = openFilter();
        assertNotEquals(R.drawable.petrol2, background(dialog, R.id.dp));
        // Applying with the earlier choices unchanged keeps the same five stations.
        dialog.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows("101", "102", "104", "201", "203"));
    }

    @Test
    public void favouritesFromRowAndPanelSurviveRestartAndHaveTheirTab() throws Exception {
        openStations();
        TestSupport.waitFor(() -> codes().size() == 7);
        // A station can be starred by its row checkbox or by the panel button; both show in the
        // row and in the database.
        row("201").findViewById(R.id.img_fav).performClick();
        row("202").findViewById(R.id.add_to_fav_azs).performClick();
        assertTrue(((CheckBox) row("201").findViewById(R.id.img_fav)).isChecked());
        assertEquals("Удалить из избранного", text(row("202"), R.id.is_fav));
        assertEquals(set("201", "202"), favourites());

        // Each tap on the favourites tab switches between favourites only and the full list of
        // seven.
        View tab = activity.findViewById(R.id.control_favourite);
        tab.performClick();
        TestSupport.waitFor(() -> shows("201", "202"));
        tab.performClick();
        TestSupport.waitFor(() -> codes().size() == 7);
        // With A-92 chosen, the favourites tab shows only 201.
        Dialog dialog = openFilter();
        dialog.findViewById(R.id.a92).performClick();
        dialog.findViewById(R.id.apply).performClick();
        tab.performClick();
        TestSupport.waitFor(() -> codes().equals(Arrays.asList("201")));
        tab.performClick();
        TestSupport.waitFor(() -> codes().size() == 7);

        // the star in the map panel, and a second star on a row removes
        shadowOf(activity).clickMenuItem(R.id.action_map);
        // The marker at these coordinates is station 203, whose row is then checked in the list.
        marker(map(), 50.2390, 28.6700).getView().performClick();
        View info = mapFragment().getView().findViewById(R.id.info);
        assertEquals("Добавить в избранное", text(info, R.id.is_fav));
        info.findViewById(R.id.add_to_fav_azs).performClick();
        assertEquals("Удалить из избранного", text(info, R.id.is_fav));
        assertTrue(((CheckBox) info.findViewById(R.id.img_fav)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_list);
        TestSupport.waitFor(() -> codes().size() == 7 && ((CheckBox) row("203").findViewById(R.id.img_fav)).isChecked());
        // Tapping 202's star a second time removes it, leaving 201 and 203 stored.
        row("202").findViewById(R.id.img_fav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set("201", "203"), favourites());

        // Closing the helper and starting a new process models an app restart; the stars must come
        // back from the database.
        HelperFactory.getHelper().close();
        TestSupport.newProcess();
        activity.finish();
        openStations();
        TestSupport.waitFor(() -> codes().size() == 7);
        assertTrue(((CheckBox) row("201").findViewById(R.id.img_fav)).isChecked());
        assertTrue(((CheckBox) row("203").findViewById(R.id.img_fav)).isChecked());
        assertFalse(((CheckBox) row("202").findViewById(R.id.img_fav)).isChecked());
        assertEquals("Добавить в избранное", text(row("202"), R.id.is_fav));
    }

    @Test
    public void unfavouringEachRowOfTheFavouritesTabEmptiesIt() throws Exception {
        openStations();
        TestSupport.waitFor(() -> codes().size() == 7);
        row("201").findViewById(R.id.add_to_fav_azs).performClick();
        row("202").findViewById(R.id.add_to_fav_azs).performClick();
        activity.findViewById(R.id.control_favourite).performClick();
        TestSupport.waitFor(() -> shows("201", "202"));
        // codes() returns a new list, so rows disappearing from the tab as each star is removed do
        // not disturb this loop.
        for (String code : codes()) {
            row(code).findViewById(R.id.add_to_fav_azs).performClick();
        }
        assertTrue(codes().isEmpty() && favourites().isEmpty());
    }

    @Test
    public void mapShowsStationsFillsPanelAndDrawsOrCalculatesRoute() {
        // Setting the location before opening means distances are known when the map panel fills.
        simulateLocation(50.26, 28.665);
        openStations();
        TestSupport.waitFor(() -> codes().size() == 7);
        // A row's address marker opens the map with only that station, so exactly one marker at
        // 102's position is expected.
        row("102").findViewById(R.id.marker_map_address).performClick();
        GoogleMap map = map();
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(50.4270, 30.5190), map.getMarkers().get(0).getPosition());
        // Switching to the list removes the map fragment; switching back shows all seven markers.
        shadowOf(activity).clickMenuItem(R.id.action_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mapFragment());
        assertTrue(list.isShown());

        shadowOf(activity).clickMenuItem(R.id.action_map);
        map = map();
        assertEquals(7, map.getMarkers().size());
        // This marker is station 202: its panel shows name, distance, three fuel prices and which
        // facilities are enabled, and the marker takes the selected icon.
        Marker marker = marker(map, 50.2650, 28.6600);
        marker.getView().performClick();
        View info = mapFragment().getView().findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("АЗС 202, Житомир, ул. Победы, 10", text(info, R.id.item_asz_name));
        assertEquals("0.7км", text(info, R.id.item_azs_distance));
        ViewGroup fuels = (ViewGroup) info.findViewById(R.id.list_fuels);
        assertEquals(3, fuels.getChildCount());
        assertEquals("28.79 грн", text(fuels.getChildAt(0), R.id.fuel_price));
        assertEquals("30.29 грн", text(fuels.getChildAt(2), R.id.fuel_price));
        int[] ids = {R.id.store, R.id.wc, R.id.shell_cafe, R.id.wi_fi, R.id.cafe, R.id.coffee};
        boolean[] enabled = {false, true, false, true, false, true};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(enabled[i], info.findViewById(ids[i]).isEnabled());
        }
        assertEquals("Добавить в избранное", text(info, R.id.is_fav));
        assertEquals(R.drawable.mark_shell_selected, marker.getIcon().getResourceId());

        // The route button asks whether to calculate the cost; the negative answer draws one
        // polyline from the current location to the station.
        info.findViewById(R.id.route).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.calculate_cost), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // map is assigned twice, so an effectively final copy is needed for the lambda.
        GoogleMap drawn = map;
        TestSupport.waitFor(() -> drawn.getPolylines().size() == 1);
        List<LatLng> points = drawn.getPolylines().get(0).getPoints();
        assertEquals(50.26, points.get(0).latitude, 1e-5);
        assertEquals(28.665, points.get(0).longitude, 1e-5);
        assertEquals(50.265, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(28.66, points.get(points.size() - 1).longitude, 1e-5);

        info.findViewById(R.id.route).performClick();
        // The positive answer opens the calculator instead, from the current position to the
        // geocoded station address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof CalculateFragment);
        View calculator = activity.getSupportFragmentManager().findFragmentById(R.id.map_container).getView();
        assertEquals(activity.getString(R.string.current_position), text(calculator, R.id.find_from_text));
        assertEquals("Украина, Житомир, ул. Победы, 10", text(calculator, R.id.find_to_text));
    }

    @Test
    public void panelRouteOpensForStationsTappedAfterTheFirstFix() {
        openStations();
        TestSupport.waitFor(() -> codes().size() == 7);
        shadowOf(activity).clickMenuItem(R.id.action_map);
        GoogleMap map = map();
        marker(map, 50.2650, 28.6600).getView().performClick();
        // The same panel view is reused between taps: its route stays disabled until a location
        // exists, then is enabled for the next station tapped.
        View route = mapFragment().getView().findViewById(R.id.route);
        assertFalse(route.isEnabled());
        simulateLocation(50.26, 28.665);
        TestSupport.waitFor(() -> Shell.getLocation() != null);
        marker(map, 50.2390, 28.6700).getView().performClick();
        assertTrue(route.isEnabled());
    }

    @Test
    public void filterAzsKeepsStationsWithEveryChosenFuelAndFacility() {
        FuelItem a92 = new FuelItem(FuelItem.A_92, "А-92", 27), dp = new FuelItem(FuelItem.DP, "ДТ", 28);
        FacilityItem shop = new FacilityItem(FacilityItem.SHOP, "Магазин"), wc = new FacilityItem(FacilityItem.WC, "Туалет");
        AzsItem both = new AzsItem(1, "1", "R1", "a", Arrays.asList(a92, dp), Arrays.asList(shop, wc), 50, 30);
        AzsItem fuelOnly = new AzsItem(2, "2", "R2", "b", Arrays.asList(a92, dp), Arrays.asList(wc), 50, 30);
        AzsItem shopOnly = new AzsItem(3, "3", "R3", "c", Arrays.asList(a92), Arrays.asList(shop, wc), 50, 30);
        List<AzsItem> all = Arrays.asList(both, fuelOnly, shopOnly);
        SearchAZSFragment fragment = new SearchAZSFragment();
        List<FacilityItem> noFacility = new ArrayList<>();
        List<FuelItem> noFuel = new ArrayList<>();

        // A fuel with an empty name and price 0 still keeps all three stations, so matching does
        // not depend on name or price. Results keep the input order.
        assertEquals(Arrays.asList(both, fuelOnly, shopOnly), fragment.filterAzs(Arrays.asList(new FuelItem(FuelItem.A_92, "", 0)), noFacility, all));
        // Every chosen fuel and facility must be present: A-92 and DP keep the two stations with
        // both, DP plus the shop keeps only the first, and the cafe no one has keeps none.
        assertEquals(Arrays.asList(both, fuelOnly), fragment.filterAzs(Arrays.asList(a92, dp), noFacility, all));
        assertEquals(Arrays.asList(both, shopOnly), fragment.filterAzs(noFuel, Arrays.asList(new FacilityItem(FacilityItem.SHOP, "")), all));
        assertEquals(Arrays.asList(both), fragment.filterAzs(Arrays.asList(dp), Arrays.asList(shop), all));
        assertTrue(fragment.filterAzs(Arrays.asList(dp), Arrays.asList(new FacilityItem(FacilityItem.CAFE, "")), all).isEmpty());
    }

    @Test
    public void distanceSortPutsNearestFirstFromTheCurrentLocation() {
        AzsItem kyiv = new AzsItem(1, "101", "R1", "a", new ArrayList<FuelItem>(), new ArrayList<FacilityItem>(), 50.45, 30.52);
        AzsItem zhytomyr = new AzsItem(2, "201", "R2", "b", new ArrayList<FuelItem>(), new ArrayList<FacilityItem>(), 50.25, 28.66);
        AzsItem unknown = new AzsItem(3, "301", "R3", "c", new ArrayList<FuelItem>(), new ArrayList<FacilityItem>(), 50.26, 28.67);
        // The third station keeps its unset distance of 0.
        kyiv.distance = 5;
        zhytomyr.distance = 2;
        List<AzsItem> items = new ArrayList<>(Arrays.asList(kyiv, zhytomyr, unknown));
        // The test reads items itself, so it relies on the sort reordering the list given to the
        // adapter.
        AzsItemAdapter adapter = new AzsItemAdapter(RuntimeEnvironment.getApplication(), items, null);
        SortAzsPhantom sort = new SortAzsPhantom(RuntimeEnvironment.getApplication());
        sort.setAdapter(adapter);

        // without a location the known distances order the list, an unknown (0) one first
        sort.startTask();
        TestSupport.waitFor(() -> items.get(0) == unknown && items.get(1) == zhytomyr && items.get(2) == kyiv);

        // a location near Kyiv: distances are measured again from it
        Shell.setLocation(location(50.45, 30.50));
        sort.startTask();
        // From near Kyiv, 101 is about 0.02° of longitude away, roughly 1.4 km. The unlabelled
        // station at 50.26, 28.67 is slightly nearer than 201, so it comes second.
        TestSupport.waitFor(() -> items.get(0) == kyiv && items.get(1) == unknown && items.get(2) == zhytomyr);
        assertEquals(1.4, kyiv.distance, 0.1);
        assertEquals("1.5км", kyiv.getAzsDistance());
    }
}
