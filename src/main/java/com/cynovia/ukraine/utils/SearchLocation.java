/*
 * One lazily created instance with no state of its own. getLocation reports through the listener
 * at once for a cached fix or when no provider is enabled, and later on the main thread for a
 * fresh fix.
 */
package com.cynovia.ukraine.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Finds the device's location: the last known fix of an enabled provider, else one update from
 * the first enabled provider. Reports null when no provider is enabled.
 */
public class SearchLocation {

    private static SearchLocation instance;

    public interface LocationResultListener {
        void gotLocation(Location location);
    }

    public static SearchLocation getInstance() {
        if (instance == null) {
            instance = new SearchLocation();
        }
        return instance;
    }

    public void getLocation(Context context, final LocationResultListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // true asks only for enabled providers; the list order decides which cached fix wins and
        // which provider gets the single request.
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                listener.gotLocation(location);
                return;
            }
        }
        // Reached only when no enabled provider had a cached fix; with no provider at all nothing
        // could ever answer, so null is sent.
        if (providers.isEmpty()) {
            listener.gotLocation(null);
            return;
        }
        // Only the first enabled provider is asked. The callback runs on the main looper, and if
        // no fix ever arrives the listener is never called.
        manager.requestSingleUpdate(providers.get(0), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
