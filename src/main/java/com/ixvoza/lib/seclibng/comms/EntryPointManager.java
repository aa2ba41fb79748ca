/*
 * Runs the library's background entry-point work, deciding from stored preferences and network
 * state whether to fetch the home document, check settings, flush stored events or run the
 * configuration update. enqueueEntryPoints posts a homedoc or settings job, and that job calls
 * handleEntryPoint, which dispatches on the intent's action extra. State shared across runs lives
 * in shared preferences: the settings flag, the settings start date, the last database-deletion
 * date and the service running statuses. throwHttpError turns a failed HTTP response into a
 * CommsIoException that carries the code, the message and the error body.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvoza.lib.seclibng.ConfigManager;
import com.ixvoza.lib.seclibng.ExceptionReporter;
import com.ixvoza.lib.seclibng.internal.EventsIntentService;
import com.ixvoza.lib.seclibng.network.HomeDocFetchTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Scanner;

/**
 * <p>
 * Singleton class which will be responsible to enqueue entry point job.
 *  After enqueueing entry point job, job will be started in background thread. Inside the job, Command will be fetched from
 *  intent and according to that particular actions will be performed.
 *  Commands:
 *      <ol>
 *          <li>Homedoc</li>
 *          <li>Deletedata</li>
 *          <li>Settings</li>
 *      </ol>
 *  and on basis of particular command actions will be performed.
 */
public class EntryPointManager {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static EntryPointManager instance;

    private EntryPointManager() {
    }

    /**
     * Enqueues the older event flush for data without a user id, unless the stored send-event
     * status says running. The status defaults to finished, so a missing preference also triggers
     * the flush.
     */
    private void flushLegacyEvents(Context mContext) {

        String tempSendEventServiceRunningStatus =
                CommsGuard.
                        getPreference(mContext,
                                "send_event_service_running_status",
                                "finished");


        if (!"running".equalsIgnoreCase(tempSendEventServiceRunningStatus)) {
            SecLibLog.info("CommonUtils", "SMAPI Invokes the old event flush");
            Intent eventIntent = new Intent(mContext, EventsIntentService.class).putExtra("action", "no_user_id_data");
            EventsIntentService.enqueue(mContext, eventIntent);
        }
    }


    public static synchronized EntryPointManager getInstance() {
        if (instance == null) {
            instance = new EntryPointManager();
        }
        return instance;
    }

    /**
     * When online, runs the flush task and clears the stored user id. When offline, sets the
     * settings flag, so checkSettings and runDailyChecks attempt the flush again on a later run.
     */
    private void flushEventsIfOnline(final Context context) {

        FlushEventsTask flushEventsTask = new FlushEventsTask(context);

        if (NameFormatter.isNetworkAvailable(context)) {

            SecLibLog.info("CommonUtils", "Time to reset the counter and flush the data to backend");
            flushEventsTask.execute();
            CommsGuard.resetPreference(context, "userid");

        } else {

            SecLibLog.info("CommonUtils", "Internet connection is not available.");
            CommsGuard.savePreference(context,
                    "settingsflag",
                    "settings_flag_set");
        }
    }


    /**
     * Always throws. With a response message, it adds the whole error body to the code and
     * message, since the \Z delimiter reads to the end of input; otherwise it reports only the
     * code. An IOException while reading is reported and rethrown wrapped, and the
     * CommsIoException catch lets the deliberate throws pass through unchanged.
     */
    public static void throwHttpError(int code, HttpURLConnection urlConnection) throws CommsIoException {
        try {
            if (urlConnection != null && urlConnection.getResponseMessage() != null) {
                Scanner s;
                String response = "";

                InputStream errorStream = urlConnection.getErrorStream();

                if (errorStream != null) {
                    s = new Scanner(errorStream);
                    try {
                        s.useDelimiter("\\Z");
                        if (s.hasNext()) {
                            response = s.next();
                        }
                    } finally {
                        s.close();
                    }
                }
                throw new CommsIoException("Error " + code + "  " + urlConnection.getResponseMessage() + " " + response);
            } else {
                throw new CommsIoException("Error " + code);
            }
        } catch (CommsIoException e) {
            throw e;
        } catch (IOException e) {
            ExceptionReporter.report(e);
            throw new CommsIoException("Error " + e.getMessage());
        }
    }

    /**
     * A stored date of 0 means settings were never checked, so the current time is saved as the
     * start and a flush is attempted. Otherwise a set settings flag, which is also the default
     * when missing, forces a flush attempt. With the flag cleared, a flush is attempted only once
     * 7 or more whole days have passed, and a shorter gap just marks settings as available.
     */
    public void checkSettings(final Context context) {
        if (context != null) {
            // Check updated setting Updated or not on weekly basis

            String lastcheckDate = CommsGuard.getPreference(context, "START_DATE_FOR_SETTINGS", "0");
            // Long.parseLong throws NumberFormatException if the stored value is not a number.
            // When this method runs through handleEntryPoint, that exception is caught and
            // reported there.
            long lastPrefUpdateDate = Long.parseLong(lastcheckDate);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            SecLibLog.info("CommonUtils", "lastcheckDate of Setting api: " + lastPrefUpdateDate);
            if (lastPrefUpdateDate == 0) {
                lastPrefUpdateDate = currentTime;
                CommsGuard.savePreference(context, "START_DATE_FOR_SETTINGS", Long.toString(lastPrefUpdateDate));
                flushEventsIfOnline(context);

            } else {
                String flagToCheckPreferenceCalled = CommsGuard.getPreference(context, "settingsflag",
                        "settings_flag_set");

                if (flagToCheckPreferenceCalled.equalsIgnoreCase("settings_flag_set")) {
                    flushEventsIfOnline(context);
                } else {
                    // Integer division by 86,400,000 ms per day gives whole days elapsed, so 6.9
                    // days truncates to 6 and does not trigger a flush.
                    long totalDaysOfSetting = (currentTime - lastPrefUpdateDate) / (1000 * 60 * 60 * 24);
                    if (totalDaysOfSetting > 6) {

                        flushEventsIfOnline(context);
                    } else {
                        SecLibLog.info("CommonUtils", "Setting is already available : total days of setting api:" + totalDaysOfSetting);
                        EventFlushHelper.setSettingsAvailable(true);
                    }
                }
            }
        }
    }

