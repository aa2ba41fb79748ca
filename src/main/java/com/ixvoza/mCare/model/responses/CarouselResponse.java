/*
 * Wraps a single CarouselInfo, passed in and returned as the same reference; it is null until
 * setCarousel runs.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.CarouselInfo;

public final class CarouselResponse extends BaseResponse {
    private CarouselInfo carousel;

    public final CarouselInfo getCarousel() {
        return this.carousel;
    }

    public final void setCarousel(CarouselInfo carouselInfo) {
        this.carousel = carouselInfo;
    }
}
