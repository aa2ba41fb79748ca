package com.ixvoza.mCare.utils.geom;

/**
 * A vector in the plane; angles in radians, measured as Math.atan2 does (y down in view coordinates).
 */
public class Vector2D {
    public float x;
    public float y;

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Vector2D fromPolar(float angle, float length) {
        Vector2D vector = new Vector2D(0f, 0f);
        vector.setFromPolar(angle, length);
        return vector;
    }

    public void setFromPolar(float angle, float length) {
        x = (float) (Math.cos(angle) * length);
        y = (float) (Math.sin(angle) * length);
    }

    public float angle() {
        return (float) Math.atan2(y, x);
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Multiplies both components by the factor. */
    public void scale(float factor) {
        x *= factor;
        y *= factor;
    }
}