    /**
     * Uses a day-month string as a once-a-day marker. If the stored marker equals today, only a
     * set settings flag with network access triggers a flush. On a different day, or when no
     * marker exists, settings are checked and the configuration update runs on a new thread.
     */
    public void runDailyChecks(final Context context) {

        if (context != null) {


            ConfigManager configManager = ConfigManager.getInstance(context);
            final Runnable r = new Runnable() {

                public void run() {
                    configManager.updateSettings();
                }
            };

            final Thread settingThread = new Thread(r);

            Calendar calender = Calendar.getInstance();

            // Calendar.MONTH is zero-based, so 5 March gives "5-2". The string is only compared
            // for equality and never parsed.
            String currentDate = calender.get(Calendar.DAY_OF_MONTH) + "-" + calender.get(Calendar.MONTH);

            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

            if (prefs.contains("last_checked_date_for_db_deletion")) {
                String lastCheckDateForDatabaseDeletion = CommsGuard.getPreference(context, "last_checked_date_for_db_deletion", currentDate);
                if (lastCheckDateForDatabaseDeletion.equalsIgnoreCase(currentDate)) {
                    final String flagToCheckPreferenceCalled = CommsGuard.getPreference(context, "settingsflag",
                            "settings_flag_set");

                    if (flagToCheckPreferenceCalled.equalsIgnoreCase("settings_flag_set")) {

                        if (NameFormatter.isNetworkAvailable(context)) {
                            FlushEventsTask flushEventsTask = new FlushEventsTask(context);
                            //to flush stored events if any available
                            flushEventsTask.execute();
                        }
                    }
                } else {

                    // On a new day, the legacy flush is queued before the settings check and the
                    // configuration thread.
                    if (prefs.contains("last_checked_date_for_db_deletion")) {
                        this.flushLegacyEvents(context);
                    }
                    checkSettings(context);
                    settingThread.start();
                }
            } else {
                // With no marker stored, the legacy flush is skipped, but settings are still
                // checked and the configuration is still updated.
                checkSettings(context);
                settingThread.start();
            }

        }

    }


    /**
     * Only acts when online. The home document job is queued unless the stored status says a call
     * is ongoing, and only then is a settings job queued instead, so at most one job is posted per
     * call. Both jobs go through the 300 ms delay in enqueueDelayed.
     */
    public void enqueueEntryPoints(Context context) {

        boolean isHomeDocServiceCalled = false;

        try {
            if (context != null) {
                if (NameFormatter.isNetworkAvailable(context)) {

                    String isHomeDocServiceStarted = CommsGuard.getPreference(context, "homedoc_call", "homedoc_call_stopped");

                    if (!isHomeDocServiceStarted.equalsIgnoreCase("homedoc_call_ongoing")) {
                        SecLibLog.info("CommonUtils", "device is online and enqueue the HomeDoc job");
                        isHomeDocServiceCalled = true;
                        EntryPointHandling.enqueueDelayed(context, new Intent(context, EntryPointHandling.class).putExtra("action", "homedoc"));

                    }
                    if (!isHomeDocServiceCalled) {
                        EntryPointHandling.enqueueDelayed(context, new Intent(context, EntryPointHandling.class).putExtra("action", "settings"));
                    }
                }

            }
        } catch (Exception ex) {
            SecLibLog.info("CommonUtils", "getEntrypointHomeSettingsData: exception:" + ex.toString());
            ExceptionReporter.report(ex);
        }
    }

    /**
     * Marks the entry-point service as running, then dispatches on the action extra, ignoring
     * case. homedoc starts the fetch task, deletedata runs the daily checks and marks the service
     * finished, and any other or missing action checks settings. Only the deletedata branch resets
     * the running status here.
     */
    public void handleEntryPoint(Intent intent, Context context) {

        if (intent != null) {

            try {
                CommsGuard.savePreference(context, "entry_point_service_running_status", "running");

                String hitApi = intent.getStringExtra("action");

                SecLibLog.info("CommonUtils", "onHandleHomeDocIntent::" + hitApi);


                if (hitApi != null && hitApi.equalsIgnoreCase("homedoc")) {
                    SecLibLog.info("CommonUtils", "calling HomeDoc");
                    HomeDocFetchTask homeDocsHitTask = new HomeDocFetchTask(context);
                    homeDocsHitTask.execute();
                } else if (hitApi != null && hitApi.equalsIgnoreCase("deletedata")) {
                    this.runDailyChecks(context);
                    CommsGuard.savePreference(context, "entry_point_service_running_status", "finished");
                } else {
                    SecLibLog.info("CommonUtils", "EntryPointHandling:Checking for setting api validation");
                    checkSettings(context);
                }
            } catch (Exception ex) {
                SecLibLog.info("CommonUtils", "onHandleHomeDocIntent: exception:" + ex.toString());
                ExceptionReporter.report(ex);
            }

        }
    }
}
