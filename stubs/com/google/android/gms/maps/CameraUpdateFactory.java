// Stand-in for the Google Maps SDK: camera moves to a point, or fitting bounds in the map's view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    /** The largest zoom at which the bounds, with the padding around them, fit in the view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double x1 = Projection.x(bounds.southwest.longitude), x2 = Projection.x(bounds.northeast.longitude);
            double y1 = Projection.y(bounds.southwest.latitude), y2 = Projection.y(bounds.northeast.latitude);
            double width = Math.max(1, map.view().getWidth() - 2 * padding);
            double height = Math.max(1, map.view().getHeight() - 2 * padding);
            // x and y are fractions of the world, which is 256 * 2^zoom px wide.
            double zoom = Math.log(Math.min(width / Math.max(x2 - x1, 1e-9), height / Math.max(y1 - y2, 1e-9)) / 256) / Math.log(2);
            LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
            return new CameraPosition(center, (float) Math.min(21, zoom));
        });
    }
}
