package com.cynovia.ukraine.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.cynovia.ukraine.parsers.Parser;

/**
 * Geocodes an address with the Geocoding web service into Session.locationAddress.
 */
public class GeocodeRequest extends BaseRequest<Session> {

    public GeocodeRequest(String url,
                              Response.Listener<Session> responseListener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, url, null, responseListener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<Session> parseNetworkResponse(NetworkResponse response) {
        Log.d("response", new String(response.data));
        Session session = new GeocodeParser().parse(response.data);

        // The listener gets the Session this parser built; an answer the parser cannot read goes
        // to the error listener.
        return parsed(session, response);
    }

    class GeocodeParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();

            session.setErrorText(jsonNodeMain.path("status").asText());
            // With ZERO_RESULTS there is no first result and locationAddress stays null.
            JsonNode location = jsonNodeMain.path("results").path(0).path("geometry").path("location");
            if (!location.isMissingNode()) {
                session.setLocationAddress(new LatLng(location.path("lat").asDouble(), location.path("lng").asDouble()));
            }
            return session;
        }
    }
}
