// Stand-in for the Google Maps SDK: a line on the map, until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> shown;

    public Polyline(PolylineOptions options, List<Polyline> shown) {
        this.options = options;
        this.shown = shown;
    }

    public List<LatLng> getPoints() { return options.points; }
    public int getColor() { return options.color; }

    public void remove() {
        shown.remove(this);
    }
}
