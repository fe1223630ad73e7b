/*
 * Shows a two-entry contact menu on the shared about-company layout. onAttach builds the entries
 * from the feedback_items string array. onViewCreated swaps the background, hides the progress
 * indicator and binds the list. Position 0 starts a phone call to PHONE_SHELL, and position 1
 * opens a mail chooser addressed to EMAIL_SHELL with EMAIL_SUBJECT. If no activity can handle
 * either intent, the error is logged and nothing else happens.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.MenuItemAdapter;
import com.cynovia.ukraine.objects.MenuItem;
import com.cynovia.ukraine.utils.L;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends BaseFragment {

  public static final String PHONE_SHELL = "0800000000";
  public static final String EMAIL_SHELL = "support@mobile-app.example";
  public static final String EMAIL_SUBJECT = "MobileApp";

  private ListView listView;
  private Context mContext;
  private MenuItemAdapter adapter;
  private String[] titles;
  private List<MenuItem> menuItems = new ArrayList<>();

  public FeedbackFragment() {
    super(R.layout.fragment_about_company);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    mContext = getActivity();
    // feedback_items must hold at least two strings, since the first two are read by index; their
    // order fixes the click positions below.
    titles = getResources().getStringArray(R.array.feedback_items);
    menuItems.add(new MenuItem(R.drawable.company_icon, titles[0]));
    menuItems.add(new MenuItem(R.drawable.feedback_icon, titles[1]));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.container_about).setBackgroundResource(R.drawable.fon_feedback);
    // The shared layout's progress indicator is hidden, since nothing loads on this screen.
    view.findViewById(R.id.progress_indeterminante).setVisibility(View.GONE);
    listView = (ListView) view.findViewById(R.id.list_about_company);
    adapter = new MenuItemAdapter(mContext, menuItems);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
          case 0:
            // ACTION_CALL places the call directly rather than opening the dialer with the number
            // filled in.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + PHONE_SHELL));
            try {
              startActivity(callIntent);
            } catch (ActivityNotFoundException ex) {
              L.logE(ex);
            }
            break;

          case 1:
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type steers the chooser toward mail apps, and EXTRA_EMAIL takes
            // an array of recipients.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { EMAIL_SHELL });
            intent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
            try {
              startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
              L.logE(ex);
            }
            break;
          default:
            break;
        }
      }
    });
  }
}
