package com.ixvoza.mCare.extensions

import com.ixvoza.mCare.utils.StringUtils

/**
 * Returns this HTML string as styled text
 * @param newLines whether newline characters are handled, true by default
 */
fun String.toStyledText(newLines: Boolean = true): CharSequence =
        StringUtils.getStyledTextFromHtml(this, newLines)


/**
 * Returns this string in Vodafone HTML format
 */

fun String.toVodafoneHtml(): String =
        StringUtils.getVodafoneHtml(this)
