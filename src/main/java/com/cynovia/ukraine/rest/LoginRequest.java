package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import java.util.Map;

/**
 * Posts login params and hands the card id or the error text to the listener in the Session its
 * parser builds.
 */
public class LoginRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/login";

    public LoginRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new LoginParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class LoginParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // findValue also searches nested objects, so it takes the first error_num in document
            // order.
            int error_num = jsonNodeMain.findValue("error_num").asInt();

            // 201 means failure and 200 means success; any other value leaves the new Session's
            // fields unset.
            if(error_num == HttpRequest.ERROR_FAIL) {
                String text = jsonNodeMain.findValue("error_text").asText();

                session.setErrorNumber(error_num);
                session.setMessage(text);
            } else if(error_num == HttpRequest.ERROR_OK) {
                JsonNode jsonNode = jsonNodeMain.path("result");
                // card_id is read from inside "result", but error_text is read from the root.
                String id = jsonNode.findValue("card_id").asText();

                session.setErrorNumber(error_num);
                session.setCardId(id);
            }
            return session;
        }
    }
}
