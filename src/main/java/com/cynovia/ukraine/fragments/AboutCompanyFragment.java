/*
 * Screen that lists company menu entries fetched from the server and opens a detail activity for
 * the tapped entry. onViewCreated sends a signed GetAboutShellMenu request, and its response hides
 * the spinner, fills the list and wires clicks. A click shows a progress dialog, disables the list
 * and starts an activity whose extras carry a section number, a background drawable and the entry
 * title. onResume re-enables the list when the user returns.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.activities.AboutCompanyActivity;
import com.cynovia.ukraine.activities.AboutCompanySecurityActivity;
import com.cynovia.ukraine.adapters.MenuItemAdapter;
import com.cynovia.ukraine.objects.MenuItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.GetAboutShellMenu;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.List;

public class AboutCompanyFragment extends BaseFragment {
	
	public static final String BG_RESOURCE_ID = "bg_resource_id";
	public static final String ABOUT_COMPANY_ID = "about_company_id";
	
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	private ListView listView;
	private MenuItemAdapter adapter;
	/**
	 * Taken in onAttach so the response and click callbacks have a Context for the adapter, dialog
	 * and intents.
	 */
	private Context mContext;
	
	private Dialog dialogProgress;
	
	public AboutCompanyFragment() {
		super(R.layout.fragment_about_company);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		GetAboutShellMenu getAboutShellMenu = new GetAboutShellMenu(new Response.Listener<Session>() {

			@Override
			public void onResponse(Session response) {
				// The spinner is hidden on any successful response, even one with no menu items,
				// in which case the list is never set up.
				view.findViewById(R.id.progress_indeterminante).setVisibility(View.GONE);
				if (response != null && response.getAboutMenuItems() != null) {
					// Appends to the field list that both the adapter and the click handler read
					// by position.
					menuItems.addAll(response.getAboutMenuItems());
					
					listView = (ListView) view.findViewById(R.id.list_about_company);
					adapter = new MenuItemAdapter(mContext, menuItems);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							dialogProgress = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
							dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogProgress.setContentView(R.layout.dialog_progress);
							dialogProgress.show();
							// Disabled to block further taps while the activity starts; onResume
							// turns it back on.
							listView.setEnabled(false);
							
							Intent intent = null;
							Bundle mBundle = new Bundle();
							
							// Position picks the target: 0 gives AboutCompanyActivity with section
							// 1, 1 gives section 2, 2 gives AboutCompanySecurityActivity with
							// section 3, and any later position falls to section 4 with the
							// feedback background.
							switch (position) {
							case 0:
								intent = new Intent(mContext,
										AboutCompanyActivity.class);
								mBundle.putInt(ABOUT_COMPANY_ID, 1);
								mBundle.putInt(BG_RESOURCE_ID, R.drawable.fon_about_company);
								mBundle.putString(ShellActivity.TITLE, menuItems.get(position).title);
								intent.putExtras(mBundle);
								break;
							case 1:
								intent = new Intent(mContext,
										AboutCompanyActivity.class);
								mBundle.putInt(ABOUT_COMPANY_ID, 2);
								mBundle.putInt(BG_RESOURCE_ID, R.drawable.fon_shell_v_power);
								mBundle.putString(ShellActivity.TITLE, menuItems.get(position).title);
								intent.putExtras(mBundle);
								break;
							case 2:
								intent = new Intent(mContext,
										AboutCompanySecurityActivity.class);
								mBundle.putInt(ABOUT_COMPANY_ID, 3);
								mBundle.putInt(BG_RESOURCE_ID, R.drawable.fon_security);
								mBundle.putString(ShellActivity.TITLE, menuItems.get(position).title);
								intent.putExtras(mBundle);
								break;
							default:
								intent = new Intent(mContext,
										AboutCompanyActivity.class);
								mBundle.putInt(ABOUT_COMPANY_ID, 4);
								mBundle.putInt(BG_RESOURCE_ID, R.drawable.fon_feedback);
								mBundle.putString(ShellActivity.TITLE, menuItems.get(position).title);
								intent.putExtras(mBundle);
								break;
							}
							startActivity(intent);
							// Dismissed right after startActivity returns, so the dialog only
							// covers the moment before the new activity takes over.
							if (dialogProgress != null) dialogProgress.dismiss();
							
						}
					});
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged, so the spinner stays visible and the list is never
				// filled.
				Log.e("error", error.getMessage(), error.getCause());
			}
		});
		// sign is applied before ApiHelper.request queues the request.
		sign(getAboutShellMenu);
		ApiHelper.request(getAboutShellMenu);
		
	}
	
	@Override
	public void onResume() {
		// The list is null until the first response arrives, hence the check; this re-enables taps
		// that the click handler disabled.
		if (listView != null) listView.setEnabled(true);
		super.onResume();
	}

}
