package com.ixvoza.mCare.events

/**
 * Posted by Session when the user logs out, before the LogoutRequest is sent.
 */
class LogoutEvent
