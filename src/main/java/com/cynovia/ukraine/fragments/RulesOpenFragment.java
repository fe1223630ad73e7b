/*
 * Displays a rules text, taken either from one of three string resources or built from a server
 * list fetched by type id. The two newInstance factories fill different argument keys. onCreate
 * reads all three keys, and onViewCreated branches on useLocalText. In server mode getRules signs
 * and queues a GetByTypeRulesRequest, and its listener joins the item names into one plain string.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.RulesItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetByTypeRulesRequest;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows rules either from three local strings (useLocalText true, picked by page 0..2) or as text
 * fetched by type id.
 */
public class RulesOpenFragment extends BaseFragment {
    /**
     * Argument keys shared by the factories and onCreate.
     */
    private static String PAGE = "page";
    private static String ID = "id";
	private static String FLAG = "flag";

	private ProgressBar progressBar;
    private TextView rulesText;
	private int page;
	private int id;
	private boolean useLocalText;
	/**
	 * Filled from the last response; it is used only while the text is being built.
	 */
	private List<RulesItem> rulesItems;

    /**
     * page selects local string 0, 1 or 2. Called with useLocalText false, this factory still
     * fetches, and it uses id 0 because no ID key is stored.
     */
    public static RulesOpenFragment newInstance(int page, boolean useLocalText) {
        Bundle params = new Bundle();
        params.putInt(PAGE, page);
        params.putBoolean(FLAG, useLocalText);

        RulesOpenFragment fragment = new RulesOpenFragment();
        fragment.setArguments(params);
        return fragment;
    }

	/**
	 * Server variant; useLocalText reads back as false, so getRules runs.
	 */
	public static RulesOpenFragment newInstance(int id) {
		Bundle params = new Bundle();
		params.putInt(ID, id);

		RulesOpenFragment fragment = new RulesOpenFragment();
		fragment.setArguments(params);
		return fragment;
	}

    public RulesOpenFragment() {
        super(R.layout.fragment_rules_open);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Keys missing from the bundle read as 0 or false, so each factory leaves the other
            // factory's fields at their defaults.
            page = bundle.getInt(PAGE);
			id = bundle.getInt(ID);
			useLocalText = bundle.getBoolean(FLAG);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rulesText = (TextView) view.findViewById(R.id.rules_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);

		// A page outside 0..2 hides the progress bar and leaves rulesText unchanged.
		if (useLocalText) {
			progressBar.setVisibility(View.GONE);
			if (page == 0) {
				rulesText.setText(getResources().getString(R.string.first));
			}
			else if (page == 1) {
				rulesText.setText(getResources().getString(R.string.second));
			}
			else if (page == 2) {
				rulesText.setText(getResources().getString(R.string.three));
			}
		}
		else {
			getRules(id);
		}
    }

	private void getRules(int id) {
		Map<String, String> paramsRequest = new HashMap<>();
		// type_id is sent as a string; e.g. id 5 becomes "5".
		paramsRequest.put("type_id", String.valueOf(id));

		GetByTypeRulesRequest request = new GetByTypeRulesRequest(paramsRequest, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				progressBar.setVisibility(View.GONE);
				String rules = "";
				// A null response leaves rulesText as it is, though the progress bar is still
				// hidden.
				if (response != null) {
					rulesItems = new ArrayList<>();
					rulesItems.addAll(response.getRulesItems());
					for (int i = 0; i < rulesItems.size(); i++) {
						// Each name is parsed as HTML and flattened to plain text by the string
						// concatenation, with a blank line after each item; e.g. names "<b>A</b>"
						// and "B" give "A\n\nB\n\n", without bold.
						rules += Html.fromHtml(rulesItems.get(i).name) + "\n\n";
					}
					rulesText.setText(rules);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Guards getString and the toast when the error arrives after detaching; in that
				// case the progress bar is left alone, unlike in onResponse.
				if (isAdded()) {
					progressBar.setVisibility(View.GONE);
					showToast(getString(R.string.error_connection));
				}
			}
		});
		sign(request);
		ApiHelper.request(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view rebuilt from the back stack without a fresh onCreate keeps the branch of its
		// arguments.
		useLocalText = getArguments() != null && getArguments().getBoolean(FLAG);
	}
}
