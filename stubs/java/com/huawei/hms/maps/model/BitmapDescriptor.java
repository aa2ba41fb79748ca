// Stand-in for Huawei Maps' BitmapDescriptor (the map renderer is not served): a marker icon, kept as its drawable resource
package com.huawei.hms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
