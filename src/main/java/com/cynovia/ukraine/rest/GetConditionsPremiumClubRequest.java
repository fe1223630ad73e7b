package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.Map;

/**
 * Loads the premium club's conditions text into Session.bonus.
 */
public class GetConditionsPremiumClubRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetConditionsPremiumClub";

    public GetConditionsPremiumClubRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new TextParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class TextParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // The section text arrives as result.text; PremiumFragment reads it as getBonus().
            session.setErrorNumber(jsonNodeMain.findValue("error_num").asInt());
            session.setBonus(jsonNodeMain.path("result").path("text").asText());
            return session;
        }
    }
}
