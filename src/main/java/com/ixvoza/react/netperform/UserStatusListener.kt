package com.ixvoza.react.netperform

interface UserStatusListener {

    fun onUserId(userId: String)

    fun onStateChanged(state: UserState?)

    enum class UserState(val libraryState: com.ixvoza.netperform.b.c.a_2) {
        DISABLED_REMOTELY(com.ixvoza.netperform.b.c.a_2.DISABLED_REMOTELY),
        PERSONALIZED(com.ixvoza.netperform.b.c.a_2.PERSONALIZED),
        INACTIVE(com.ixvoza.netperform.b.c.a_2.INACTIVE);

        companion object UserStateFinder {
            /**
             * Null, or a library state without a matching entry, maps to null, so onStateChanged
             * can receive null.
             */
            fun fromLibraryState(state: com.ixvoza.netperform.b.c.a_2?): UserState? {
                return values().firstOrNull { it.libraryState == state }
            }
        }
    }
}
