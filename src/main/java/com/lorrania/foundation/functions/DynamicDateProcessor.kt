/*
 * Turns a placeholder such as #Today+3# into the current date shifted by that amount, formatted as
 * yyyy-MM-dd'T'HH:mm:ss in the default locale. A string with no placeholder is returned as given.
 */
package com.lorrania.foundation.functions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DynamicDateProcessor : (String) -> String {
    private val pattern = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * In each regex group 2 is the sign and group 3 the digits, and offset names the Calendar
     * field the amount is added to.
     */
    enum class DateOffsetType(val pattern: Regex, val offset: Int) {
        DAY(Regex("#(Today)([+-])([0-9]+)#"), Calendar.DATE),
        MONTH(Regex("#(Month)([+-])([0-9]+)#"), Calendar.MONTH),
        /**
         * For example, #Date-500# moves the current time 500 milliseconds back.
         */
        INTERVAL(Regex("(#Date)([+-])([0-9]+)#"), Calendar.MILLISECOND)
    }

    private fun matchUnit(str: String) = DateOffsetType.values()
        .find { it.pattern.containsMatchIn(str) }

    private fun shiftDate(dateFormat: SimpleDateFormat, operator: String, value: String, offsetType: Int): String = with(Calendar.getInstance()) {
        add(offsetType, parseOffset(operator, value))
        return@with dateFormat.format(time)
    }

    private fun findMatch(input: String, pattern: Regex) = pattern.find(input)?.destructured

    private fun parseOffset(operator: String, value: String) =
        if (operator == "-") value.toInt() * -1 else value.toInt()

    /**
     * Only the first entry whose pattern occurs is used, and the result replaces the whole input,
     * not just the placeholder. For example, "x #Month-1#" becomes the date one month ago.
     */
    override fun invoke(input: String) = matchUnit(input)
        ?.let { unit ->
            findMatch(input, unit.pattern)
                ?.let { shiftDate(SimpleDateFormat(pattern, Locale.getDefault()), it.match.groupValues[2], it.match.groupValues[3], unit.offset) }
        }
        ?: input
}
