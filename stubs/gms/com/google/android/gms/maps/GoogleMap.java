// Stand-in for Google Play services maps (not served here): a plain view with no tiles. Markers are
// child image views placed by the linear Projection; polylines are kept and drawn as lines; the
// camera is a target and a zoom; the map-loaded callback runs once the view has been laid out; with
// my-location on, the location manager's fixes go to the my-location listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /**
     * The highest zoom is fixed here, while the real map's limit varies with map type and place;
     * any zoom above 21 is cut.
     */
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean loaded, myLocationEnabled;
    private Marker dragged;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private LocationListener locationListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        listenLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        listenLocation();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            runMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(icon, options);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the real map does, an unhandled click centres the camera on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            }
        });
        // A long press on a draggable marker starts a drag; the touches that follow move it.
        icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!marker.isDraggable()) {
                    return false;
                }
                dragged = marker;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(marker);
                }
                return true;
            }
        });
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dragged != marker) {
                    return false;
                }
                marker.setPosition(getProjection().fromScreenLocation(
                        new Point(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())));
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    dragged = null;
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDragEnd(marker);
                    }
                } else if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(marker);
                }
                return true;
            }
        });
        markers.add(marker);
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * Returns nothing, unlike the real addPolyline, which returns a Polyline; here the options are
     * kept and drawn as they are.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.removeAllViews();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double lat = update.bounds.northeast.latitude - update.bounds.southwest.latitude;
            double lng = update.bounds.northeast.longitude - update.bounds.southwest.longitude;
            double degrees = Math.max(lat / Math.max(1, view.getHeight() - 2 * update.padding),
                    lng / Math.max(1, view.getWidth() - 2 * update.padding));
            // Uses a flat degrees-per-pixel scale, not the real map's Mercator one: 1 degree over
            // 256 free pixels gives 1/256 degrees, so zoom is log2(360), about 8.5.
            zoom = degrees == 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(360 / (256 * degrees)) / Math.log(2));
            target = update.bounds.getCenter();
        } else {
            target = update.target;
            if (update.zoom >= 0) {
                zoom = Math.min(MAX_ZOOM, update.zoom);
            }
        }
        view.requestLayout();
        view.invalidate();
    }

    /** Moves at once: the stand-in has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /**
     * Not in the real GoogleMap, which offers no list of its markers or polylines; these are
     * read-only views of the lists here.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    private void runMapLoaded() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /**
     * Unlike the real map, which has its own location source, fixes here come from LocationManager
     * on each enabled provider. The first last-known fix is posted at once, and each call drops
     * the earlier listener.
     */
    private void listenLocation() {
        final LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (!myLocationEnabled || myLocationChangeListener == null) {
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocationChangeListener.onMyLocationChange(location);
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
        };
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            if (last == null) {
                last = manager.getLastKnownLocation(provider);
            }
        }
        if (last != null) {
            final Location known = last;
            final LocationListener listener = locationListener;
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == locationListener) {
                        listener.onLocationChanged(known);
                    }
                }
            });
        }
    }

    private final class MapView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            Projection projection = getProjection();
            for (Marker marker : markers) {
                View icon = marker.getView();
                Point point = projection.toScreenLocation(marker.getPosition());
                int x = point.x - icon.getMeasuredWidth() / 2;
                icon.layout(x, point.y - icon.getMeasuredHeight(), x + icon.getMeasuredWidth(), point.y);
            }
            // Loaded here means the first layout with a non-zero size, not rendered tiles as in
            // the real map; the callback then runs once, posted to the view.
            if (!loaded && getWidth() > 0 && getHeight() > 0) {
                loaded = true;
                runMapLoaded();
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            Projection projection = getProjection();
            for (PolylineOptions line : polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                Point previous = null;
                for (LatLng latLng : line.getPoints()) {
                    Point point = projection.toScreenLocation(latLng);
                    if (previous != null) {
                        canvas.drawLine(previous.x, previous.y, point.x, point.y, paint);
                    }
                    previous = point;
                }
            }
            super.dispatchDraw(canvas);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (locationListener != null) {
                ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
                locationListener = null;
            }
        }
    }
}
