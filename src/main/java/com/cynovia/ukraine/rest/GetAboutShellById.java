/*
 * Posts the page params to the GetAboutShellById endpoint and, through AboutCompanyParser, builds
 * a Session with the error number. On success the Session also holds the page's image and text.
 * The Session is stored as ApiHelper.mSession before BaseRequest.parsed passes it to the listener.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.objects.AboutCompanyItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.Map;

/**
 * Loads one about-company page, picked by the id param, into Session.aboutCompanyItem.
 */
public class GetAboutShellById extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetAboutShellById";

    public GetAboutShellById(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        // No caching, so reopening a page always fetches it again.
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new AboutCompanyParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class AboutCompanyParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            // The new Session replaces the shared ApiHelper.mSession as soon as an answer is
            // parsed.
            Session session = ApiHelper.mSession = new Session();

            int error_num = jsonNodeMain.findValue("error_num").asInt();
            session.setErrorNumber(error_num);
            // An unknown page leaves aboutCompanyItem null.
            if (error_num == HttpRequest.ERROR_OK) {
                JsonNode jsonNode = jsonNodeMain.path("result");
                // path never yields null, so a missing image or text becomes an empty string
                // inside the item.
                session.setAboutCompanyItem(new AboutCompanyItem(jsonNode.path("image").asText(), jsonNode.path("text").asText()));
            }
            return session;
        }
    }
}
