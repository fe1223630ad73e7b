/*
 * Fetches the about-company menu without params and turns each element of result into a MenuItem
 * with an id, a drawable and a title. The items are collected in a new Session, which is also
 * stored as ApiHelper.mSession. BaseRequest.parsed passes that Session to the listener.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.objects.MenuItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the about-company menu rows into Session.aboutMenuItems, each with its icon.
 */
public class GetAboutShellMenu extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetAboutShellMenu";

    public GetAboutShellMenu(Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        // Params are null, so Volley's getBody finds no params and the POST is sent with an empty
        // body.
        super(Method.POST, URL, null, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new MenuParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class MenuParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // Page ids 1 to 4, in the order AboutCompanyFragment opens them.
            int[] icons = {R.drawable.company_icon, R.drawable.petrol2, R.drawable.security_1, R.drawable.feedback_icon};
            List<MenuItem> menuItems = new ArrayList<MenuItem>();
            Iterator<JsonNode> ite = jsonNodeMain.path("result").elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                int id = node.path("id").asInt();
                // Example: id 3 gives icons[2], security_1. Id 0, a missing id (asInt gives 0) and
                // id 5 all fall back to item_about_company.
                int icon = id >= 1 && id <= icons.length ? icons[id - 1] : R.drawable.item_about_company;
                menuItems.add(new MenuItem(id, icon, node.path("title").asText()));
            }
            // If result is missing or not an array, elements() yields nothing and the menu list is
            // empty, not null.
            session.setAboutMenuItems(menuItems);
            return session;
        }
    }
}
