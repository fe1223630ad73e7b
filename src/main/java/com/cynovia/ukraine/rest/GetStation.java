/*
 * Posts to GetStation with no parameter map and builds a Session holding the station list plus the
 * full fuel and facility catalogues. StationParser reads result.stations. For each station it
 * calls the same fuels() and facilities() helpers it later uses on result.fuels and
 * result.facilities, so per-station entries and catalogue entries share one field layout. The
 * Session is stored in ApiHelper.mSession and passed to the listener.
 */
package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.FacilityItem;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the stations with their fuels and facilities, and the full fuel and facility catalogues.
 */
public class GetStation extends BaseRequest<Session> {

    private static final String URL = "https://api.bonus-club.example/index.php?r=api/GetStation";

    public GetStation(Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        // Passes null instead of a parameter map, unlike the card-based requests.
        super(Method.POST, URL, null, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new StationParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class StationParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            JsonNode jsonNode = jsonNodeMain.path("result");
            // An ArrayList because Session.setAzsItems takes exactly that type.
            ArrayList<AzsItem> azsItems = new ArrayList<AzsItem>();
            Iterator<JsonNode> ite = jsonNode.path("stations").elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                // lat and lng use asDouble, so a station missing either gets 0.0 there; a station
                // without fuel or facility arrays gets empty lists.
                azsItems.add(new AzsItem(node.path("id").asInt(), node.path("code").asText(), node.path("rcode").asText(),
                        node.path("address").asText(), fuels(node.path("fuel")), facilities(node.path("facility")),
                        node.path("lat").asDouble(), node.path("lng").asDouble()));
            }
            session.setAzsItems(azsItems);
            session.setStaticFuels(fuels(jsonNode.path("fuels")));
            session.setStaticFacility(facilities(jsonNode.path("facilities")));
            return session;
        }

        /**
         * Shared by the stations and the catalogue: a price of "41.5" as text or 41.5 as a number
         * both give 41.5, and a missing price gives 0.0.
         */
        private List<FuelItem> fuels(JsonNode array) {
            List<FuelItem> fuels = new ArrayList<FuelItem>();
            Iterator<JsonNode> ite = array.elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                fuels.add(new FuelItem(node.path("id").asInt(), node.path("name").asText(), node.path("price").asDouble()));
            }
            return fuels;
        }

        /**
         * Same walk as fuels() but keeps only id and name; a non-array argument such as a missing
         * node yields an empty list.
         */
        private List<FacilityItem> facilities(JsonNode array) {
            List<FacilityItem> facilities = new ArrayList<FacilityItem>();
            Iterator<JsonNode> ite = array.elements();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                facilities.add(new FacilityItem(node.path("id").asInt(), node.path("name").asText()));
            }
            return facilities;
        }
    }
}
