/*
 * Resolves a key into display text. When both an application and a custom formatter are set, the
 * formatter gets the key, the arguments, the application and a resolver fallback. Otherwise
 * StringResolver looks the key up and StringFormatter applies the arguments. init and setFormatter
 * store the state that every later call reads.
 */
package com.lorrania.foundation.localization

import android.app.Application

object Localizer {
    private var application: Application? = null
    private var formatter: LocalizedStringFormatter? = null
    private val stringMap = hashMapOf<String, String>()
    private val resolver = StringResolver()

    fun translate(key: String?, arguments: Array<String>? = null): String =
        translateWithFormatter(key, arguments)

    private fun translateWithFormatter(key: String?, arguments: Array<String>?): String {
        // Before init, the resolver gets a null context and returns the key itself when the map
        // has no entry.
        val app = application ?: return translateWithResolver(key, arguments)
        val customFormatter = formatter ?: return translateWithResolver(key, arguments)

        return customFormatter.invoke(
            key,
            arguments ?: emptyArray(),
            app,
            { translatedKey: String?, formatArguments: Array<String>? ->
                translateWithResolver(translatedKey, formatArguments)
            }
        )
    }

    private fun translateWithResolver(key: String?, arguments: Array<String>?): String {
        return StringFormatter.format(
            resolver(application, stringMap, key),
            arguments
        )
    }

    fun init(app: Application) {
        application = app
    }

    fun setFormatter(value: LocalizedStringFormatter?) {
        formatter = value
    }
}
