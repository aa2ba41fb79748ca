package com.ixvoza.mCare.model

/**
 * One card of a carousel (CarouselInfo.carouselItems). The texts are text keys; clickAction is the
 * link that a tap on the card opens.
 */
data class CarouselItem(
    var image: String? = null,
    var caption: String? = null,
    var description: String? = null,
    var linkText: String? = null,
    var clickAction: String? = null
)
