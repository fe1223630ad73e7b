package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the district names of one region into Session.regions.
 */
public class GetDistrictRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetDistrict";

    public GetDistrictRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new NamesParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class NamesParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // result is a list of names.
            List<String> names = new ArrayList<String>();
            Iterator<JsonNode> ite = jsonNodeMain.path("result").elements();
            while (ite.hasNext()) {
                names.add(ite.next().asText());
            }
            session.setRegions(names);
            return session;
        }
    }
}
