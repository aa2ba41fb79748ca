/*
 * Lists message delivery and engagement events, each printing as its lowercase name through
 * toString; no lookup from string to constant exists here.
 */
package com.ixvoza.mCare.model.types;

public enum MessageEventType {
    DELIVERED("delivered"), POSTPONED("postponed"), ACCEPTED("accepted"),
    REJECTED("rejected"), CLICK("click"), OPEN("open");

    private final String event;


    MessageEventType(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return this.event;
    }
}
