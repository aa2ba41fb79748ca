package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SecLibJobIntentService;

/**This Class handles entry point actions (e.g. HomeDoc and settings API hits) as a background job
 * EntryPointHandling background job
 */
public class EntryPointHandling extends SecLibJobIntentService {

    public static void enqueueDelayed(final Context context, final Intent workIntent ) {

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. Work is enqueued after 300 ms, always with job id 1001.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JobIntentService.enqueueWork(context, EntryPointHandling.class, 1001, workIntent);
            }
        }, 300);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Runs on the job's background worker thread.
        EntryPointManager.getInstance().handleEntryPoint(intent, getApplicationContext());
    }
}
