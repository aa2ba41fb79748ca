package com.ixvoza.mCare.utils.geom;

/**
 * A circle in the plane: its centre and radius (pixels).
 */
public class Circle2 extends Point2 {
    public float radius;

    public Circle2(float x, float y, float radius) {
        super(x, y);
        this.radius = radius;
    }
}
