/*
 * Copies a fixed building id and door description into an EligibilityFractionsRequest, and can be
 * used wherever an (EligibilityFractionsRequest) -> Unit is expected.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.model.requests.EligibilityFractionsRequest

internal class BuildingAndDoorRequestSetter(
    private val buildingId: String,
    private val doorDescription: String
) : (EligibilityFractionsRequest) -> Unit {
    override fun invoke(requestTask: EligibilityFractionsRequest) {
        applyBuildingAndDoor(requestTask)
    }

    fun applyBuildingAndDoor(requestTask: EligibilityFractionsRequest) {
        // Values are set as given, with no blank check.
        requestTask.buildingId = buildingId
        requestTask.doorDescription = doorDescription
    }
}
