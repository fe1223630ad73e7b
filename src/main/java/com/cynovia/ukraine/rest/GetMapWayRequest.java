package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.cynovia.ukraine.parsers.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gets a driving route from the Directions web service: its status, the points of its overview
 * polyline and its length in whole km.
 */
public class GetMapWayRequest extends BaseRequest<Session> {

    public GetMapWayRequest(String url,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, url, null, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new WayParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class WayParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            session.setErrorText(jsonNodeMain.path("status").asText());
            JsonNode route = jsonNodeMain.path("routes").path(0);
            session.setLatLngs(decode(route.path("overview_polyline").path("points").asText()));
            int metres = 0;
            Iterator<JsonNode> ite = route.path("legs").elements();
            while (ite.hasNext()) {
                metres += ite.next().path("distance").path("value").asInt();
            }
            session.setKm(Math.round(metres / 1000f));
            return session;
        }

        /**
         * Decodes an encoded polyline (1e-5 degrees, zig-zag deltas in 5-bit groups offset by 63).
         */
        private List<LatLng> decode(String encoded) {
            List<LatLng> points = new ArrayList<LatLng>();
            int index = 0, lat = 0, lng = 0;
            while (index < encoded.length()) {
                int[] delta = new int[2];
                for (int k = 0; k < 2; k++) {
                    int b, shift = 0, result = 0;
                    do {
                        b = encoded.charAt(index++) - 63;
                        result |= (b & 0x1f) << shift;
                        shift += 5;
                    } while (b >= 0x20);
                    delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                }
                lat += delta[0];
                lng += delta[1];
                points.add(new LatLng(lat / 1e5, lng / 1e5));
            }
            return points;
        }
    }
}
