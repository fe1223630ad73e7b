/*
 * Robolectric tests of how the main activity starts and how its side menu switches sections. A
 * normal launch must leave the application class, database helper and API session set up, show the
 * splash dialog, open the side menu and put the discounts fragment in the container. Each of the
 * five menu items is then clicked in turn to check the fragment, title and selection it produces.
 * A relaunch with the "finish" extra must land on the account fragment with no splash, and a
 * launch with no active network must only warn.
 */
package com.cynovia.ukraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cynovia.ukraine.ResideMenu.ResideMenuItem;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.dialogs.SplashDialog;
import com.cynovia.ukraine.fragments.AboutCompanyFragment;
import com.cynovia.ukraine.fragments.DiscountsFragment;
import com.cynovia.ukraine.fragments.FeedbackFragment;
import com.cynovia.ukraine.fragments.SearchAZSFragment;
import com.cynovia.ukraine.fragments.ShellSmartFragment;
import com.cynovia.ukraine.rest.ApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /**
     * Unlike InfoTest's helper, this one does not run pending transactions, so callers wait first.
     */
    private Fragment shown(ShellActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsWithSplashAndMenuAndOpensEachSection() {
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // The first fragment is waited for before anything is asserted about the container.
        TestSupport.waitFor(() -> shown(activity) != null);

        assertTrue(RuntimeEnvironment.getApplication() instanceof Shell);
        assertNotNull(HelperFactory.getHelper());
        assertNotNull(ApiHelper.mSession);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShellActivity.resideMenu.isOpened());
        assertTrue(shown(activity) instanceof DiscountsFragment);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The discounts pager is filled asynchronously, so the test waits until it has at least
        // one page.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

        String[] titles = activity.getResources().getStringArray(R.array.side_menu_items);
        List<ResideMenuItem> items = ShellActivity.resideMenu.getMenuItems();
        assertEquals(5, items.size());
        Class<?>[] sections = {SearchAZSFragment.class, DiscountsFragment.class, ShellSmartFragment.class,
                AboutCompanyFragment.class, FeedbackFragment.class};
        // Item i must show sections[i] and set the title to two spaces plus titles[i]. Only item i
        // may be selected, the click must close the menu, and the home button must reopen it for
        // the next item.
        for (int i = 0; i < sections.length; i++) {
            items.get(i).performClick();
            TestSupport.waitFor(() -> !activity.getSupportFragmentManager().executePendingTransactions());
            assertTrue(sections[i].isInstance(shown(activity)));
            assertEquals("  " + titles[i], activity.getSupportActionBar().getTitle().toString());
            for (int j = 0; j < items.size(); j++) {
                assertEquals(i == j, items.get(j).isSelected());
            }
            assertFalse(ShellActivity.resideMenu.isOpened());
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(ShellActivity.resideMenu.isOpened());
        }

        // the splash shows once while the activity lives; "finish" opens the account
        Intent finish = new Intent(RuntimeEnvironment.getApplication(), ShellActivity.class).putExtra("finish", true);
        // Clearing the recorded dialogs means the null check below can only be about the second
        // activity.
        ShadowDialog.reset();
        ShellActivity second = Robolectric.buildActivity(ShellActivity.class, finish).setup().get();
        TestSupport.waitFor(() -> shown(second) != null);
        assertTrue(shown(second) instanceof ShellSmartFragment);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutNetworkOnlyWarns() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info models a device with no connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // Idling the main looper runs the posted startup work before checking that only a warning
        // toast appeared, the container stayed empty and the menu is open.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.warning_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shown(activity));
        assertTrue(ShellActivity.resideMenu.isOpened());
    }
}
