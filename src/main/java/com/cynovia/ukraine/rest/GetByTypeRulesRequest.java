/*
 * Posts the type params to the GetByTypeRules endpoint, and RulesParser turns each element of
 * result into a RulesItem holding the rule's id and text. The items go into a new Session, which
 * is also stored as ApiHelper.mSession. BaseRequest.parsed passes that Session on.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.objects.RulesItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the rules of one type (type_id) into Session.rulesItems, each rule's text as its name.
 */
public class GetByTypeRulesRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetByTypeRules";

    public GetByTypeRulesRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, URL, params, responseListener, errorListener);
        // No caching, so each rules request goes to the server.
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new RulesParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class RulesParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            // The shared ApiHelper.mSession is overwritten by every parsed answer.
            Session session = ApiHelper.mSession = new Session();

            List<RulesItem> rulesItems = new ArrayList<RulesItem>();
            Iterator<JsonNode> ite = jsonNodeMain.path("result").elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                // A rule without an id gets 0, and one without text gets an empty name.
                rulesItems.add(new RulesItem(node.path("id").asInt(), node.path("text").asText()));
            }
            // The list keeps the server's order, and a missing result gives an empty list.
            session.setRulesItems(rulesItems);
            return session;
        }
    }
}
