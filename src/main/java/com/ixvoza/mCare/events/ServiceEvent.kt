/*
 * Event payload carrying a service type plus a service name that may be null.
 */
package com.ixvoza.mCare.events

import com.ixvoza.mbe.sdk.ServiceType

class ServiceEvent(val serviceName: String?, val serviceType: ServiceType)
