/*
 * Reads the stored config and decrypts it through KeyToolHelper off the main thread. On the main
 * thread it publishes the result with setDecryptedValue and, if AnalyticsEvent holds a pending
 * event, passes it to ConfigManager.insertEvent.
 */
package com.ixvoza.lib.seclibng.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvoza.lib.seclibng.AnalyticsEvent;
import com.ixvoza.lib.seclibng.ConfigManager;
import com.ixvoza.lib.seclibng.comms.SecLibLog;
import com.ixvoza.lib.seclibng.encryption.KeyToolHelper;

public class DecryptionAsync extends AsyncTask<String, String, String> {

    private Context context;
    private String result;

    public DecryptionAsync(Context context){
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        try{
            // The stored Base64 is line-wrapped, so newlines are removed before decoding.
            String encryptedData= KeyToolHelper.getStoredConfig(context).replace("\n", "");
            result=KeyToolHelper.decryptRsa(encryptedData);

        }catch(Exception e){
            SecLibLog.errorWithThrowable("DecryptionAsync", "Exception while inserting event " + e.getMessage(), e);
        }
        // Stays null if decryption fails or throws, and that null then clears the shared decrypted
        // value in onPostExecute.
        return result;
    }

    @Override
    protected void onPostExecute(String status){
        super.onPostExecute(status);
        KeyToolHelper.setDecryptedValue(status);
        if(AnalyticsEvent.getPendingEvent()!=null) {
            ConfigManager.getInstance(context).insertEvent(AnalyticsEvent.getPendingEvent(), true);
        }

    }
}
