/*
 * A stateless function value that leaves an EligibilityDoorsRequest unchanged.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.model.requests.EligibilityDoorsRequest

internal object EmptyRequestConfigurer : (EligibilityDoorsRequest) -> Unit {
    override fun invoke(requestTask: EligibilityDoorsRequest) {
        configureEmptyRequest(requestTask)
    }

    /**
     * Invoking it changes nothing, so it fits where a request configurer is required.
     */
    fun configureEmptyRequest(requestTask: EligibilityDoorsRequest) {
        // No parameters needed for doors request
    }
}
