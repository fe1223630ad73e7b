/*
 * Keeps a basket of goods that is shared by every instance of this screen. The list and the card
 * it belongs to are static, so items added each time the screen opens accumulate until the
 * logged-in card changes or an order removes them. The item passed in the intent is appended, and
 * the buy button adds WhereBuyGoodsFragment with the checked items on top of the screen. The
 * screen registers with BusHelper in onCreate and unregisters in onDestroy, and an OnOrder event
 * removes the items that were checked.
 */
package com.cynovia.ukraine.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.GoodsBasketItemAdapter;
import com.cynovia.ukraine.fragments.WhereBuyGoodsFragment;
import com.cynovia.ukraine.objects.GoodsBasketItem;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.L;
import com.cynovia.ukraine.utils.UserPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoodsBasketActivity extends ActionBarActivity {

    private GoodsBasketItemAdapter adapter;
    private ListView listView;
    /**
     * Static, so the basket outlives this screen and every instance reads and writes the same
     * list; each change is followed by notifyDataSetChanged.
     */
    private static List<GoodsBasketItem> goodsBasketItemList = new ArrayList<>();

    private View buy;
    private View empty;
    /**
     * Item read from the launching intent's bundle; it may be null, and then nothing is added.
     */
    private GoodsBasketItem goodsBasketItem;

    /**
     * Items checked at the last buy press, kept so an order event removes exactly those items.
     */
    private Set<GoodsBasketItem> checkedItems = new HashSet<>();

    /**
     * Card the static basket belongs to; it stays empty until the screen first opens with a stored
     * card.
     */
    private static String idCard = "";

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.list_of_fuel)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goods_basket);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        // The launching intent must carry extras holding a bundle under GoodsItem.BUNDLE, or this
        // line fails.
        Bundle bnd = getIntent().getExtras().getBundle(GoodsItem.BUNDLE);
        goodsBasketItem = bnd.getParcelable(GoodsItem.GOODS_ITEM);

        listView = (ListView) findViewById(R.id.list_view);
        buy = findViewById(R.id.btn);
        empty = findViewById(R.id.empty);

        setTitle(getResources().getString(R.string.basket));

        // Registered before any event can arrive, and paired with unregister in onDestroy.
        BusHelper.INSTANCE.register(this);

        adapter = new GoodsBasketItemAdapter(this, goodsBasketItemList);
        listView.setAdapter(adapter);

        // the basket is kept across screens; it is cleared when another card logs in
        if (!UserPreferences.getParamsData(UserPreferences.CARD_ID_USER).isEmpty()) {
            // On the first open, the current card is adopted without clearing. For example, idCard
            // "" and stored card "123" sets idCard to "123" and keeps the list. A later open with
            // card "456" fails the next check, which clears the list and sets idCard to "456".
            // With no stored card, the basket is left untouched.
            if (idCard.isEmpty()) {
                idCard = UserPreferences.getParamsData(UserPreferences.CARD_ID_USER);
            }
            L.log("idCard", idCard);
            L.log("UserPreferences.getParamsData(UserPreferences.CARD_ID_USER)", UserPreferences.getParamsData(UserPreferences.CARD_ID_USER));
            L.log("!idCard.equals(UserPreferences.getParamsData(UserPreferences.CARD_ID_USER))", !idCard.equals(UserPreferences.getParamsData(UserPreferences.CARD_ID_USER)));
            if (!idCard.equals(UserPreferences.getParamsData(UserPreferences.CARD_ID_USER))) {
                idCard = UserPreferences.getParamsData(UserPreferences.CARD_ID_USER);
                goodsBasketItemList.clear();
                adapter.notifyDataSetChanged();
            }
        }

        // a recreated screen (e.g. after rotation) has its item in the basket already
        if(goodsBasketItem != null && savedInstanceState == null) {
            goodsBasketItemList.add(goodsBasketItem);
        }

        // This only switches to the empty view; a non-empty list relies on the layout's default
        // visibility.
        if(goodsBasketItemList.isEmpty()) {
            buy.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the adapter's checked items; removeOrderedItems later removes this
                // same set.
                checkedItems = adapter.getCheckedItems();
                if(checkedItems != null && checkedItems.size() > 0) {
                    setTitle(getResources().getString(R.string.where_gift));
                    // Retitles the screen and adds the fragment over the container on the back
                    // stack, so back removes the fragment.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, WhereBuyGoodsFragment.newInstance(new ArrayList<GoodsBasketItem>(checkedItems)), "fragment")
                            .addToBackStack("")
                            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit();
                } else {
                    showDialog(getResources().getString(R.string.warning_gift));
                }
            }
        });

    }

    /**
     * Shows a warning dialog whose only button dismisses it.
     */
    public void showDialog(String msg) {

        final Dialog dialog = new Dialog(GoodsBasketActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_error, null);
        TextView textWarning = (TextView) dialogView.findViewById(R.id.warning);
        textWarning.setText(msg);
        dialog.setContentView(dialogView);
        dialog.show();
        dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Bus handler for OnOrder. removeAll drops every list entry equal to a checked item, so [A, B,
     * A] with {A} checked becomes [B]. It then switches to the empty view if nothing remains.
     */
    @Subscribe
    public void removeOrderedItems(BusHelper.OnOrder onOrder) {
        goodsBasketItemList.removeAll(checkedItems);
        checkedItems.clear();
        adapter.notifyDataSetChanged();
        if(goodsBasketItemList.isEmpty()) {
            buy.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;

    }

    /**
     * Unregisters from the bus so a destroyed screen no longer receives order events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.INSTANCE.unregister(this);
    }

}
