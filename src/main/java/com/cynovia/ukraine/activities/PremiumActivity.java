/*
 * Shows four premium sections and, when one is tapped, swaps a PremiumFragment for it into the
 * container and sets the action bar title to that section's name. Each tap disables its own view
 * and pushes a back-stack entry. A back press, from the key or the home-up arrow, either goes to a
 * fragment's doBack while the static detailsShown flag is set, or re-enables all four views, pops
 * the stack and resets the title to the policies string.
 */
package com.cynovia.ukraine.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.fragments.PremiumFragment;
import com.cynovia.ukraine.utils.OnBackPressedListener;

public class PremiumActivity extends ActionBarActivity {

    /**
     * Only read here, in onBackPressed. While true, back goes to an OnBackPressedListener fragment
     * instead of popping. Being static, it is shared by every instance of this activity.
     */
    public static boolean detailsShown;
    private View aboutPremium;
    private View rulesPremium;
    private View conditionsPremium;
    private View actionsPremium;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        aboutPremium = findViewById(R.id.about_premium);
        aboutPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled view delivers no clicks, so repeated taps cannot push the same
                // section again until onBackPressed re-enables it.
                aboutPremium.setEnabled(false);
                setTitle(getResources().getString(R.string.about_premium));
                // The section indices are 0 about, 1 rules, 2 conditions and 3 actions.
                changeFragment(PremiumFragment.newInstance(0));
            }
        });

        rulesPremium = findViewById(R.id.rules_premium);
        rulesPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesPremium.setEnabled(false);
                setTitle(getResources().getString(R.string.rules_premium));
                changeFragment(PremiumFragment.newInstance(1));
            }
        });

        conditionsPremium = findViewById(R.id.conditions_premium);
        conditionsPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conditionsPremium.setEnabled(false);
                setTitle(getResources().getString(R.string.conditions_premium));
                changeFragment(PremiumFragment.newInstance(2));
            }
        });

        actionsPremium = findViewById(R.id.actions_premium);
        actionsPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsPremium.setEnabled(false);
                setTitle(getResources().getString(R.string.actions_premium));
                changeFragment(PremiumFragment.newInstance(3));
            }
        });
    }

    private void changeFragment(Fragment instance) {
        // replace swaps whatever sits in R.id.container, and addToBackStack lets one back press
        // restore the previous content.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, instance, "fragment").addToBackStack("").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        OnBackPressedListener listener = null;
        // A null list skips the listener search and goes straight to the default back behaviour.
        if (fm.getFragments() != null) {
            for (Fragment f : fm.getFragments()) {
                if(f instanceof OnBackPressedListener) {
                    listener = (OnBackPressedListener) f;
                    break;
                }
            }
            // Takes the first fragment implementing OnBackPressedListener; with detailsShown false,
            // back pops as usual.
            if(listener != null && detailsShown) {
                listener.doBack();
            } else {
                // All four views are re-enabled whichever was tapped, so each section can be
                // opened again after the pop.
                if(aboutPremium != null) aboutPremium.setEnabled(true);
                if(rulesPremium != null) rulesPremium.setEnabled(true);
                if(conditionsPremium != null) conditionsPremium.setEnabled(true);
                if(actionsPremium != null) actionsPremium.setEnabled(true);
                super.onBackPressed();

                // This runs after the pop, so the title returns to the policies string in every
                // non-delegated case.
                setTitle(getResources().getString(R.string.policies));
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home-up arrow shares the back-key path. Other items return false without
                // calling super.
                onBackPressed();
                result = true;
        }

        return result;

    }
}
