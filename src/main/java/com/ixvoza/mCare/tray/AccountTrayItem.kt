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
    private val title: String
    private val subtitle: String
    private val image: String
    private val extras: HashMap<String, String>
    private val subItems: Lazy<ArrayList<SubTrayConfig.SubSubItemConfig>>
    private val isVisible: Boolean
    private val isSelected: Boolean
    private val isCurrentUser: Boolean

    init {
        // An empty account name falls back to the localized generic account label.
        this.title = if (account.accountName.length == 0)
            StringUtils.getText("texts.inapp.portfolio.account")
        else
            account.accountName
        this.subtitle = account.accountIdentifier
        this.image = "ic_tray_account"
        this.extras = hashMapOf("accountIdentifier" to account.accountIdentifier,"serviceId" to account.id)
        // Built on the first getSubItems call, so service entries read the session selection then,
        // not at construction.
        this.subItems = lazy {
            // The first sub-item stands for the account itself. Its isSubSubItem flag makes
            // selection track sub-asset analytics and switch by accountIdentifier.
            val subSubItems = arrayListOf<SubSubItemConfig>(
                    SubSubItemConfig(getDeeplink(), subtitle, isCurrentUser, hashMapOf("accountIdentifier" to getAccount().accountIdentifier, "isSubSubItem" to "true")))
            val subs = account.accountServicesInfo
            if (subs != null) {
                for (sub in subs) {
                    val serviceItem = ServiceTrayItem(sub)
                    // Each service becomes a sub-item that carries only serviceIdentifier. The
                    // third argument is whether it matches the selected identifier.
                    subSubItems.add(
                            SubSubItemConfig(serviceItem.getDeeplink(), serviceItem.getSubtitle(),
                                    serviceItem.isVisible(), hashMapOf("serviceIdentifier" to sub.serviceIdentifier, "isSubSubItem" to "true")))
                }
            }
            subSubItems
        }
        this.isVisible = account.default
        // Selected means the account has a non-empty id.
        this.isSelected = !account.getId().isNullOrEmpty()
        // Compared once at construction, so a later change of session selection is not reflected.
        this.isCurrentUser = account.accountIdentifier == Session.getCurrent().getSelectedIdentifier()
    }

    override fun getExtraData(): HashMap<String, String>? {
        return extras
    }

    override fun getTitle(): String {
        return image
    }

    override fun getSubtitle(): String {
        return subtitle
    }

    override fun getDeeplink(): String {
        return title
    }

    override fun getSubItems(): ArrayList<SubTrayConfig.SubSubItemConfig> {
        return subItems.value
    }

    // isVisible reports the selection match, and isCurrentUser reports the default flag.
    override fun isVisible(): Boolean {
        return isCurrentUser
    }

    override fun isSelected(): Boolean {
        return isSelected
    }

    override fun isCurrentUser(): Boolean {
        return isVisible
    }

    fun getAccount(): Account {
        return account
    }
}
