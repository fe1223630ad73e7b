/*
 * Posts the SetPassword form and reads the outcome into a new Session that also replaces
 * ApiHelper.mSession. StatusParser always records error_num, then branches on it to fill message,
 * and errorText too on failure. The listener decides what to show from those fields.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.Map;

/**
 * Sets the card's password and hands the outcome to the listener in the Session its parser builds.
 */
public class SetPasswordRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/SetPassword";

    public SetPasswordRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new StatusParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class StatusParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // Taken from anywhere in the tree via findValue, not only from the top level.
            int error_num = jsonNodeMain.findValue("error_num").asInt();
            session.setErrorNumber(error_num);
            // Only ERROR_FAIL and ERROR_OK fill message; any other number leaves both message and
            // errorText null.
            if (error_num == HttpRequest.ERROR_FAIL) {
                session.setMessage(jsonNodeMain.findValue("error_text").asText());
                // errorText mirrors message, so readers of either field see the failure text.
                session.setErrorText(session.getMessage());
            } else if (error_num == HttpRequest.ERROR_OK) {
                // On success the text sits under result.message; a missing node gives an empty
                // string.
                session.setMessage(jsonNodeMain.path("result").path("message").asText());
            }
            return session;
        }
    }
}
