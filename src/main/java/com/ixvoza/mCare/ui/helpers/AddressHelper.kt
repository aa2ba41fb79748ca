package com.ixvoza.mCare.ui.helpers

import com.ixvoza.mCare.model.AddressInfo
import com.ixvoza.mCare.model.EligibilityApartmentLegacy

object AddressHelper {

    /**
     * Returns null when the list is null; null entries and null address lists are skipped, and the
     * rest are merged in order.
     */
    @JvmStatic
    fun getAllAddresses(addresses: List<AddressInfo?>?) =
        addresses?.mapNotNull { it?.addresses }?.flatten()?.toList()

    @JvmStatic
    fun getUasByDoor(addresses: List<AddressInfo?>?, doorNumber: String): List<EligibilityApartmentLegacy>? {
        // Door match ignores case; entries sharing a displayName keep only the first. Built as an
        // ArrayList (toList gives none for 0 or 1 items), which the door screen hands on as one.
        return addresses?.asSequence()?.mapNotNull { it?.uas }?.flatten()
            ?.filter { it.door.equals(doorNumber, true) }?.distinctBy { it.displayName }?.toCollection(ArrayList())
    }

    @JvmStatic
    fun getUaidsByDoor(addresses: List<AddressInfo?>?, doorNumber: String): List<String>? {
        // Dedup runs before dropping null uaids, so a kept duplicate without uaid yields nothing.
        return addresses?.asSequence()?.mapNotNull { it?.uas }?.flatten()
            ?.filter { it.door.equals(doorNumber, true) }?.distinctBy { it.displayName }
            ?.mapNotNull { it.uAID }?.toCollection(ArrayList())
    }
}
