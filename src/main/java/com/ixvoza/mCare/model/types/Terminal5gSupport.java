package com.ixvoza.mCare.model.types;

/**
 * Enum for determine if endpoint return the support 5G info for the user's terminal
 * */
public enum Terminal5gSupport {
    /**
     * Pairs the key "5GSUPPORT" with "Yes", the value meaning the terminal supports 5G. toString
     * returns the key.
     */
    TERMINAL_5G_SUPPORT("5GSUPPORT", "Yes");

    private final String terminalSupport;
    private final String expectedPositiveValue;

    Terminal5gSupport(String terminalSupport, String expectedPositiveValue) {
        this.terminalSupport = terminalSupport;
        this.expectedPositiveValue = expectedPositiveValue;
    }

    public final String getExpectedPositiveValue() {
        return expectedPositiveValue;
    }

    public final String getTerminalSupport() {
        return terminalSupport;
    }

    @Override public String toString() {
        return terminalSupport;
    }
}
