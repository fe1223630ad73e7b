/*
 * Two static helpers: a connectivity check that gets its system service through
 * Shell.getInstance(), and a conversion from LatLng to Location.
 */
package com.cynovia.ukraine.utils;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.cynovia.ukraine.Shell;

public class Utils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) Shell.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which the check treats as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Location convertLatLngToLocation(LatLng latLng) {
        Location location = new Location("");
        // Only latitude and longitude are set, which is enough for Location's distance methods.
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }
}
