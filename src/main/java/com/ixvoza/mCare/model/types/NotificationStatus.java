/*
 * Stores a notification status as an int code and converts codes back to constants.
 */
package com.ixvoza.mCare.model.types;

public enum NotificationStatus
{
    NA(99),
    NEW(0),
    NOTIFIED(1),
    READ(2);

    private final int id;

    NotificationStatus(int id) { this.id = id; }

    /**
     * Checks 0, 1 and 2 in turn. Any other int, including NA's own 99, falls to the else branch
     * and returns NA.
     */
    public static NotificationStatus fromInteger(int x) {
        if(NEW.getValue() == x)
            return NEW;
        if(NOTIFIED.getValue() == x)
            return NOTIFIED;
        if(READ.getValue() == x)
            return READ;
        else
            return NA;
    }

    public int getValue() {
        return this.id;
    }
}
