/*
 * Provides a Koin module with device, app, image-cache and SDK-initializer singletons, a factory
 * for the current Session, and a string formatter handed to the SDK initializer. With no
 * arguments, the formatter looks the key up through the Session. With arguments, a few change-plan
 * keys have their {{...}} placeholders turned into positional specifiers before String.format
 * fills them, and all other keys go through StringResolver.
 */
package com.ixvoza.mCare.di

import android.content.Context
import com.lorrania.foundation.localization.LocalizedStringFormatter
import com.lorrania.foundation.localization.StringResolver
import com.ixvoza.mCare.SdkInitializer
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.storage.cache.ImageCache
import com.ixvoza.mCare.utils.AppInfo
import com.ixvoza.mCare.utils.DeviceInfo
import org.koin.core.module.Module
import org.koin.dsl.module

private val module = module {
    single { DeviceInfo(get()) }
    single { AppInfo(get()) }
    single { ImageCache(get()) }
    single { SdkInitializer(
        get(),
        get(),
        get(),
        getLocalization(),
        get()
    ) }
    // Because this is a factory, each resolution calls Session.getInstance() again instead of Koin
    // caching one instance.
    factory { getCurrentSession() }
}

/**
 * Localization function passed to the SDK initializer.
 */
fun getLocalization(): LocalizedStringFormatter = createLocalization()

fun getCurrentSession(): Session = currentSession()

fun getLocalizationModule(): Module = module

private fun createLocalization(): LocalizedStringFormatter {
    return object :
        LocalizedStringFormatter {

        override fun invoke(
            key: String?,
            args: Array<out String>?,
            context: Context,
            contentMap: (String, Array<String>) -> String
        ): String {
            // Null or empty keys yield an empty string without touching the Session.
            if (key.isNullOrEmpty()) {
                return ""
            }
            // Without arguments, the Session text is returned as it is, with no placeholder
            // replacement and no format call.
            return if (args.isNullOrEmpty()) {
                Session.getInstance().getStringOrKey(key)
            } else // multiple parameter localization
            {
                // Placeholders map to positional specifiers, so the order of args matters: for the
                // timer key, args ("30", "sec") turn "{{TIME_VALUE}} {{TIME_UNIT}}" into "%1$s
                // %2$s" and then into "30 sec".
                val localizedString =
                    when (key) {
                        "purchase_change_plan_validation_top_label" -> Session.getInstance()
                            .getStringOrKey(key)
                            .replace(
                                "{{MSISDN}}",
                                "%1\$s"
                            )
                        "purchase_change_plan_validation_timer_second_description" -> Session.getInstance()
                            .getStringOrKey(key)
                            .replace(
                                "{{TIME_VALUE}}",
                                "%1\$s"
                            )
                            .replace("{{TIME_UNIT}}", "%2\$s")
                        "purchase_change_plan_validation_pin_code_bottom_label" ->
                            Session.getInstance()
                                .getStringOrKey(key)
                                .replace(
                                    "{{NR_OF_RETRIES}}",
                                    "%1\$s"
                                )
                        "purchase_change_plan_check_incompatibilities_description" ->
                            Session.getInstance()
                                .getStringOrKey(key)
                                .replace(
                                    "{{PLAN_NAME}}",
                                    "%1\$s"
                                )
                        else -> // all other custom localization texts
                            StringResolver().invoke(
                                context,
                                mapOf(),
                                key
                            )
                    }
                // Literal backslash-n sequences become real newlines after formatting, and a text
                // with fewer specifiers than args ignores the extra args.
                localizedString.format(*args).replace("\\n", "\n")
            }
        }
    }
}

private fun currentSession(): Session = Session.getInstance()
