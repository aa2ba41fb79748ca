/*
 * A Tealium remote command named "smapi" that turns payload commands into SecLibFacade timer and
 * event calls. onInvoke reads a comma-separated command list plus timer_name, timer_id and
 * timestamp, then runs the commands in order. The timer id returned by one command is passed to
 * the next. Because payloads may omit timer_id, timerIdsByName remembers the id used for each
 * name. A static counter starting at 1000 hands out new ids, shared across all instances. A start
 * or stop that cannot resolve a name or id ends the whole invocation.
 */
package com.ixvoza.mCare.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tealium.remotecommands.RemoteCommand;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mva.smapi.SecLibFacade;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SmapiRemoteCommand extends RemoteCommand {

    /**
     * Sentinel meaning "no id". It is also the optInt default in onInvoke, so a missing or
     * non-numeric timer_id arrives as this value.
     */
    private static final Integer invalidTimerId = Integer.MIN_VALUE;

    private static final Integer initialTimerId = 1000;

    /**
     * Static, so ids stay unique across instances. getAndIncrement hands out 1000 first, then
     * 1001, and so on.
     */
    private static final AtomicInteger timerIdCounter = new AtomicInteger(initialTimerId);

    /*
     * Timer names always arrive but timer ids only sometimes,
     * so ids are mapped internally by name to be able to stop
     * a timer that was started
     * */
    private final ConcurrentMap<String, Integer> timerIdsByName = new ConcurrentHashMap<>();

    /**
     * Log category used by every log call in this class.
     */
    public static final AppLogger.LogCategory logCategory = AppLogger.LogCategory.TEALIUM_SMAPI;

    /**
     * Package-private; gives the command the name "smapi" and a fixed description.
     */
    SmapiRemoteCommand(Context context){
        this(context, "smapi", "smapi remote command");
    }

    /**
     * A null name or description falls back to the same defaults the public constructor passes.
     */
    private SmapiRemoteCommand(Context context, String smapi, String s) {
        super(

                smapi == null ?
                        "smapi" : smapi,
                s == null ?
                        "smapi remote command" : s);
    }

    /**
     * Reuses the id already mapped to the name; otherwise it takes the next counter value and
     * stores it. For example, the first call for "login" maps it to 1000, and later calls return
     * 1000 again.
     */
    private Integer getOrCreateTimerId(String timerName){
        Integer timerId = findTimerId(timerName);
        if(timerId.equals(invalidTimerId)){
            timerId = timerIdCounter.getAndIncrement();

            timerIdsByName.put(timerName, timerId);
        }
        return timerId;
    }

    /**
     * Returns the sentinel instead of null for unknown names, so callers compare with equals.
     */
    private Integer findTimerId(String timerName){
        if(timerIdsByName.containsKey(timerName)){
            return timerIdsByName.get(timerName);
        }
        return invalidTimerId;
    }

    /**
     * Removes event-element and event-desc from event_payload, defaulting each to "NA", so they
     * are not repeated as parameters. Every remaining key becomes a string parameter. The removal
     * changes the request's nested object itself. A missing or empty event_payload sends nothing.
     */
    private void logEvent(JSONObject requestPayload) throws JSONException {
        final JSONObject eventPayload = requestPayload.optJSONObject("event_payload");
        if(eventPayload != null && eventPayload.length() > 0) {
            final String eventName = eventPayload.has("event-element") ?
                    (String) eventPayload.remove("event-element") :
                    "NA";
            final String label = eventPayload.has("event-desc") ?
                    (String) eventPayload.remove("event-desc") :
                    "NA";
            final String objectTitle = "NA";
            final String objectSrc = "NA";
            final Map<String, String> eventParameters = new HashMap<>();
            final Iterator<String> keys = eventPayload.keys();
            while (keys.hasNext()){
                final String key = keys.next();
                eventParameters.put(key, eventPayload.optString(key));
            }

            SecLibFacade.trackEvent(
                    eventName,
                    label,
                    objectTitle,
                    objectSrc,
                    eventParameters
            );
        }
    }

    /**
     * An empty name returns null, which makes onInvoke stop. A sentinel id is replaced by the
     * name's mapped id or a new one. An explicit id overwrites the mapping, so a later stop
     * without an id finds it.
     */
    private Integer startTimer(
            @Nullable String timerName,
            @Nullable Integer timerId,
            @Nullable Long timestamp
    ) {
        if(TextUtils.isEmpty(timerName)){
            AppLogger.logDebug(logCategory, "onInvoke: timerName is null or empty, ignoring.");
            return null;
        }

        //making sure its updated
        if(timerId.equals(invalidTimerId)){
            timerId = getOrCreateTimerId(timerName);
        } else {
            timerIdsByName.put(timerName, timerId);
        }

        AppLogger.logDebug(logCategory, "onInvoke: Starting timer with name (" +
                timerName + ") and timerId (" +
                timerId + ")"
        );

        SecLibFacade.startTimer(timerName, timerId, timestamp);

        return timerId;
    }

    /**
     * An explicit id is used as is. The sentinel is resolved through the name map; an unknown name
     * returns null and aborts the invocation. The mapping is kept after stopping, so a later start
     * with the same name reuses that id.
     */
    private Integer stopTimer(String timerName, Integer timerId, Long timestamp) {
        if(TextUtils.isEmpty(timerName)){
            AppLogger.logDebug(logCategory, "onInvoke: timerName is null or empty, ignoring.");
            return null;
        }

        if(timerId.equals(invalidTimerId)){
            timerId = findTimerId(timerName);
            if(timerId.equals(invalidTimerId)){
                AppLogger.logDebug(logCategory, "onInvoke: No timerId found for timerName (" +
                    timerName +
                    "). Can't stop an timer without an Id."
                );
                return null;
            }
        }

        AppLogger.logDebug(logCategory, "onInvoke: Stopping timer with name (" +
                timerName + ") and timerId (" +
                timerId + ")"
        );

        SecLibFacade.stopTimer(timerId, timestamp);

        return timerId;
    }

    @Override
    protected void onInvoke(Response response) throws Exception {
        final JSONObject requestPayload = response.getRequestPayload();
        final String commandNames = requestPayload.optString("command", null);
        if(TextUtils.isEmpty(commandNames)) {
            AppLogger.logDebug(logCategory, "onInvoke: No command name provided, aborting.");
            return;
        }

        final String timerName = requestPayload.optString("timer_name", null);
        Integer timerId = requestPayload.optInt("timer_id", invalidTimerId);
        final Long timestamp = requestPayload.optLong("timestamp", System.currentTimeMillis());

        for(String rawCommandName : commandNames.split(",")) {
            final String commandName = rawCommandName.trim();
            AppLogger.logVerbose(logCategory, "onInvoke: smapi command name received: " + commandName);
            switch (commandName) {
                case "start":
                    timerId = startTimer(timerName, timerId, timestamp);
                    if(timerId == null) return;
                    break;
                case "stop":
                    timerId = stopTimer(timerName, timerId, timestamp);
                    if(timerId == null) return;
                    break;
                case "logEvent":
                    logEvent(requestPayload);
                    break;
                default:
                    final String message = "onInvoke: Unknown commandName found (" +
                            commandName + ") ignoring."
                            ;
                    AppLogger.logDebug(logCategory, message);
            }

        }
    }
}
