// Stand-in for Google Play services maps (not served here): a support fragment whose view is the
// stand-in map (GoogleMap); each new view gets a new map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        return map.getView();
    }

    /** Null until the fragment's view exists. */
    public GoogleMap getMap() {
        return map;
    }
}
