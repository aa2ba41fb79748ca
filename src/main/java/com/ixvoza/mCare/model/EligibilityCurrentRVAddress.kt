/*
 * Pairs a mutable title with an AddressChangeStep; neither may be null.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.AddressChangeStep

data class EligibilityCurrentRVAddress(var title: String,
                                       var operation: AddressChangeStep)
