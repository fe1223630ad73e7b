package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;

import org.json.JSONObject;

/**
 * Sends an OrderGifts request with a JSON body through the shared request base and reports the
 * result in the Session its parser builds.
 */
public class OrderGiftsRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/OrderGifts";

    public OrderGiftsRequest(JSONObject jsonObject,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, jsonObject, URL, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new ResponseParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class ResponseParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            // The body's error_num is compared with the HttpRequest constants: 201 means failure
            // and 200 means success.
            int error_num = jsonNodeMain.findValue("error_num").asInt();

            if(error_num == HttpRequest.ERROR_FAIL) {
                String text = jsonNodeMain.findValue("error_text").asText();

                session.setErrorNumber(error_num);
                session.setMessage(text);
            } else if(error_num == HttpRequest.ERROR_OK) {
                JsonNode jsonNode = jsonNodeMain.path("result");
                // The success message is read from inside "result", while error_text is read from
                // the root.
                String text = jsonNode.findValue("message").asText();

                session.setErrorNumber(error_num);
                session.setMessage(text);
            }
            return session;
        }
    }
}
