/*
 * Runs a two-step password reset for a card. The card number typed on the screen is checked and
 * sent in a verification request. On success, a dialog collects the temporary password and a new
 * password entered twice, and a second request sets the new password. The card number and the
 * dialog's three entries live in fields that text watchers keep updated, so the click handlers
 * read whatever was typed last. The first response stores the server's temporary password in
 * phonePassResponse, and the dialog compares the user's entry against it before enabling the later
 * fields.
 */
package com.cynovia.ukraine.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.fragments.BaseFragment;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.HttpRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.rest.SetPasswordRequest;
import com.cynovia.ukraine.rest.VerifyPhoneRequest;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends ActionBarActivity {

    /**
     * Last text of the card field, refreshed on every edit; it stays null until the user types,
     * and the send button treats that as no input.
     */
    private String cardId;
    /**
     * Temporary password from the verification response, stored through string concatenation, so a
     * null pass becomes the text "null" rather than null.
     */
    private String phonePassResponse;
    /**
     * Entries of the new-password dialog, copied from its fields by their text watchers; the save
     * button and setNewPassword read them.
     */
    String userPassTmp;
    String userPassNew;
    String userPassRep;

    /**
     * Full-screen progress overlay shown while the verification request runs; both callbacks of
     * that request dismiss it.
     */
    private Dialog dialogProgress;

    /**
     * Sets up the back arrow and wires the card field and send button; no request is made until
     * the button is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        final EditText cardEditText = (EditText) findViewById(R.id.card_edit_text);
        cardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardId = cardEditText.getText()+"";
            }
        });

        findViewById(R.id.send_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An untouched field or a card shorter than three characters is ignored silently,
                // with no toast and no request.
                if(cardId != null && cardId.length() > 2) {

                    if (BaseFragment.checkCardNumber(cardId) == false) {
                        Toast.makeText(getApplicationContext(), getString(R.string.fail_card), Toast.LENGTH_LONG).show();
                    } else {
                        dialogProgress = new Dialog(ForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogProgress.setContentView(R.layout.dialog_progress);
                        dialogProgress.show();

                        // The progress dialog is assigned and shown before the request is queued,
                        // so the callbacks always find dialogProgress set.
                        getPassword();
                    }

                }

            }
        });

    }

    /**
     * Sends the card with type_verifying "forChangePassword". On an ERROR_OK response it keeps the
     * returned pass and opens the new-password dialog with the server's message; any other error
     * number shows that message in a toast. A null response only closes the progress dialog.
     */
    private void getPassword() {

        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put("card_id", cardId);
        paramsRequest.put("type_verifying", "forChangePassword");

        VerifyPhoneRequest request = new VerifyPhoneRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if(dialogProgress != null) dialogProgress.dismiss();
                if(response != null) {
                    if(response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        phonePassResponse = response.getPass()+"";
                        showDialog(response.getMessage());
                    } else {
                        Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialogProgress != null) dialogProgress.dismiss();
                // A failed request shows a generic connection error, and the user can press send
                // again to retry.
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        });

        // Tags the request with this screen's class name before it is queued.
        sign(request);

        ApiHelper.request(request);

    }

    /**
     * Builds the new-password dialog with staged entry. Typing the temporary password enables the
     * new field. Each edit of the new field then compares the temporary entry with
     * phonePassResponse: a mismatch clears the entry and disables the new field, while a match
     * enables the repeat field.
     */
    public void  showDialog(String msg){

        final Dialog dialog = new Dialog(ForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);

        TextView textWarning = (TextView) dialogView.findViewById(R.id.msg);
        textWarning.setText(msg);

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
                // Any edit re-enables the new field, even after a failed check disabled it, so the
                // user can retype the temporary password and try again.
                newPass.setEnabled(true);
            }
        });

        newPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // the new password may only be typed after the temporary one matches
                if(userPassTmp.equals(phonePassResponse) == false){
                    Toast.makeText(getApplicationContext(), getString(R.string.pass_tmp_error), Toast.LENGTH_LONG).show();
                    phonePass.setText("");
                    // Clearing the field on the line above fires its watcher, which re-enables the
                    // new field, so this disable must come after setText to take effect.
                    newPass.setEnabled(false);
                }
                else repPass.setEnabled(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored as a String snapshot, so the save handler never sees a live Editable.
                userPassNew = ""+newPass.getText();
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
                userPassRep = String.valueOf(repPass.getText());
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

                // Both entries must be non-null and at least 6 characters. For example, "abc123"
                // twice passes; "abc12" fails the length check and shows pass_tmp_error2; "abc123"
                // against "abc124" shows pass_tmp_error1.
                if(userPassNew != null && userPassRep != null && userPassNew.length() >= 6 && userPassRep.length() >= 6) {
                    if(userPassNew.equals(userPassRep) == false) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.pass_tmp_error1), Toast.LENGTH_LONG).show();
                    } else {
                        // The dialog closes right after the request is queued, before the server
                        // answers, so the outcome is reported only by toast.
                        setNewPassword(userPassNew);
                        dialog.dismiss();
                    }
                }
                else
                {
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.pass_tmp_error2), Toast.LENGTH_LONG).show();
                }

            }
        });

        // The view is attached after all listeners are wired, then shown.
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * Sends the card, the new password, and the temporary password as the user typed it
     * (userPassTmp, not the server's copy). On ERROR_OK it shows a success toast and leaves the
     * screen through onBackPressed; other error numbers show the server's message.
     */
    private void setNewPassword(String userPassNew) {

        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put("card_id", cardId);
        paramsRequest.put("password", userPassNew);
        paramsRequest.put("pass", userPassTmp);

        SetPasswordRequest request = new SetPasswordRequest(paramsRequest, new Response.Listener<Session>() {

            @Override
            public void onResponse(Session response) {
                if(response != null){
                    if(response.getErrorNumber() == HttpRequest.ERROR_OK) {
                        Toast.makeText(getApplicationContext(), getString(R.string.new_pass_ok), Toast.LENGTH_LONG).show();
                        onBackPressed();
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
        });

        sign(request);

        ApiHelper.request(request);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow acts like back; any other item returns false as unhandled.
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

    protected void sign(BaseRequest baseRequest) {
        baseRequest.setTag(ForgetPasswordActivity.class.getSimpleName());
    }
}
