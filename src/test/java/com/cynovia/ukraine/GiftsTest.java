/*
 * Walks the gifts section end to end under Robolectric against StubServer. The path runs through
 * logging in from the account screen, browsing catalogue groups and goods, filtering by points
 * budget and gift type, and keeping a basket per card. It ends with ordering a good at a station
 * and finding the new balance and history entry. Helper methods chain as the user's taps do:
 * account, catalogue, group and describe lead to a good, addToBasket combines them, and stations
 * and confirm place the order. next turns each activity intent Robolectric records into a live
 * activity, because Robolectric does not start them itself. The tests rest on fixed stub data,
 * such as three goods in the first group costing 300, 80 and 60 points.
 */
package com.cynovia.ukraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynovia.ukraine.activities.CatalogGiftActivity;
import com.cynovia.ukraine.activities.GoodsBasketActivity;
import com.cynovia.ukraine.activities.PersonalAreaActivity;
import com.cynovia.ukraine.activities.TransactionActivity;
import com.cynovia.ukraine.fragments.GoodsDescriptionFragment;
import com.cynovia.ukraine.fragments.GoodsForBonusesFragment;
import com.cynovia.ukraine.fragments.SettingsGiftFragment;
import com.cynovia.ukraine.fragments.ShellSmartFragment;
import com.cynovia.ukraine.fragments.WhereBuyGoodsFragment;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.GoodsBasketItem;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.objects.TransactionItem;
import com.cynovia.ukraine.rest.HttpRequest;
import com.cynovia.ukraine.utils.BusHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    /**
     * Titles exactly as the stub catalogue serves them; position() and the sorted title lists
     * compare against these strings.
     */
    private static final String KIT = "Автомобильная аптечка", BRUSH = "Щётка для стекла", SCENT = "Ароматизатор",
            COFFEE = "Кофе 0,3 л";

    @Before
    public void setUp() {
        // The basket's static item list and card id are cleared as well, since GoodsBasketActivity
        // keeps them across instances and they would carry over between tests.
        TestSupport.newProcess();
        ((List<?>) ReflectionHelpers.getStaticField(GoodsBasketActivity.class, "goodsBasketItemList")).clear();
        ReflectionHelpers.setStaticField(GoodsBasketActivity.class, "idCard", "");
    }

    // ---- the user's way through the app ----

    private static Fragment top(FragmentActivity activity) {
        // Returns the fragment shown in R.id.container, or null when no fragment has been pushed
        // there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Accepts a View, an Activity or a Dialog as the root, since they share no findViewById type;
     * any other root fails the Dialog cast, and the found view must be a TextView.
     */
    private static String text(Object root, int id) {
        View v = root instanceof View ? ((View) root).findViewById(id)
                : root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String dialogText() {
        // Warning and answer dialogs both put their message in R.id.warning, so this reads
        // whichever was shown last.
        return text(ShadowDialog.getLatestDialog(), R.id.warning);
    }

    /** Starts the app and opens the account section, logging in through its form when a card is given. */
    private ShellActivity account(String card, String pin) {
        ShellActivity a = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // The menu is only tapped once a first fragment is in place; item 2 of the side menu opens
        // the account section.
        TestSupport.waitFor(() -> top(a) != null);
        ShellActivity.resideMenu.getMenuItems().get(2).performClick();
        TestSupport.waitFor(() -> top(a) instanceof ShellSmartFragment);
        // A null card leaves the user logged out, which some tests need in order to reach the
        // login warnings.
        if (card != null) {
            login(a, card, pin);
        }
        return a;
    }

    private void login(ShellActivity a, String card, String pin) {
        ((EditText) a.findViewById(R.id.card_edit_text)).setText(card);
        ((EditText) a.findViewById(R.id.pin_edit_text)).setText(pin);
        a.findViewById(R.id.account_enter_button).performClick();
        // The basket button becoming visible is taken as the sign that the login went through.
        TestSupport.waitFor(() -> a.findViewById(R.id.basket).getVisibility() == View.VISIBLE);
    }

    /**
     * Drains the queue of started intents and skips those for other classes; skipped intents are
     * consumed and lost. It fails when no intent for cls is left, and otherwise builds and sets up
     * that activity from the intent.
     */
    private static <T extends Activity> T next(Class<T> cls) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private CatalogGiftActivity catalogue(ShellActivity a) {
        a.findViewById(R.id.gifts).performClick();
        CatalogGiftActivity c = next(CatalogGiftActivity.class);
        ListView groups = (ListView) c.findViewById(R.id.list_view);
        // The groups adapter appears only after the catalogue answer arrives.
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        return c;
    }

    private static ListView goods(Fragment f) {
        // The goods list shares R.id.list_view with the groups list, so it is looked up inside the
        // fragment's own view.
        return (ListView) f.getView().findViewById(R.id.list_view);
    }

    /** Taps a group and waits for its goods of both types. */
    private GoodsForBonusesFragment group(CatalogGiftActivity c, int position, int count) {
        ((ListView) c.findViewById(R.id.list_view)).performItemClick(null, position, position);
        // Waiting for the exact count makes sure goods of both types have arrived, for example
        // three for group 0.
        TestSupport.waitFor(() -> top(c) instanceof GoodsForBonusesFragment && goods(top(c)).getCount() == count);
        return (GoodsForBonusesFragment) top(c);
    }

    /**
     * Works on both catalogue goods and basket items that wrap a GoodsItem, returns the first
     * title match, and throws an AssertionError when the title is absent.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            GoodsItem goods = item instanceof GoodsBasketItem ? ((GoodsBasketItem) item).goodsItem : (GoodsItem) item;
            if (goods.title.equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof GoodsBasketItem ? ((GoodsBasketItem) item).goodsItem.title : ((GoodsItem) item).title);
        }
        // Sorting lets the assertions ignore the order in which the list shows its rows.
        Collections.sort(titles);
        return titles;
    }

    private static List<String> sorted(String... titles) {
        List<String> list = new ArrayList<>(Arrays.asList(titles));
        Collections.sort(list);
        return list;
    }

    private View describe(CatalogGiftActivity c, String title) {
        ListView list = goods(top(c));
        int p = position(list, title);
        // A null view is passed, so the list's click handling has to work from the position alone.
        list.performItemClick(null, p, p);
        TestSupport.waitFor(() -> top(c) instanceof GoodsDescriptionFragment);
        return top(c).getView();
    }

    /** Catalogue -> group -> good -> (points + cash) -> add to basket; returns the basket opened. */
    private GoodsBasketActivity addToBasket(ShellActivity a, int group, int count, String title, boolean cash) {
        // When cash is true the points-plus-cash box is ticked before adding; adding starts
        // GoodsBasketActivity, which next() then builds.
        CatalogGiftActivity c = catalogue(a);
        group(c, group, count);
        View d = describe(c, title);
        if (cash) {
            d.findViewById(R.id.buy_ball_uah).performClick();
        }
        d.findViewById(R.id.add_basket).performClick();
        return next(GoodsBasketActivity.class);
    }

    /** Checks the good, taps buy and waits for the stations. */
    private ListView stations(GoodsBasketActivity b, String title) {
        ListView list = (ListView) b.findViewById(R.id.list_view);
        // The checkbox is reached through a fresh row from the adapter so that the click changes
        // the adapter's checked state before buy is tapped.
        list.getAdapter().getView(position(list, title), null, list).findViewById(R.id.check_good).performClick();
        b.findViewById(R.id.buy).performClick();
        TestSupport.waitFor(() -> top(b) instanceof WhereBuyGoodsFragment);
        ListView azs = (ListView) top(b).getView().findViewById(R.id.list_azs);
        // Seven is the number of stations the stub serves.
        TestSupport.waitFor(() -> azs.getAdapter() != null && azs.getAdapter().getCount() == 7);
        return azs;
    }

    /** Taps the first station and confirms; returns the dialog shown before the confirmation. */
    private Dialog confirm(ListView azs) {
        // Tapping the first station opens a confirm dialog, which is captured before its save
        // button brings up the answer dialog as the latest one.
        azs.getAdapter().getView(0, null, azs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    // ---- jobs ----

    @Test
    public void catalogueListsGroupsAndGoodsAndFilters() {
        CatalogGiftActivity c = catalogue(account(null, null));
        ListView groups = (ListView) c.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // Group names and counts come from the stub catalogue, listed in the order the adapter
        // shows them.
        String[][] expected = {{"Для автомобиля", "3"}, {"Напитки и снеки", "2"}, {"Топливо", "2"}};
        assertEquals(expected.length, groups.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            assertEquals(expected[i][0], text(row, R.id.gift_type_title));
            assertEquals(expected[i][1], text(row, R.id.gift_type_count));
        }

        GoodsForBonusesFragment f = group(c, 0, 3);
        assertEquals("Для автомобиля", c.getTitle().toString());
        ListView list = goods(f);
        assertEquals(sorted(KIT, BRUSH, SCENT), titles(list));
        // The third column is the type icon: KIT and BRUSH are PRE goods and show R.drawable.pre,
        // while SCENT is of the other type and shows R.drawable.filling.
        Object[][] rows = {{KIT, "300", R.drawable.pre}, {BRUSH, "80", R.drawable.pre}, {SCENT, "60", R.drawable.filling}};
        for (Object[] r : rows) {
            View row = list.getAdapter().getView(position(list, (String) r[0]), null, list);
            assertEquals(r[0], text(row, R.id.good_name));
            assertEquals(r[1], text(row, R.id.bonuses));
            assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
            assertEquals((int) (Integer) r[2],
                    shadowOf(((ImageView) row.findViewById(R.id.pre_ins)).getDrawable()).getCreatedFromResId());
        }
        // The filter line stays hidden until a budget has been applied.
        assertEquals(View.GONE, f.getView().findViewById(R.id.info_filter).getVisibility());

        shadowOf(c).clickMenuItem(R.id.action_settings);
        TestSupport.waitFor(() -> top(c) instanceof SettingsGiftFragment);
        View s = top(c).getView();
        assertTrue(((RadioButton) s.findViewById(R.id.cb_all)).isChecked());
        ((EditText) s.findViewById(R.id.count_point_edit)).setText("100");
        s.findViewById(R.id.cb_pre).performClick();
        assertFalse(((RadioButton) s.findViewById(R.id.cb_all)).isChecked());
        s.findViewById(R.id.search).performClick();
        // Search goes back to the same fragment instance f, and its list is refiltered in place.
        TestSupport.waitFor(() -> top(c) == f);
        assertEquals(sorted(BRUSH), titles(list));
        assertEquals("Показано 1 из 3 подарков", text(f.getView(), R.id.info_filter));

        // Position 0 of the filtered list is BRUSH, and opening it makes the good's title the
        // activity title.
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> top(c) instanceof GoodsDescriptionFragment);
        assertEquals(BRUSH, text(top(c).getView(), R.id.good_name));
        assertEquals(BRUSH, c.getTitle().toString());

        // the budget still set: back to the groups, and out of the next group before its goods arrive
        c.onBackPressed();
        c.onBackPressed();
        groups.performItemClick(null, 1, 1);
        // Running pending transactions now makes the new group fragment's view exist, so its
        // progress bar can be captured before leaving.
        c.getSupportFragmentManager().executePendingTransactions();
        View progress = top(c).getView().findViewById(R.id.progress_indeterminante);
        c.onBackPressed();
        // The spinner must still end hidden when the answer reaches a fragment that is no longer
        // shown.
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void descriptionAddsToBasketKeptPerCard() {
        ShellActivity a = account(null, null);
        CatalogGiftActivity c = catalogue(a);
        group(c, 0, 3);
        // While logged out, adding asks the user to log in and starts no activity.
        describe(c, KIT).findViewById(R.id.add_basket).performClick();
        assertEquals(a.getString(R.string.warning_login), dialogText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        login(a, "1000000000000001", "qwerty1");
        GoodsBasketActivity b = addToBasket(a, 0, 3, KIT, true);
        ListView list = (ListView) b.findViewById(R.id.list_view);
        assertEquals(sorted(KIT), titles(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cost).getVisibility());
        // With cash ticked the row shows KIT's cash part, 45.
        assertEquals("45", text(row, R.id.cost));
        b.recreate(); // a rotation: the basket below still has the kit once
        b.finish();

        // COFFEE is added from the second group with points only; the basket keeps KIT from the
        // earlier activity instance.
        b = addToBasket(a, 1, 2, COFFEE, false);
        assertEquals(sorted(KIT, COFFEE), titles((ListView) b.findViewById(R.id.list_view)));
        a.findViewById(R.id.basket).performClick();
        b = next(GoodsBasketActivity.class);
        assertEquals(sorted(KIT, COFFEE), titles((ListView) b.findViewById(R.id.list_view)));
        // Buying with nothing checked warns and pushes no station fragment.
        b.findViewById(R.id.buy).performClick();
        assertEquals(a.getString(R.string.warning_gift), dialogText());
        assertNull(top(b));
        // a checked row's view reused for the other good shows it unchecked
        ListView basket = (ListView) b.findViewById(R.id.list_view);
        View reused = basket.getAdapter().getView(0, null, basket);
        reused.findViewById(R.id.check_good).performClick();
        // The checked row view goes back in as convertView for position 1.
        basket.getAdapter().getView(1, reused, basket);
        assertFalse(((CheckBox) reused.findViewById(R.id.check_good)).isChecked());

        ShellActivity.userPreferences.logoutUser();
        // A second card gets an empty basket: the empty view is shown and the buy button is
        // hidden, so baskets are kept per card.
        ShellActivity other = account("1000000000000002", "secret22");
        other.findViewById(R.id.basket).performClick();
        b = next(GoodsBasketActivity.class);
        assertEquals(0, ((ListView) b.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, b.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.btn).getVisibility());

        // back to the first card: the item it adds stays, alone, in the basket
        ShellActivity.userPreferences.logoutUser();
        ShellActivity first = account("1000000000000001", "qwerty1");
        assertEquals(sorted(BRUSH), titles((ListView) addToBasket(first, 0, 3, BRUSH, false).findViewById(R.id.list_view)));
    }

    @Test
    public void orderAtStationDeductsBonusesAndShowsInHistory() {
        ShellActivity a = account("1000000000000001", "qwerty1");
        addToBasket(a, 0, 3, KIT, true);
        GoodsBasketActivity b = addToBasket(a, 1, 2, COFFEE, false);
        // Only KIT is checked, so only KIT is ordered and COFFEE stays in the basket.
        ListView azs = stations(b, KIT);
        assertEquals(b.getString(R.string.where_gift), b.getTitle().toString());

        AzsItem station = (AzsItem) azs.getAdapter().getItem(0);
        Dialog asked = confirm(azs);
        assertEquals("Заказать " + KIT + " на АЗС " + station.code + " по адресу " + station.address + "?",
                text(asked, R.id.text));
        // KIT alone costs 300 points, but with cash ticked it costs 150 points plus 45; the stub
        // deducts 150 and leaves 1100.
        String answer = "Заказ принят на АЗС " + station.code + ", " + station.address
                + ". Списано 150 бонусов, к оплате 45 грн. Остаток 1100.";
        TestSupport.waitFor(() -> answer.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // Idling runs the dismissal and the pop back from the station list.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top(b));
        assertEquals(b.getString(R.string.basket), b.getTitle().toString());
        // The ordered good leaves the basket and COFFEE remains.
        assertEquals(sorted(COFFEE), titles((ListView) b.findViewById(R.id.list_view)));

        a.findViewById(R.id.user_cabinet).performClick();
        PersonalAreaActivity p = next(PersonalAreaActivity.class);
        // The account screen loads the balance asynchronously, so the test waits for 1100.
        TestSupport.waitFor(() -> "1100".equals(text(p, R.id.bonus_access)));
        p.findViewById(R.id.history_tranz).performClick();
        TransactionActivity t = next(TransactionActivity.class);
        ListView history = (ListView) t.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> history.getAdapter() != null);
        // The first history row is the new order, shown with negative bonuses and the station as
        // its name.
        TransactionItem last = (TransactionItem) history.getAdapter().getItem(0);
        assertEquals(KIT, last.goodName);
        assertEquals(-150, last.bonuses);
        assertEquals("АЗС " + station.code, last.name);
    }

    // ---- rules and error paths ----

    @Test
    public void refusedOrderShowsServerReasonOnBothPaths() throws Exception {
        // This card holds too few bonuses for KIT, so the stub refuses the order with its own
        // reason.
        ShellActivity a = account("1000000000000002", "secret22");
        GoodsBasketActivity b = addToBasket(a, 0, 3, KIT, false);
        ListView azs = stations(b, KIT);
        String reason = "Недостаточно бонусов: нужно 300, на карте 40";
        confirm(azs);
        TestSupport.waitFor(() -> reason.equals(dialogText()));

        // API 15 to 19 send the same order through HttpRequest
        Dialog before = ShadowDialog.getLatestDialog();
        // Forcing SDK_INT to 19 sends the order through HttpRequest; the finally block restores
        // the real value so later code and tests see it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            confirm(azs);
            // A new dialog with the same reason is awaited, not the earlier one that still
            // matches.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && reason.equals(dialogText()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // After a refusal the station list stays open and KIT is still in the basket.
        assertTrue(top(b) instanceof WhereBuyGoodsFragment);
        assertEquals(sorted(KIT), titles((ListView) b.findViewById(R.id.list_view)));

        // A hand-built order body is sent straight to HttpRequest to check that an accepted answer
        // yields ERROR_OK and the server's message.
        JSONObject json = new JSONObject().put("nomenclature", new JSONArray().put("G201"))
                .put("card_id", "1000000000000002").put("quantity", 1).put("pa", new JSONArray().put("0"))
                .put("pos_name", "KV101");
        // A one-element array lets the anonymous listener store the response from inside the inner
        // class.
        HttpRequest.Response[] got = new HttpRequest.Response[1];
        HttpRequest.orderGiftsRequest(json, new HttpRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpRequest.Response response) {
                got[0] = response;
            }

            @Override
            public void onError() {
            }
        });
        TestSupport.waitFor(() -> got[0] != null);
        assertEquals(HttpRequest.ERROR_OK, got[0].errorNum);
        assertEquals("Заказ принят на АЗС 101, Киев, просп. Победы, 45. Списано 35 бонусов. Остаток 5.", got[0].message);
    }

    @Test
    public void failedStationsOrGoodsRequestSaysSo() {
        ShellActivity a = account("1000000000000001", "qwerty1");
        GoodsBasketActivity b = addToBasket(a, 0, 3, KIT, true);
        // With GetStation failing, the station fragment must stop its spinner and show the
        // connection-error toast.
        StubServer.failing.add("GetStation");
        ListView list = (ListView) b.findViewById(R.id.list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.check_good).performClick();
        b.findViewById(R.id.buy).performClick();
        TestSupport.waitFor(() -> top(b) instanceof WhereBuyGoodsFragment
                && top(b).getView().findViewById(R.id.progress_indeterminante).getVisibility() == View.GONE);
        assertEquals(a.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());

        // Resetting the toast record keeps the next wait from matching the earlier toast.
        ShadowToast.reset();
        StubServer.failing.add("GetGoodsForBonuses");
        CatalogGiftActivity c = catalogue(a);
        ((ListView) c.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> a.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sortedGiftAppliesBudgetWithEachTypeAndTypeAlone() {
        // sortedGift is called directly with the settings event, without going through the
        // settings screen.
        GoodsForBonusesFragment f = group(catalogue(account(null, null)), 0, 3);
        ListView list = goods(f);
        View info = f.getView().findViewById(R.id.info_filter);
        // Type 1 keeps PRE goods, type 2 keeps the other type and type 3 keeps both; for example
        // 100 with type 3 keeps BRUSH (80) and SCENT (60), while 50 keeps none.
        Object[][] cases = {
                {"300", 1, sorted(KIT, BRUSH)}, {"300", 2, sorted(SCENT)}, {"100", 3, sorted(BRUSH, SCENT)},
                {"50", 3, sorted()}, {"", 1, sorted(KIT, BRUSH)}, {"", 2, sorted(SCENT)}, {"", 3, sorted(KIT, BRUSH, SCENT)}};
        for (Object[] k : cases) {
            String points = (String) k[0];
            f.sortedGift(new BusHelper.OnSettingsGift(points, (Integer) k[1]));
            List<?> expected = (List<?>) k[2];
            assertEquals(points + "/" + k[1], expected, titles(list));
            // An empty budget means no limit, and then the filter line is hidden.
            assertEquals(points.isEmpty() ? View.GONE : View.VISIBLE, info.getVisibility());
            if (!points.isEmpty()) {
                assertEquals("Показано " + expected.size() + " из 3 подарков", text(f.getView(), R.id.info_filter));
            }
        }
    }

    @Test
    public void descriptionPriceOptionsFollowThePrices() {
        account("1000000000000001", "qwerty1");
        // The first account call logs a card in, so adding to the basket starts it instead of
        // warning; the catalogue activity only hosts the description fragments.
        CatalogGiftActivity c = Robolectric.buildActivity(CatalogGiftActivity.class).setup().get();
        // bonus, price50, cash, type -> box shown, box enabled, box checked, cost shown, isPoints sent
        Object[][] cases = {
                {300, 150, 45, GoodsItem.PRE, true, true, false, false, false},
                {0, 80, 20, GoodsItem.PRE, true, false, true, true, true},
                {35, 0, 0, GoodsItem.PRE, false, true, false, false, false}};
        for (Object[] k : cases) {
            GoodsItem item = new GoodsItem("X", "Подарок", "", (String) k[3], (Integer) k[0], 0, (Integer) k[1],
                    (Integer) k[2], "/images/gift1.png");
            c.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GoodsDescriptionFragment.newInstance(item)).commitNow();
            View d = top(c).getView();
            CheckBox box = (CheckBox) d.findViewById(R.id.buy_ball_uah);
            String label = Arrays.toString(k);
            // The points label shows bonus when it is above zero and price50 otherwise, so the
            // second case shows 80.
            assertEquals(label, String.valueOf((Integer) k[0] > 0 ? k[0] : k[1]), text(d, R.id.bonuses));
            assertEquals(label, k[4], box.getVisibility() == View.VISIBLE);
            assertEquals(label, k[5], box.isEnabled());
            assertEquals(label, k[6], box.isChecked());
            assertEquals(label, k[7], d.findViewById(R.id.cost).getVisibility() == View.VISIBLE);
            assertEquals(label, k[8], sent(d));
            if ((Boolean) k[7]) {
                assertEquals(String.valueOf(k[2]), text(d, R.id.cost));
            }
            // Toggling an enabled, visible box shows the cash cost and sends the flag, and
            // toggling it back hides the cost and clears the flag.
            if ((Boolean) k[5] && (Boolean) k[4]) {
                box.performClick();
                assertEquals(View.VISIBLE, d.findViewById(R.id.cost).getVisibility());
                assertEquals(String.valueOf(k[2]), text(d, R.id.cost));
                assertTrue(sent(d));
                box.performClick();
                assertEquals(View.GONE, d.findViewById(R.id.cost).getVisibility());
                assertFalse(sent(d));
            }
        }
        // An INS good offers buy_goods instead of add to basket, with no price box and no image.
        GoodsItem ins = new GoodsItem("Y", "Талон", "", GoodsItem.INS, 60, 0, 0, 0, "");
        c.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, GoodsDescriptionFragment.newInstance(ins)).commitNow();
        View d = top(c).getView();
        assertEquals(View.VISIBLE, d.findViewById(R.id.buy_goods).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.add_basket).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.buy_ball_uah).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.image).getVisibility());
    }

    /** Taps add to basket and returns the points-plus-cash flag the basket receives. */
    private static boolean sent(View description) {
        // Each call consumes the next started intent; the GoodsBasketItem parceled in its bundle
        // carries isPoints.
        description.findViewById(R.id.add_basket).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GoodsBasketItem item = intent.getBundleExtra(GoodsItem.BUNDLE).getParcelable(GoodsItem.GOODS_ITEM);
        return item.isPoints;
    }
}
