/*
 * Holds three GenericText values for a points display: available points, an expiry text and
 * points, each with its own getter and setter.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public class PointsResponse extends BaseResponse {
    /**
     * availablePoints and points are separate fields and nothing here keeps them in step.
     */
    private GenericText availablePoints;
    private GenericText expire;
    private GenericText points;

    public GenericText getAvailablePoints() {
        return this.availablePoints;
    }

    public GenericText getExpire() {
        return this.expire;
    }

    public GenericText getPoints() {
        return this.points;
    }

    public void setAvailablePoints(GenericText genericText) {
        this.availablePoints = genericText;
    }

    public void setExpire(GenericText genericText) {
        this.expire = genericText;
    }

    public void setPoints(GenericText genericText) {
        this.points = genericText;
    }
}
