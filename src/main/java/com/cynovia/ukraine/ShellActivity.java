/*
 * Hosts a sliding side menu and swaps content fragments into one container. onCreate loads the
 * user preferences and shows the splash dialog only while the IS_SPLASH preference is not 1. It
 * then builds one menu item per title from the string array and, when the network is available,
 * opens the screen chosen by the static selectedPosition. A menu click goes through selectItem,
 * which replaces the fragment, sets the title and marks only the matching item as selected. The
 * ResideMenu and UserPreferences instances sit in public static fields that other classes can
 * read.
 */
package com.cynovia.ukraine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cynovia.ukraine.ResideMenu.ResideMenu;
import com.cynovia.ukraine.ResideMenu.ResideMenuItem;
import com.cynovia.ukraine.dialogs.SplashDialog;
import com.cynovia.ukraine.fragments.AboutCompanyFragment;
import com.cynovia.ukraine.fragments.DiscountsFragment;
import com.cynovia.ukraine.fragments.FeedbackFragment;
import com.cynovia.ukraine.fragments.SearchAZSFragment;
import com.cynovia.ukraine.fragments.ShellSmartFragment;
import com.cynovia.ukraine.utils.UserPreferences;
import com.cynovia.ukraine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShellActivity extends ActionBarActivity {

    public static final String TITLE = "title";
    /**
     * Static, so it survives recreation of the activity; starts at 1, the DiscountsFragment case,
     * and becomes 2 when the activity is started with the "finish" extra.
     */
    private static int selectedPosition = 1;
    public static ResideMenu resideMenu;
    public static UserPreferences userPreferences;
    private String[] mScreenTitles;
    private CharSequence mTitle;
    private static final String APP_ID="YOUR_APP_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell);
        userPreferences = new UserPreferences(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // A true "finish" extra marks the splash as seen and makes the start screen index 2,
            // the ShellSmartFragment case.
            if (bundle.getBoolean("finish")){
                UserPreferences.saveParamsInt(UserPreferences.IS_SPLASH, 1);
                selectedPosition =2;
            }
        }

        SplashDialog splashDialog=new SplashDialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        // Writing 1 right after showing means a later onCreate skips the splash, until onDestroy
        // writes 0 again.
        if (UserPreferences.getParamsInt(UserPreferences.IS_SPLASH) != 1) {
            splashDialog.show();

            UserPreferences.saveParamsInt(UserPreferences.IS_SPLASH, 1);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.splash_background);
        resideMenu.setShadowVisible(false);
        resideMenu.attachToActivity(this);
        mScreenTitles = getResources().getStringArray(R.array.side_menu_items);

        // Icons are matched to titles by index, so this array needs at least as many entries as
        // side_menu_items has titles; the last two entries use the same drawable.
        int[] sideMenuIcons = {R.drawable.item_search_azs, R.drawable.item_share, R.drawable.item_shell_smart, R.drawable.item_about_company, R.drawable.item_about_company};
        List<ResideMenuItem> resideMenuItems=new ArrayList<>();
        for (int i = 0; i < mScreenTitles.length; i++) {
            ResideMenuItem item = new ResideMenuItem(this, sideMenuIcons[i], mScreenTitles[i]);
            // Copied into a final local so that each anonymous listener captures its own index.
            final int finalI = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(finalI, false);
                }
            });
            resideMenuItems.add(item);
        }
        resideMenu.setMenuItems(resideMenuItems);
        // The menu starts open; the selectItem call below passes isInit true, which leaves it
        // open.
        resideMenu.openMenu();

        // Without a network the start screen is not loaded; only the warning toast appears.
        if (!Utils.isNetworkAvailable()) {
            Toast.makeText(getBaseContext(), getString(R.string.warning_internet),
                    Toast.LENGTH_LONG).show();
        } else {
            // On recreation the fragment manager restores the previous fragment, so a new one is
            // added only on a fresh start.
            if (savedInstanceState == null) {
                selectItem(selectedPosition,true);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home opens the side menu instead of navigating up, and the call still continues
                // to the superclass.
                resideMenu.openMenu();
            }
            break;
            default: {

            }
            break;
        }
        return  super.onOptionsItemSelected(item);
    }

    /**
     * position indexes both mScreenTitles and the switch cases 0 to 4; any other value changes no
     * fragment but clears the selection of all five items. When isInit is true the menu is left
     * open.
     */
    private void selectItem(int position,boolean isInit) {
        Fragment fragment = null;

        boolean isSearchAzs = false;
        boolean isDiscounts = false;
        boolean isShellSmart = false;
        boolean isAboutCompany = false;
        boolean isFeedback = false;

        switch (position) {
            case 0:
                fragment = new SearchAZSFragment();
                isSearchAzs = true;
                changeFragment(fragment, mScreenTitles[position]);
                break;
            case 1:
                fragment = new DiscountsFragment();
                isDiscounts = true;
                changeFragment(fragment, mScreenTitles[position]);
                break;
            case 2:
                fragment = new ShellSmartFragment();
                isShellSmart = true;
                changeFragment(fragment, mScreenTitles[position]);
                break;
            case 3:
                fragment = new AboutCompanyFragment();
                isAboutCompany = true;
                changeFragment(fragment, mScreenTitles[position]);


                break;
            case 4:
                fragment = new FeedbackFragment();
                isFeedback = true;
                changeFragment(fragment, mScreenTitles[position]);
                break;
            default:
                break;
        }

        // These calls need at least five menu items; for position 2, for example, only item 2 ends
        // up selected.
        ShellActivity.resideMenu.getMenuItems().get(0).setSelected(isSearchAzs);
        ShellActivity.resideMenu.getMenuItems().get(1).setSelected(isDiscounts);
        ShellActivity.resideMenu.getMenuItems().get(2).setSelected(isShellSmart);
        ShellActivity.resideMenu.getMenuItems().get(3).setSelected(isAboutCompany);
        ShellActivity.resideMenu.getMenuItems().get(4).setSelected(isFeedback);
        if (!isInit) resideMenu.closeMenu();
    }


    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // Two leading spaces pad the text; the options menu is then rebuilt for the new title.
        getSupportActionBar().setTitle("  " + mTitle);
        supportInvalidateOptionsMenu();
    }

    private void changeFragment(Fragment targetFragment, String title) {
        // Clears the views the side menu ignores for swipe gestures, so ignored views from the
        // previous fragment do not carry over.
        resideMenu.clearIgnoredViewList();
        // Replaced without adding to the back stack, so Back leaves the activity instead of
        // returning to the previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        setTitle(title);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears a static list held by SearchAZSFragment so that its contents do not carry into
        // the next instance; writing 0 below makes the next onCreate show the splash again.
        SearchAZSFragment.userFuels.clear();
        UserPreferences.saveParamsInt(UserPreferences.IS_SPLASH, 0);

    }


}
