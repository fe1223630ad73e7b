/*
 * Posts the caller's form params to the GetGoodsForBonuses endpoint and parses the JSON reply into
 * a Session holding one GoodsItem per element of "result". Each element's nine fields are read
 * into locals first and then passed to GoodsItem in the constructor's own order, which differs
 * from the read order. The new Session also replaces the one held in ApiHelper.mSession.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Posts params to GetGoodsForBonuses and hands the goods list to the listener in the Session its
 * parser builds.
 */
public class GoodsForBonusesRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetGoodsForBonuses";

    public GoodsForBonusesRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Request.Method.POST, URL, params, responseListener, errorListener);
        // Caching is off, so each send fetches the current goods list.
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new GoodsParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class GoodsParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            List<GoodsItem> goodsItems = new ArrayList<GoodsItem>();

            // A reply without "result" yields an empty list in the Session, since the missing node
            // has no elements.
            JsonNode jsonNode = jsonNodeMain.path("result");
            Iterator<JsonNode> ite = jsonNode.elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                // findValue looks through nested nodes as well, so a field name repeated deeper in
                // an element resolves to its first match.
                String code = node.findValue("CODE").asText();
                String title = node.findValue("TITLE").asText();
                String description = node.findValue("DESCRIPTION").asText();
                String goodsType = node.findValue("GOODS_TYPE").asText();
                String image = node.findValue("IMAGE").asText();
                // The price fields use lenient conversion: numeric strings are parsed and
                // unreadable values become 0, e.g. "abc" for BONUS_PRICE gives bonusPrice 0.
                int bonusPrice = node.findValue("BONUS_PRICE").asInt();
                double specialPrice = node.findValue("SPECIAL_PRICE").asDouble();
                int price50 = node.findValue("PRICE_50").asInt();
                int cachPrice50 = node.findValue("CACH_PRICE_50").asInt();
                // The constructor takes the four prices between goodsType and image.
                goodsItems.add(new GoodsItem(code, title, description, goodsType, bonusPrice, specialPrice, price50, cachPrice50, image));
            }

            session.setGoodsItems(goodsItems);

            return session;
        }
    }
}
