/*
 * Receives user ID reset results from NetPerformFacade's adapter: onUserId gets the new ID and
 * onStateChanged a UserState, which mirrors three library reset statuses.
 */
package com.ixvoza.react.netperform

interface UserStatusListener {

    fun onUserId(userId: String)

    fun onStateChanged(state: UserState?)

    enum class UserState(val libraryState: com.ixvoza.netperform.NetPerformContext.UserIdListener.ResetStatus) {
        DISABLED_REMOTELY(com.ixvoza.netperform.NetPerformContext.UserIdListener.ResetStatus.DISABLED_REMOTELY),
        PERSONALIZED(com.ixvoza.netperform.NetPerformContext.UserIdListener.ResetStatus.PERSONALIZED),
        INACTIVE(com.ixvoza.netperform.NetPerformContext.UserIdListener.ResetStatus.INACTIVE);

        companion object UserStateFinder {
            fun fromLibraryState(state: com.ixvoza.netperform.NetPerformContext.UserIdListener.ResetStatus?): UserState? {
                // Returns null for a null or unmatched status, and that null then reaches
                // onStateChanged.
                return values().firstOrNull { it.libraryState == state }
            }
        }
    }
}
