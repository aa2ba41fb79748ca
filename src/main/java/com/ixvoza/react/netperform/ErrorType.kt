/*
 * Wraps two library error kinds in a bridge-side enum; fromLibraryError returns the entry that
 * wraps the given error, or null for null or unmatched input.
 */
package com.ixvoza.react.netperform

enum class ErrorType(private val libraryError: com.ixvoza.netperform.StateListener.ErrorType) {
    MISSING_PERMISSIONS(com.ixvoza.netperform.StateListener.ErrorType.MISSING_PERMISSIONS),
    DEACTIVATED_REMOTELY(com.ixvoza.netperform.StateListener.ErrorType.DEACTIVATED_REMOTELY);

    companion object ErrorMapper {
        fun fromLibraryError(error: com.ixvoza.netperform.StateListener.ErrorType?): ErrorType? {
            return values().firstOrNull { it.libraryError == error }
        }
    }
}
