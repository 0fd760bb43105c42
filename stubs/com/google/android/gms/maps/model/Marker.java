// Stand-in for the Google Maps SDK: a marker on the map, until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shown;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> shown) {
        this.options = options;
        this.shown = shown;
    }

    public String getTitle() { return options.title; }
    public String getSnippet() { return options.snippet; }
    public LatLng getPosition() { return options.position; }
    public int getIconResource() { return options.icon.resourceId; }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        shown.remove(this);
    }
}
