package com.lorrania.purchase.repositories.dataextractor

/**
 * Maps a service response to the data a change-plan screen shows.
 */
interface DataExtractor<R, D> {
    operator fun invoke(response: R): D
}
