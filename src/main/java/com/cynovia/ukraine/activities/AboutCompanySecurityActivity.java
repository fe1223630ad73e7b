/*
 * Shows an about-company entry as a list of icon rows. It reads the entry id, background and title
 * from the intent extras and requests the entry through ApiHelper with GetAboutShellById. When the
 * reply arrives, init splits the entry's text at CRLF breaks and pairs each piece with a security
 * icon by position in a SecurityItemAdapter. Errors are only logged: no message is shown and the
 * progress bar is not hidden.
 */
package com.cynovia.ukraine.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.adapters.SecurityItemAdapter;
import com.cynovia.ukraine.fragments.AboutCompanyFragment;
import com.cynovia.ukraine.objects.AboutCompanyItem;
import com.cynovia.ukraine.objects.MenuItem;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.BaseRequest;
import com.cynovia.ukraine.rest.GetAboutShellById;
import com.cynovia.ukraine.rest.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutCompanySecurityActivity extends ActionBarActivity {
    private ListView listView;
    private AboutCompanyItem aboutCompanyItem;
    private int aboutCompanyId;
    private ProgressBar progressBar;
    private SecurityItemAdapter adapter;
    private List<MenuItem> menuItems = new ArrayList<>();
    private int[] icons = new int[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_back);
        icons[0] = R.drawable.security_1;
        icons[1] = R.drawable.security_2;
        icons[2] = R.drawable.security_3;
        icons[3] = R.drawable.security_4;

        Bundle bundle = getIntent().getExtras();
        // Defaults to 1 when the id extra is missing.
        aboutCompanyId = bundle.getInt(AboutCompanyFragment.ABOUT_COMPANY_ID, 1);
        findViewById(R.id.container_bg).setBackgroundResource(bundle.getInt(AboutCompanyFragment.BG_RESOURCE_ID));
        getSupportActionBar().setTitle(bundle.getString(ShellActivity.TITLE));

        listView = (ListView) findViewById(R.id.list_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);


        Map<String, String> params = new HashMap<>();
        // The id is sent as its decimal string form under the key "id".
        params.put("id", "" + aboutCompanyId);
        GetAboutShellById request =
                new GetAboutShellById(params, new Response.Listener<Session>() {
                    @Override
                    public void onResponse(Session response) {
                        // Hidden on every reply, including one without an item, which leaves the
                        // list empty.
                        progressBar.setVisibility(View.GONE);
                        if (response != null && response.getAboutCompanyItem() != null) {
                            aboutCompanyItem = response.getAboutCompanyItem();
                            init();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.getMessage(), error.getCause());
                    }
                });
        sign(request);
        ApiHelper.request(request);

    }

    private void init() {
        // Empty text leaves the list without an adapter.
        if (!aboutCompanyItem.text.isEmpty()) {
            // Splits only on the two-character CRLF sequence: "A\r\nB" gives rows "A" and "B",
            // while text broken with a lone "\n" stays a single row.
            String[] texts = aboutCompanyItem.text.split("\\r\\n");
            for (int i = 0; i < texts.length; i++) {
                // Rows are appended to the menuItems field and then handed to a new adapter
                // together.
                menuItems.add(new MenuItem(icons[i], texts[i]));
            }
            adapter = new SecurityItemAdapter(this, menuItems);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Tags the request with the simple class name before it is queued.
     */
    protected void sign(BaseRequest request) {
        request.setTag(AboutCompanySecurityActivity.class.getSimpleName());
    }
}
