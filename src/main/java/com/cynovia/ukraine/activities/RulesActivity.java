/*
 * Presents four rules entries: three open a RulesOpenFragment for their page and one opens a
 * TypeRulesFragment. Each replaces the container content, adds a back-stack entry and sets the
 * policies title. The tapped view stays disabled until a back press, from the key or the home-up
 * arrow, re-enables all four views and pops the stack.
 */
package com.cynovia.ukraine.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.fragments.RulesOpenFragment;
import com.cynovia.ukraine.fragments.TypeRulesFragment;

public class RulesActivity extends ActionBarActivity {

    private View regSelectGift;
    private View signGift;
    private View collectPoints;
    private View policies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        collectPoints = findViewById(R.id.collect_points);
        collectPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view stops repeated taps from stacking the same page.
                // onBackPressed turns it back on.
                collectPoints.setEnabled(false);
                changeFragment(0);
            }
        });

        regSelectGift = findViewById(R.id.reg_select_gift);
        regSelectGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regSelectGift.setEnabled(false);
                changeFragment(1);
            }
        });

        signGift = findViewById(R.id.sign_gift);
        signGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signGift.setEnabled(false);
                changeFragment(2);
            }
        });

        policies = findViewById(R.id.policies);
        policies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policies.setEnabled(false);
                // This is the same transaction as changeFragment but with a TypeRulesFragment, so
                // this entry uses no page index.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new TypeRulesFragment(), "fragment").addToBackStack("").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                setTitle(getResources().getString(R.string.policies));
            }
        });
    }

    /**
     * page: 0 collect points, 1 register and select gift, 2 sign gift. The title is
     * the policies string for every page.
     */
    private void changeFragment(int page) {
        // Every page gets the tag "fragment" and its own back-stack entry, so each back press pops
        // one page.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, RulesOpenFragment.newInstance(page, true), "fragment").addToBackStack("").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        setTitle(getResources().getString(R.string.policies));
    }

    @Override
    public void onBackPressed() {
        // All four views are re-enabled on every back press before the pop, even when nothing was
        // pushed. The title is left unchanged here.
        if(collectPoints != null) collectPoints.setEnabled(true);
        if(regSelectGift != null) regSelectGift.setEnabled(true);
        if(signGift != null) signGift.setEnabled(true);
        if(policies != null) policies.setEnabled(true);
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home-up arrow reuses the back-key path. Any other item returns false.
                onBackPressed();
                result = true;
        }

        return result;

    }
}
