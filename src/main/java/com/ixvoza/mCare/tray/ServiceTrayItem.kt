/*
 * Adapts a ServiceDetails into a tray entry. Title, subtitle and image name are computed lazily on
 * first read, while the flags and the extras map are set in the constructor from the service and
 * the session. As in AccountTrayItem, title returns the image name, deeplink returns the display
 * title, and isVisible and isCurrentUser each return the other's stored flag.
 */
package com.ixvoza.mCare.tray

import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.types.ServiceType
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Displaying service entries in a tray or sub-tray
 *
 * @param service Service data object
 */
class ServiceTrayItem(private val service: ServiceDetails) : SubTrayConfig.SubTrayItem() {
    /**
     * This private var is never reassigned, so subItems stays null and the entry has no nested
     * list.
     */
    private var _subItems: ArrayList<SubTrayConfig.SubSubItemConfig>? = null
    private val _title: Lazy<String>
    private val _subtitle: Lazy<String>
    private val image: Lazy<String>
    private val extras: HashMap<String, String>
    private val _isVisible: Boolean
    private val _isSelected: Boolean
    private val _isCurrentUser: Boolean

    override val extraData: HashMap<String, String>
        get() = extras

    override val title: String
        get() = image.value

    override val subtitle: String
        get() = _subtitle.value

    override val deeplink: String
        get() = _title.value

    override val subItems: ArrayList<SubTrayConfig.SubSubItemConfig>?
        get() = _subItems

    override val isVisible: Boolean
        get() = _isCurrentUser

    override val isSelected: Boolean
        get() = _isSelected

    override val isCurrentUser: Boolean
        get() = _isVisible

    init {
        // The title is tried in order: the service name, then the installation address for fixed
        // services, then the localized type label. Example: an unknown type with an empty name is
        // logged, treated as ADSL for the label lookup, and shown with the ADSL text.
        this._title = lazy {
            var title = service.serviceName
            var serviceType = service.serviceTypeEnum
            if (serviceType == ServiceType._UNKNOWN) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "No service type found: default to ADSL")
                serviceType = ServiceType.ADSL
            }
            // The fixed-service check reads the service's own type rather than the ADSL fallback
            // chosen above.
            if (StringUtils.isNullOrEmpty(title) && service.serviceTypeEnum.isFixedService) {
                title = service.installationAddress
            }
            if (StringUtils.isNullOrEmpty(title)) {
                title = getLocalizedType(serviceType)
            }
            title
        }
        this._subtitle = lazy { service.serviceIdentifier }
        this.image = lazy {
            // Starts at the mobile icon, so mobile services and any type matching no branch share
            // it. Mobile broadband is tested before the fixed-service check.
            var image = "ic_tray_mobile"
            if (service.serviceTypeEnum === ServiceType.MOBILE) {
                image = "ic_tray_mobile"
            } else if (service.serviceTypeEnum === ServiceType.MOBILE_BROADBAND) {
                image = "ic_tray_blm"
            } else if (service.serviceTypeEnum.isFixedService) {
                image = "ic_tray_fixedservice"
            }
            image
        }
        this._isVisible = service.default
        // Selected whenever the service id is neither null nor empty.
        this._isSelected = !service.getId().isNullOrEmpty()
        // Compared with the session's fixed id only at construction time.
        this._isCurrentUser = service.serviceIdentifier == Session.getInstance().getFixedId()
        this.extras = hashMapOf("serviceIdentifier" to service.serviceIdentifier, "serviceId" to service.id)
    }

    fun getService(): ServiceDetails {
        return service
    }

    /**
     * The language key ends with the type's string form, so each service type needs its own entry
     * in the language data.
     */
    private fun getLocalizedType(type: ServiceType): String {
        return Session.getInstance().getLanguageEntry("texts.inapp.portfolio.service.$type")
    }
}
