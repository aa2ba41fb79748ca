/*
 * Identifies which task started the current call and persists that in app preferences under three
 * keys. load returns null unless all three are present, so a ticket saved with a task id or
 * timestamp of -1 also loads as null. save(null) removes the keys.
 */
package com.tm.autotest;

import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PrefsEditor;

public class CallTicket {

    /**
     * A new ticket is MANUAL with zero ids until buildTicket fills it.
     */
    public TicketType type       = TicketType.MANUAL;
    public long       taskId     = 0L;
    public long       taskInitTs = 0L;

    public static CallTicket load() {

        int  typeOrdinal   = AppPrefs.getInt2("CALL_TICKET_TYPE", -1);
        long ticketTaskId  = AppPrefs.getLong2("CALL_TICKET_TASK_ID", -1L);
        long ticketTaskTs  = AppPrefs.getLong2("CALL_TICKET_TASK_INIT", -1L);

        if (typeOrdinal == -1 || ticketTaskId == -1L || ticketTaskTs == -1L)
            return null;

        CallTicket ticket = new CallTicket();
        ticket.type = CallTicket.TicketType.values()[typeOrdinal];
        ticket.taskId = ticketTaskId;
        ticket.taskInitTs = ticketTaskTs;

        return ticket;
    }

    public static void save(CallTicket ticket) {
        PrefsEditor editor = new PrefsEditor();
        if (ticket != null) {
            editor.putInt("CALL_TICKET_TYPE", ticket.type.ordinal());
            editor.putLong("CALL_TICKET_TASK_ID", ticket.taskId);
            editor.putLong("CALL_TICKET_TASK_INIT", ticket.taskInitTs);

        } else {
            editor.remove("CALL_TICKET_TASK_ID");
            editor.remove("CALL_TICKET_TYPE");
            editor.remove("CALL_TICKET_TASK_INIT");
        }
        editor.apply();
    }

    public enum TicketType {
        MANUAL,
        AUTOMATIC
    }
}
