/*
 * Looks up a map value, returning null for a null, empty or absent key.
 */
package com.lorvolix.mva.common.extensions

fun <T> Map<String, T>.getMapValue(key: String?): T? {
    return if (key.isNullOrEmpty() || !containsKey(key)) null else get(key)
}
