package com.ixvoza.mCare.model

/**
 * A usage counter of the My Plan usage lists (CountersRenewalResponse, CountersResponse2): the
 * counter of UsageCounter3 with the texts those lists add, the counter's own renewal and
 * extra-tariff lines and the text after its current value.
 */
open class UsageCounter2(
    var counterRenewalText: GenericText? = null,
    var counterExtraTariffText: GenericText? = null,
    var counterCurrentText: GenericText? = null
) : UsageCounter3()
