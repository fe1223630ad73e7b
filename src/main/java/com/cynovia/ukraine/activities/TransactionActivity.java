/*
 * Shows the card's transactions for a type and period chosen earlier and saved in UserPreferences.
 * onCreate sets up the back arrow and views, reads both saved selections, then calls getTransData.
 * getTransData turns the selections into request parameters, tags the request and sends it through
 * ApiHelper. The response callbacks fill the list or show an error; an empty result opens a dialog
 * that leads back out of the screen.
 */
package com.cynovia.ukraine.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.adapters.TransactionItemAdapter;
import com.cynovia.ukraine.objects.TransactionItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.GetTrnsDataRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionActivity extends ActionBarActivity {
	private ListView listView;
	private ProgressBar progressBar;
	private List<TransactionItem> transactionItems;
	/**
	 * Both are read once in onCreate before getTransData runs, and the request parameters are
	 * built only from them.
	 */
	private int selectedTransaction, selectedPeriod;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

		listView = (ListView) findViewById(R.id.list_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);

		selectedTransaction = UserPreferences.getParamsInt(UserPreferences.SELECTED_TRANSACTION);
		selectedPeriod = UserPreferences.getParamsInt(UserPreferences.SELECTED_PERIOD);

		// Runs last because the response callbacks touch listView and progressBar, which must
		// already be found.
		getTransData();
	}

	private void getTransData() {
    	Map<String, String> paramsRequest = new HashMap<String, String>();
    	paramsRequest.put("card_id", ShellActivity.userPreferences.getCardId());

		// Type 1 sends flag_pay_bonus "1" and type 2 sends "0"; any other value sends no flag at
		// all.
		if(selectedTransaction == 1)
			paramsRequest.put("flag_pay_bonus", "1");
		else if(selectedTransaction == 2)
			paramsRequest.put("flag_pay_bonus", "0");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sdf.format(new Date());

		// Each Calendar starts at the current moment, so the three start dates fall one year, six
		// months and three months before today, all in the same yyyy-MM-dd form as the end date.
		Calendar yearCalendar = Calendar.getInstance();
		yearCalendar.add(Calendar.YEAR, -1);
		String year = sdf.format(yearCalendar.getTime());

		Calendar threeMonthCalendar = Calendar.getInstance();
		threeMonthCalendar.add(Calendar.MONTH, -3);
		String month3 = sdf.format(threeMonthCalendar.getTime());

		Calendar sixMonthCalendar = Calendar.getInstance();
		sixMonthCalendar.add(Calendar.MONTH, -6);
		String month6 = sdf.format(sixMonthCalendar.getTime());

		// Periods 0 to 2 send an explicit start-to-end range ending today; 3 and 4 send only a
		// month or week flag with no dates; any other value sends no period, leaving only card_id
		// and perhaps the type flag.
		if(selectedPeriod == 0){
			paramsRequest.put("start", year);
			paramsRequest.put("end", currentDate);
		}
		else if(selectedPeriod == 1){
			paramsRequest.put("start", month6);
			paramsRequest.put("end", currentDate);
		}
		else if(selectedPeriod == 2){
			paramsRequest.put("start", month3);
			paramsRequest.put("end", currentDate);
		}
		else if(selectedPeriod == 3) paramsRequest.put("month", "1");
		else if(selectedPeriod == 4) paramsRequest.put("week", "1");

		GetTrnsDataRequest request = new GetTrnsDataRequest(paramsRequest, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				// The spinner is hidden in both callbacks, so it stops whether the request
				// succeeds or fails.
				progressBar.setVisibility(View.GONE);
				// A null response leaves the list as it was and shows no message.
				if (response != null) {
					transactionItems = new ArrayList<TransactionItem>();
					transactionItems.addAll(response.getTransactionItems());
					listView.setAdapter(new TransactionItemAdapter(getApplicationContext(), transactionItems));

					// An empty result opens a full-screen translucent error dialog; its button
					// dismisses it and then leaves the screen through onBackPressed.
					if(transactionItems.isEmpty()){
						final Dialog dialog = new Dialog(TransactionActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
			            View dialogView = getLayoutInflater().inflate(R.layout.dialog_error, null);
			            TextView title = (TextView) dialogView.findViewById(R.id.warningTitle);
			            TextView msg = (TextView) dialogView.findViewById(R.id.warning);
			            Button btn = (Button) dialogView.findViewById(R.id.save);
			            title.setVisibility(View.VISIBLE);
			            title.setText(getResources().getString(R.string.mistake));
			            msg.setText(getResources().getString(R.string.empty_tranz));
			            btn.setText(getResources().getString(R.string.next));
			            btn.setOnClickListener(new View.OnClickListener(){

			                @Override
			                public void onClick(View v) {
			                    dialog.dismiss();
			                    onBackPressed();
			                }
			            });

			            dialog.setContentView(dialogView);

			            // A response can arrive after the user has left, so the dialog is only
			            // shown while the activity is not finishing.
			            if(!isFinishing()){
			                dialog.show();
			            }
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			}
		});
		
		// The tag must be set before the request is queued; Volley can cancel all requests that
		// share a tag.
		sign(request);

		ApiHelper.request(request);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts like the back button; returning false for other items lets the system
		// handle them.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}

	protected void sign(BaseRequest baseRequest) {
		baseRequest.setTag(TransactionActivity.class.getSimpleName());
	}
}
