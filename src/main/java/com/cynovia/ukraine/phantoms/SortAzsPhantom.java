package com.cynovia.ukraine.phantoms;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Sorts stations nearest first. With a known location each distance is worked out again, as the
 * AzsItem constructor does; without one the distances stay as they are.
 */
public class SortAzsPhantom extends AbstractSortPhantom<AzsItem> {

    public SortAzsPhantom(Context context) {
        super(context);
    }

    @Override
    protected void sort(List<AzsItem> items) {
        Location location = Shell.getLocation();
        if (location != null) {
            for (AzsItem item : items) {
                item.distance = location.distanceTo(Utils.convertLatLngToLocation(new LatLng(item.lat, item.lng))) / AzsItem.METERS_IN_KM;
            }
        }
        Collections.sort(items, AzsItem.getComparator());
    }
}
