// Stand-in for the Google Maps SDK: what the camera shows, in Web Mercator (the world is
// 256 * 2^zoom px wide) around the camera's target, over the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Uses only target, zoom and view size and fills only bounds; the SDK also applies tilt and
     * bearing and gives four corners.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude), y = y(camera.target.latitude);
        double dx = width / 2.0 / world, dy = height / 2.0 / world;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + dy), longitude(x - dx)),
                new LatLng(latitude(y - dy), longitude(x + dx))));
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
