/*
 * Settings screen with three jobs: choosing the transaction type and period filters, changing the
 * password, and changing the mobile number. The filter choices are read from UserPreferences on
 * creation and written back only when the user goes back. Both password and phone changes are two
 * server round trips. The first request returns a code, which the user must type into a dialog
 * before the second request sends the new value together with that code. Every request gets the
 * screen's tag in sign() before it is queued through ApiHelper.
 */
package com.cynovia.ukraine.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.adapters.SpinnerAdapter;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.ChangePhoneRequest;
import com.cynovia.ukraine.rest.HttpRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.rest.SetPasswordRequest;
import com.cynovia.ukraine.rest.VerifyPhoneRequest;
import com.cynovia.ukraine.utils.UserPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends ActionBarActivity {

	/**
	 * Track whether each expandable section is open, so one click handler can both show and hide
	 * its panel.
	 */
	private boolean showTranz, showProf;
	/**
	 * Kept current by the dialogs' TextWatchers; the temporary value is the code the user typed,
	 * and it is sent as "pass" in the second request of either flow.
	 */
	String userPassTmp, userPassNew, userPassRep;
	/**
	 * Holds the codes returned by the first request of each flow, plus the number built from the
	 * spinner prefix and the typed digits.
	 */
	private String phonePassResponse, phonePassTmpResponse, mobilePrefix, userMobile;
	private EditText mobile;
	private Spinner mobileSpinner;

	/**
	 * Shared by both flows and recreated on each button click; the response and error handlers
	 * dismiss whichever instance is current.
	 */
	private Dialog dialogProgress;
	/**
	 * Indexes into the radio groups below: 0 to 2 for the transaction type, 0 to 4 for the period.
	 */
	private int selectedTransaction, selectedPeriod;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		//Change UP icon
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

		//Show checkboxes for choosing transactions types
		findViewById(R.id.settings_tranz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Visibility is picked from the old flag before the flag is flipped, so the first
				// click shows the panel, because the flag starts false.
				findViewById(R.id.show_set_tranz).setVisibility(showTranz ? View.GONE:View.VISIBLE);
				if(showTranz){
					showTranz = false;
				}else{
					showTranz = true;
				}
			}
		});

		//show checkboxes for choosing period
		findViewById(R.id.settings_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.show_set_prof).setVisibility(showProf ? View.GONE:View.VISIBLE);
				if(showProf){ showProf = false; }else{ showProf = true; }
			}
		});

		//get type and period transactions
		selectedTransaction = UserPreferences.getParamsInt(UserPreferences.SELECTED_TRANSACTION);
		selectedPeriod = UserPreferences.getParamsInt(UserPreferences.SELECTED_PERIOD);

		//logic for choosing type transactions
		final RadioButton rb_all_tranz = (RadioButton) findViewById(R.id.cb_all_tranz);
		final RadioButton rb_withdrawal = (RadioButton) findViewById(R.id.cb_withdrawal);
		final RadioButton rb_interest = (RadioButton) findViewById(R.id.cb_interest);
		// Runs before any listener is attached, so checking a button here does not rewrite the
		// value just loaded; a stored value outside 0 to 2 leaves every button unchecked.
		switch(selectedTransaction) {
			case 0:
				rb_all_tranz.setChecked(true);
				break;
			case 1:
				rb_withdrawal.setChecked(true);
				break;
			case 2:
				rb_interest.setChecked(true);
				break;
		}
		rb_all_tranz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// These buttons are grouped by hand, so each listener unchecks its siblings. The
				// sibling listeners then fire with isChecked false and do nothing, which prevents
				// a loop.
				if(isChecked){
					rb_withdrawal.setChecked(false);
					rb_interest.setChecked(false);
					selectedTransaction = 0;
				}
			}
		});
		rb_withdrawal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rb_all_tranz.setChecked(false);
					rb_interest.setChecked(false);
					selectedTransaction = 1;
				}
			}
		});
		rb_interest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rb_all_tranz.setChecked(false);
					rb_withdrawal.setChecked(false);
					selectedTransaction = 2;
				}
			}
		});

		//logic for choosing period transactions
		final RadioButton cb_year = (RadioButton) findViewById(R.id.cb_year);
		final RadioButton cb_month6 = (RadioButton) findViewById(R.id.cb_month6);
		final RadioButton cb_month3 = (RadioButton) findViewById(R.id.cb_month3);
		final RadioButton cb_month = (RadioButton) findViewById(R.id.cb_month);
		final RadioButton cb_week = (RadioButton) findViewById(R.id.cb_week);
		// Same order as in the transaction group: the stored period checks its button before the
		// listeners exist, and a value outside 0 to 4 checks nothing.
		switch(selectedPeriod) {
			case 0:
				cb_year.setChecked(true);
				break;
			case 1:
				cb_month6.setChecked(true);
				break;
			case 2:
				cb_month3.setChecked(true);
				break;
			case 3:
				cb_month.setChecked(true);
				break;
			case 4:
				cb_week.setChecked(true);
				break;
		}
		// Each period listener unchecks the other four and records its own index, from 0 for the
		// year down to 4 for the week.
		cb_year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_month6.setChecked(false);
					cb_month3.setChecked(false);
					cb_month.setChecked(false);
					cb_week.setChecked(false);
					selectedPeriod = 0;
				}
			}
		});
		cb_month6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_year.setChecked(false);
					cb_month3.setChecked(false);
					cb_month.setChecked(false);
					cb_week.setChecked(false);
					selectedPeriod = 1;
				}
			}
		});
		cb_month3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_year.setChecked(false);
					cb_month6.setChecked(false);
					cb_month.setChecked(false);
					cb_week.setChecked(false);
					selectedPeriod = 2;
				}
			}
		});
		cb_month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_year.setChecked(false);
					cb_month6.setChecked(false);
					cb_month3.setChecked(false);
					cb_week.setChecked(false);
					selectedPeriod = 3;
				}
			}
		});
		cb_week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_year.setChecked(false);
					cb_month6.setChecked(false);
					cb_month3.setChecked(false);
					cb_month.setChecked(false);
					selectedPeriod = 4;
				}
			}
		});


		//Add new password
		findViewById(R.id.change_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Show preloader while wait
				dialogProgress = new Dialog(SettingsActivity.this,  android.R.style.Theme_Translucent_NoTitleBar);
				dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogProgress.setContentView(R.layout.dialog_progress);
				dialogProgress.show();
				// The progress dialog stays up until getPassword's response or error handler
				// dismisses it.
				getPassword();
			}
		});

		mobileSpinner = (Spinner) findViewById(R.id.mobile_spin);
		mobile = (EditText) findViewById(R.id.mobile_phone_edit_text);

		//pul phone number from xml
		final String[] phones = getResources().getStringArray(R.array.phone_number);
		// The spinner and the listener below both use the same phones array, so a selected
		// position always matches a prefix.
		mobileSpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, Arrays.asList(phones)));
		mobileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Stores the selected prefix with "38" in front, so the number sent already has
				// that part.
				mobilePrefix = "38" + phones[i];
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		//Change mobile number
		findViewById(R.id.confirm_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Concatenates the prefix and the typed text. checkInfo may then extend userMobile
				// again before verifyPhone sends it.
				userMobile = mobilePrefix + mobile.getText();
				//Show preloader while wait
				dialogProgress = new Dialog(SettingsActivity.this,  android.R.style.Theme_Translucent_NoTitleBar);
				dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogProgress.setContentView(R.layout.dialog_progress);
				dialogProgress.show();
				// On a failed check the dialog is closed at once, because no request will be made
				// to close it later.
				if(checkInfo()){
					verifyPhone();
				} else dialogProgress.dismiss();
			}
		});
		//Quit
		findViewById(R.id.quit_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaves through finish() and not through onBackPressed(), so the filter
				// selections are not saved on this path.
				ShellActivity.userPreferences.logoutUser();
				finish();
			}
		});
	}

	/**
	 * Returns true if the number matches at least one prefix from the resource array in any of
	 * three forms, and changes userMobile along the way. For a prefix "67", "671234567" gets "38"
	 * in front to become "38671234567", and "8671234567" gets "3" in front to become the same
	 * value. Later loop passes test the changed string, and an invalid number shows a toast.
	 */
	public boolean checkInfo() {
		final String[] phones = getResources().getStringArray(R.array.phone_number);
		boolean isValid = false;
		for (int i=0; i<phones.length; i++) {
			//Check phone number for valid
			if (userMobile.startsWith(phones[i])) {
				userMobile = "38"+userMobile;
				isValid = true;
			}
			if (userMobile.startsWith("38"+phones[i])) {
				isValid = true;
			}
			if (userMobile.startsWith("8"+phones[i])) {
				userMobile = "3"+userMobile;
				isValid = true;
			}
		}
		if (!isValid) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_phone_number), Toast.LENGTH_LONG).show();
		}
		return isValid;
	}


	/**
	 * Second step of the phone change. It sends the new number with the code the user typed, and
	 * only the confirm dialog calls it, after the codes match.
	 */
	private void setPhone() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_id", ShellActivity.userPreferences.getCardId());
		params.put("phone_mobile", userMobile);
		params.put("pass", userPassTmp);

		ChangePhoneRequest request = new ChangePhoneRequest(params, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				//Successful change-phone request
				if (response != null && response.getErrorNumber() == HttpRequest.ERROR_OK) {
					Toast.makeText(getApplicationContext(), getString(R.string.ok_change_phone), Toast.LENGTH_LONG ).show();
					//After that go back to previous screen
					onBackPressed();
				} else if (response != null) {
					Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG ).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Writes the Volley error to the log before the toast, so the cause can still be
				// seen after the message disappears.
				Log.e("error", error.getMessage(), error.getCause());
				Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			}
		});
		sign(request);
		ApiHelper.request(request);
	}


	/**
	 * First step of the phone change. It asks the server to verify the new number, and on success
	 * keeps the returned code and opens the confirm dialog with the server's message.
	 */
	private void verifyPhone() {
		Map<String, String> paramsRequest = new HashMap<String, String>();
		paramsRequest.put("card_id", ShellActivity.userPreferences.getCardId());
		paramsRequest.put("type_verifying", "fornewphonenumber");
		paramsRequest.put("phone_number", userMobile);

		VerifyPhoneRequest request = new VerifyPhoneRequest(paramsRequest, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				// Closes the progress dialog on every outcome, including a null response, which
				// shows no message at all.
				if (dialogProgress != null) dialogProgress.dismiss();
				if (response != null) {
					if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
						phonePassTmpResponse = String.valueOf(response.getPass());
						showConfirmDialog(response.getMessage());
					} else {
						Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG ).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (dialogProgress != null) dialogProgress.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			}
		});
		sign(request);
		ApiHelper.request(request);
	}

	/**
	 * Reuses the new-password layout but hides its two new-password fields, leaving only the
	 * message and the code field.
	 */
	public void showConfirmDialog(String message) {
		//Show dialog for confirm phone number
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);
		//Title dialog
		TextView textWarning = (TextView) dialogView.findViewById(R.id.msg);
		textWarning.setText(message);
		dialogView.findViewById(R.id.new_pass).setVisibility(View.GONE);
		dialogView.findViewById(R.id.pass_repeat).setVisibility(View.GONE);

		//pass field from dialog
		final EditText phonePass = (EditText) dialogView.findViewById(R.id.phone_pass);
		phonePass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Copies the field on every edit, so userPassTmp always holds the current text
				// when Save is pressed.
				userPassTmp = String.valueOf(phonePass.getText());
			}
		});

		//Cancel/Exit dialog
		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		//Confirm phone number
		dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the code from verifyPhone with the typed code. If nothing was typed,
				// userPassTmp is null and equals returns false. On a mismatch the dialog stays
				// open and nothing is sent.
				if (phonePassTmpResponse.equals(userPassTmp)) {
					dialog.dismiss();
					setPhone();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}


	/**
	 * First step of the password change. It requests a verification code for this card, keeps it
	 * in phonePassResponse and opens the password dialog.
	 */
	private void getPassword() {
		Map<String, String> paramsRequest = new HashMap<String, String>();
		paramsRequest.put("card_id", ShellActivity.userPreferences.getCardId());
		paramsRequest.put("type_verifying", "forChangePassword");

		VerifyPhoneRequest request = new VerifyPhoneRequest(paramsRequest, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				if (dialogProgress != null) dialogProgress.dismiss();
				if (response != null) {
					if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
						// Concatenation turns the returned code into a String, so it can be
						// compared with the typed text using equals.
						phonePassResponse = "" + response.getPass();
						showDialog(response.getMessage());
					} else {
						Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG ).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (dialogProgress != null) dialogProgress.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			}
		});
		sign(request);
		ApiHelper.request(request);
	}

	/**
	 * Password dialog with three fields: the received code, the new password and the repeat. Each
	 * field has a watcher that copies its text into a field of the activity, and Save checks those
	 * copies.
	 */
	public void showDialog(String message) {
		//show dialog new password
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);
		//Title dialog
		TextView textWarning = (TextView) dialogView.findViewById(R.id.msg);
		textWarning.setText(message);

		//Fields in dialog
		final EditText phonePass = (EditText) dialogView.findViewById(R.id.phone_pass);
		final EditText newPass = (EditText) dialogView.findViewById(R.id.new_pass);
		final EditText repPass = (EditText) dialogView.findViewById(R.id.pass_repeat);

		phonePass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				userPassTmp = String.valueOf(phonePass.getText());
				// Typing in the code field re-enables the new-password field, which the check
				// below may have turned off.
				newPass.setEnabled(true);
			}
		});

		//check for valid old pass
		newPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before each edit of the new password and compares the received code with
				// the typed one. On a mismatch, setText("") first runs the code field's watcher,
				// which sets userPassTmp to "" and enables newPass; the next line then disables
				// newPass again, so it ends up disabled.
				if(!phonePassResponse.equals(userPassTmp)) {
					Toast.makeText(getApplicationContext(), getString(R.string.pass_tmp_error), Toast.LENGTH_LONG).show();
					phonePass.setText("");
					newPass.setEnabled(false);
				}else {
					// Only a correct code unlocks the repeat field.
					repPass.setEnabled(true);
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				userPassNew = ""+newPass.getText();
			}
		});

		//Check for same pass
		repPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				userPassRep = String.valueOf(repPass.getText());
			}
		});

		//Close dialog
		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		//Save new pass
		dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: both fields must be present and at least 6 characters long,
				// then they must be equal. Only then is the request sent. For example, "abc123"
				// and "abc124" pass the length check but fail equality.
				if(userPassNew == null || userPassRep == null || userPassNew.length() < 6 || userPassRep.length() < 6) {
					Toast.makeText(SettingsActivity.this, getString(R.string.pass_tmp_error2), Toast.LENGTH_LONG).show();
				}else if (!userPassNew.equals(userPassRep)) {
					Toast.makeText(SettingsActivity.this, getString(R.string.pass_tmp_error1), Toast.LENGTH_LONG).show();
				}else {
					// The dialog closes as soon as the request is queued; the result arrives later
					// as a toast.
					setNewPassword(userPassNew);
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * Second step of the password change. It sends the new password with the typed code as "pass",
	 * and success closes the screen through onBackPressed().
	 */
	private void setNewPassword(String userPassNew) {

		Map<String, String> paramsRequest = new HashMap<String, String>();
		paramsRequest.put("card_id", ShellActivity.userPreferences.getCardId());
		paramsRequest.put("password", userPassNew);
		paramsRequest.put("pass", userPassTmp);

		SetPasswordRequest request = new SetPasswordRequest(paramsRequest, new Response.Listener<Session>() {
			@Override
			public void onResponse(Session response) {
				if (response != null) {
					//Successful new-password request
					if (response.getErrorNumber()==HttpRequest.ERROR_OK) {
						Toast.makeText(getApplicationContext(), getString(R.string.new_pass_ok), Toast.LENGTH_LONG ).show();
						//After that go back to previous screen
						onBackPressed();
					} else {
						Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG ).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			}
		});
		sign(request);
		ApiHelper.request(request);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The parent call runs first, so the indexes are saved after the activity has started to
		// finish. Any path that ends here, such as the back key, the up arrow or a successful
		// request, stores the current selections.
		super.onBackPressed();
		//Save selected options into preferences
		UserPreferences.saveParamsInt(UserPreferences.SELECTED_TRANSACTION, selectedTransaction);
		UserPreferences.saveParamsInt(UserPreferences.SELECTED_PERIOD, selectedPeriod);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Routes the action bar's up arrow through onBackPressed(), so it saves the selections
			// just like the back key.
			case android.R.id.home:
				//Custom button arrow back for getting back to
				//previous activity
				onBackPressed();
				return true;
			default:
				return false;
		}
	}
	/**
	 * Gives every request from this screen the same tag, the class's simple name, so Volley can
	 * treat them as one group.
	 */
	protected void sign(BaseRequest request)
	{
		request.setTag(SettingsActivity.class.getSimpleName());
	}
}
