// Stand-in for Huawei Maps' OnMapReadyCallback (the map renderer is not served): told when the map of a view is ready
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
