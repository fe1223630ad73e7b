/*
 * Loads the partner list from the server when the screen opens and shows it in a list. Tapping a
 * partner replaces the list with a details panel that shows the partner's text in a WebView and
 * its image. detailsShown records which view is visible, so back, and the home arrow that calls
 * onBackPressed, first return to the list and only then leave the screen.
 */
package com.cynovia.ukraine.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.adapters.PartnersAdapter;
import com.cynovia.ukraine.objects.PartnerItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.GetPartnersRequest;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.List;

public class PartnersActivity extends ActionBarActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private View info;
    private ImageView imageView;
    private WebView webView;
    /**
     * True while the details panel replaces the list; set by a tap and cleared by back.
     */
    private boolean detailsShown;

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.list_of_fuel)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);

        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);
        listView = (ListView) findViewById(R.id.list_view);
        info = findViewById(R.id.view);

        webView = (WebView) findViewById(R.id.rules_text);
        imageView = (ImageView) findViewById(R.id.image);

        getPartners();

    }

    /**
     * Requests partners with no parameters; the spinner stays up until either callback runs.
     */
    private void getPartners() {

        GetPartnersRequest request = new GetPartnersRequest(null, new Response.Listener<Session>() {
            @Override
            public void onResponse(Session response) {
                // The list is shown and the spinner hidden even when the response is null; in that
                // case the list has no adapter.
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Final, so the click listener can index the same list the adapter was built from
                // by the tapped position.
                final List<PartnerItem> partnerItems = new ArrayList<>();
                if(response != null) {
                    partnerItems.addAll(response.getPartnerItems());
                    listView.setAdapter(new PartnersAdapter(getApplicationContext(), partnerItems));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listView.setVisibility(View.GONE);
                            info.setVisibility(View.VISIBLE);

                            // Replaces CRLF with spaces, a backslash-apostrophe with an
                            // apostrophe, and a tab followed by an apostrophe with a literal
                            // backslash-t; for example, "a\r\nb" becomes "a b".
                            String html = partnerItems.get(position).text.replace("\r\n", " ").replace("\\'", "'").replace("\t'", "\\t");
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            // Wraps the text in a page with white body text so it can be read on
                            // the transparent WebView background.
                            html = "<html><head><style type=\"text/css\">body{color: #fff;}</style></head><body>" + html + "</body></html>";
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            // The image path's first character is dropped before it is appended to
                            // the server address, so "/img/a.png" becomes "img/a.png".
                            ImageLoader.getInstance().displayImage("https://api.loyalty-app.example/" + partnerItems.get(position).image.substring(1), imageView, options);
                            detailsShown = true;
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden, and a toast reports the connection error.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        });

        sign(request);

        ApiHelper.request(request);

    }

    @Override
    public void onBackPressed() {
        // while a partner's details are shown, back returns to the list
        if(detailsShown) {
            if(listView != null && info != null) {
                listView.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                detailsShown = false;
            }
        } else
            super.onBackPressed();

    }

    /**
     * The home arrow goes through onBackPressed, so it also closes the details panel before it
     * leaves the screen.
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
        baseRequest.setTag(PartnersActivity.class.getSimpleName());
    }
}
