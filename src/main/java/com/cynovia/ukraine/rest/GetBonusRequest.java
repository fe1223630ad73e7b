package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.Map;

/**
 * Loads the card's bonus balance and its premium-club text.
 */
public class GetBonusRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetBonus";

    public GetBonusRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new BonusParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class BonusParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            session.setErrorNumber(jsonNodeMain.findValue("error_num").asInt());
            JsonNode jsonNode = jsonNodeMain.path("result");
            session.setBonus(jsonNode.path("bonus").asText());
            // asText of a missing node is "", which the screen treats as no premium text.
            session.setPrem(jsonNode.path("prem").asText());
            return session;
        }
    }
}
