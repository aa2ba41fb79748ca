/*
 * Runs an activation-gated heartbeat as a singleton broadcast receiver. obtain creates the
 * instance, and register checks the stored activation code, listens for the heartbeat action and
 * starts the cycle. startHeartBeat and onReceive send through HeartBeatSender when the last
 * successful transmission is over three days old, then re-arm a one-day alarm. Each sender shares
 * the monitor's HeartBeatState. checkDeactivation clears storage and the singleton when the stored
 * code calls for it.
 */
package com.tm.hbs;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.ErrorLogger;

public class HeartBeatMonitor extends BroadcastReceiver
{
	public enum ActivationResult
	{
		FAILED, FAILED_INVALID_CODE, FAILED_MANIFEST_ERROR, PASSED
	}

	enum ActivationState
	{
		INACTIVE, ACTIVE_STRICT_MODE, ACTIVE_MODE
	}

	/**
	 * Holds the context from obtain; deactivate resets it to null so the next obtain builds a
	 * fresh monitor.
	 */
	@SuppressLint("StaticFieldLeak")
	private static HeartBeatMonitor	instance;

	private Context					context;
	private HeartBeatState			state;

	private HeartBeatMonitor(Context ctx)
	{
		this.context = ctx;
		state = new HeartBeatState();
	}

	/**
	 * Only the two activation codes are stored; anything else, the deactivation code included, is
	 * ignored and nothing is sent.
	 */
	public static void activate(long code)
	{
		if (isActivationCode(code))
		{
			storeActivation(true, code);
			MonitorManager.getLifecycle().sendHeartbeat();
		}
	}

	static void storeActivation(boolean activate, long code)
	{
		AppPrefs.setHeartBeatState(activate);
		HeartBeatStorage.saveActivationCode(code);
	}

	/**
	 * Scheduling and cancelling both build the intent this way, so the same action and request
	 * code 1 let cancelAlarm match the scheduled alarm.
	 */
	private PendingIntent createAlarmIntent()
	{
		final Intent alarmIntent = new Intent("com.radioopt.tm.heartbeat");

		return PendingIntent.getBroadcast(
				context,
				1,
				alarmIntent,
				PendingIntent.FLAG_IMMUTABLE
		);
	}

	private void deactivate()
	{
		try
		{
			if (context != null)
			{
				context.unregisterReceiver(this);
			}
		} catch (IllegalArgumentException e) {}

		AppPrefs.setHeartBeatState(false);
		// Set before the sender is built so the off heartbeat serializes INACTIVE and the
		// deactivation time.
		state.state = HeartBeatMonitor.ActivationState.INACTIVE;
		state.deactivationTs = SystemInfo.getNowMillis();

		HeartBeatSender sender = new HeartBeatSender(state);
		sender.sendDeactivationHeartBeat();

		DeviceRuntime.getAlarmScheduler().cancelAlarm(createAlarmIntent());

		// Wipes the stored code too, so a later register reads the default -1 and returns
		// FAILED_INVALID_CODE.
		HeartBeatStorage.clearPreferences();

		instance = null;
	}

	public static HeartBeatMonitor getInstance()
	{
		return instance;
	}

	private void startHeartBeat()
	{
		// The sender below gets this same object, so its success callback updates the
		// lastTransmissionTs that onReceive later checks.
		state = HeartBeatStorage.loadState();

		if (state.state == HeartBeatMonitor.ActivationState.INACTIVE)
		{
			long value = HeartBeatStorage.loadActivationCode();
			// One activation code selects strict mode and the other plain active mode; only plain
			// mode is switched off by a reply without configId or by a stored code of 0.
			state.state = (value == 1963081301L) ?
			              HeartBeatMonitor.ActivationState.ACTIVE_STRICT_MODE :
			              HeartBeatMonitor.ActivationState.ACTIVE_MODE;
			state.activationTs = SystemInfo.getNowMillis();

			HeartBeatSender sender = new HeartBeatSender(state);
			sender.sendInitialHeartBeat();

			scheduleAlarm();
		}
		else if (state.state == HeartBeatMonitor.ActivationState.ACTIVE_MODE ||
		    state.state == HeartBeatMonitor.ActivationState.ACTIVE_STRICT_MODE)
		{
			long msNow = SystemInfo.getNowMillis();
			// 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms; a state that was never sent successfully
			// keeps lastTransmissionTs at 0.
			if ((msNow - state.lastTransmissionTs) > 3 * 24 * 60 * 60 * 1000L)
			{
				HeartBeatSender sender = new HeartBeatSender(state);
				sender.sendHeartBeat();
			}

			scheduleAlarm();
		}
	}

	public static boolean isValidCode(long code)
	{
		return isActivationCode(code) || isDeactivationCode(code);
	}

	private void scheduleAlarm()
	{
		SystemInfo.scheduleIntent(createAlarmIntent(), 1000 * 60 * 60 * 24);
	}

	public HeartBeatMonitor.ActivationResult register()
	{
		long code = HeartBeatStorage.loadActivationCode();
		if (isActivationCode(code))
		{
			AppPrefs.setHeartBeatState(true);
			IntentFilter intentFilter = new IntentFilter("com.radioopt.tm.heartbeat");
			context.registerReceiver(this, intentFilter);
			startHeartBeat();
			return HeartBeatMonitor.ActivationResult.PASSED;
		}
		else
		{
			return HeartBeatMonitor.ActivationResult.FAILED_INVALID_CODE;
		}
	}

	/**
	 * Undoes register(): the receiver and its alarm go, the stored activation stays.
	 */
	public void unregister()
	{
		try
		{
			if (context != null)
			{
				context.unregisterReceiver(this);
			}
		} catch (IllegalArgumentException e) {}
		DeviceRuntime.getAlarmScheduler().cancelAlarm(createAlarmIntent());
	}

	public void checkDeactivation()
	{
		long code = HeartBeatStorage.loadActivationCode();
		if ((isDeactivationCode(code)) || (state.state == HeartBeatMonitor.ActivationState.ACTIVE_MODE && code == 0))
		{
			deactivate();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if ("com.radioopt.tm.heartbeat".equals(intent.getAction()))
			{
				ErrorLogger.debug("RO.HeartBeatMonitor", "on alarm received");
				long msNow = SystemInfo.getNowMillis();
				// A failed send leaves lastTransmissionTs unchanged, so the next daily alarm tries
				// again.
				if ((msNow - state.lastTransmissionTs) > 3 * 24 * 60 * 60 * 1000L)
				{
					HeartBeatSender sender = new HeartBeatSender(state);
					sender.sendHeartBeat();
				}

				scheduleAlarm();
			}
		}
		catch (Exception e)
		{
			MonitorManager.reportException(e);
		}
	}

	public static HeartBeatMonitor obtain(Context context)
	{
		if (instance == null)
		{
			instance = new HeartBeatMonitor(context);
		}
		return instance;
	}

	private static boolean isActivationCode(long code)
	{
		return (code == 1963081302L || code == 1963081301L);
	}

	static boolean isDeactivationCode(long code)
	{
		return code == 1989110901L;
	}
}
