/*
 * Posts the caller's form params to the GetTrnsData endpoint and parses the JSON reply into a
 * Session holding one TransactionItem per element of "result". Each item takes the date, good
 * name, amount, name and bonus fields from its element, and the new Session also replaces whatever
 * ApiHelper.mSession held.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.objects.TransactionItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Posts params to GetTrnsData and hands the transaction list to the listener in the Session its
 * parser builds.
 */
public class GetTrnsDataRequest extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetTrnsData";

    public GetTrnsDataRequest(Map<String, String> params,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Request.Method.POST, URL, params, responseListener, errorListener);
        // No response caching, so a repeated request reaches the server again.
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new TransactionsParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class TransactionsParser extends Parser<Session> {
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            List<TransactionItem> transactionItems = new ArrayList<TransactionItem>();

            // path rather than get: when "result" is absent it returns a missing node, and the
            // loop below runs zero times.
            JsonNode jsonNode = jsonNodeMain.path("result");
            Iterator<JsonNode> ite = jsonNode.elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                // asDouble and asInt also convert numbers sent as strings, e.g. "12.50" gives
                // 12.5, and give 0 for text they cannot read.
                transactionItems.add(new TransactionItem(node.findValue("DATE_OF").asText(), node.findValue("GOOD_NAME").asText(), node.findValue("GOOD_AMOUNT").asDouble(), node.findValue("NAME").asText(), node.findValue("BONUSES").asInt()));
            }

            session.setTransactionItems(transactionItems);

            return session;
        }
    }
}
