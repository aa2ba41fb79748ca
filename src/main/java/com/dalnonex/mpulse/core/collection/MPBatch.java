/*
 * Turns a list of beacons into one encoded batch holding the config's API key, device details from
 * the demographics singleton, the current session and one record per beacon in list order.
 * serialize gathers each part, and serializeSession builds the session block from the session
 * singleton.
 */
package com.dalnonex.mpulse.core.collection;

import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.beacons.MPBeacon;
import com.dalnonex.mpulse.core.config.MPConfig;
import com.dalnonex.mpulse.core.demographics.MPDemographicsBase;
import com.dalnonex.mpulse.core.session.MPSession;

import java.util.ArrayList;
import java.util.List;

public class MPBatch
{
    private static final String LOG_TAG = "MPBatch";

    private List<MPBeacon> _beacons;

    public MPBatch(List<MPBeacon> beacons)
    {
        _beacons = beacons;
    }

    public byte[] serialize() throws Exception
    {
        ClientBeaconBatch.Builder batch = new ClientBeaconBatch.Builder();

        // sharedInstance creates the config on first use and may throw, which propagates to the
        // caller.
        MPConfig config = MPConfig.sharedInstance();
        batch.boomerang_version = "2.4.4";
        batch.api_key           = config.getAPIKey();

        MPDemographicsBase demographics = MPDemographicsBase.sharedInstance();
        // Without demographics the batch carries no device fields.
        if (demographics != null)
        {
            batch.manufacturer    = demographics.getDeviceManufacturer();
            batch.device          = demographics.getDeviceModel();
            batch.type            = demographics.getDeviceType();
            batch.os              = demographics.getOSVersion();
            String isp            = demographics.getCarrierName();
            if (isp != null)
            {
                batch.isp         = isp;
            }
            batch.connection_type = demographics.getConnectionType();
            batch.site_version    = demographics.getApplicationVersion();

            float latitude = demographics.getLatitude();
            float longitude = demographics.getLongitude();
            // Both coordinates must be non-zero, so a reading such as latitude 0.0, longitude 12.5
            // is left out entirely.
            if (latitude != 0 && longitude != 0)
            {
                batch.latitude = latitude;
                batch.longitude = longitude;
            }
        }

        // Null when no session is running, which leaves the session field unset.
        batch.session = serializeSession();

        batch.beacon_records = new ArrayList<ClientBeaconBatch.ClientBeaconRecord>();
        for (MPBeacon beacon : _beacons)
        {
            ClientBeaconBatch.ClientBeaconRecord.Builder record = new ClientBeaconBatch.ClientBeaconRecord.Builder();
            // Each beacon fills a fresh builder and writes whatever dimensions it holds at this
            // moment.
            beacon.serialize(record);

            batch.beacon_records.add(record.build());
        }

        return batch.build().toByteArray();
    }

    private ClientBeaconBatch.SessionInfo serializeSession()
    {
        MPSession session = MPSession.sharedInstance();
        // A session must both have an ID and be started; if either is missing, this returns null.
        if (session.getID() == null || !session.isStarted())
        {
            MPLog.debug(LOG_TAG, "No session (ID: " + session.getID() + ", started: " + session.isStarted() + ")");
            return null;
        }

        MPLog.debug(LOG_TAG, "Serializing session (ID: " + session.getID() + ", started: " + session.isStarted() + ")");

        ClientBeaconBatch.SessionInfo.Builder sessionInfo = new ClientBeaconBatch.SessionInfo.Builder();

        sessionInfo.id         = session.getID();
        // Start and end times are optional; end_time uses the last beacon time, not the current
        // time.
        if (session.getStartTime() != null)
        {
            sessionInfo.start_time = session.getStartTime().getTime();
        }
        if (session.getLastBeaconTime() != null)
        {
            sessionInfo.end_time   = session.getLastBeaconTime().getTime();
        }
        sessionInfo.network_request_count_total    = session.getTotalNetworkRequestCount();
        // The cast drops any fraction of the total duration, e.g. 12.9 becomes 12.
        sessionInfo.network_request_duration_total = (long)session.getTotalNetworkRequestDuration();

        return sessionInfo.build();
    }
}
