// Stand-in for the Google Maps SDK: icons from the app's drawables. The map fragment gives it the app's resources,
// as the real SDK is set up by its map; a drawable that is missing fails, as on a phone.
package com.google.android.gms.maps.model;

import android.content.res.Resources;

public final class BitmapDescriptorFactory {
    public static Resources resources;

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        resources.getDrawable(resourceId, null);
        return new BitmapDescriptor(resourceId);
    }
}
