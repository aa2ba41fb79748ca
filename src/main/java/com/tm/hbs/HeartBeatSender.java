/*
 * Sends the three kinds of heartbeat and handles the server's answer for HeartBeatMonitor. Each
 * sender wraps one TransmissionRequest whose prefix is the serialized HeartBeatState. The
 * callbacks update that same shared state object and persist it. They may also store a
 * deactivation that HeartBeatMonitor.checkDeactivation acts on later.
 */
package com.tm.hbs;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.tasks.id.RemoteTaskId;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionListener;
import com.tm.transmission.TransmissionRequest;
import com.tm.transmission.TransmissionResult;
import com.tm.util.ErrorLogger;

import java.util.List;

public class HeartBeatSender implements TransmissionListener
{
	private HeartBeatState		heartBeatState;
	private TransmissionRequest	transmission;

	HeartBeatSender(final HeartBeatState state)
	{
		this.heartBeatState = state;
		// Built disabled, of debug type and with empty data; each send method only sets the type
		// and a fresh prefix, so the payload reflects the state at send time.
		transmission = new TransmissionRequest(this)
				.setDebugType()
				.setEnabled(false)
				.setData("");
	}

	void sendHeartBeat()
	{
		ErrorLogger.debug("RO.HeartBeat", "send heartbeat");
		transmission
				.setType(TransmissionRequest.TransmissionType.HEART_BEAT_ACTIVE)
				.setPrefix(heartBeatState.serialize());
		ServerHelper.startTransmission(transmission);
	}

	void sendDeactivationHeartBeat()
	{
		ErrorLogger.debug("RO.HeartBeat", "send deactivation heartbeat");
		transmission
				.setType(TransmissionRequest.TransmissionType.HEART_BEAT_OFF)
				.setPrefix(heartBeatState.serialize());
		ServerHelper.startTransmission(transmission);
	}

	void sendInitialHeartBeat()
	{
		ErrorLogger.debug("RO.HeartBeat", "send initial heartbeat");
		transmission
				.setType(TransmissionRequest.TransmissionType.HEART_BEAT_ON)
				.setPrefix(heartBeatState.serialize());
		ServerHelper.startTransmission(transmission);
	}

	@Override
	public void onConfigResponse(long configId)
	{
		ErrorLogger.debug("RO.HeartBeat", "HeartBeat: onConfigResponse - " + configId);
		// Only the deactivation code is acted on; storing it lets a later checkDeactivation tear
		// the monitor down.
		if (HeartBeatMonitor.isDeactivationCode(configId))
		{
			HeartBeatMonitor.storeActivation(false, configId);
			MonitorManager.getLifecycle().reactivate();
		}
	}

	@Override
	public void onFailure(@NonNull TransmissionResult data)
	{
	}

	@Override
	public void onStart(@NonNull TransmissionResult data)
	{
	}

	@Override
	public void onSuccess(@NonNull TransmissionResult data)
	{
		// Every success resets the three-day timer checked in HeartBeatMonitor, and the save
		// persists the whole state, mode included.
		heartBeatState.lastTransmissionTs = SystemInfo.getNowMillis();
		if (data.hasJson())
		{
			heartBeatState.lastResponse = data.getJson().toString();
		}
		HeartBeatStorage.saveState(heartBeatState);

		// In plain active mode, a JSON reply without configId stores code 0, which
		// checkDeactivation treats as a deactivation; strict mode and non-JSON replies keep
		// running.
		if ((data.hasJson() && !data.getJson().has("configId")) &&
		    heartBeatState.state == HeartBeatMonitor.ActivationState.ACTIVE_MODE)
		{
			HeartBeatMonitor.storeActivation(false, 0L);
			MonitorManager.getLifecycle().reactivate();
		}
	}

	@Override
	public void onTasksReceived(List<RemoteTaskId> data)
	{
	}
}
