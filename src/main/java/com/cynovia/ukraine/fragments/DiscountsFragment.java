/*
 * Shows a banner carousel that pages itself. Once the view exists, a GetBannersAsyncTask signs and
 * sends a banner request. Its response listener fills the pager adapter, starts the timed scroll,
 * ties the page indicator to the pager and binds the detail button to the shown banner. The scroll
 * runnable and the detail dialog share one Handler and the static currentSlide counter: opening a
 * banner's dialog stops the scroll, and cancelling the dialog restarts it. The options menu opens
 * DiscountsStocksFragment, and onDestroyView stops both the task and the scroll.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.objects.BannerItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetBannersRequest;
import com.cynovia.ukraine.rest.Session;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DiscountsFragment extends BaseFragment {

  private View view;
  private TextView bannerText;
  private Button mDetail;
  private ViewPager mPager;
  private PlaceSlidesFragmentAdapter mAdapter;
  private PageIndicator mIndicator;
  private View detailView;
  /**
   * Static, so the position is shared by every instance and survives a recreated view; the next
   * carousel resumes from it rather than from page 0.
   */
  private static int currentSlide = 0;
  /**
   * Created with the fragment, so it posts to the thread that built the fragment. Both the scroll
   * runnable and the restart after the dialog go through it, and onDestroyView clears the runnable
   * from it.
   */
  private final Handler handler = new Handler();
  private GetBannersAsyncTask bannersTask;

  public DiscountsFragment() {
    super(R.layout.fragment_discounts);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Adds the whole fragment view to the shared resideMenu's ignored views.
    ShellActivity.resideMenu.addIgnoredView(view);
    mPager = (ViewPager) view.findViewById(R.id.pager);
    mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
    mDetail = (Button) view.findViewById(R.id.detail_btn);
    bannerText = (TextView) view.findViewById(R.id.banner_detail_text);
    detailView = view.findViewById(R.id.detail_view);
    // The task is kept in a field so onDestroyView can cancel it.
    bannersTask = new GetBannersAsyncTask();
    bannersTask.execute();
  }

  /**
   * Shows page currentSlide, schedules itself again 4000 ms later, then advances the counter and
   * wraps it. With three banners it shows 0, 1 and 2, and after page 2 the counter reaches 3 and
   * wraps to 0. If currentSlide is not below the count, for instance left high by an instance with
   * more banners, run does nothing and does not reschedule, so the scroll stops. It is posted only
   * after mAdapter is set in the banner response.
   */
  Runnable viewPagerScroll = new Runnable() {
    @Override public void run() {
      if (currentSlide <= mAdapter.getCount() - 1) {
        mPager.setCurrentItem(currentSlide, true);
        handler.postDelayed(this, 4000);
        currentSlide++;
        if (currentSlide == mAdapter.getCount()) {
          currentSlide = 0;
        }
      }
    }
  };

  /**
   * Inflates the discounts menu and gives the stocks item's action view its own click listener,
   * which hands a new DiscountsStocksFragment to addFragment; the tap is handled there rather than
   * in onOptionsItemSelected.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_other_discounts, menu);
    MenuItem item = menu.findItem(R.id.action_stocks);
    MenuItemCompat.getActionView(item).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        addFragment(new DiscountsStocksFragment());
      }
    });
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // A banner response that arrives after this finds the task cancelled and leaves the pager.
    bannersTask.cancel(false);
    // Removes any scheduled scroll so the runnable stops touching the pager once the view is gone.
    handler.removeCallbacks(viewPagerScroll);
  }

  public class GetBannersAsyncTask extends AsyncTask<Void, List<BannerItem>, List<BannerItem>> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Only builds, signs and sends the request. The pager setup happens in the response listener,
     * which fills bannerItems, the same list this method returns.
     */
    @Override protected List<BannerItem> doInBackground(Void... params) {
      final List<BannerItem> bannerItems = new ArrayList<>();
      GetBannersRequest getBannersRequest = new GetBannersRequest(null, new Response.Listener<Session>() {
        @Override public void onResponse(Session response) {
          if (isCancelled()) {
            return;
          }
          bannerItems.addAll(response.getBannerItems());

          if (bannerItems != null) {
            try {
              // The adapter is built over the list the listener just filled and uses the
              // activity's fragment manager; each page becomes a DiscountImageFragment for one
              // banner.
              mAdapter = new PlaceSlidesFragmentAdapter(getActivity().getSupportFragmentManager(), bannerItems);
              mPager.setAdapter(mAdapter);
              mAdapter.notifyDataSetChanged();
              //This is our slide callback!!!
              handler.post(viewPagerScroll);
              handler.sendEmptyMessage(0);
              mIndicator.setViewPager(mPager);
              ((CirclePageIndicator) mIndicator).setSnap(true);
              ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override public void onPageScrollStateChanged(int state) {

                }

                // The detail button is bound again on every page change so it opens the banner at
                // the selected position; it is bound for the first page below.
                @Override public void onPageSelected(final int position) {
                  mDetail.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                      // Hiding the detail view and removing the scroll callback pauses the
                      // carousel while the dialog is open; the cancel listener undoes both.
                      detailView.setVisibility(View.GONE);
                      handler.removeCallbacks(viewPagerScroll);
                      final Dialog dialog =
                          new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                      final View dialogView =
                          getActivity().getLayoutInflater().inflate(R.layout.dialog_banner, null);

                      TextView bannerDetailText = (TextView) dialogView.findViewById(R.id.banner_detail_text);
                      // The banner text is rendered as HTML, and LinkMovementMethod makes its
                      // links tappable; position is the page captured when this listener was
                      // bound.
                      bannerDetailText.setText(Html.fromHtml(bannerItems.get(position).text));
                      bannerDetailText.setMovementMethod(LinkMovementMethod.getInstance());
                      dialog.setContentView(dialogView);
                      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                          dialog.dismiss();
                          detailView.setVisibility(View.VISIBLE);
                          handler.post(viewPagerScroll);
                          handler.sendEmptyMessage(0);
                        }
                      });
                      dialog.show();
                    }
                  });
                }
              };
              mIndicator.setOnPageChangeListener(pageListener);
              pageListener.onPageSelected(mPager.getCurrentItem());
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          // getString needs an attached fragment, so the toast is shown only while the fragment is
          // added.
          if (isAdded()) {
            showToast(getString(R.string.error_connection));
          }
        }
      });
      // The base fragment's sign is applied before ApiHelper sends the request.
      sign(getBannersRequest);
      ApiHelper.request(getBannersRequest);
      return bannerItems;
    }
  }

  /**
   * Pager adapter over a banner list; its getCount also bounds the scroll runnable's counter.
   */
  public class PlaceSlidesFragmentAdapter extends FragmentStatePagerAdapter {
    public List<BannerItem> bannerItems;

    public PlaceSlidesFragmentAdapter(FragmentManager fm, List<BannerItem> bannerItems) {
      super(fm);
      this.bannerItems = bannerItems;
    }

    /**
     * Makes a new DiscountImageFragment from the banner's image each time the pager asks for a
     * page; FragmentStatePagerAdapter may drop off-screen pages and call this again.
     */
    @Override public Fragment getItem(int position) {
      return new DiscountImageFragment(bannerItems.get(position).image);
    }

    @Override public int getCount() {
      return bannerItems.size();
    }

    @Override public int getItemPosition(Object object) {
      return super.getItemPosition(object);
    }
  }
}
