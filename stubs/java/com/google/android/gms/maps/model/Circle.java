// Stand-in for Google Maps' Circle (the map renderer is not served): a circle the map holds until it is removed
package com.google.android.gms.maps.model;

import java.util.Map;

public final class Circle {
    private final String id;
    private final Map<String, Circle> owner;
    private final LatLng center;
    private final double radius;

    public Circle(String id, CircleOptions options, Map<String, Circle> owner) {
        this.id = id;
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        owner.remove(id);
    }
}
