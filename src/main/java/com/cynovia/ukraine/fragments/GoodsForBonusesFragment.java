/*
 * Lists the goods of one bonus-goods group, fetched as two separate server requests, GoodsItem.PRE
 * then GoodsItem.INS, whose results are both appended to the shared goodsItems list. Each response
 * rebuilds the list and then filters it through sortedGift, which is also an event-bus subscriber,
 * so a settings event posted while the view exists filters the same loaded list again. Filtering
 * uses a points budget and a type choice read from UserPreferences. Tapping a row disables the
 * list, sets the activity title and opens GoodsDescriptionFragment; onResume turns the list back
 * on.
 */
package com.cynovia.ukraine.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.GoodsItemAdapter;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GoodsForBonusesRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.BusHelper;
import com.cynovia.ukraine.utils.L;
import com.cynovia.ukraine.utils.UserPreferences;
import com.cynovia.ukraine.views.ProTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsForBonusesFragment extends BaseFragment {
    public static final String ID_ARGUMENT_KEY = "id";
    public static final String TITLE_ARGUMENT_KEY = "title";
    private ListView listView;
    private GoodsItemAdapter adapter;
    private ProgressBar progressBar;
    private ProTextView infoFilter;
    /**
     * Set in onAttach; sortedGift builds its adapter only when this is non-null.
     */
    private Context mContext;
    private int id;
    /**
     * Points budget as a string; empty means no price filter. sortedGift parses it with
     * Integer.valueOf, so a non-empty value must be an integer string.
     */
    private String point;
    private String title;
    /**
     * Type choice passed to sortedGift: 1 keeps PRE goods, 2 keeps INS goods, 3 keeps all; -1
     * until onViewCreated reads the stored value.
     */
    private  int selectedParam = -1;

    /**
     * Every item from both requests, in arrival order. As a field it outlives the view, so it
     * keeps its contents when the view is rebuilt on the same instance.
     */
    private List<GoodsItem> goodsItems = new ArrayList<GoodsItem>();

    public GoodsForBonusesFragment() {
        super(R.layout.fragment_goods);
    }

    /**
     * Arguments go in the Bundle so onCreate can restore id and title when the system re-creates
     * the fragment.
     */
    public static GoodsForBonusesFragment newInstance(int id, String title) {
        Bundle params = new Bundle();
        params.putInt(ID_ARGUMENT_KEY, id);
        params.putString(TITLE_ARGUMENT_KEY, title);
        GoodsForBonusesFragment fragment = new GoodsForBonusesFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt(ID_ARGUMENT_KEY);
            title = bundle.getString(TITLE_ARGUMENT_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so sortedGift, which touches the views, only
        // receives bus events while they exist.
        BusHelper.INSTANCE.register(this);
        listView = (ListView) view.findViewById(R.id.list_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        infoFilter = (ProTextView) view.findViewById(R.id.info_filter);
        point = UserPreferences.getParamsData(UserPreferences.COUNT_POINTS);
        selectedParam = UserPreferences.getParamsInt(UserPreferences.SELECTED_ORDER);
		 // A non-empty list means the goods were loaded before this view was rebuilt; filtering it
		 // again avoids a second fetch, which would append every item a second time.
		 if(goodsItems.size()>0){
			 sortedGift(new BusHelper.OnSettingsGift(point,selectedParam));
		 } else {
			 new LocalAsyncTask().execute();
		 }

        getActivity().setTitle(title);
    }
    /**
     * Starts the PRE request from the background thread and the INS request from the main thread
     * once that returns; getGoods returns as soon as each request is handed to ApiHelper, so the
     * two responses may arrive in either order.
     */
    public class LocalAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return getGoods(id, GoodsItem.PRE);
        }

        @Override
        protected void onPostExecute(Object o) {

            boolean queued = getGoods(id, GoodsItem.INS);

            // getGoods always returns true, so this depends only on a stored budget or a positive
            // type choice; nothing runs once the user has left the group.
            if (queued  && isAdded() && (!point.isEmpty()|| selectedParam>0)) {
                // Filters whatever has arrived so far, possibly nothing; each response filters
                // again when it lands.
                sortedGift(new BusHelper.OnSettingsGift(point, selectedParam));
            }
        }
    }

    /**
     * Requests one type of goods for group id. On success the response's items are appended to
     * goodsItems, the full list is set as adapter, and sortedGift then replaces it with the
     * filtered list; on failure only the progress bar and a toast change, and only while the
     * fragment is attached.
     */
    private boolean getGoods(final int id, final String type) {
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put("good_grp", String.valueOf(id));
        paramsRequest.put("type", type);
        GoodsForBonusesRequest request = new GoodsForBonusesRequest(paramsRequest,
                new Response.Listener<Session>() {
                    @Override
                    public void onResponse(Session response) {
                        progressBar.setVisibility(View.GONE);
                        if (response != null && isAdded()) {
                            goodsItems.addAll(response.getGoodsItems());
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(new GoodsItemAdapter(getActivity(), goodsItems));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Disabling the list blocks a second tap from opening another
                                    // description; onResume enables it again.
                                    listView.setEnabled(false);
                                    getActivity().setTitle(goodsItems.get(position).title);
                                    replaceFragment(GoodsDescriptionFragment.newInstance(goodsItems.get(position)));
                                }
                            });

                            // Uses the point and selectedParam fields; sortedGift does not update
                            // them, so a settings event received from the bus affects only that
                            // one call, not later responses.
                            sortedGift(new BusHelper.OnSettingsGift(point,selectedParam, true));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    showToast(getString(R.string.error_connection));
                }
            }
        });
        sign(request);
        ApiHelper.request(request);
        return true;
    }


    @Override
    public void onResume() {
        if (listView != null) {
            listView.setEnabled(true);
        }
        super.onResume();
    }

    /**
     * Builds new lists from goodsItems without changing it, swaps in a fresh adapter, and points
     * the click listener at the shown list so a tapped position maps to the right item.
     */
    @Subscribe
    public void sortedGift(BusHelper.OnSettingsGift settings) {
        L.log("sortedGift", "call");
        List<GoodsItem> sortedGoodsItems = new ArrayList<>();
        final List<GoodsItem> shownGoodsItems = new ArrayList<>();
        progressBar.setVisibility(View.GONE);
        if (!settings.points.isEmpty()) {
            // keep only goods affordable with the given points
            for (int i = 0; i < goodsItems.size(); i++) {
				  // Items with a positive bonusPrice are compared by bonusPrice, others by
				  // price50, and a price50 of zero is never kept. With points "500": bonusPrice
				  // 300 is kept, bonusPrice 0 with price50 600 is dropped, bonusPrice 0 with
				  // price50 0 is dropped.
				  if(goodsItems.get(i).bonusPrice>0){
					  if (goodsItems.get(i).bonusPrice<=Integer.valueOf(settings.points)&&goodsItems.get(i).bonusPrice!=0){
						  sortedGoodsItems.add(goodsItems.get(i));
					  }
				  }else{
					 if (goodsItems.get(i).price50<=Integer.valueOf(settings.points)&&goodsItems.get(i).price50!=0){
                         sortedGoodsItems.add(goodsItems.get(i));
                     }
				  }
			}

            // Type filter on the affordable items; a selectedParam other than 1, 2 or 3, such as
            // the initial -1, leaves shownGoodsItems empty.
            if(settings.selectedParam==1){
                for(int i=0;i<sortedGoodsItems.size();i++){
                    if(sortedGoodsItems.get(i).goodsType.equals(GoodsItem.PRE)){
                    shownGoodsItems.add(sortedGoodsItems.get(i));
                }
                }
            }
            else if(settings.selectedParam==2)
            {
                for(int i=0;i<sortedGoodsItems.size();i++){
                    if(sortedGoodsItems.get(i).goodsType.equals(GoodsItem.INS)){
                        shownGoodsItems.add(sortedGoodsItems.get(i));
                    }
                }
            }
            else if(settings.selectedParam==3)
            {
                shownGoodsItems.addAll(sortedGoodsItems);
            }


            // settings is already dereferenced above, so this branch is always taken.
            if(settings!=null){
				infoFilter.setVisibility(View.VISIBLE);
				// Puts the shown count, then the total loaded count, between the three filter
				// strings; four of ten items passing gives 4 and 10.
				infoFilter.setText(getString(R.string.filter_0)+" "+shownGoodsItems.size()+" "+getString(R.string.filter_1)+" "+goodsItems.size()+" "+getString(R.string.filter_2));
			} else {
				infoFilter.setVisibility(View.GONE);
			}
            if (mContext != null) {
				adapter = new GoodsItemAdapter(mContext, shownGoodsItems);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			if (shownGoodsItems.size() > 0) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						listView.setEnabled(false);
						getActivity().setTitle(shownGoodsItems.get(position).title);
						replaceFragment(GoodsDescriptionFragment.newInstance(shownGoodsItems.get(position)));
					}
				});
			}
		} else {
            // Without a budget only the type filter applies, with the same 1, 2, 3 meaning, and
            // the count line is hidden.
            if(settings.selectedParam==1){
                for(int i=0;i<goodsItems.size();i++){
                    if(goodsItems.get(i).goodsType.equals(GoodsItem.PRE)){
                        sortedGoodsItems.add(goodsItems.get(i));
                    }
                }
            }
            else if(settings.selectedParam==2)
            {
                for(int i=0;i<goodsItems.size();i++){
                    if(goodsItems.get(i).goodsType.equals(GoodsItem.INS)){
                        sortedGoodsItems.add(goodsItems.get(i));
                    }
                }
            }
            else if(settings.selectedParam==3)
            {
                sortedGoodsItems.addAll(goodsItems);
            }



			if (mContext != null) {
				adapter = new GoodsItemAdapter(mContext, sortedGoodsItems);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			if (sortedGoodsItems.size() > 0) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						listView.setEnabled(false);
						getActivity().setTitle(sortedGoodsItems.get(position).title);
                        replaceFragment(GoodsDescriptionFragment.newInstance(sortedGoodsItems.get(position)));
					}
				});
			}
			infoFilter.setVisibility(View.GONE);
		}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_personal, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Opens the settings screen on top; this case leaves result false, so only home
            // reports the item as handled.
            case R.id.action_settings:
                addFragment(new SettingsGiftFragment());
                getActivity().setTitle(getResources().getString(R.string.settings));
				break;
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusHelper.INSTANCE.unregister(this);
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }
}
