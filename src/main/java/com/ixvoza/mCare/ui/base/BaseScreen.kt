package com.ixvoza.mCare.ui.base

/**
 * A screen that sends requests: its id and the page name that analytics and the request headers
 * (x-mcare-pagename, x-mcare-uniqueid) carry.
 */
interface BaseScreen {
    val screenId: String?
    val analyticsPageName: String?
}
