package com.dalnonex.mpulse.android.beacons;

import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.beacons.MPBeacon;
import com.dalnonex.mpulse.core.beacons.collector.BeaconType;
import com.dalnonex.mpulse.core.collection.ClientBeaconBatch;
import com.dalnonex.mpulse.core.collection.MPBeaconCollector;

import java.net.URL;
import java.util.Date;

/**
 * MPapiNetworkRequestBeacons represent information about direct server calls
 */
public class MPApiNetworkRequestBeacon extends MPBeacon {

	private static final String LOG_TAG = "MPApiNetworkRequestBeacon";

	private String _url;
	private int _networkErrorCode;
	private String _errorMessage;
	private int _duration;
	private long _contentSize;
	private Date _endTime;

	/**
	 * Only the first resetTimestamp call moves the start time. Later calls keep it, so a beacon
	 * taken again from the unfinished map keeps the start set on its first reuse.
	 */
	private boolean _hasResetTimeStamp = false;

	/**
	 * Constructor.
	 * 
	 * @param url The URL that was requested.
	 */
	public MPApiNetworkRequestBeacon(URL url) {
		super();

		// The URL is kept as its external-form string, so url must be non-null here.
		_url = url.toExternalForm();
		_networkErrorCode = 0;
		// These defaults mean "no error". serialize leaves the error code out while it stays 0.
		_errorMessage = "";

		MPLog.debug(LOG_TAG, "Initialized network beacon: " + this);
	}

	/**
	 * Ends the request lifetime and adds the beacon to the collector for reporting.
	 * 
	 * @param contentSize      The content size (bytes) that were transferred or delivered for the request.
	 */
	public void endRequestWithBytes(int contentSize) {
		_endTime = new Date();
		_contentSize = contentSize;
		// Duration is end minus start in milliseconds. For example, a start at 1000 and an end at
		// 1250 give 250.
		_duration = (int) (_endTime.getTime() - getTimestamp().getTime()); //TODO watch for long to int casting

		MPLog.debug(LOG_TAG,
			String.format("Adding \"success\" network beacon: [URL=%s, contentSize=%d, duration=%d]",
				_url, _contentSize, _duration));

		// MPInterceptDelegate registers as a collector listener. It drops added API beacons from
		// its tracking maps.
		MPBeaconCollector.sharedInstance().addBeacon(this);
	}

	/**
	 * Ends the request lifetime with a network error and adds the beacon to the collector for reporting.
	 *
	 * @param errorCode    The error code signifying what type of error occurred (typically the response code).
	 * @param errorMessage The type of error that occurred.
	 */
	public void setNetworkError(int errorCode, String errorMessage) {
		_endTime = new Date();
		_networkErrorCode = errorCode;
		_errorMessage = errorMessage;
		// The content size is not touched on failure, so it stays 0 unless it was set before.
		_duration = (int) (_endTime.getTime() - getTimestamp().getTime()); //TODO watch for long to int casting

		MPLog.debug(LOG_TAG, String.format(
			"Adding \"failure\" network beacon: [URL=%s, contentSize=%d, duration=%d, ErrorCode=%d]", _url,
			_contentSize, _duration, _networkErrorCode));

		MPBeaconCollector.sharedInstance().addBeacon(this);
	}

	@Override
	public String toString() {
		return "[MPApiNetworkRequestBeacon: URL=" + _url + "]";
	}

	@Override
	public void resetTimestamp() {
		if (!_hasResetTimeStamp) {
			super.resetTimestamp();
			_hasResetTimeStamp = true;
		}
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public int getNetworkErrorCode() {
		return _networkErrorCode;
	}

	public void setNetworkErrorCode(int networkErrorCode) {
		_networkErrorCode = networkErrorCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	@Override
	public double getDuration() {
		return _duration;
	}

	public void setDuration(int duration) {
		_duration = duration;
	}

	@Override
	public BeaconType getBeaconType() {
		return BeaconType.API_NETWORK_REQUEST;
	}

	/*
	 * Serialization methods
	 */

	@Override
	public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder beaconRecordBuilder) {
		super.serialize(beaconRecordBuilder);
		// Without a builder, none of this beacon's own fields are written.
		if (beaconRecordBuilder == null) {
			return;
		}

		ClientBeaconBatch.ClientBeaconRecord.ApiNetworkRequestData.Builder networkBuilder =
			new ClientBeaconBatch.ClientBeaconRecord.ApiNetworkRequestData.Builder();
		networkBuilder.duration = _duration;
		// The URL can be null after setUrl(null). The field is then left unset.
		if (_url != null) {
			networkBuilder.url = _url;
		}
		// A code of 0 means no error, so it is left out of the record.
		if (_networkErrorCode != 0) {
			networkBuilder.network_error_code = _networkErrorCode;
		}

		beaconRecordBuilder.api_network_request_data = networkBuilder.build();
	}
}
