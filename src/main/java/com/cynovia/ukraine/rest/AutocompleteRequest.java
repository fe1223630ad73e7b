/*
 * Sends a bodiless GET to the given URL and, in Volley's parsing step, turns the JSON answer into
 * a Session through the inner PredictionsParser. That Session also replaces whatever
 * ApiHelper.mSession held before.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gets address suggestions from the Places autocomplete web service into Session.description.
 */
public class AutocompleteRequest extends BaseRequest<Session> {

    public AutocompleteRequest(String url,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, url, null, responseListener, errorListener);
        // Volley's cache is bypassed, so every call goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new PredictionsParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class PredictionsParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // The service's status text goes into the error text field whether or not it signals
            // an error.
            session.setErrorText(jsonNodeMain.path("status").asText());
            List<String> description = new ArrayList<String>();
            // A missing "predictions" node gives an empty iterator, so the list is empty rather
            // than null; a missing description becomes an empty string.
            Iterator<JsonNode> ite = jsonNodeMain.path("predictions").elements();
            while (ite.hasNext()) {
                description.add(ite.next().path("description").asText());
            }
            session.setDescription(description);
            return session;
        }
    }
}
