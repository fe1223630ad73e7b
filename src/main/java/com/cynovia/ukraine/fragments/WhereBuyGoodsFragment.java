/*
 * Shows the stations where the goods in the basket can be collected, and places a gift order at
 * the station the user picks. The fragment reads the basket items from its arguments. When its
 * view is created it registers on the event bus and starts a station request. The response fills
 * the list, marks favourites from the local database and hands the adapter to a sort helper. An
 * item's button opens a confirmation dialog that stores the chosen station. Confirming calls
 * orderGift, which builds a JSON body and sends it by one of two request paths chosen by Android
 * version.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.adapters.AzsItemAdapter;
import com.cynovia.ukraine.database.HelperFactory;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.BtnClickListener;
import com.cynovia.ukraine.objects.FacilityItem;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.objects.GoodsBasketItem;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.phantoms.AbstractSortPhantom;
import com.cynovia.ukraine.phantoms.SortAzsPhantom;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetStation;
import com.cynovia.ukraine.rest.HttpRequest;
import com.cynovia.ukraine.rest.OrderGiftsRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.UserPreferences;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhereBuyGoodsFragment extends BaseFragment {
    private AzsItemAdapter adapter;
    private ArrayList<AzsItem> azsItems = new ArrayList<AzsItem>();
    /**
     * Favourite stations read from the local database; if that read throws, the previous list is
     * kept and used for the merge.
     */
    private List<AzsItem> favAzsItems = new ArrayList<AzsItem>();
    private ProgressBar progress;
    /**
     * The confirmation dialog is created once per view and reused on every tap, while the progress
     * dialog is created anew for each order.
     */
    private Dialog dialog,dialogProgress;
    private View dialogView;
    /**
     * Station chosen in the confirmation dialog; orderGift reads its rcode, so it must be set
     * before an order is sent.
     */
    private AzsItem azsItem;
    /**
     * Basket items from the arguments; they stay null when the fragment was created without
     * arguments.
     */
    private ArrayList<GoodsBasketItem> goodsItems;
    private Context mContext;
    private AbstractSortPhantom<AzsItem> sortPhantom;
    private LayoutInflater inflater;
    private ListView listView;
    private View empty;
    /**
     * Written on every non-empty station response and reachable from other classes, so they hold
     * the lists from the latest response, not per instance.
     */
    public static List<FuelItem> staticFuels;
    public static List<FacilityItem> staticFacility;

    /**
     * Stores the basket under GoodsItem.GOODS_ITEM, the same key onCreate reads it back from.
     */
    public static WhereBuyGoodsFragment newInstance(ArrayList<GoodsBasketItem> goodsItems) {
        Bundle params = new Bundle();
        params.putParcelableArrayList(GoodsItem.GOODS_ITEM, goodsItems);
        WhereBuyGoodsFragment fragment = new WhereBuyGoodsFragment();
        fragment.setArguments(params);
        return fragment;
    }

    public WhereBuyGoodsFragment() {
        super(R.layout.fragment_where_buy_goods);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from attach time and passed to the sort helper and the adapter.
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            goodsItems = bundle.getParcelableArrayList(GoodsItem.GOODS_ITEM);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the sort helper are set up before getAzs runs, because the response callback
        // uses progress, listView, empty and sortPhantom.
        sortPhantom = new SortAzsPhantom(mContext);
        progress = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        listView = (ListView) view.findViewById(R.id.list_azs);
        empty = view.findViewById(R.id.empty);
        azsItems = new ArrayList<>();
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        inflater = getActivity().getLayoutInflater();
        // Inflated once with the card section hidden; each station tap fills in its texts and
        // listeners again.
        dialogView = inflater.inflate(R.layout.dialog_smart_card, null);
        dialogView.findViewById(R.id.user_card).setVisibility(View.GONE);
        getActivity().setTitle(getResources().getString(R.string.where_gift));
        // Registering lets OnLike events reach getAzs, so the station list reloads each time one
        // is posted.
        BusHelper.INSTANCE.register(this);
        getAzs(null);
    }

    /**
     * Called on the bus for OnLike events and directly with null on first load; each call starts a
     * new task and a new request.
     */
    @Subscribe
    public void getAzs(BusHelper.OnLike onLike) {
        new LocalAzsAsyncTask().execute();
    }

    /**
     * Builds the body in basket order: nomenclature lists item codes, and pa holds "1" for an item
     * paid by points or "0" otherwise at the same index. With two items where only the first uses
     * points, that gives nomenclature [c1, c2] and pa ["1", "0"]; quantity is fixed at 1 and
     * pos_name is the station's rcode. A JSONException is printed and sending goes on with
     * whatever was put so far; the method returns true in every case.
     */
    private boolean orderGift() {
        String[] codes = new String[goodsItems.size()];
        JSONObject jsonObject = new JSONObject();
        try {
            int quantity = 1;
            JSONArray nomenclatureArray = new JSONArray();
            for (int i = 0; i < goodsItems.size(); i++) {
                codes[i] = goodsItems.get(i).goodsItem.code;
                nomenclatureArray.put(codes[i]);
            }
            jsonObject.put("nomenclature", nomenclatureArray);
            jsonObject.put("card_id", ShellActivity.userPreferences.getCardId());
            jsonObject.put("quantity", quantity);
            JSONArray paArray = new JSONArray();
            for (int i = 0; i < goodsItems.size(); i++) {
                if (goodsItems.get(i).isPoints) {
                    paArray.put("1");
                } else {
                    paArray.put("0");
                }
            }
            jsonObject.put("pa", paArray);
            jsonObject.put("pos_name", azsItem.rcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress dialog is shown before sending and dismissed first in each response and
        // error callback.
        dialogProgress = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProgress.setContentView(R.layout.dialog_progress);
        dialogProgress.show();
        // Devices above Ice Cream Sandwich up to and including KitKat use HttpRequest; all others
        // send a signed Volley request through ApiHelper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            HttpRequest.orderGiftsRequest(jsonObject, new HttpRequest.OnResponseListener() {
                @Override
                public void onResponse(HttpRequest.Response response) {
                    dialogProgress.dismiss();
                    if (response.errorNum == HttpRequest.ERROR_OK) {
                        showDialogOk(response.message);
                    } else {
                        showDialog(response.message);
                    }
                }

                @Override
                public void onError() {
                    dialogProgress.dismiss();
                    // Only this callback checks isAdded, because getString needs the fragment to
                    // be attached.
                    if (isAdded()) {
                        showToast(getString(R.string.error_connection));
                    }
                }
            });
        } else {
            OrderGiftsRequest request = new OrderGiftsRequest(jsonObject, new Response.Listener<Session>() {
                @Override
                public void onResponse(Session response) {
                    dialogProgress.dismiss();
                    if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        showDialogOk(response.getMessage());
                    } else {
                        showDialog(response.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialogProgress.dismiss();
                    // The Volley error text goes to the generic message dialog rather than a
                    // toast.
                    showDialog(error.getMessage());
                }
            });
            sign(request);
            ApiHelper.request(request);

        }
        return true;
    }

    /**
     * doInBackground only builds, signs and queues the station request; the list is filled and the
     * UI updated inside its response callback.
     */
    public class LocalAzsAsyncTask extends AsyncTask<Void, List<AzsItem>, List<AzsItem>> {
        @Override
        protected List<AzsItem> doInBackground(Void... params) {
            final ArrayList<AzsItem> primaryItems = new ArrayList<>();
            GetStation getStationRequest = new GetStation(new Response.Listener<Session>() {
                @Override
                public void onResponse(Session response) {
                    progress.setVisibility(View.GONE);
                    // A null response or an empty station list shows the empty view instead, and
                    // tapping that view starts a fresh task.
                    if (response != null && response.getAzsItems().size() > 0) {
                        azsItems = response.getAzsItems();
                        primaryItems.addAll(response.getAzsItems());
                        staticFuels = response.getStaticFuels();
                        staticFacility = response.getStaticFacility();

                        try {
                            favAzsItems = HelperFactory.getHelper().getAzsDAO().getFavouritesAzs();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Copies isFav from each stored favourite onto the station with the same
                        // id; for example a stored favourite with id 7 marks station 7 in the new
                        // list.
                        for (int i = 0; i < favAzsItems.size(); i++) {
                            for (int j = 0; j < primaryItems.size(); j++) {
                                if (favAzsItems.get(i).id == primaryItems.get(j).id) {
                                    primaryItems.get(j).isFav = favAzsItems.get(i).isFav;
                                }
                            }
                        }
                        // is_backet stays 1 while this list is shown and is reset to 0 in
                        // onDestroyView; an answer that comes after the fragment left sets nothing.
                        if (isAdded()) {
                            UserPreferences.saveParamsInt(UserPreferences.IS_BACKET, 1);
                        }
                        // Each button callback builds the confirmation text from the basket and
                        // the tapped station before showing the dialog.
                        adapter = new AzsItemAdapter(mContext, primaryItems, new BtnClickListener() {
                            @Override
                            public void onBtnClick(int position) {

                                String goodsTitles = "";
                                for (int j = 0; j < goodsItems.size(); j++) {
                                    // Each title is followed by ", ", so the trailing two
                                    // characters are cut below: "Coffee, Tea, " becomes "Coffee,
                                    // Tea".
                                    goodsTitles = goodsTitles + goodsItems.get(j).goodsItem.title + ", ";

                                }
                                Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                                Button ok = (Button) dialogView.findViewById(R.id.save);
                                TextView title = (TextView) dialogView.findViewById(R.id.title);
                                TextView text = (TextView) dialogView.findViewById(R.id.text);
                                cancel.setText(getResources().getString(R.string.cancel2));
                                ok.setText(getResources().getString(R.string.order));
                                title.setText(getResources().getString(R.string.ordering));
                                goodsTitles = goodsTitles.substring(0, goodsTitles.length() - 2);
                                // Reads the item from the adapter currently on the list, so
                                // position matches the row order shown.
                                azsItem = (AzsItem) listView.getAdapter().getItem(position);
                                text.setText(getResources().getString(R.string.order) + " " + goodsTitles + " " + getResources().getString(R.string.on) + " " + Shell.getInstance().getResources().getString(R.string.azs) + azsItem.code + " " + getResources().getString(R.string.to_address) + " " + azsItem.address + "?");
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                // The confirmation is dismissed before orderGift so that only the
                                // progress dialog is on screen while the order runs.
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        orderGift();
                                    }
                                });


                                dialog.setContentView(dialogView);
                                dialog.show();
                            }
                        });

                        listView.setAdapter(adapter);
                        // The sort helper works on the same adapter the list displays.
                        sortPhantom.setAdapter(adapter);
                        sortPhantom.startTask();
                        listView.setItemsCanFocus(true);

                    } else {
                        empty.setVisibility(View.VISIBLE);
                        empty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retries the whole load with a new task, because an AsyncTask
                                // instance can run only once.
                                new LocalAzsAsyncTask().execute();
                            }
                        });

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isAdded()) {
                        progress.setVisibility(View.GONE);
                        showToast(getString(R.string.error_connection));
                    }
                }
            });
            sign(getStationRequest);
            ApiHelper.request(getStationRequest);
            return primaryItems;
        }

    }

    /**
     * Shows the success message; pressing its button closes the dialog, pops this fragment off the
     * back stack and posts OnOrder(true) to bus subscribers.
     */
    public void showDialogOk(String message) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_error, null);
        TextView textWarning = (TextView) dialogView.findViewById(R.id.warning);
        textWarning.setText(message);
        dialog.setContentView(dialogView);
        dialog.show();
        dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getFragmentManager().popBackStack();
                BusHelper.INSTANCE.post(new BusHelper.OnOrder(true));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops later OnLike events from starting loads for a fragment whose views
        // are gone.
        BusHelper.INSTANCE.unregister(this);
        // Clears the flag set when stations were shown and restores the basket screen title.
        UserPreferences.saveParamsInt(UserPreferences.IS_BACKET, 0);
        getActivity().setTitle(getResources().getString(R.string.basket));
    }

    /**
     * Leaves back handling to the base fragment.
     */
    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
