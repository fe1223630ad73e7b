/*
 * Drives a multi-step user registration screen. On start a non-cancelable dialog asks for a card
 * number, which is checked locally with BaseFragment.checkCardNumber and then remotely with
 * CheckCardNumberRequest. On success the number is locked into the form and the region list is
 * loaded; choosing a region, then a district, requests the next level and refills the spinner
 * below it. The save button works only when the age box is ticked: it runs checkInfo, then
 * verifyMobile, whose reply opens a password dialog; an accepted password goes to setNewPassword,
 * and only its success calls registration with the whole form. Form values live in activity fields
 * filled by listeners and by checkInfo, so registration sends what checkInfo captured at save
 * time.
 */
package com.cynovia.ukraine.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.SpinnerAdapter;
import com.cynovia.ukraine.fragments.BaseFragment;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.CheckCardNumberRequest;
import com.cynovia.ukraine.rest.GetCityRequest;
import com.cynovia.ukraine.rest.GetDistrictRequest;
import com.cynovia.ukraine.rest.GetRegionRequest;
import com.cynovia.ukraine.rest.HttpRequest;
import com.cynovia.ukraine.rest.RegistrationRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.rest.SetPasswordRequest;
import com.cynovia.ukraine.rest.VerifyPhoneRequest;
import com.cynovia.ukraine.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One activity holds both the form views and the String fields copied out of them, and it is the
 * String fields, not the views, that the requests send.
 */
public class SignInActivity extends ActionBarActivity {
    /**
     * Exact length required of the full mobile string in checkInfo: "38" plus the chosen spinner
     * entry plus the typed digits.
     */
    private static int PHONE_LENGTHS = 12;
    /**
     * Exact character count required of the postal index field in checkInfo; only the length is
     * checked, not whether the characters are digits.
     */
    private static int INDEX_LENGTHS = 5;

    /**
     * userCard sits in the card dialog layout and the rest in the activity layout; cardSmart
     * receives the checked card number and is then disabled.
     */
    private EditText userCard, cardSmart, name, surname, middleName, index,
    street, house, apartment, corps, mobile, homePhone, workPhone, email;
    /**
     * Stored as 0/1 ints because registration sends them through String.valueOf; userSex and
     * isGetInfo stay 0 when no box in their pair was ever ticked, and is18years alone gates the
     * save button.
     */
    private int isGetInfo, is18years, userSex;
    /**
     * Last chosen birth date, seeded with today in onCreate and reused as the picker's starting
     * date.
     */
    private int myYear, myMonth, myDay;
    private Spinner districtSpinner, localitySpinner, regionSpinner, mobileSpinner;
    private TextView userDate;
    /**
     * dialog is the card-entry dialog; dialogProgress is recreated before each blocking request
     * and dismissed from that request's callbacks.
     */
    private Dialog dialog, dialogProgress;
    private boolean go;
    /**
     * userPassTmp is the code the user types and phonePassResponse the code returned by
     * verifyMobile; they are compared before the new password can be typed, and userPassNew and
     * userPassRep must match on save.
     */
    private String userPassNew, userPassRep, userPassTmp, mobilePrefix, phonePassResponse;

    /**
     * Start as empty strings so the isEmpty checks in checkInfo work before anything is entered;
     * userRegion, userDistrict and userCity are set only by the spinner listeners, never by
     * checkInfo.
     */
    private String userCardText = "", userName = "", userSurname = "", userMiddleName = "", userIndex = "",
            userRegion = "", userDistrict = "", userCity = "", userStreet = "", userHouse = "", userApartment = "",
            userCorps = "", userMobile = "", userHomePhone = "", userWorkPhone = "", userEmail = "";

    /**
     * Backing lists for the district and city spinners, kept as the same instances and refilled on
     * each response, with a placeholder at index 0 so list positions equal spinner positions.
     */
    private List<String> districts = new ArrayList<String>();
    private List<String> cities = new ArrayList<String>();


