/*
 * Maps a key to text in this order: null gives an empty string, then the map entry, then a string
 * resource of that name, else the key itself.
 */
package com.lorrania.foundation.localization

import android.content.Context

class StringResolver : (Context?, Map<String, String>, String?) -> String {
    override fun invoke(context: Context?, stringsMap: Map<String, String>, key: String?): String {
        val resolvedKey = key ?: return ""

        stringsMap[resolvedKey]?.let { return it }

        return context
            ?.resources
            ?.getIdentifier(resolvedKey, "string", context.packageName)
            ?.takeIf { it != 0 }
            ?.let(context::getString)
            ?: resolvedKey
    }
}
