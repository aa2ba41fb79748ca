/*
 * Holds a carousel's title, identifier and items, all nullable.
 */
package com.ixvoza.mCare.model

data class CarouselInfo(
    var title : String? = null,
    var carouselIdentifier : String? = null,
    var carouselItems : List<CarouselItem>? = null

)
