/*
 * Feeds the tray framework from the Koin-provided Session: the main tray layout, two sub-tray
 * configurations, URL resolution and error logging. getTrayConfig turns the session's trayZone
 * into one optional center item plus side items. getTrayItemMap rebuilds the "tr_portfolio" and
 * "tr_myaccount" sub-trays on every call, so they always reflect the current session. The
 * portfolio sub-tray lists accounts and services and picks its header texts and button from login
 * state and portfolio contents. The My Account entries carry "ACTION_DEEPLINK" values that
 * LogoutTrayActionHandler dispatches on.
 */
package com.ixvoza.mCare.tray

import android.text.Html
import android.text.Spanned
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig.SubTrayItem
import com.lorvolix.mva10.framework.tray.vo.TrayConfig
import com.lorvolix.mva10.framework.tray.vo.TrayConfig.TrayItemConfig
import com.lorvolix.mva10.framework.tray.vo.TrayManager.VfTrayInterface
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.model.Account
import com.ixvoza.mCare.model.Portfolio
import com.ixvoza.mCare.model.PortfolioItem
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.responses.PortfolioResponse
import com.ixvoza.mCare.model.types.ServiceType
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.utils.ListUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

class TrayDataProvider : VfTrayInterface {
    override fun getTrayConfig(): TrayConfig {
        val session = KoinJavaComponent.get<Session>(Session::class.java)
        val trayZone = session.trayZone
        // The center item is null when there is no trayZone or no center option.
        val center = trayZone?.getCenterOption()?.let {
            TrayItemConfig(
                it.getItemIdentifier(),
                it.getTitle(),
                it.getIcon(),
                it.getClickAction()
            )
        }

        // Left options are added before right ones, so the side list keeps that order. A null
        // option still adds an item, with all fields null.
        val sides = arrayListOf<TrayItemConfig>()
        trayZone?.getLeftOptions()?.forEach {
            sides.add(
                TrayItemConfig(
                    it?.getItemIdentifier(),
                    it?.getTitle(),
                    it?.getIcon(),
                    it?.getClickAction()
                )
            )
        }
        trayZone?.getRightOptions()?.forEach {
            sides.add(
                TrayItemConfig(
                    it?.getItemIdentifier(),
                    it?.getTitle(),
                    it?.getIcon(),
                    it?.getClickAction()
                )
            )
        }

        return TrayConfig(sides, center)
    }

    override fun logError(
        description: String,
        ex: Throwable?
    ) {
        // Framework errors are logged only at debug level, under the TRAY category.
        AppLogger.logDebugWithThrowable(LogCategory.TRAY, description, ex)
    }

    override fun getString(value: String?): String {
        // The incoming value is resolved as a URL through ImageLoader, not looked up as text.
        return ImageLoader.resolveUrl(value)
    }

    override fun getTrayItemMap(): Map<String, SubTrayConfig> {
        val trayConfigs = mutableMapOf<String, SubTrayConfig>()
        trayConfigs["tr_portfolio"] = buildPortfolioTray()
        trayConfigs["tr_myaccount"] = buildMyAccountTray()
        return trayConfigs
    }

