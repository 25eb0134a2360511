// Stand-in for Google Maps GoogleMap: keeps its markers (shown as rows of its MapView), camera and settings;
// draws nothing.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2.0F;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView row = new TextView(view.getContext());
        LatLng position = options.getPosition();
        row.setText(String.format(Locale.US, "%.5f, %.5f", position.latitude, position.longitude));
        final Marker marker = new Marker(options, row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, or when it does not consume the tap, the camera goes to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // The camera moves at once and keeps its zoom, and no info window opens,
                    // unlike the real map's default.
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraZoom));
                }
            }
        });
        markers.add(marker);
        view.addView(row);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            view.removeView(marker.getView());
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    void clickMap() {
        if (mapClickListener != null) {
            // The map click reports the camera target, not a tapped point.
            mapClickListener.onMapClick(cameraTarget);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // The listener is only stored, since there is no info window to fire it.
        infoWindowClickListener = listener;
    }
}
