/*
 * Shows the account page for the stored card. It queues a profile request and a bonus request back
 * to back, and each one fills its own fields when it answers. The page also opens the transaction
 * history and settings screens. When started with the "finish" extra set, it instead launches
 * ShellActivity and closes itself without building the page. Both requests read the card id from
 * ShellActivity.userPreferences, which must be initialized before this screen opens.
 */
package com.cynovia.ukraine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.GetBonusRequest;
import com.cynovia.ukraine.rest.GetProfileRequest;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.L;

import java.util.HashMap;
import java.util.Map;

public class PersonalAreaActivity extends ActionBarActivity {

    /**
     * Disabled on click and re-enabled in onResume, so repeated taps before the history screen
     * appears start it only once.
     */
    private View historyTranz;
    private View userInfo;

    private ProgressBar progressBar;

    TextView bonus;
    TextView typeCard;
    TextView prem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_area);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        // With "finish" true, no views are bound and no requests are made.
        boolean finish = getIntent().getBooleanExtra("finish", false);
        if(finish) {
            startActivity(new Intent(getApplicationContext(), ShellActivity.class));
            finish();
        } else {

            // Views are bound before the requests are queued because both callbacks write into
            // them.
            progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);
            userInfo = findViewById(R.id.user_info);
            bonus = (TextView) findViewById(R.id.bonus_access);
            typeCard = (TextView) findViewById(R.id.card_status_str);
            prem = (TextView) findViewById(R.id.prem_text);

            // The two responses may arrive in either order; only the profile callbacks hide the
            // spinner.
            getProfile();
            getBonus();

            historyTranz = findViewById(R.id.history_tranz);
            historyTranz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyTranz.setEnabled(false);
                    Intent intent = new Intent(getApplicationContext(), TransactionActivity.class);
                    startActivity(intent);
                }
            });

        }

    }

    /**
     * Any profile response, even a null one, hides the spinner and reveals the user info; a
     * non-null response also sets the card status text.
     */
    private void getProfile() {

        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put("card_id", ShellActivity.userPreferences.getCardId());
        L.log("getProfile", paramsRequest.toString());

        GetProfileRequest request = new GetProfileRequest(paramsRequest, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                progressBar.setVisibility(View.GONE);
                userInfo.setVisibility(View.VISIBLE);
                if(response != null) {
                    typeCard.setText(response.getStatusCard());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        });

        sign(request);

        ApiHelper.request(request);

    }

    /**
     * Sets the bonus text and shows the prem line only when it is longer than one character and
     * not the literal "null". For example, "5%" is shown, while "", "x" and "null" hide it.
     */
    private void getBonus() {

        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put("card_id", ShellActivity.userPreferences.getCardId());
        L.log("getBonus", paramsRequest.toString());

        GetBonusRequest request = new GetBonusRequest(paramsRequest, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                if(response != null) {
                    bonus.setText(response.getBonus());
                    if(response.getPrem().length() > 1 && !"null".equals(response.getPrem())) {
                        prem.setVisibility(View.VISIBLE);
                        prem.setText(response.getPrem());
                    }
                    else {
                        prem.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is left to the profile request, so this only shows a toast.
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        });

        sign(request);

        ApiHelper.request(request);

    }

    /**
     * Inflates menu_personal; its action_settings item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_personal, menu);
        return true;
    }

    @Override
    protected void onResume() {

        // The view is unbound when onCreate took the finish path, hence the null check.
        if(historyTranz != null) {
            historyTranz.setEnabled(true);
        }

        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // There is no break or return, so after starting SettingsActivity this case falls out
            // of the switch and returns false.
            case R.id.action_settings:
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
        }

        return false;

    }

    protected void sign(BaseRequest baseRequest) {
        baseRequest.setTag(PersonalAreaActivity.class.getSimpleName());
    }
}
