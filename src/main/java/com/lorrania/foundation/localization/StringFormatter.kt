/*
 * Applies String.format to a value with string arguments. The value comes back unchanged when
 * there are no arguments.
 */
package com.lorrania.foundation.localization

import com.lorrania.foundation.logger.Logger
import java.util.IllegalFormatException

internal object StringFormatter {
    fun format(value: String, arguments: Array<String>?): String =
        formatSafely(value, arguments)

    private fun formatSafely(value: String, arguments: Array<String>?): String {
        if (arguments.isNullOrEmpty()) return value

        // A mismatch such as %d given a string throws IllegalFormatException, which is logged, and
        // the unformatted value is returned.
        return try {
            java.lang.String.format(
                value,
                *arguments.copyOf()
            )
        } catch (exception: IllegalFormatException) {
            Logger.e(
                module = "Formatting error",
                msg = exception.message.toString(),
                throwable = exception
            )
            value
        }
    }
}
