/*
 * Sends one upload on a worker thread and keeps the stored queue of unsent messages in step with
 * it. run holds a static lock for its whole body, so only one task at a time loads, changes and
 * saves the PackedCounters and the queue. A request with data is prefixed, numbered and, if
 * shouldSend allows, posted; on success, queued messages are then flushed, and on failure the
 * message is stored. A request with null data only flushes the queue.
 */
package com.tm.transmission;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.configuration.CoreConfig;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.SdkVersionTracker;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PackedCounters;
import com.tm.prefs.local.TrafficPrefs;
import com.tm.tasks.id.RemoteTaskId;
import com.tm.transmission.service.ResponseParser;
import com.tm.util.StatsDatabase;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

class TransmissionTask implements Runnable {
    /**
     * Static, so it serializes the body of run across all threads started by
     * ServerHelper.startTransmission.
     */
    private static final Object lock = new Object();
    /**
     * Guards every listener notification and the clearing of a request's listener after its send.
     */
    private static final Object listenerLock = new Object();

    private final TransmissionRequest request;

    TransmissionTask(@NonNull TransmissionRequest request) {
        this.request = request;
    }

    private void saveConfigIfUpdated() {
        // Records the configured version code only when the install state is UPDATED.
        if (SdkVersionTracker.detectInstallState() == SdkVersionTracker.InstallState.UPDATED) {
            CoreConfig config = MonitorManager.getConfig();
            int version = config.getVersionCode();
            AppPrefs.setLastVersionCode(version);
        }
    }

    // Drops stored messages older than 30 days and adds them to the counter.
    private static void addRetryDelay(@NonNull PackedCounters pc) {
        StatsDatabase storage = MonitorManager.getFileStorage();
        // The age-based delete runs only when the queue holds at least one message.
        if (storage.getTxMessageCount() > 0) {
            // Thirty days in milliseconds: 30*24*60*60 = 2,592,000 as an int, then times 1000L
            // gives 2,592,000,000 as a long; all-int arithmetic would overflow past 2,147,483,647.
            final long retryDelay = 30 * 24 * 60 * 60 * 1000L;
            int removed = storage.deleteOldTxMessages(retryDelay);
            if (removed > 0) {
                pc.setCount(pc.getCount() + removed);
            }
        }
    }