    private fun buildPortfolioTray(): SubTrayConfig {
        val session = KoinJavaComponent.get<Session>(Session::class.java)
        val portfolioResponse = session.portfolio
        val subTypes = arrayListOf<SubTrayItem>()

        // The list returned for true decides only whether the list counts as long. The list
        // returned for false is the one shown. With no portfolio, both lists are empty.
        val activeItems: List<PortfolioItem>
        val portfolioItems: List<PortfolioItem>
        if (portfolioResponse != null) {
            activeItems = portfolioResponse.getAllAccountsAndServices(true)
            portfolioItems = portfolioResponse.getAllAccountsAndServices(false)
        } else {
            activeItems = ArrayList()
            portfolioItems = ArrayList()
        }

        // Only ServiceDetails and Account items become rows; any other PortfolioItem type is
        // skipped.
        portfolioItems.forEach { item ->
            when (item) {
                is ServiceDetails -> subTypes.add(
                    ServiceTrayItem(item)
                )
                is Account -> subTypes.add(
                    AccountTrayItem(item)
                )
            }
        }

        // The portfolio counts as loaded only when a positive timestamp is recorded for
        // PortfolioResponse and the portfolio is non-null; otherwise the retry configuration is
        // returned.
        val portfolioLoadedSuccessfully =
            session.getTimestampFor(PortfolioResponse::class.java) > 0 && session.portfolio != null
        // A strict threshold: 10 items is not a long list, 11 is.
        val isLongList = activeItems.size > 10

        return if (portfolioLoadedSuccessfully) {
            // With no entries but an account number, a synthetic mobile service is shown. This applies
            // when logged out, or when logged in with a portfolio username but no default tariff.
            if (subTypes.isEmpty()
                && !StringUtils.isNullOrEmpty(session.userAccountNumber)
                && (
                    !session.isLoggedIn || (!session.hasDefaultTariff() && session.isLoggedIn &&
                        !StringUtils.isNullOrEmpty(session.portfolioUsername))
                    )
            ) {
                subTypes.add(
                    ServiceTrayItem(
                        ServiceDetails().apply {
                            serviceIdentifier = session.userAccountNumber
                            serviceType = ServiceType.MOBILE.toString()
                        }
                    )
                )
            }
            //Portfolio
            var actionParams: HashMap<String, String>? = hashMapOf<String, String>(Pair("action", "ADD"))
            // The first matching branch decides title, description and button. For example, a
            // logged-out user with no account number gets the empty-service texts, not the register
            // texts.
            val bodyText: String?
            val bodyDesc: Spanned?
            val buttonText: String?
            if (hasDefaultService()
                && session.isLoggedIn
                && UserSession.LoginMode.SERVICE_SWITCHER == session.loginMode
            ) {
                // No title or description when the default service is used in service switcher mode
                bodyText = null
                bodyDesc = null
                buttonText = "texts.mva10.portfolio.add"
            } else if (StringUtils.isNullOrEmpty(session.userAccountNumber)) {
                bodyText = "texts.screen.dashboard.popup.portfolio.add.service.empty.title"
                bodyDesc = Html.fromHtml(
                    StringUtils.getText("texts.screen.dashboard.popup.portfolio.add.service.empty.description")
                )
                buttonText = "texts.mva10.portfolio.add"
            } else if (!session.hasDefaultTariff() && session.isLoggedIn
                && !StringUtils.isNullOrEmpty(session.primaryPortfolioUsername)
            ) {
                bodyText = "texts.screen.dashboard.popup.portfolio.add.service.secondary.title"
                // The {{service_email}} placeholder is filled with primaryPortfolioUsername, wrapped in <u> so
                // Html.fromHtml underlines it.
                val portfolioUsernameWrapped = "<u>" + session.primaryPortfolioUsername + "</u>"
                var warning =
                    StringUtils.getText("texts.screen.dashboard.popup.portfolio.add.service.secondary.description")
                warning = warning.replace("{{service_email}}", portfolioUsernameWrapped)
                bodyDesc = Html.fromHtml(warning)

                // No button in this case
                buttonText = null
                actionParams = null
            } else if (!session.isLoggedIn) {
                // Reached only when the user is logged out and an account number exists, since an
                // empty account number matches the earlier branch.
                bodyText = "texts.screen.dashboard.popup.portfolio.no.portfolio.secondary.title"
                bodyDesc = null
                buttonText = "texts.mva10.portfolio.register"
                // The non-null assertion holds because only the secondary-username branch sets
                // actionParams to null.
                actionParams!!["action"] = "REGISTER"
            } else {
                // The portfolio was already checked as non-null through
                // portfolioLoadedSuccessfully.
                val data = session.portfolio!!
                if (data.getAllAccountsAndServices(true).size <= 0) {
                    // Case for no active services
                    bodyText = "texts.screen.dashboard.popup.portfolio.add.service.empty.title"
                    bodyDesc = Html.fromHtml(
                        StringUtils.getText("texts.screen.dashboard.popup.portfolio.add.service.empty.description")
                    )
                    buttonText = "texts.mva10.portfolio.add"
                } else {
                    // Active services exist: no title or description
                    bodyText = null
                    bodyDesc = null
                    buttonText = "texts.mva10.portfolio.add"
                }
            }

            // The title key is fixed and the second field is null. Body texts, button and params
            // come from the branch chosen above.
            SubTrayConfig(
                "texts.mva10.portfolio.title", null,
                bodyText, bodyDesc,
                buttonText, actionParams,
                isLongList,
                subTypes
            )
        } else {

            // Setup actions
            val buttonText = "texts.mva10.portfolio.error.retry.button"
            // The error state shows no items, is never long, and its button sends action "RETRY".
            val params = hashMapOf<String, String>(Pair("action", "RETRY"))
            SubTrayConfig(
                "texts.mva10.portfolio.title", null,
                "texts.mva10.portfolio.error.description", null,
                buttonText,
                params,
                false,
                arrayListOf()
            )
        }
    }

    /**
     * Returns true when any item in the session portfolio's true-flag list has default set. It
     * returns false when there is no portfolio or the list is empty.
     */
    private fun hasDefaultService(): Boolean {
        val portfolioResponse: Portfolio? = KoinJavaComponent.get<Session>(Session::class.java).portfolio
        portfolioResponse?.let {
            val accountsList = portfolioResponse.getAllAccountsAndServices(true)
            if (!ListUtils.isEmpty(accountsList)) {
                for (item in accountsList) {
                    if (item.default) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun buildMyAccountTray(): SubTrayConfig {
        val session = Session.getInstance()
        val subTypes = arrayListOf<SubTrayItem>()

        // Entries appear in a fixed order: settings, then credit cards if enabled, then logout
        // last.
        subTypes.add(
            SimpleTrayItem(
                StringUtils.getText("texts.mva10.myaccount.settings.title"),
                StringUtils.getText("texts.mva10.myaccount.settings.description"),
                "ic_tray_myaccount_settings",
                hashMapOf<String, String>(
                    Pair("ACTION_DEEPLINK", "SETTINGS")
                )
            )
        )

        // The credit card entry appears only when the "ft_memorize_credit_cards" config flag is
        // true; it is treated as false when unset.
        if (session.getConfigBoolean("ft_memorize_credit_cards", false)) {
            subTypes.add(
                SimpleTrayItem(
                    StringUtils.getText("texts.mva10.myaccount.memorizecreditcard.title"),
                    StringUtils.getText("texts.mva10.myaccount.memorizecreditcard.description"),
                    "ic_tray_myaccount_credit_card",
                    hashMapOf<String, String>(
                        Pair("ACTION_DEEPLINK", "CREDITCARDS")
                    )
                )
            )
        }

        subTypes.add(
            SimpleTrayItem(
                StringUtils.getText("texts.mva10.myaccount.logout.title"),
                StringUtils.getText("texts.mva10.myaccount.logout.description"),
                "ic_tray_myaccount_logout",
                hashMapOf<String, String>(
                    Pair("ACTION_DEEPLINK", "LOGOUT")
                )
            )
        )

        // My Account has a title and description, but no body texts, button or action params, and
        // is never a long list.
        return SubTrayConfig(
            "texts.mva10.myaccount.title",
            "texts.mva10.myaccount.description",
            null, null, null, null,
            false,
            subTypes
        )
    }
}
