// Stand-in for Google Play services maps (not served here): a marker is a small image view that
// GoogleMap places in its view at the marker's position (bottom centre of the icon).
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.ImageView;

public final class Marker {
    private final ImageView view;
    private final boolean draggable;
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(ImageView view, MarkerOptions options) {
        this.view = view;
        this.draggable = options.isDraggable();
        this.position = options.getPosition();
        setIcon(options.getIcon());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.requestLayout();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.setImageResource(icon == null ? 0 : icon.getResourceId());
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** The marker's view in the map; a click on it is a click on the marker. */
    public View getView() {
        return view;
    }
}
