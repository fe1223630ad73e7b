/*
 * Drives the discounts screen of ShellActivity under Robolectric against StubServer answers. It
 * checks that the banner pager loads two banners and turns pages on a timer, that the timer holds
 * while a banner's detail dialog is open, and that a failed banner call can be retried from the
 * side menu. It also checks that the stocks list opens from the options menu and leads back to the
 * banners. Statics in DiscountsFragment, the image loader and the dialog shadow outlive a test, so
 * setUp resets them each time. StubServer.failing and StubServer.unreadable make a named API call
 * fail or return an answer that is not JSON.
 */
package com.cynovia.ukraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cynovia.ukraine.fragments.DiscountsFragment;
import com.cynovia.ukraine.fragments.DiscountsStocksFragment;
import com.cynovia.ukraine.rest.ApiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiscountsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // currentSlide is a static int, as the null receiver shows, so it keeps its value across
        // fragment instances; zeroing it makes every test start on the first banner.
        Field slide = DiscountsFragment.class.getDeclaredField("currentSlide");
        slide.setAccessible(true);
        slide.setInt(null, 0);
        // Emptying the memory cache means loaded() only reports bitmaps fetched during this test.
        ImageLoader.getInstance().clearMemoryCache();
        // Without this reset, getLatestDialog could return a dialog left over from an earlier
        // test.
        ShadowDialog.reset();
    }

    /**
     * True once the image loader's memory cache holds a bitmap of any size for the URI; tests wait
     * on this before they look at the drawables.
     */
    static boolean loaded(String url) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    /**
     * Descends through first children until it reaches an ImageView, so a page may be the image
     * itself or a group nesting it first; a leaf that is neither fails the cast.
     */
    static ImageView image(View page) {
        return page instanceof ImageView ? (ImageView) page : image(((ViewGroup) page).getChildAt(0));
    }

    /**
     * Moves the paused main looper's clock ahead by ms and runs every runnable due in that span,
     * so the slide timer is fast-forwarded without real waiting.
     */
    static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the indicator's private mCurrentPage by reflection, because tests must see whether the
     * dots follow the pager.
     */
    private static int indicatorPage(CirclePageIndicator indicator) throws Exception {
        Field f = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        f.setAccessible(true);
        return f.getInt(indicator);
    }

    @Test
    public void bannersPageByThemselvesAndShowTheirText() throws Exception {
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Two attached children means both banner pages exist, which the image checks below need.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        TestSupport.waitFor(() -> loaded("https://api.stations.example/images/banner1.png")
                && loaded("https://api.stations.example/images/banner2.png"));
        for (int i = 0; i < 2; i++) {
            ImageView image = image(pager.getChildAt(i));
            TestSupport.waitFor(() -> image.getDrawable() != null);
        }
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        assertEquals(0, pager.getCurrentItem());

        // Four seconds of looper time are enough for one automatic step, from page 0 to page 1,
        // and the indicator must follow it.
        later(4000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, indicatorPage(indicator));
        View detailView = activity.findViewById(R.id.detail_view);
        // The detail button shows the current banner's text in a dialog and hides detail_view
        // while it is open.
        activity.findViewById(R.id.detail_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Двойные бонусы за кофе до конца месяца",
                ((TextView) dialog.findViewById(R.id.banner_detail_text)).getText().toString());
        assertEquals(View.GONE, detailView.getVisibility());
        // Eight more seconds without a page change show that the timer is held while the dialog is
        // up.
        later(8000);
        assertEquals(1, pager.getCurrentItem());

        dialog.cancel();
        // Ten milliseconds let the dismiss handling run; the pager then stands on page 0, which is
        // the wrap from the second of two banners.
        later(10);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, detailView.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, indicatorPage(indicator));
        // The dialog now shows the first banner's text, so it reads whichever page is current.
        activity.findViewById(R.id.detail_btn).performClick();
        assertEquals("Скидка 1 грн на каждый литр А-95 по выходным", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.banner_detail_text)).getText().toString());
    }

    @Test
    public void failedBannersSaySoFirstSlideOpensItsTextAndSlidesSurviveRecreation() {
        // With GetBanners failing, the first load can only end in the connection-error toast.
        StubServer.failing.add("GetBanners");
        ActivityController<ShellActivity> controller = Robolectric.buildActivity(ShellActivity.class).setup();
        TestSupport.waitFor(() -> controller.get().getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the failure lets the reload from the side menu succeed.
        StubServer.failing.clear();
        ShellActivity.resideMenu.getMenuItems().get(1).performClick();
        TestSupport.waitFor(() -> ((ViewPager) controller.get().findViewById(R.id.pager)).getChildCount() == 2);
        // This tap comes before any automatic step, so the text must be the first banner's.
        controller.get().findViewById(R.id.detail_btn).performClick();
        assertEquals("Скидка 1 грн на каждый литр А-95 по выходным", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.banner_detail_text)).getText().toString());
        ShadowDialog.getLatestDialog().cancel();

        // After recreation the pager must be rebuilt with both pages.
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
    }

    private static ListView openStocks(ShellActivity activity) {
        // The stocks action exists only once DiscountsFragment is shown and the options menu has
        // been built, so both are awaited.
        TestSupport.waitFor(() -> shown(activity) instanceof DiscountsFragment && shadowOf(activity).getOptionsMenu() != null
                && shadowOf(activity).getOptionsMenu().findItem(R.id.action_stocks) != null);
        // The item carries its own action view, so the click goes to that view and not through the
        // menu.
        View action = MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu().findItem(R.id.action_stocks));
        action.performClick();
        TestSupport.waitFor(() -> shown(activity) instanceof DiscountsStocksFragment);
        return (ListView) activity.findViewById(R.id.listview);
    }

    @Test
    public void otherDiscountsListStocksAndReturnsToBanners() {
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        ListView list = openStocks(activity);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        TestSupport.waitFor(() -> loaded("https://api.fuel-app.example/images/stock1.png")
                && loaded("https://api.fuel-app.example/images/stock2.png"));

        // A fresh row view for position 0 stands in for a tap on the first stock.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Каждый пятый кофе - бесплатно",
                ((TextView) dialog.findViewById(R.id.banner_detail_text)).getText().toString());
        // Like detail_view for banners, the list stays hidden while the stock's dialog is open.
        assertEquals(View.GONE, list.getVisibility());
        dialog.cancel();
        later(10);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Home must swap the stocks list back for the banner pager.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TestSupport.waitFor(() -> shown(activity) instanceof DiscountsFragment);
        assertNull(activity.findViewById(R.id.listview));
        assertNotNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void stocksAnswerThatIsNotJsonShowsNoBannersOfTheEarlierAnswer() {
        // GetStocks returns an answer that is not JSON, while the banners still load normally.
        StubServer.unreadable.add("GetStocks");
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Synchronized because the queue's finished callback adds to the list while waitFor polls
        // it.
        List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        // Volley's queue is a static field of ApiHelper, reached by reflection so the test knows
        // when GetStocks has finished.
        RequestQueue queue = ReflectionHelpers.getStaticField(ApiHelper.class, "requestQueue");
        queue.addRequestFinishedListener(request -> finished.add(request.getUrl()));
        ListView list = openStocks(activity);
        TestSupport.waitFor(() -> finished.contains("https://api.bonus-club.example/index.php?r=api/GetStocks"));
        // Once the unreadable answer is handled, the stocks list must be empty rather than showing
        // data from the banners answer that came before it.
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Returns the fragment currently in R.id.container, or null when it is empty.
     */
    private static Fragment shown(ShellActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
