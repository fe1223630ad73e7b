/*
 * Lists gift categories fetched from the server and opens the goods of a chosen category in a
 * fragment over the list. onCreate sets up the back-style action bar and calls getGoodsCat, which
 * sends a GetGoodsGrpRequest with no parameters. The reply fills the list and installs a click
 * handler. A click disables the list, sets the title to the category name and pushes a
 * GoodsForBonusesFragment onto the back stack. onBackPressed enables the list again and restores
 * the gifts title before the superclass pops the fragment or finishes.
 */
package com.cynovia.ukraine.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.GiftTypeItemAdapter;
import com.cynovia.ukraine.fragments.GoodsForBonusesFragment;
import com.cynovia.ukraine.objects.GiftTypeItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.GetGoodsGrpRequest;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.List;

public class CatalogGiftActivity extends ActionBarActivity {

    private List<GiftTypeItem> giftTypeItems;
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_gift);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        listView = (ListView) findViewById(R.id.list_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);
        getGoodsCat();
    }

    private void changeFragment(Fragment targetFragment) {
        // Adding to the back stack means the first Back removes the goods fragment and shows the
        // list again instead of closing the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, targetFragment, "fragment").addToBackStack("").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    private void getGoodsCat() {
        GetGoodsGrpRequest request = new GetGoodsGrpRequest(null,
                new Response.Listener<Session>() {
                    @Override
                    public void onResponse(Session session) {
                        // Both visibility changes happen before the null check, so a null session
                        // leaves a visible but empty list.
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (session != null) {
                            // A fresh list is built on each reply; the click handler reads this
                            // field, so a clicked position maps to the same item the adapter
                            // shows.
                            giftTypeItems = new ArrayList<>();
                            giftTypeItems.addAll(session.getGiftTypeItems());
                            listView.setAdapter(new GiftTypeItemAdapter(getApplicationContext(), giftTypeItems));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Disabling the list stops row clicks while the fragment
                                    // covers it; onBackPressed enables it again.
                                    listView.setEnabled(false);
                                    setTitle(giftTypeItems.get(position).title);
                                    // The category id and title are passed to the fragment
                                    // factory; for a click on row 2, both values come from
                                    // giftTypeItems.get(2).
                                    changeFragment(GoodsForBonusesFragment.newInstance(giftTypeItems.get(position).id, giftTypeItems.get(position).title));
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    // An error hides the progress bar and says so; the list stays hidden.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }
                });
        // Tags the request with the simple class name before it is queued.
        sign(request);
        ApiHelper.request(request);
    }

    protected void sign(BaseRequest request) {
        request.setTag(CatalogGiftActivity.class.getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Runs on every Back, including the one that closes the activity; the null check guards
        // the field before it is used.
        if (listView!=null)
        listView.setEnabled(true);

        // Resets the title to the gifts string before the superclass either pops the goods
        // fragment or finishes the activity.
        setTitle(getResources().getString(R.string.gifts));

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home goes through onBackPressed, so the list and title reset applies to it as
                // well.
                onBackPressed();
                return true;
            }
            default:
                break;
        }
        return false;
    }
}
