package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.Map;

/**
 * Posts registration params and hands the server's error number and text to the listener in the
 * Session its parser builds.
 */
public class RegistrationRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/Registration";

    public RegistrationRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Request.Method.POST, URL, params, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new RegistrationParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class RegistrationParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();


            // Both fields are read whatever the code is. The body must carry error_text even on
            // success, because findValue returns null for an absent key.
            session.setErrorNumber(jsonNodeMain.findValue("error_num").asInt());
            session.setErrorText(jsonNodeMain.findValue("error_text").asText());

            return session;
        }
    }
}
