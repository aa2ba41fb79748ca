// Stand-in for Google Maps' BitmapDescriptor (the map renderer is not served): a marker icon, kept as its drawable resource
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
