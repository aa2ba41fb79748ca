// Stand-in for Huawei Maps' BitmapDescriptorFactory (the map renderer is not served): marker icons from resources
package com.huawei.hms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
