/*
 * Shows a list of rule types as soon as its view is created. It sends a signed GetRulesTypeRequest
 * and hides the progress spinner when either a response or an error comes back. The returned items
 * are copied into rulesItems and shown through a RulesItemAdapter. Tapping an item sets the screen
 * title and replaces this fragment with RulesOpenFragment for that item's id.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.RulesItemAdapter;
import com.cynovia.ukraine.objects.RulesItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetRulesTypeRequest;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.List;

public class TypeRulesFragment extends BaseFragment {

    private ListView listView;
    private ProgressBar progressBar;
    /**
     * The same list object is given to the adapter, so a tapped position is also a valid index
     * into this list.
     */
    private List<RulesItem> rulesItems;

    public TypeRulesFragment() {
        super(R.layout.fragment_type_rules);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);

        getRulesType();
    }

    private void getRulesType(){

        // The request is built with null as its first argument.
        GetRulesTypeRequest request = new GetRulesTypeRequest(
                null, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                // The spinner is hidden on any response, including null, and on an error.
                progressBar.setVisibility(View.GONE);
                // The list is not filled if the fragment is no longer attached when the answer
                // arrives. The adapter, and the getResources call in the click handler, need the
                // activity.
                if (response != null && getActivity() != null) {

                    // The response items are copied into a new list that this fragment owns, and
                    // the adapter and click handler use that copy.
                    rulesItems = new ArrayList<RulesItem>();
                    rulesItems.addAll(response.getRulesItems());

                    listView.setAdapter(new RulesItemAdapter(getActivity(), rulesItems));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            getActivity().setTitle(getResources().getString(R.string.policies));
                            // The tapped position i picks the item, for example the third row
                            // opens rulesItems.get(2).id.
                            replaceFragment(RulesOpenFragment.newInstance(rulesItems.get(i).id));
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The connection error toast is only shown while the fragment still has an
                // activity.
                if (getActivity() != null) {
                    showToast(getString(R.string.error_connection));
                }
            }
        });

        sign(request);
        ApiHelper.request(request);
    }
}