    /**
     * Returns false for null, otherwise requires the whole text to match the Android email pattern
     * rather than just contain an address.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        //Dialog window

        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Inflated with no parent and later set as the dialog's content, so its child views must
        // be looked up through dialogView.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_smart_card, null);

        //Init CheckBox
        final CheckBox male = (CheckBox) findViewById(R.id.cb_male);
        final CheckBox female = (CheckBox) findViewById(R.id.cb_female);
        final CheckBox yes = (CheckBox) findViewById(R.id.cb_yes);
        final CheckBox no = (CheckBox) findViewById(R.id.cb_no);
        CheckBox is18 = (CheckBox) findViewById(R.id.cb_confirm);


        //Init EditText
        userCard = (EditText) dialogView.findViewById(R.id.user_card);
        cardSmart = (EditText) findViewById(R.id.card_smart_edit_text);
        name = (EditText) findViewById(R.id.name_edit_text);
        surname = (EditText) findViewById(R.id.surname_edit_text);
        middleName = (EditText) findViewById(R.id.middle_name_edit_text);
        index = (EditText) findViewById(R.id.index_edit_text);

        //Init Spinners
        regionSpinner = (Spinner) findViewById(R.id.region);
        districtSpinner = (Spinner) findViewById(R.id.district);
        localitySpinner = (Spinner) findViewById(R.id.locality);
        mobileSpinner = (Spinner) findViewById(R.id.mobile_spin);

        //Init more EditText
        street = (EditText) findViewById(R.id.street_edit_text);
        house = (EditText) findViewById(R.id.house_edit_text);
        apartment = (EditText) findViewById(R.id.apartment_edit_text);
        corps = (EditText) findViewById(R.id.corps_edit_text);
        mobile = (EditText) findViewById(R.id.mobile_phone_edit_text);
        homePhone = (EditText) findViewById(R.id.home_phone_edit_text);
        workPhone = (EditText) findViewById(R.id.business_phone_edit_text);
        email = (EditText) findViewById(R.id.email_edit_text);
        userDate = (TextView) findViewById(R.id.user_date);

        //Init Calendar
        final Calendar mCalendar = Calendar.getInstance();
        myYear = mCalendar.get(Calendar.YEAR);
        myMonth = mCalendar.get(Calendar.MONTH);
        myDay = mCalendar.get(Calendar.DAY_OF_MONTH);


        // Keeps userCardText in step with the dialog field so the save handler reads the current
        // text; checkInfo later replaces it with the text of cardSmart.
        userCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userCardText = "" + userCard.getText();
            }
        });

        // Cancel only closes the dialog: no card is checked, cardSmart stays editable and the
        // region list is never requested.
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A number rejected by the local check closes the screen after a toast; an accepted one
        // shows the progress dialog and starts the remote check, whose callbacks dismiss it.
        dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!BaseFragment.checkCardNumber(userCardText)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fail_card), Toast.LENGTH_LONG).show();
                    // Leaves the screen, since the onBackPressed override only calls super.
                    onBackPressed();
                } else {
                    dialogProgress = new Dialog(SignInActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                    dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogProgress.setContentView(R.layout.dialog_progress);
                    dialogProgress.show();
                    checkCardNumber(userCardText);
                }
            }
        });

        // Non-cancelable, so the back key does not close it; only the cancel and save buttons do.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.show();


        // Ticking one box unticks the other, but unticking a box directly keeps the last value:
        // tick male (userSex 1), then untick it, and userSex is still 1.
        male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userSex = 1;
                    female.setChecked(false);
                }
            }
        });

        female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userSex = 0;
                    male.setChecked(false);
                }
            }
        });

        // Same pairing for the consent choice, which registration sends as e_mail_send_agree.
        yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGetInfo = 1;
                    no.setChecked(false);
                }
            }
        });

        no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGetInfo = 0;
                    yes.setChecked(false);
                }
            }
        });

        // Follows the box in both directions; it is the only condition checked before the save
        // button runs validation.
        is18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is18years = 1;
                } else {
                    is18years = 0;
                }
            }
        });

        // Opens the picker at the last chosen date and caps it so the latest selectable day is the
        // same calendar day thirteen years before now.
        findViewById(R.id.date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(SignInActivity.this, myCallBack, myYear, myMonth, myDay);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -13);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                // Hides the calendar view so the picker shows only its field selectors.
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
                datePickerDialog.show();
            }
        });

        // With the age box unticked the press does nothing and shows no message; when checkInfo
        // fails it has already shown its own toast and no request is sent.
        findViewById(R.id.sign_in_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if user had 18 years
                if (is18years == 1) {
                    if (checkInfo()) {
                        dialogProgress = new Dialog(SignInActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogProgress.setContentView(R.layout.dialog_progress);
                        dialogProgress.show();
                        // Both callbacks of verifyMobile dismiss this progress dialog.
                        verifyMobile();
                    }
                }
            }
        });

        //Init Phone Number
        final String[] phones = getResources().getStringArray(R.array.phone_number);
        mobileSpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, Arrays.asList(phones)));
        mobileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prefix is rebuilt on every selection; checkInfo adds the typed number to it
                // to form userMobile.
                mobilePrefix = "38" + phones[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies every text field into its String field, then checks in order: required fields, index
     * length, phone length, email format; the first failure shows one toast and returns false. The
     * fields stay updated even on failure, and they are what registration sends later.
     */
    public boolean checkInfo() {
        boolean isOk = false;
        this.userName = "" + this.name.getText();
        this.userSurname = "" + this.surname.getText();
        this.userMiddleName = "" + this.middleName.getText();
        this.userIndex = "" + this.index.getText();
        this.userStreet = "" + this.street.getText();
        this.userHouse = "" + this.house.getText();
        this.userApartment = "" + this.apartment.getText();
        this.userCorps = "" + this.corps.getText();
        // Built without the "" guard used elsewhere, from mobilePrefix and the typed text; the sum
        // must be PHONE_LENGTHS, e.g. "38" plus a three-character entry leaves seven digits to
        // type.
        this.userMobile = this.mobilePrefix + this.mobile.getText();
        // userCardText is replaced with the locked cardSmart text, which the verify, password and
        // registration requests all send.
        this.userCardText = "" + this.cardSmart.getText();
        L.log("cardSmart", cardSmart.getText());
        L.log("userCardText", userCardText != null);

        this.userHomePhone = "" + this.homePhone.getText();
        this.userWorkPhone = "" + this.workPhone.getText();
        this.userEmail = "" + this.email.getText();

        // Region, district and city come from spinner selections, where picking the placeholder
        // clears them, so that choice fails here; corps, home phone and work phone may be left
        // empty.
        if (this.userCardText.isEmpty() ||
                this.userDate.getText().length() == 0 ||
                this.userName.isEmpty() ||
                this.userMiddleName.isEmpty() ||
                this.userSurname.isEmpty() ||
                this.index.getText() == null ||
                this.userRegion.isEmpty() ||
                this.userDistrict.isEmpty() ||
                this.userCity.isEmpty() ||
                this.userStreet.isEmpty() ||
                this.userHouse.isEmpty() ||
                this.userApartment.isEmpty() ||
                this.userEmail.isEmpty() ||
                this.userMobile.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_register), Toast.LENGTH_LONG).show();
        } else if (this.userIndex.length() != INDEX_LENGTHS) {
            Toast.makeText(getApplicationContext(), getString(R.string.warning_index), Toast.LENGTH_LONG).show();
        } else if (this.userMobile.length() != PHONE_LENGTHS) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_phone_number), Toast.LENGTH_LONG).show();
        } else if (!isValidEmail(this.userEmail)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_email), Toast.LENGTH_LONG).show();
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Sends the card, a fixed verification type and the full mobile number; on ERROR_OK it keeps
     * the returned code and opens the password dialog with the server message, and any other error
     * number shows the server message in a toast.
     */
    private void verifyMobile() {
        Map<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("card_id", userCardText);
        paramsRequest.put("type_verifying", "forregistrationnewuser");
        paramsRequest.put("phone_number", userMobile);

        final VerifyPhoneRequest request = new VerifyPhoneRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (dialogProgress != null) {
                    dialogProgress.dismiss();
                }
                if (response != null) {
                    if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        // Stored as a String with "" prepended so it can be compared with the text
                        // the user types in showDialog.
                        phonePassResponse = "" + response.getPass();
                        showDialog(response.getMessage());
                    } else {
                        Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialogProgress != null) {
                    dialogProgress.dismiss();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );
        // Every request is tagged by sign before being queued with ApiHelper.request; the same two
        // steps close each request method here.
        sign(request);
        ApiHelper.request(request);
    }


    /**
     * Three-step password dialog: typing the code enables the new password field, the first edit
     * of the new password compares the typed code with phonePassResponse, and save checks length
     * and the repeat before calling setNewPassword.
     */
    public void showDialog(String message) {
        // This local dialog shadows the card dialog field, so cancel and save here close only this
        // dialog.
        final Dialog dialog = new Dialog(SignInActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);

        TextView textWarning = (TextView) dialogView.findViewById(R.id.msg);
        textWarning.setText(message);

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
                // Each code edit re-enables newPass, so after a failed comparison the user can
                // type a new code and try again.
                userPassTmp = "" + phonePass.getText();
                newPass.setEnabled(true);
            }
        });
        newPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit of newPass, deletions included, so the code is compared
                // again on each change; a mismatch clears the code and disables newPass, a match
                // enables repPass.
                if (!userPassTmp.equals(phonePassResponse)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pass_tmp_error), Toast.LENGTH_LONG).show();
                    // setText fires the phonePass watcher at once, which re-enables newPass; the
                    // setEnabled(false) on the next line runs after it, so newPass ends up
                    // disabled.
                    phonePass.setText("");
                    newPass.setEnabled(false);
                } else {
                    repPass.setEnabled(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userPassNew = "" + newPass.getText();
            }
        });
        repPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userPassRep = "" + repPass.getText();
            }
        });


        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userPassNew is null until something was typed in newPass; both that and fewer
                // than six characters give the same toast.
                if (userPassNew == null || userPassNew.length() < 6) {
                    Toast.makeText(SignInActivity.this, getString(R.string.pass_tmp_error2), Toast.LENGTH_LONG).show();
                } else {
                    // equals on the new password, so a repeat field never typed (null) also counts
                    // as a mismatch.
                    if (!userPassNew.equals(userPassRep)) {
                        Toast.makeText(SignInActivity.this, getString(R.string.pass_tmp_error1), Toast.LENGTH_LONG).show();
                    } else {
                        // The dialog closes as soon as the request is queued, without waiting for
                        // the reply.
                        setNewPassword(userPassNew);
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Sends the card, the new password and the code the user typed; success shows a toast and
     * moves on to registration, failure shows the server message. No progress dialog is shown for
     * this step.
     */
    private void setNewPassword(String userPassNew) {
        Map<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("card_id", userCardText);
        paramsRequest.put("password", userPassNew);
        paramsRequest.put("pass", userPassTmp);

        final SetPasswordRequest request = new SetPasswordRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (response != null) {
                    if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.new_pass_ok), Toast.LENGTH_LONG).show();
                        // Registration sends the values that checkInfo captured when save was
                        // pressed; edits to the form after that are not sent.
                        registration();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );
        sign(request);
        ApiHelper.request(request);
    }

    /**
     * Maps the captured fields to the server's parameter names and sends them; success shows a
     * toast and leaves the screen, while a failure shows the response's error text rather than its
     * message.
     */
    private void registration() {
        Map<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("graphic_number", userCardText);
        paramsRequest.put("lastname", userSurname);
        paramsRequest.put("firstname", userName);
        paramsRequest.put("patronymic", userMiddleName);
        paramsRequest.put("sex", String.valueOf(userSex));
        // The birth date goes out as the text shown in userDate, in the yyyy-MM-dd form written by
        // myCallBack.
        paramsRequest.put("date_of_birth", String.valueOf(userDate.getText()));
        // Read directly from the index view rather than from userIndex, though both hold the same
        // text right after checkInfo.
        paramsRequest.put("adr_index", String.valueOf(index.getText()));
        paramsRequest.put("adr_obl", userRegion);
        paramsRequest.put("adr_rayon", userDistrict);
        paramsRequest.put("adr_city", userCity);
        paramsRequest.put("adr_street", userStreet);
        paramsRequest.put("adr_house", userHouse);
        paramsRequest.put("adr_flat", userApartment);
        paramsRequest.put("adr_build", userCorps);
        paramsRequest.put("phone_mobile", userMobile);
        paramsRequest.put("phone_home", userHomePhone);
        paramsRequest.put("phone_work", userWorkPhone);
        paramsRequest.put("e_mail", userEmail);
        paramsRequest.put("e_mail_send_agree", String.valueOf(isGetInfo));

        final RegistrationRequest request = new RegistrationRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (response != null) {
                    if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.registration_ok), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getErrorText(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );
        sign(request);
        ApiHelper.request(request);
    }


    /**
     * The parameter shadows the userCardText field. On ERROR_OK the number is copied into
     * cardSmart, the field is locked, and region loading starts; any other error number shows the
     * error text and leaves the screen.
     */
    private void checkCardNumber(final String userCardText) {

        Map<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("card_number", userCardText);

        final CheckCardNumberRequest request = new CheckCardNumberRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (response != null) {
                    if (dialogProgress != null) {
                        dialogProgress.dismiss();
                    }
                    if (response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        go = true;
                        if (go) {
                            cardSmart.setText("" + userCardText);
                            cardSmart.setEnabled(false);
                            getRegion();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.getErrorText(), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialogProgress != null) {
                    dialogProgress.dismiss();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );
        sign(request);
        ApiHelper.request(request);
    }

    /**
     * Gives the district and city spinners a list holding only their placeholder, so they show it
     * before any region is chosen, then requests the regions with no parameters.
     */
    private void getRegion() {
        districts.add(getString(R.string.district));
        districtSpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, districts));
        cities.add(getString(R.string.locality));
        localitySpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, cities));

        final GetRegionRequest request = new GetRegionRequest(null, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (response != null) {
                    final List<String> regions = new ArrayList<String>();
                    regions.add(getString(R.string.region));
                    // Placeholder at index 0 moves the server entries up by one, so spinner
                    // position n reads regions.get(n).
                    regions.addAll(response.getRegions());
                    regionSpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, regions));
                    // Hides the soft keyboard when the spinner is touched; returning false lets
                    // the spinner still handle the touch and open as usual.
                    regionSpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(SignInActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                            return false;
                        }
                    });
                    regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The placeholder clears userRegion so checkInfo rejects it; a real
                            // region stores the name and requests its districts.
                            if (position == 0) {
                                userRegion = "";
                            } else {
                                userRegion = regions.get(position);
                                getDistrict(regions.get(position));
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );

        sign(request);
        ApiHelper.request(request);
    }

    /**
     * Same pattern as getRegion one level down: the district names arrive through getRegions on
     * the response and refill the shared districts list.
     */
    private void getDistrict(String region) {
        Map<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("region", region);

        final GetDistrictRequest request = new GetDistrictRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (response != null) {
                    // Cleared in place so the list instance stays the same; the placeholder goes
                    // back at index 0 before the new names are added.
                    districts.clear();
                    districts.add(getString(R.string.district));
                    districts.addAll(response.getRegions());
                    districtSpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, districts));
                    districtSpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(SignInActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                            return false;
                        }
                    });
                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                userDistrict = "";
                            } else {
                                // A real district is stored and its cities are requested, which
                                // replaces the city list.
                                userDistrict = districts.get(position);
                                getCity(districts.get(position));
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );
        sign(request);
        ApiHelper.request(request);
    }

    /**
     * Last level of the chain: the city spinner's selection only stores userCity and starts no
     * further request.
     */
    private void getCity(String district) {
        Map<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("district", district);

        final GetCityRequest request = new GetCityRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if (response != null) {
                    cities.clear();
                    cities.add(getString(R.string.locality));
                    cities.addAll(response.getRegions());
                    localitySpinner.setAdapter(new SpinnerAdapter(getApplicationContext(), R.layout.item_spinner, cities));
                    localitySpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(SignInActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                            return false;
                        }
                    });
                    localitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                userCity = "";
                            } else {
                                userCity = cities.get(position);
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        }
        );

        sign(request);
        ApiHelper.request(request);
    }

    /**
     * Delegates to super and adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The Up arrow is treated as back and leaves the screen; any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Every request from this screen gets the same tag, the class's simple name "SignInActivity".
     */
    protected void sign(BaseRequest request) {
        request.setTag(SignInActivity.class.getSimpleName());
    }

    /**
     * Only delegates to super; the screen's exits through this method all behave as the default
     * back action.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Stores the picked date, formats it as yyyy-MM-dd in the default locale and shows it in
     * userDate. If the date is later than the cutoff thirteen years back, the picker opens again
     * with the same cap.
     */
    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myYear = year;
            myMonth = monthOfYear;
            myDay = dayOfMonth;
            // getInstance keeps the current time of day and set changes only the date, so
            // mCalendar is created a moment before the cutoff calendar; picking exactly the cap
            // day is therefore not after the cutoff and is accepted.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(myYear, myMonth, myDay);
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = mFormat.format(mCalendar.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -13);
            if (mCalendar.after(calendar)) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(SignInActivity.this, myCallBack, myYear, myMonth, myDay);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
                datePickerDialog.show();
            }
            // Runs even when the picker was reopened, so a too-recent date stays shown and would
            // be sent unless a new date replaces it.
            userDate.setText(date);
        }
    };
}
