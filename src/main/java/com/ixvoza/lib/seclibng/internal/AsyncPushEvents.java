/*
 * Pushes one list of analytics events through EventSender on an AsyncTask background thread. On
 * the main thread it then stores "success" or "fail" under "send_event_service_result_status" via
 * CommsGuard and notifies the optional OnPushCompleteListener.
 */
package com.ixvoza.lib.seclibng.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvoza.lib.seclibng.AnalyticsEvent;
import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.comms.CommsIoException;
import com.ixvoza.lib.seclibng.comms.EventSender;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import java.util.List;

public class AsyncPushEvents extends AsyncTask<List<AnalyticsEvent>, Void, String> {

   /**
    * The context is held for the task's lifetime and is used only in onPostExecute.
    */
   @SuppressLint("StaticFieldLeak")
   private Context context;
   private EventSender sender;
   /**
    * Set before execute, so it is in place when onPostExecute runs.
    */
   public OnPushCompleteListener listener = null;

   public AsyncPushEvents(Context context, EventSender sender){
      this.context = context;
      this.sender = sender;
   }

   @Override
   protected String doInBackground(List<AnalyticsEvent> ... events) {
      try {
         // Only the first list passed to execute is sent; any further lists are ignored. Only
         // CommsIoException is turned into "fail".
         sender.pushEvents(events[0]);
         return "success";
      } catch (CommsIoException e) {
         SecLibLog.errorWithThrowable("AsyncPushEvents", "Error " + e.getMessage(), e);
         return "fail";
      }
   }

   @TargetApi(23)
   @Override
   protected void onPostExecute(String status) {
      super.onPostExecute(status);
      CommsGuard.putString(context, "send_event_service_result_status", status);
      // The listener receives true in both cases; the outcome is only in the stored status.
      if(listener != null) listener.onComplete(true);

   }
}
