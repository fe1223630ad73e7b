/*
 * Shows one of four premium-club pages, chosen by the "id" argument. Ids 0 to 2 fetch a text and
 * render it as HTML in rulesText. Id 3 fetches a list of stock items, and tapping a row opens that
 * item's text in the same block. Every fetch builds a request with a success listener and an error
 * listener, signs it with sign and queues it with ApiHelper.request; both listeners hide the
 * progress bar. doBack and PremiumActivity.detailsShown together let a back press from an opened
 * stock item return to the list.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.activities.PremiumActivity;
import com.cynovia.ukraine.adapters.StocksAdapter;
import com.cynovia.ukraine.objects.StockItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetAboutPremiumClubRequest;
import com.cynovia.ukraine.rest.GetConditionsPremiumClubRequest;
import com.cynovia.ukraine.rest.GetRulesPremiumClubRequest;
import com.cynovia.ukraine.rest.GetStocksPremiumClubRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.OnBackPressedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * doBack is the OnBackPressedListener hook that decides between closing stock details and a normal
 * back press.
 */
public class PremiumFragment extends BaseFragment implements OnBackPressedListener {

	private ProgressBar progressBar;
    private TextView rulesText;
    private ListView listView;
    /**
     * Picks which request onViewCreated sends: 0 about, 1 rules, 2 conditions, 3 stocks. Any other
     * value sends none, and nothing in this class then hides the progress bar.
     */
    private int id;
    /**
     * Block made visible when text arrives; on the stock page it takes turns with listView.
     */
    private View info;

	/**
	 * The id travels in the arguments Bundle so that it survives re-creation of the fragment;
	 * onCreate reads it back.
	 */
	public static PremiumFragment newInstance(int id) {
		Bundle params = new Bundle();
		params.putInt("id", id);

		PremiumFragment fragment = new PremiumFragment();
		fragment.setArguments(params);
		return fragment;
	}

	public PremiumFragment() {
		super(R.layout.fragment_premium);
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
			// Without arguments id stays 0, so the about page is loaded.
			id = bundle.getInt("id");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        rulesText = (TextView) view.findViewById(R.id.rules_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
		info = view.findViewById(R.id.view);
        listView = (ListView) view.findViewById(R.id.list_view);

        // Only the about page (id 0) keeps R.id.image visible; every other page hides it before
        // its request.
        if (id == 0) {
            getAboutPremiumClub();
        }
		else if (id == 1) {
			view.findViewById(R.id.image).setVisibility(View.GONE);
			getRulesPremiumClub();
		}
        else if (id == 2) {
            view.findViewById(R.id.image).setVisibility(View.GONE);
            getConditionsPremiumClub();
        }
        else if (id == 3) {
            view.findViewById(R.id.image).setVisibility(View.GONE);
            getStocksPremiumClub();
        }
	}

    /**
     * On success the progress bar is hidden and the info block shown; a null response still shows
     * an empty block. On an error the progress bar is hidden and the user is told.
     */
    private void getAboutPremiumClub() {
        GetAboutPremiumClubRequest request = new GetAboutPremiumClubRequest(null, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                progressBar.setVisibility(View.GONE);
				info.setVisibility(View.VISIBLE);
                if (response != null) {
                    // The server text uses CRLF line breaks and backslash-escaped apostrophes.
                    // Turning them into <br /> and a plain quote before Html.fromHtml keeps the
                    // line breaks, which HTML parsing would otherwise collapse into spaces; e.g.
                    // "A\r\nB" becomes "A<br />B".
                    String html = response.getBonus().replace("\r\n", "<br />").replace("\\'", "'");
                    rulesText.setText(Html.fromHtml(html));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The error can arrive after the fragment has detached, and getString and the
                // toast need an attached activity.
                if (getActivity() != null) {
                    showToast(getString(R.string.error_connection));
                }
            }
        });
        sign(request);
        ApiHelper.request(request);
    }

	/**
	 * Same flow as getAboutPremiumClub, using the rules request: it hides the progress bar, shows
	 * info and renders the bonus text.
	 */
	private void getRulesPremiumClub() {
		GetRulesPremiumClubRequest request = new GetRulesPremiumClubRequest(null, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				progressBar.setVisibility(View.GONE);
				info.setVisibility(View.VISIBLE);
				if (response != null) {
					String html = response.getBonus().replace("\r\n", "<br />").replace("\\'", "'");
					rulesText.setText(Html.fromHtml(html));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				if (getActivity() != null) {
					showToast(getString(R.string.error_connection));
				}
			}
		});
		sign(request);
		ApiHelper.request(request);
	}

    /**
     * Same flow again, using the conditions request.
     */
    private void getConditionsPremiumClub() {
        GetConditionsPremiumClubRequest request = new GetConditionsPremiumClubRequest(null, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                progressBar.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
                if (response != null) {
                    String html = response.getBonus().replace("\r\n", "<br />").replace("\\'", "'");
                    rulesText.setText(Html.fromHtml(html));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    showToast(getString(R.string.error_connection));
                }
            }
        });
        sign(request);
        ApiHelper.request(request);
    }

    /**
     * Stock page: shows listView instead of info, fills it from getStockItems, and each row opens
     * its own text.
     */
    private void getStocksPremiumClub() {
        GetStocksPremiumClubRequest request = new GetStocksPremiumClubRequest(null, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Final, and shared with the click listener, so the tapped position indexes the
                // same list the adapter shows.
                final List<StockItem> stockItems = new ArrayList<>();
                // getActivity is the adapter's context, so a fragment that is no longer attached
                // skips building the list.
                if (response != null && getActivity() != null) {
                    stockItems.addAll(response.getStockItems());
                    listView.setAdapter(new StocksAdapter(getActivity(), stockItems));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opening an item swaps the list for the info block and sets the
                            // shared static detailsShown, so doBack returns to the list instead of
                            // leaving.
                            listView.setVisibility(View.GONE);
                            info.setVisibility(View.VISIBLE);
                            String html = stockItems.get(position).text.replace("\r\n", "<br />").replace("\\'", "'");
                            rulesText.setText(Html.fromHtml(html));
                            // LinkMovementMethod makes links in the stock text tappable; the other
                            // pages don't set it.
                            rulesText.setMovementMethod(LinkMovementMethod.getInstance());
                            PremiumActivity.detailsShown = true;
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    showToast(getString(R.string.error_connection));
                }
            }
        });
        sign(request);
        ApiHelper.request(request);
    }

	/**
	 * PremiumActivity.detailsShown is static, so it is shared by every instance; it is cleared once
	 * the list is restored.
	 */
	@Override
	public void doBack() {
		// Only the stock page has a details state; every other case goes to the activity's back
		// handling.
		if (id == 3 && PremiumActivity.detailsShown) {
            // The views are null if doBack runs before onViewCreated; the press is then consumed
            // and the flag stays as it is.
            if (listView == null || info == null) {
                return;
            }
			listView.setVisibility(View.VISIBLE);
			info.setVisibility(View.GONE);
			PremiumActivity.detailsShown = false;
		}
		else {
			getActivity().onBackPressed();
		}
	}
}
