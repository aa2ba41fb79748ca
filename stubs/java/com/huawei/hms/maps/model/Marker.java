// Stand-in for Huawei Maps' Marker (the map renderer is not served): a marker the map holds until it is removed
package com.huawei.hms.maps.model;

import java.util.Map;

public final class Marker {
    private final String id;
    private final Map<String, Marker> owner;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final boolean draggable;

    public Marker(String id, MarkerOptions options, Map<String, Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        owner.remove(id);
    }
}
