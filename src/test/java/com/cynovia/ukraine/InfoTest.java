/*
 * Robolectric tests that open the information screens reachable from the main activity's side
 * menu: rules, premium club, partners, about company and feedback. They check what each page
 * shows, whether that comes from local strings or from the stub server. Before each test, setUp
 * resets process state, the static premium flag and the image memory cache, then builds a fresh
 * ShellActivity. The helpers click a menu section or link, check and launch the activity intent
 * the shell recorded, and use TestSupport.waitFor to hold until asynchronous answers have filled
 * views. Adding a request name to StubServer.failing makes that request fail, which the tests see
 * as the error_connection toast.
 */
package com.cynovia.ukraine;

import static com.cynovia.ukraine.DiscountsTest.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.ukraine.activities.AboutCompanyActivity;
import com.cynovia.ukraine.activities.AboutCompanySecurityActivity;
import com.cynovia.ukraine.activities.PartnersActivity;
import com.cynovia.ukraine.activities.PremiumActivity;
import com.cynovia.ukraine.activities.RulesActivity;
import com.cynovia.ukraine.fragments.RulesOpenFragment;
import com.cynovia.ukraine.fragments.TypeRulesFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;


@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Built fresh in setUp; the helpers read the intents it started from its shadow, so every
     * launched activity is checked against this instance.
     */
    private ShellActivity shell;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Being static, this flag is not reset by building a new activity, so it is cleared here
        // to give the premium test the same starting state every time.
        PremiumActivity.detailsShown = false;
        // Clears the memory cache so that images cached by an earlier test are not already in
        // memory when a test waits on loaded(url).
        ImageLoader.getInstance().clearMemoryCache();
        shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
    }

    /**
     * Menu index 2 is the account section and 3 and 4 are about company and feedback, matching the
     * order ShellActivityTest checks. The wait repeats until executePendingTransactions returns
     * false, meaning no fragment transaction is left uncommitted.
     */
    private void section(int item) {
        ShellActivity.resideMenu.getMenuItems().get(item).performClick();
        TestSupport.waitFor(() -> !shell.getSupportFragmentManager().executePendingTransactions());
    }

    /** Opens the account section, taps the link and starts the activity it asks for. */
    private <T extends Activity> T open(int link, Class<T> type) {
        section(2);
        shell.findViewById(link).performClick();
        return start(type);
    }

    /**
     * Takes, and so consumes, the next intent the shell started, asserts its target class, then
     * builds that activity from the same intent so its extras reach it.
     */
    private <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(shell).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs pending transactions first so a fragment a click has just added or removed is
     * reflected; returns null when the container is empty.
     */
    private static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Looks the view up again on each check and returns only once the adapter holds exactly count
     * rows, e.g. 3 rule types, not merely at least that many.
     */
    private static ListView list(Activity activity, int id, int count) {
        TestSupport.waitFor(() -> ((ListView) activity.findViewById(id)).getAdapter().getCount() == count);
        return (ListView) activity.findViewById(id);
    }

    /**
     * Asks the adapter for a fresh row view instead of reading laid-out children, so rows can be
     * inspected without the list ever being measured.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The position is passed as both the position and the row id.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void rulesShowLocalPagesAndServerTypes() {
        // Each of the three local pages opens a RulesOpenFragment with its string, and its button
        // stays disabled while that fragment is shown. The home button removes the fragment and
        // re-enables the button.
        RulesActivity rules = open(R.id.rules, RulesActivity.class);
        int[] items = {R.id.collect_points, R.id.reg_select_gift, R.id.sign_gift};
        int[] texts = {R.string.first, R.string.second, R.string.three};
        for (int i = 0; i < 3; i++) {
            rules.findViewById(items[i]).performClick();
            assertTrue(shown(rules) instanceof RulesOpenFragment);
            assertFalse(rules.findViewById(items[i]).isEnabled());
            assertEquals(rules.getString(texts[i]), text(rules, R.id.rules_text));
            shadowOf(rules).clickMenuItem(android.R.id.home);
            assertNull(shown(rules));
            assertTrue(rules.findViewById(items[i]).isEnabled());
        }

        // back before the types arrive: the late answer finds the list gone
        rules.findViewById(R.id.policies).performClick();
        assertTrue(shown(rules) instanceof TypeRulesFragment);
        // The spinner is captured before leaving so it can still be checked after its fragment is
        // gone; the wait shows the late answer still hides it.
        View progress = rules.findViewById(R.id.progress_indeterminante);
        rules.onBackPressed();
        assertNull(shown(rules));
        assertTrue(rules.findViewById(R.id.policies).isEnabled());
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);

        rules.findViewById(R.id.policies).performClick();
        // The three rule types come from the stub server; the detail text for type 1 arrives
        // separately, hence the wait for non-empty text before the exact comparison.
        ListView types = list(rules, R.id.list_view, 3);
        assertEquals("Списание бонусов", ((TextView) row(types, 1).findViewById(R.id.rules_name)).getText().toString());
        tap(types, 1);
        assertTrue(shown(rules) instanceof RulesOpenFragment);
        TestSupport.waitFor(() -> text(rules, R.id.rules_text).length() > 0);
        assertEquals("Бонусами можно оплатить подарки из каталога.\n\nЗаказ выдаётся на выбранной АЗС.\n\n",
                text(rules, R.id.rules_text));
        // Back unwinds one level: from the detail to the type list, which refills to 3 rows, and
        // only a second back empties the container.
        rules.onBackPressed();
        assertTrue(shown(rules) instanceof TypeRulesFragment);
        assertTrue(rules.findViewById(R.id.policies).isEnabled());
        list(rules, R.id.list_view, 3);
        rules.onBackPressed();
        assertNull(shown(rules));

        // With GetRulesType failing, the type fragment still opens, but its spinner is hidden and
        // the connection error is toasted.
        StubServer.failing.add("GetRulesType");
        rules.findViewById(R.id.policies).performClick();
        assertTrue(shown(rules) instanceof TypeRulesFragment);
        View spinner = rules.findViewById(R.id.progress_indeterminante);
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(rules.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumClubShowsServerTextsAndStocks() {
        PremiumActivity premium = open(R.id.premium, PremiumActivity.class);
        int[] items = {R.id.about_premium, R.id.rules_premium, R.id.conditions_premium};
        String[] texts = {"Премиум клуб - для тех, кто заправляется чаще.\nДвойные бонусы и подарки.",
                "Статус даётся за 200 л топлива в месяц.", "Скидка 50 коп. на литр премиум топлива."};
        for (int i = 0; i < 3; i++) {
            premium.findViewById(items[i]).performClick();
            // The detail view becomes visible only once the server text is in place, so this wait
            // guards the text assertion. The image is shown only for the first page (i == 0).
            TestSupport.waitFor(() -> premium.findViewById(R.id.view).getVisibility() == View.VISIBLE);
            assertEquals(texts[i], text(premium, R.id.rules_text));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, premium.findViewById(R.id.image).getVisibility());
            assertFalse(premium.findViewById(items[i]).isEnabled());
            premium.onBackPressed();
            assertNull(shown(premium));
            assertTrue(premium.findViewById(items[i]).isEnabled());
        }

        // Same leave-before-answer check as for rules, here for the stock list.
        premium.findViewById(R.id.actions_premium).performClick();
        assertNotNull(shown(premium));
        View progress = premium.findViewById(R.id.progress_indeterminante);
        premium.onBackPressed();
        assertNull(shown(premium));
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);

        premium.findViewById(R.id.actions_premium).performClick();
        // Waiting for the first stock's image ensures its load has finished before the row is
        // tapped.
        ListView stocks = list(premium, R.id.list_view, 2);
        assertEquals("Подарок ко дню рождения", ((TextView) row(stocks, 1).findViewById(R.id.stock_title)).getText().toString());
        TestSupport.waitFor(() -> loaded("https://api.fuel-app.example/images/stock1.png"));
        // A tapped stock is shown inside the same fragment by hiding the list. Three backs then
        // unwind detail, then fragment, then the activity itself, which finishes.
        tap(stocks, 0);
        assertEquals(View.GONE, stocks.getVisibility());
        assertEquals("Двойные бонусы на премиум топливо. Подробнее", text(premium, R.id.rules_text));
        premium.onBackPressed();
        assertEquals(View.VISIBLE, stocks.getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.view).getVisibility());
        assertNotNull(shown(premium));
        premium.onBackPressed();
        assertNull(shown(premium));
        assertTrue(premium.findViewById(R.id.actions_premium).isEnabled());
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void partnersShowListAndDetails() {
        // The first open fails and toasts; the failure list is cleared so the second open, which
        // consumes a new started intent, succeeds.
        StubServer.failing.add("GetPartners");
        PartnersActivity failed = open(R.id.partners, PartnersActivity.class);
        TestSupport.waitFor(() -> failed.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.progress_indeterminante).getVisibility());
        StubServer.failing.clear();

        PartnersActivity partners = open(R.id.partners, PartnersActivity.class);
        ListView list = list(partners, R.id.list_view, 2);
        assertEquals("Шиномонтаж «Колесо»", ((TextView) row(list, 1).findViewById(R.id.partner_name)).getText().toString());
        TestSupport.waitFor(() -> loaded("https://api.loyalty-app.example/images/partner2.png"));

        // With the cache emptied, the wait below needs the detail screen to load partner1.png
        // again and set it on its image view.
        ImageLoader.getInstance().clearMemoryCache();
        tap(list, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, partners.findViewById(R.id.view).getVisibility());
        // The partner details are rendered as HTML in a WebView, so the text is read from the last
        // loadDataWithBaseURL data; the html is the assertion message.
        String html = shadowOf((WebView) partners.findViewById(R.id.rules_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Покажите карту и получите <b>скидку 15%</b> на мойку."));
        TestSupport.waitFor(() -> loaded("https://api.loyalty-app.example/images/partner1.png")
                && ((ImageView) partners.findViewById(R.id.image)).getDrawable() != null);

        partners.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, partners.findViewById(R.id.view).getVisibility());
        assertFalse(partners.isFinishing());
        partners.onBackPressed();
        assertTrue(partners.isFinishing());
    }

    @Test
    public void aboutCompanyMenuOpensPagesAndSecurity() {
        // The four rows carry fixed icons; rows 0, 1 and 3 open AboutCompanyActivity, whose title
        // copies the row text and whose background depends on the row.
        section(3);
        ListView menu = list(shell, R.id.list_about_company, 4);
        int[] icons = {R.drawable.company_icon, R.drawable.petrol2, R.drawable.security_1, R.drawable.feedback_icon};
        for (int i = 0; i < 4; i++) {
            View row = row(menu, i);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon_fragment_menu)).getDrawable()).getCreatedFromResId());
        }
        String[] texts = {"Сеть АЗС в Киеве и Житомире.", "Премиум топливо очищает двигатель.", null, "Горячая линия: 0 800 300 000"};
        int[] backgrounds = {R.drawable.fon_about_company, R.drawable.fon_shell_v_power, 0, R.drawable.fon_feedback};
        // Row 2 is skipped because it opens a different activity, so the null and 0 entries at
        // index 2 of texts and backgrounds are never read.
        for (int i : new int[]{0, 1, 3}) {
            tap(menu, i);
            AboutCompanyActivity page = start(AboutCompanyActivity.class);
            assertEquals(((TextView) row(menu, i).findViewById(R.id.text_fragment_menu)).getText().toString(),
                    page.getSupportActionBar().getTitle().toString());
            assertEquals(backgrounds[i], shadowOf(page.findViewById(R.id.container_bg).getBackground()).getCreatedFromResId());
            TestSupport.waitFor(() -> page.findViewById(R.id.scroll_txt).getVisibility() == View.VISIBLE);
            assertEquals(texts[i], text(page, R.id.about_company_text));
            // Only the first two pages load an image, with its address built from R.string.url,
            // e.g. row 1 gives "images/about2.png".
            if (i < 2) {
                String url = page.getString(R.string.url) + "images/about" + (i + 1) + ".png";
                TestSupport.waitFor(() -> loaded(url));
            }
        }

        tap(menu, 2);
        // Row 2 opens the security screen: its own background and a list of four rules, each with
        // its own icon.
        AboutCompanySecurityActivity security = start(AboutCompanySecurityActivity.class);
        assertEquals(R.drawable.fon_security, shadowOf(security.findViewById(R.id.container_bg).getBackground()).getCreatedFromResId());
        ListView rows = list(security, R.id.list_view, 4);
        int[] securityIcons = {R.drawable.security_1, R.drawable.security_2, R.drawable.security_3, R.drawable.security_4};
        String[] lines = {"Не курите на АЗС", "Выключайте двигатель", "Не пользуйтесь телефоном у колонки", "Следите за детьми"};
        for (int i = 0; i < 4; i++) {
            View row = row(rows, i);
            assertEquals(lines[i], ((TextView) row.findViewById(R.id.text_security)).getText().toString());
            assertEquals(securityIcons[i], shadowOf(((ImageView) row.findViewById(R.id.icon_security)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void feedbackCallsAndMailsSupport() {
        // Feedback has two rows: row 0 starts a direct ACTION_CALL, row 1 a chooser wrapping an
        // ACTION_SEND mail intent.
        section(4);
        ListView menu = list(shell, R.id.list_about_company, 2);
        tap(menu, 0);
        // Reading the next started intent consumes it, so the read after row 1 is tapped returns
        // the chooser rather than the call.
        Intent call = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0800000000", call.getDataString());

        tap(menu, 1);
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@mobile-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("MobileApp", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
