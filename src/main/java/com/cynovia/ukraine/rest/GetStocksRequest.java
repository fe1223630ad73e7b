/*
 * Posts the caller's form params to the GetStocks endpoint and parses the JSON reply into a
 * Session holding one BannerItem per element of "result", built from each element's text and photo
 * fields. As in the other request classes here, the parser's new Session is also written to
 * ApiHelper.mSession, replacing the previous one.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.objects.BannerItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Posts params to GetStocks and hands the banner list to the listener in the Session its parser
 * builds.
 */
public class GetStocksRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetStocks";

    public GetStocksRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Request.Method.POST, URL, params, responseListener, errorListener);
        // Caching is off, so the banner list is fetched fresh on every send.
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        // new String uses the platform default charset, which affects only the logged text; the
        // parser is given the raw bytes.
        Session session = new StocksParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class StocksParser extends Parser<Session> {
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            List<BannerItem> bannerItems = new ArrayList<BannerItem>();

            JsonNode jsonNode = jsonNodeMain.path("result");
            // elements() walks array items or object values alike; a missing "result" gives an
            // empty walk and so an empty list.
            Iterator<JsonNode> ite = jsonNode.elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                bannerItems.add(new BannerItem(node.findValue("text").asText(), node.findValue("photo").asText()));
            }

            session.setBannerItems(bannerItems);

            return session;
        }
    }
}