    /**
     * Like the other notify methods, this calls the request's own listener first and then each
     * global listener, all under listenerLock.
     */
    private void notifyTime(TransmissionListener listener, long time) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onConfigResponse(time);
            }
            if (!ServerHelper.listeners.isEmpty()) {
                for (TransmissionListener trlistener : ServerHelper.listeners) {
                    trlistener.onConfigResponse(time);
                }
            }
        }
    }

    private void notifyFailure(TransmissionListener listener, TransmissionResult result) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onFailure(result);
            }
            if (!ServerHelper.listeners.isEmpty()) {
                for (TransmissionListener trlistener : ServerHelper.listeners) {
                    trlistener.onFailure(result);
                }
            }
        }
    }

    private void notifyTasks(TransmissionListener listener, List<RemoteTaskId> tasks) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onTasksReceived(tasks);
            }
            if (!ServerHelper.listeners.isEmpty()) {
                for (TransmissionListener trlistener : ServerHelper.listeners) {
                    trlistener.onTasksReceived(tasks);
                }
            }
        }
    }

    private void processResponse(ResponseParser parser, TransmissionRequest request, JSONObject json) {
        // A value of -1 or below means the response carried no id, and onConfigResponse is
        // skipped.
        long time = parser.getResponseId(json);
        if (time > -1) {
            notifyTime(request.getListener(), time);
        }
        List<RemoteTaskId> tasks = parser.parseTasks(json);
        // onTasksReceived fires only when the response lists at least one task.
        if (tasks.size() > 0) {
            notifyTasks(request.getListener(), tasks);
        }
    }

    /**
     * haveCounters is true only for queued messages from sendPending, so only those get the
     * diagnostic report prepended here. Returns true only when the response parser accepts the
     * reply.
     */
    private boolean sendRequest(TransmissionRequest input, Date lastReset, PackedCounters pc, boolean haveCounters) {
        boolean success = false;
        TransmissionResult result;
        try {
            String host = ServerHelper.buildBaseUrl(input.getPriority());
            String uploadData = input.getUploadDataName();
            // All three flags come from the same mode test, so mode 103 turns off the diagnostic
            // report, gzip and the counter update together.
            boolean normalTx = input.mode != 103;
            boolean prepared = input.mode != 103;
            boolean gzipped = input.mode != 103;
            // Null data is sent as the literal text "null".
            String data = input.data != null ? input.data : "null";

            if (normalTx && haveCounters) {
                data = ReportBuilder.buildDiagnosticReport(true, lastReset) + data;
            }
            data = MessageEncoder.buildPayload(data, true, gzipped, normalTx, pc, input.getRetryPolicy(), input.type);

            if (input.type == TransmissionRequest.TransmissionType.DAILY) {
                // The daily timestamp is recorded when the payload is packed, before the post, so
                // it is set even if sending fails.
                TrafficPrefs.setLastDailyMessagePackedTs(SystemInfo.getNowMillis());
            }

            result = new TransmissionResult();

            try {
                result.setUrl(host);

                notifyStart(input.listener, result);

                String error = "";

                byte[] resultBytes = null;
                try {
                    // An IOException is captured as an error string rather than thrown, so parsing
                    // still runs on an empty response and the parser decides failure.
                    resultBytes = ServerHelper.postBytes(host + uploadData, data, input.timeoutMillis);
                } catch (IOException ex) {
                    error = ex.getMessage() != null ? ex.getMessage() : "IOException";
                    MonitorManager.reportException(ex);
                }

                String response = resultBytes != null ? new String(resultBytes) : "";
                ResponseParser responseParser = new ResponseParser();
                JSONObject json = responseParser.parseResponse(response);

                success = responseParser.isSuccessWithBody(error, json);

                if (success) {
                    result.setJson(json);
                    notifySuccess(input.listener, result);
                    processResponse(responseParser, input, json);
                } else {
                    result.recordError(error);
                    notifyFailure(input.listener, result);
                }
            } catch (Exception ex) {
                MonitorManager.reportException(ex);
                result.recordError("caught " + ex.getClass().getSimpleName() + " exception");
                notifyFailure(input.listener, result);
            }

            // Success resets the sequence to 1 and the offset and count to 0; failure advances the
            // offset, and also the count once the retry policy shows three or more attempts.
            if (pc != null && prepared) {
                if (success) {
                    if (normalTx) {
                        pc.setSequence(1);
                        pc.setOffset(0);
                        pc.setCount(0);
                    } else {
                        pc.nextSequence();
                    }
                } else {
                    pc.nextOffset();
                    if (input.getRetryPolicy().getTxAttempted() >= 3) {
                        pc.nextCount();
                    }
                }
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        synchronized (listenerLock) {
            // Dropping the listener under listenerLock ensures the request delivers callbacks for
            // this one transmission only.
            input.listener = null;
        }

        return success;
    }

    private void clearRequest() {
        // With data null, running another task on this same request would take the queue-flush
        // path instead of sending again.
        request.data = null;
    }

    private void sendPending(PackedCounters pc) {
        try {
            final StatsDatabase storage = MonitorManager.getFileStorage();

            // Expired messages are removed before replay, so only messages younger than thirty
            // days are sent.
            addRetryDelay(pc);

            // Replays at most 30 messages, oldest first, and stops at the first failure or when
            // nothing more can be read.
            for (int i = 0, previousId = -1; i < 30 && storage.getTxMessageCount() > 0; i++) {
                TransmissionRequest input = new TransmissionRequest();
                boolean hasMessage = storage.readFirstTxMessage(input);
                // Stops if the same row is read twice in a row, for example when a delete did not
                // take effect, so one message is never resent in a loop.
                if (hasMessage && (i <= 0 || previousId != input.recordId)) {
                    previousId = input.recordId;
                    // Holds the attempt count before this try; a message already tried 3 times
                    // reads 3 here and is deleted if this attempt fails.
                    int txAttempts = input.getRetryPolicy().getAndIncrementTxAttempted();
                    input.data = MessageEncoder.decodeMessage(input.data);
                    // Replays always use the default connect timeout, whatever timeout the
                    // original request had.
                    input.timeoutMillis = 0;
                    boolean success = sendRequest(input, SystemInfo.getCurrentDate(), pc, true);
                    if (success) {
                        if (!storage.deleteTxMessage(input.recordId)) {
                            // If a sent message cannot be deleted, the loop stops rather than read
                            // and resend it.
                            break;
                        }
                    } else {
                        if (txAttempts >= 3) {
                            storage.deleteTxMessage(input.recordId);
                        } else {
                            // Otherwise the raised attempt count is written back, so the next
                            // flush continues the count.
                            storage.updateTxMessageFlags(input.recordId, input.getRetryPolicy().encode());
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
    }

    private void notifyStart(TransmissionListener listener, TransmissionResult result) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onStart(result);
            }
            if (!ServerHelper.listeners.isEmpty()) {
                for (TransmissionListener trlistener : ServerHelper.listeners) {
                    trlistener.onStart(result);
                }
            }
        }
    }

    private void notifySuccess(TransmissionListener listener, TransmissionResult result) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onSuccess(result);
            }
            if (!ServerHelper.listeners.isEmpty()) {
                for (TransmissionListener trlistener : ServerHelper.listeners) {
                    trlistener.onSuccess(result);
                }
            }
        }
    }

    private boolean shouldSend() {
        // Uses non-short-circuit &, so the Wi-Fi state is queried even when forced is set; the
        // result is true only when forced is false and Wi-Fi is active or mode is 102.
        return (NetworkHelper.isWifiActive() || request.mode == 102) & !request.forced;
    }

    @Override
    public void run() {
        // Fetched outside the lock; all later queue work happens inside it.
        final StatsDatabase db = MonitorManager.getFileStorage();
        synchronized (lock) {
            try {
                // Counters are loaded once per run, and they are saved below even if sending or
                // caching throws.
                PackedCounters pc = TrafficPrefs.loadTxStats();
                try {
                    if (request.data == null) {
                        sendPending(pc);
                    } else {
                        final Date lastReset = SystemInfo.getCurrentDate();
                        boolean cacheRequest = request.storeOnFailure;

                        if (request.mode != 103) {
                            // The message takes the current sequence as its number, and the
                            // counter then advances, so each new normal message gets the next
                            // number.
                            request.getRetryPolicy().setMessageNumber(pc.getSequence());
                            pc.getValueAndIncrement();
                        }

                        if (request.enabled) {
                            request.data = ReportBuilder.buildReport(true, lastReset) + request.data;
                        } else if (request.prefix != null && request.prefix.length() > 0) {
                            request.data = request.prefix + request.data;
                        }

                        if (shouldSend()) {
                            // The attempt is counted before sending, so a stored copy already
                            // reflects this try.
                            request.getRetryPolicy().getAndIncrementTxAttempted();
                            if (sendRequest(request, lastReset, pc, false)) {
                                // A successful direct send flushes the queue and marks the request
                                // as not needing storage.
                                sendPending(pc);
                                cacheRequest = false;
                            }
                        }

                        // Storing also covers the case where shouldSend refused the send, as long
                        // as storeOnFailure is set.
                        if (cacheRequest) {
                            addRetryDelay(pc);
                            // The queue holds at most 30 messages; when it is full, the message is
                            // dropped and only the counter records it.
                            if (db.getTxMessageCount() < 30) {
                                request.timestamp = lastReset.getTime();
                                // Stored data is encoded here; sendPending decodes it before
                                // replay.
                                request.data = MessageEncoder.encodeWithPrefix(request.data);
                                db.insertTxMessage(request);
                            } else {
                                pc.nextCount();
                            }
                        }
                    }
                } catch (Exception ex) {
                    MonitorManager.reportException(ex);
                }
                TrafficPrefs.saveStats(pc, MonitorManager.getLocalPrefs());
            } catch (Exception ex) {
                MonitorManager.reportException(ex);
            }
        }

        // Runs after the lock is released, so these steps do not hold up other tasks.
        clearRequest();
        saveConfigIfUpdated();
    }
}
