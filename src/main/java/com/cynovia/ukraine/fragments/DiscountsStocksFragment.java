/*
 * Lists stock banners with a back arrow in the action bar. onViewCreated sets up the up indicator,
 * binds a BannerImageAdapter to the bannerItems list and calls getStocks, whose signed request
 * refills that list in place and notifies the adapter. Tapping a row hides the list and shows the
 * row's HTML text in a translucent dialog; cancelling the dialog shows the list again. Choosing
 * home restores the menu icon and pops the back stack.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.BannerImageAdapter;
import com.cynovia.ukraine.objects.BannerItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetStocksRequest;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.List;

public class DiscountsStocksFragment extends BaseFragment {

  private ListView listView;
  /**
   * getStocks mutates this list in place and then notifies the adapter built over it, so the field
   * must keep the same list.
   */
  final List<BannerItem> bannerItems = new ArrayList<>();
  private BannerImageAdapter adapter;

  public DiscountsStocksFragment() {
    super(R.layout.fragment_discounts_stock);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
    (
        (ActionBarActivity) getActivity()).getSupportActionBar()
        .setHomeAsUpIndicator(R.drawable.menu_back);
    listView = (ListView) view.findViewById(R.id.listview);
    adapter = new BannerImageAdapter(getActivity(), bannerItems);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The list is hidden while the dialog is up and is shown again only from the cancel
        // listener.
        listView.setVisibility(View.GONE);
        final Dialog dialog =
            new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_banner, null);

        TextView bannerDetailText = (TextView) dialogView.findViewById(R.id.banner_detail_text);
        // Renders the tapped row's text as HTML; LinkMovementMethod makes its links tappable.
        bannerDetailText.setText(Html.fromHtml(bannerItems.get(position).text));
        bannerDetailText.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setContentView(dialogView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dialogInterface) {
            dialogInterface.dismiss();
            listView.setVisibility(View.VISIBLE);
          }
        });
        dialog.show();
      }
    });
    getStocks();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        (
            (ActionBarActivity) getActivity()).getSupportActionBar()
            .setHomeAsUpIndicator(R.drawable.menu);
        // Pops the activity's back stack after the menu icon is restored.
        getActivity().getSupportFragmentManager().popBackStack();
        break;
    }
    return false;
  }

  public void getStocks() {
    GetStocksRequest getStocksRequest = new GetStocksRequest(null, new Response.Listener<Session>() {
      @Override public void onResponse(Session response) {
        // A response that arrives after the fragment has detached is ignored. Otherwise the list
        // is replaced, not appended to, so a repeat call shows no duplicates.
        if (getActivity() != null) {
          bannerItems.clear();
          bannerItems.addAll(response.getBannerItems());
          adapter.notifyDataSetChanged();
        }

      }
    }, new Response.ErrorListener() {
      // An error leaves the list as it was and shows nothing.
      @Override public void onErrorResponse(VolleyError error) {
      }
    });
    sign(getStocksRequest);
    ApiHelper.request(getStocksRequest);
  }
}
