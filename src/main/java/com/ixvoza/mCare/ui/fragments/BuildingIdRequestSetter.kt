/*
 * Sets a fixed building id on an EligibilityBuildingsRequest, and can be called as a function
 * value through invoke.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.model.requests.EligibilityBuildingsRequest

internal class BuildingIdRequestSetter(private val buildingId: String) : (EligibilityBuildingsRequest) -> Unit {
    override fun invoke(requestTask: EligibilityBuildingsRequest) {
        applyBuildingId(requestTask)
    }

    fun applyBuildingId(requestTask: EligibilityBuildingsRequest) {
        // Overwrites any id already on the request.
        requestTask.buildingId = buildingId
    }
}
