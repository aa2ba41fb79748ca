/*
 * Sends a list of beacons to the configured beacon URL. sendBatch serializes them through MPBatch,
 * gzips the bytes and hands a request to sendWithRetries, which tries up to five times, one second
 * apart. Nothing is sent unless the current session is started.
 */
package com.dalnonex.mpulse.core.collection;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.beacons.MPBeacon;
import com.dalnonex.mpulse.core.config.MPConfig;
import com.dalnonex.mpulse.core.session.MPSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.a.b.a.e_2;
import org.apache.a.b.a.g_2;
import org.apache.a.e.d_2;
import org.apache.a.f.b.h;
import org.apache.a.i.b_2;
import org.apache.a.r;

/**
 * Class to handle communication with the server.
 */
public class MPBatchTransport
{
    private static final String LOG_TAG = "MPBatchTransport";

    /**
     * Used for both the socket and the connection timeout of each attempt.
     */
    private static final int HTTP_TIMEOUT     = 10000;  // 10 seconds expressed in ms.
    private static final int MAX_RETRIES      = 5;
    private static final int RETRY_INTERVAL   = 1000;  // 1 second expressed in ms.

    public void sendBatch(ArrayList<MPBeacon> beacons) throws Exception
    {
        // Check if the current session is started.
        if (!MPSession.sharedInstance().isStarted())
        {
            // The beacons are neither serialized nor sent, and no exception is raised.
            return;
        }

        MPLog.debug(LOG_TAG, "Serializing " + beacons.size() + " record(s)...");
        MPBatch batch = new MPBatch(beacons);
        byte[] serializedBytes = batch.serialize();

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(serializedBytes.length);
        GZIPOutputStream gzip = new GZIPOutputStream(byteStream);
        gzip.write(serializedBytes);
        // Closing the GZIP stream writes its remaining data and trailer; reading the buffer before
        // this would give an incomplete stream. Closing the byte stream has no effect.
        gzip.close();
        byteStream.close();
        byte[] gzippedBytes = byteStream.toByteArray();

        MPLog.debug(LOG_TAG, "Serialized " + beacons.size() + " record(s) to " + serializedBytes.length + " bytes " +
                "(" + gzippedBytes.length + " bytes gzipped)");

        e_2 request = new e_2(MPConfig.sharedInstance().getBeaconURL().toURI());
        request.b("Content-Type", "application/x-octet-stream");
        request.b("Content-Encoding", "gzip");
        request.a(new d_2(gzippedBytes));

        // A false result shows only in the debug logs of each attempt; this method returns
        // normally either way.
        boolean success = sendWithRetries(request);

        if (success)
        {
            MPLog.debug(LOG_TAG, "Successfully sent " + beacons.size() + " record(s) to the server.");
        }
    }

    /**
     * Sends the given request to the server.
     * Returns whether the send is successful.
     */
    private boolean sendWithRetries(g_2 request) throws Exception
    {
        int tries = 0;
        // The post-increment makes tries run from 1 to 5 inside the loop, so exactly MAX_RETRIES
        // attempts run, with a sleep before the 2nd to 5th, up to four seconds of waiting in
        // total.
        while (tries++ < MAX_RETRIES)
        {
            if (tries > 1)
            {
                Thread.sleep(RETRY_INTERVAL);
            }

            try
            {
                org.apache.a.i.d_2 httpParams = new b_2();
                httpParams.a("http.socket.timeout", HTTP_TIMEOUT);
                httpParams.a("http.connection.timeout", HTTP_TIMEOUT);
                h httpClient = new h(httpParams);

                r response = FirebasePerfHttpClient.execute(httpClient, request);
                int statusCode = response.a().b();

                // Only 200 and 204 count as success. Any other status or an IOException uses up
                // one attempt, while other exceptions, including an interrupted sleep, leave the
                // method at once.
                if (statusCode == 200 || statusCode == 204)
                {
                    return true;
                }
                else
                {
                    MPLog.debug(LOG_TAG, "Unexpected status code " + statusCode + "; re-trying.");
                }
            }
            catch (IOException e)
            {
                MPLog.debug(LOG_TAG, "HTTP request failed; re-trying.", e);
            }
        }

        return false;
    }
}
