/*
 * Adapts an Account into a sub-tray entry. The constructor fixes every displayed value once from
 * the account and the session. A lazily built list pairs the account itself with one nested entry
 * per service, each made through ServiceTrayItem. The overridden properties hand these stored
 * values to the tray crosswise: title yields the image name, deeplink yields the display title,
 * and isVisible and isCurrentUser each return the other's stored flag.
 */
package com.ixvoza.mCare.tray

import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig.SubSubItemConfig
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.Account
import com.ixvoza.mCare.utils.StringUtils

/**
 * Displaying an account entry in a sub-tray
 *
 * @param account Account data object
 */
class AccountTrayItem
(private val account: Account) : SubTrayConfig.SubTrayItem() {
    private val _title: String
    private val _subtitle: String
    private val image: String
    private val extras: HashMap<String, String>
    private val _subItems: Lazy<ArrayList<SubTrayConfig.SubSubItemConfig>>
    private val _isVisible: Boolean
    private val _isSelected: Boolean
    private val _isCurrentUser: Boolean

    init {
        // An empty account name falls back to the localized generic account label; any other name
        // is shown as is.
        this._title = if (account.accountName.length == 0)
            StringUtils.getText("texts.inapp.portfolio.account")
        else
            account.accountName
        this._subtitle = account.accountIdentifier
        this.image = "ic_tray_account"
        // Tray callbacks receive this map, and its serviceId entry carries the account's own id.
        this.extras = hashMapOf("accountIdentifier" to account.accountIdentifier,"serviceId" to account.id)
        this._isVisible = account.default
        // Selected whenever the account id is neither null nor empty.
        this._isSelected = !account.getId().isNullOrEmpty()
        // Compared with the session's fixed id only at construction, so a later session change is
        // not reflected here.
        this._isCurrentUser = account.accountIdentifier == Session.getInstance().getFixedId()
        // Built on the first read of subItems and reused afterwards. The first entry stands for
        // the account itself and uses its deeplink (the display title) and identifier;
        // isSubSubItem picks the nested-selection analytics event in TrayActionHandler.
        this._subItems = lazy {
            val subSubItems = arrayListOf<SubSubItemConfig>(
                    SubSubItemConfig(deeplink, _subtitle, _isCurrentUser, hashMapOf("accountIdentifier" to getAccount().accountIdentifier, "isSubSubItem" to "true")))
            // A null service list leaves only the account entry. Each service adds an entry keyed
            // by serviceIdentifier instead of accountIdentifier, so tapping it selects that
            // service.
            val subs = account.accountServicesInfo
            if (subs != null) {
                for (sub in subs) {
                    val serviceItem = ServiceTrayItem(sub)
                    subSubItems.add(
                            SubSubItemConfig(serviceItem.deeplink, serviceItem.subtitle,
                                    serviceItem.isVisible, hashMapOf("serviceIdentifier" to sub.serviceIdentifier, "isSubSubItem" to "true")))
                }
            }
            subSubItems
        }
    }

    override val extraData: HashMap<String, String>?
        get() = extras

    override val title: String
        get() = image

    override val subtitle: String
        get() = _subtitle

    override val deeplink: String
        get() = _title

    override val subItems: ArrayList<SubTrayConfig.SubSubItemConfig>
        get() = _subItems.value

    override val isVisible: Boolean
        get() = _isCurrentUser

    override val isSelected: Boolean
        get() = _isSelected

    override val isCurrentUser: Boolean
        get() = _isVisible

    // Exposes the wrapped account; the lazy sub-item builder reads its identifier through this
    // method.
    fun getAccount(): Account {
        return account
    }
}
