/*
 * Shows one about-company entry as HTML text with an optional picture. onCreate reads the entry
 * id, background resource and title from the intent extras. It then sends a GetAboutShellById
 * request, with the id as its only parameter, through ApiHelper, and keeps a progress bar visible
 * until the reply arrives. A successful reply stores the item and calls init, which fills the text
 * view and starts the image download; an error hides the progress bar and shows a connection
 * toast. The home button acts as Back.
 */
package com.cynovia.ukraine.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.fragments.AboutCompanyFragment;
import com.cynovia.ukraine.objects.AboutCompanyItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.GetAboutShellById;
import com.cynovia.ukraine.rest.Session;
import com.cynovia.ukraine.utils.L;

import java.util.HashMap;
import java.util.Map;

public class AboutCompanyActivity extends ActionBarActivity {

    private AboutCompanyItem aboutCompanyItem;
    private int aboutCompanyId;
    private ProgressBar progressBar;
    /**
     * A failed download shows a bundled picture, the view is cleared before each load, and images
     * are cached both in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.photo_about_company)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);
        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to 1 when the id extra is missing; if there are no extras at all, the field
            // keeps its initial 0.
            aboutCompanyId = bundle.getInt(AboutCompanyFragment.ABOUT_COMPANY_ID, 1);
        }
        // getInt returns 0 when the background key is absent, and setBackgroundResource treats 0
        // as no background.
        findViewById(R.id.container_bg).setBackgroundResource(bundle.getInt(AboutCompanyFragment.BG_RESOURCE_ID));
        getSupportActionBar().setTitle(bundle.getString(ShellActivity.TITLE));


        Map<String, String> params = new HashMap<>();
        // The id is sent as a string; for example, 3 becomes "3".
        params.put("id", "" + aboutCompanyId);
        GetAboutShellById request =
                new GetAboutShellById(params, new Response.Listener<Session>() {
                    @Override
                    public void onResponse(Session response) {
                        progressBar.setVisibility(View.GONE);
                        // A reply without an item only hides the progress bar, and the text area
                        // stays hidden.
                        if (response != null && response.getAboutCompanyItem() != null) {
                            aboutCompanyItem = response.getAboutCompanyItem();
                            init();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.logE("error", error.getMessage(), error.getCause());
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }
                });
        // Tags the request with the simple class name before it is queued.
        sign(request);
        ApiHelper.request(request);
    }

    private void init() {
        TextView aboutCompanyTextView = (TextView) findViewById(R.id.about_company_text);
        ImageView aboutCompanyImageView = (ImageView) findViewById(R.id.about_company_image);
        if (aboutCompanyItem != null) {
            findViewById(R.id.scroll_txt).setVisibility(View.VISIBLE);
            aboutCompanyTextView.setVisibility(View.VISIBLE);
            aboutCompanyTextView.setText(Html.fromHtml(aboutCompanyItem.text));

            // The image path from the server is appended to the base URL string resource.
            String url = getString(R.string.url) + aboutCompanyItem.imgUrl;

            // Paths of five characters or fewer are treated as no image, so no download starts and
            // the view keeps its layout content.
            if (aboutCompanyItem.imgUrl.length() > 5) {

                ImageLoader.getInstance().displayImage(url,aboutCompanyImageView, options);
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home is routed to onBackPressed; other items return false without calling the
                // superclass.
                onBackPressed();
                return true;
            }
            default:
                break;
        }
        return false;
    }

    protected void sign(BaseRequest request) {
        request.setTag(AboutCompanyActivity.class.getSimpleName());
    }
}
