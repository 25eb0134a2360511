// Stand-in for Google Maps Marker: its position, icon and visibility; the view is its row in the MapView.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final LatLng position;
    private final View view;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, View view) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
