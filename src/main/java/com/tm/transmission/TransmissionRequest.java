/*
 * Describes one upload as a chainable builder. Its package-private fields are read and written
 * directly by TransmissionTask and restored from the stored message queue. The payload, mode, type
 * and flags chosen here decide whether a report is prepended, whether sending needs Wi-Fi, and how
 * the retry counters change. A request whose data is null makes TransmissionTask only flush queued
 * messages.
 */
package com.tm.transmission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("unused")
public class TransmissionRequest {

    /**
     * When true, TransmissionTask prepends a freshly built report to data; when false, prefix is
     * prepended instead if it is non-empty.
     */
    boolean enabled = true;

    String prefix = "";

    String data = "";

    /**
     * Mode 102 lets the task send without Wi-Fi. Mode 103 skips message numbering, the diagnostic
     * report, gzip and the counter updates; any other value takes the normal path.
     */
    int mode = 101;

    TransmissionType type = TransmissionType.DAILY;

    /**
     * While true, shouldSend returns false, so the message is never posted directly and is stored
     * instead when storeOnFailure is set.
     */
    boolean forced = false;

    boolean storeOnFailure = true;

    /**
     * Passed to postBytes as the connect timeout; zero keeps the default. Messages replayed from
     * the queue always use zero.
     */
    int timeoutMillis = 0;

    private Priority priority = Priority.DEFAULT;

    @Nullable
    private String identifier = null;

    /**
     * Row id of the message in the stored queue; it is set when a message is read back, and
     * sendPending uses it to delete or update that row.
     */
    int recordId = 0;

    /**
     * Set from the send time just before the message is inserted into the queue.
     */
    long timestamp = 0;

    @Nullable
    TransmissionListener listener;

    @NonNull
    private TxFlags retryPolicy = new TxFlags();

    public TransmissionRequest() {
        this(null);
    }

    @Nullable
    public String getIdentifier() {
        return identifier;
    }

    public Priority getPriority() {
        return priority;
    }

    public TransmissionRequest setRecordId(int id) {
        this.recordId = id;
        return this;
    }

    public TransmissionRequest setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public TransmissionRequest setForced(boolean state) {
        this.forced = state;
        return this;
    }

    public int getPriorityValue() {
        return priority.getValue();
    }

    public TransmissionRequest setPriorityCode(int code) {
        // Any code that matches no constant falls back to DEFAULT; since DEFAULT (0) is the only
        // constant, every code currently gives DEFAULT.
        priority = Priority.fromValue(code);
        return this;
    }

    public enum Priority {

        DEFAULT(0);

        int value;

        Priority(int value) {
            this.value = value;
        }

        public static Priority fromValue(int value) {
            for (Priority inst : values()) {
                if (inst.value == value) {
                    return inst;
                }
            }
            return DEFAULT;
        }

        public int getValue() {
            return value;
        }
    }

    public TransmissionRequest setData(String data) {
        this.data = data;
        return this;
    }

    public TransmissionRequest setStoreOnFailure(boolean value) {
        this.storeOnFailure = value;
        return this;
    }

    public TransmissionRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public TransmissionRequest setLegacyFlag(boolean flag) {
        return this;
    }

    public String getData() {
        return data;
    }

    public TransmissionType getType() {
        return type;
    }

    String getUploadDataName() {
        // Fixed name appended to the base URL to form the upload endpoint in sendRequest.
        @SuppressWarnings("SpellCheckingInspection") final String uploadDataName = "UploadData";
        return uploadDataName;
    }

    public int getMode() {
        return mode;
    }

    public TransmissionListener getListener() {
        return listener;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public TxFlags getRetryPolicy() {
        return retryPolicy;
    }

    public TransmissionRequest setIncidentsMode() {
        // Mode 102 allows sending without Wi-Fi; the incident, opt-in and opt-out setters also
        // reset the priority to DEFAULT.
        mode = 102;

        priority = Priority.DEFAULT;

        type = TransmissionType.INCIDENTS;
        return this;
    }

    public TransmissionRequest setOptInMode() {
        type = TransmissionType.OPT_IN;
        priority = Priority.DEFAULT;
        mode = 102;
        return this;
    }

    public TransmissionRequest setOptOutMode() {
        type = TransmissionType.OPT_OUT;
        priority = Priority.DEFAULT;
        mode = 102;
        return this;
    }

    public TransmissionRequest setSpeedtestMode() {
        // Unlike the other mode setters, this one keeps the current priority.
        mode = 102;
        type = TransmissionType.SPEEDTEST;
        return this;
    }

    public TransmissionRequest setTimeoutMillis(int millis) {
        timeoutMillis = millis;
        return this;
    }

    public TransmissionRequest setTimestamp(long value) {
        timestamp = value;
        return this;
    }

    public TransmissionRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public TransmissionRequest setType(TransmissionType type) {
        this.type = type;
        return this;
    }

    public TransmissionRequest setRetryPolicy(@NonNull TxFlags flags) {
        this.retryPolicy = flags;
        return this;
    }

    public TransmissionRequest setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public TransmissionRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TransmissionRequest setDebugType() {
        type = TransmissionType.DEBUG;
        return this;
    }

    public TransmissionRequest(@Nullable TransmissionListener listener) {
        this.listener = listener;
    }

    public enum TransmissionType {
        UNKNOWN(-1),
        DAILY(1),
        SPEEDTEST(2),
        AUTOSPEEDTEST(3),
        INCIDENTS(4),
        DEBUG(5),
        APP_UPDATE(6),
        OPT_IN(7),
        OPT_OUT(8),
        HEART_BEAT_ON(9),
        HEART_BEAT_ACTIVE(10),
        HEART_BEAT_OFF(11),
        ANONYMISATION_ON(12),
        ANONYMISATION_OFF(13),
        TAG_SERVICE_REQUEST(14),
        ANONYMISATION_UPDATE(15);

        private int value;

        TransmissionType(int value) {
            this.value = value;
        }

        public static TransmissionType fromValue(int value) {
            // Codes 1 to 15 map to their constants; every other code, including -1, yields
            // UNKNOWN.
            switch (value) {
                case 1:
                    return DAILY;
                case 2:
                    return SPEEDTEST;
                case 3:
                    return AUTOSPEEDTEST;
                case 4:
                    return INCIDENTS;
                case 5:
                    return DEBUG;
                case 6:
                    return APP_UPDATE;
                case 7:
                    return OPT_IN;
                case 8:
                    return OPT_OUT;
                case 9:
                    return HEART_BEAT_ON;
                case 10:
                    return HEART_BEAT_ACTIVE;
                case 11:
                    return HEART_BEAT_OFF;
                case 12:
                    return ANONYMISATION_ON;
                case 13:
                    return ANONYMISATION_OFF;
                case 14:
                    return TAG_SERVICE_REQUEST;
                case 15:
                    return ANONYMISATION_UPDATE;
                default:
                    return UNKNOWN;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
