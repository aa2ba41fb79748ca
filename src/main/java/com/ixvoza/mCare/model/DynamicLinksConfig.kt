package com.ixvoza.mCare.model

/**
 * The FIREBASE_DYNAMIC_LINKS setting (JSON): each hosted link that the app accepts and the app
 * deep link that it stands for.
 */
data class DynamicLinksConfig(
    var dynamicLinksMap: List<DynamicLinkEntry>? = null
) {
    data class DynamicLinkEntry(
        var firebaseLink: String? = null,
        var appDeeplink: String? = null
    )
}
