/*
 * Enumerates channel identifiers, each exposing through getChannel a string equal to its constant
 * name.
 */
package com.ixvoza.mCare.react;

public enum ReactChannel {
    PUSH("PUSH"),
    CDT("CDT"),
    PEGA("PEGA");

    private final String channel;

    ReactChannel(String channel) {
        this.channel = channel;
    }

    public final String getChannel() {
        return channel;
    }
}
