/*
 * Base type for router query results, carrying a device model, the raw response and uplink and
 * downlink bitrates, with a query type fixed by the subclass. Subclasses fill the package-private
 * fields in parseResponse, while create builds a result directly from given values without
 * parsing. QueryType maps each kind to and from an integer code.
 */
package com.tm.speedtest.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.wifi.WifiInfoSnapshot;

public abstract class QueryResult
{
    String deviceModel = "";
    String response = "";
    long uplinkBitrate = 0;
    long downlinkBitrate = 0;
    private final QueryType queryType;

   	QueryResult(@Nullable WifiInfoSnapshot info, QueryType type) {
   		this.queryType = type;
    }

   	@NonNull
    public static QueryResult create(QueryType type, String deviceModel, long downlinkBitrate, long uplinkBitrate) {
        QueryResult queryResult = null;

        switch (type)
        {
            case UPNP_QUERY:
                queryResult = new UpnpQueryResult(null);
                break;
            case HTTP_QUERY:
                queryResult = new HttpQueryResult(null);
                break;
        }

        queryResult.deviceModel = deviceModel;
        queryResult.downlinkBitrate = downlinkBitrate;
        queryResult.uplinkBitrate = uplinkBitrate;

        return queryResult;
    }

    public String getDeviceModel()
    {
        return this.deviceModel;
    }

    public long getDownlinkBitrate()
    {
        return this.downlinkBitrate;
    }

    public QueryType getQueryType()
    {
        return this.queryType;
    }

    public long getUplinkBitrate()
    {
        return this.uplinkBitrate;
    }

    public abstract boolean parseResponse(String response);

    @NonNull
    @Override
    public String toString()
    {
        return "STIADQueryResult{" +
                "deviceModel='" + this.deviceModel + '\'' +
                ", response='" + this.response + '\'' +
                ", uplinkBitrate=" + this.uplinkBitrate +
                ", downlinkBitrate=" + this.downlinkBitrate +
                ", queryType=" + this.queryType +
                '}';
    }

    public enum QueryType
    {
        UPNP_QUERY(0),
        HTTP_QUERY(1);

        int code;

        QueryType(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to UPNP_QUERY, e.g. fromCode(1) gives HTTP_QUERY but fromCode(7)
         * gives UPNP_QUERY.
         */
        public static QueryType fromCode(int code)
        {
            for (QueryType value : QueryType.values())
            {
                if (value.code == code)
                    return value;
            }

            return UPNP_QUERY;
        }

        public int getCode()
        {
            return this.code;
        }
    }
}
