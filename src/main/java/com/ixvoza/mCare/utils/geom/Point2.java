package com.ixvoza.mCare.utils.geom;

/**
 * A point in the plane (view coordinates, pixels).
 */
public class Point2 {
    public float x;
    public float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** A new point: this one moved by the vector. */
    public Point2 translate(Vector2D offset) {
        return new Point2(x + offset.x, y + offset.y);
    }

    public float distanceTo(Point2 other) {
        return (float) Math.hypot(other.x - x, other.y - y);
    }
}
