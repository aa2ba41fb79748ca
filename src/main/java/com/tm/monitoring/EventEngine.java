/*
 * Turns time and redial event messages into notification events for registered listeners.
 * postEvent queues a message on the handler, handleMessage dispatches it by type ordinal, and each
 * handler finds an active event task whose rule type equals that ordinal, applies occurrence
 * counters kept in app preferences, and builds a notification from the task's action. fireEvent
 * either notifies listeners at once under a wake lock or schedules a broadcast alarm, which comes
 * back to this same receiver in onReceive. pendingEvents records scheduled events so that
 * cancelPending can cancel their alarms.
 */
package com.tm.monitoring;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.network.apis.SystemInfo;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PrefsEditor;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.AlarmScheduler;
import com.tm.scheduler.TaskScheduler;
import com.tm.tasks.config.ActionElement;
import com.tm.tasks.config.RuleElement;
import com.tm.tasks.config.TaskConfig;
import com.tm.util.Codec;
import com.tm.util.IntentUtils;
import com.ixvoza.netperform.event.EventData;
import com.ixvoza.netperform.event.EventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventEngine extends BroadcastReceiver implements Handler.Callback {

	/**
	 * Iterated under the static listenerLock, so that lock is shared by every instance of the
	 * class.
	 */
	private final ArrayList<EventListener> listeners = new ArrayList<>();
	private static final Object listenerLock = new Object();
	private TaskScheduler scheduler;
	private Handler handler;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Events with an outstanding alarm, kept free of duplicates (by equals) so cancelPending can
	 * rebuild and cancel each PendingIntent.
	 */
	private List<EventData> pendingEvents;
	/**
	 * Scratch calendar reused by millisUntilWindow, which overwrites its fields on each call.
	 */
	private Calendar calendar;

	/**
	 * new Handler(this) binds to the current thread's Looper, so construction needs a looper
	 * thread; the receiver registration lets alarms set by scheduleAlarm come back to onReceive.
	 */
	EventEngine(final TaskScheduler scheduler) {
		pendingEvents = new ArrayList<>();
		handler = new Handler(this);
		this.scheduler = scheduler;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(SystemInfo.getNowMillis());
		MonitorManager.getContext()
				.registerReceiver(this, new IntentFilter(Codec.prefixWithProcessName("TM_EVENT_DELAYED")));
	}

	/**
	 * Returns 0 when now lies within [startHour:00, endHour:00] today, otherwise the milliseconds
	 * until the next startHour:00. Example: start 9, end 17, now 08:30 gives 30 minutes; now 18:00
	 * gives 15 hours, up to 09:00 the next day.
	 */
	private long millisUntilWindow(final int startHour, final int endHour) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
		long now = SystemInfo.getNowMillis();

		calendar.setTimeInMillis(now);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, startHour);

		long startTime = calendar.getTimeInMillis();

		calendar.set(Calendar.HOUR_OF_DAY, endHour);

		long endTime = calendar.getTimeInMillis();

		if (now <= endTime && now >= startTime) {
			return 0;
		}

		long waitTime;

		if (now < startTime) {
			waitTime = startTime - now;

			return Math.abs(waitTime);
		}

		// Past today's window: move to startHour on the following day; Calendar.add carries over
		// month and year boundaries.
		calendar.set(Calendar.HOUR_OF_DAY, startHour);
		calendar.add(Calendar.DAY_OF_YEAR, 1);

		waitTime = calendar.getTimeInMillis() - now;

		return Math.abs(waitTime);
	}

	/**
	 * The request code is the event's hashCode and the action is fixed, so an equal event rebuilds
	 * a matching PendingIntent; cancelPending depends on this to cancel alarms.
	 */
	private PendingIntent createPendingIntent(EventData event) {
		Intent intent = IntentUtils.putParcelableExtra(new Intent(Codec.prefixWithProcessName("TM_EVENT_DELAYED")),
				"TM_EVENT_DELAYED_EXTRA", event);
		Context applicationContext = MonitorManager.getContext();

		//noinspection WrongConstant
		return PendingIntent.getBroadcast(applicationContext, event.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Returns the first active task of the given type among those the scheduler reports as current
	 * whose rule type string equals the event number, e.g. rule type "1" for ordinal 1; null when
	 * none matches or there is no scheduler.
	 */
	private TaskConfig findEventTask(TaskConfig.TaskType type, int eventType) {
		if (scheduler != null) {
			List<TaskConfig> configs = scheduler.getTasksAt(SystemInfo.getNowMillis());

			if (!configs.isEmpty()) {
				for (TaskConfig config : configs) {
					if (config != null && config.getTaskType() == type && config.isActive()
							&& config.getRule() != null && config.getRule().getType().equals(String.valueOf(eventType))) {
						return config;
					}
				}
			}
		}

		return null;
	}

	@Nullable
	private EventData buildNotification(TaskConfig task) {
		EventData event = null;
		final ActionElement action = task.getActionElement();

		if (action != null && action.getType().equals("notif")) {
			event = new EventData();
			event.setType(EventData.EventType.NOTIFICATION);
			event.setTitle(action.getNotificationTitle());
			event.setMessage(action.getNotificationContent());
			event.setCategory(action.getNotificationSummary());
			event.setDetails(action.getNotificationTickerTxt());
			event.setActive(action.isNotificationToneEnabled());

			if (action.getNotificationAction() != null) {
				event.setCarrier(action.getNotificationAction());
			}

			event.setUrl(task.getId());
		}

		return event;
	}

	@SuppressLint("WakelockTimeout")
	private void acquireWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
			}

			this.wakeLock = DeviceRuntime.getPowerManagerWrapper().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TMEventEngine Wakelock");

			if (wakeLock != null) {
				wakeLock.acquire();
			}

		} catch (final Exception e) {
			MonitorManager.reportException(e);
		}
	}

	/**
	 * Release failures are reported to MonitorManager instead of being thrown to the caller.
	 */
	private void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
			}

			wakeLock = null;
		} catch (final Exception e) {
			MonitorManager.reportException(e);
		}
	}

	/**
	 * Listeners run synchronously on the caller's thread while listenerLock is held.
	 */
	private void notifyListeners(final EventData event) {
		synchronized (listenerLock) {
			for (final EventListener listener : listeners) {
				listener.onEvent(event);
			}
		}
	}

	private void scheduleAlarm(EventData event, long startTime) {
		PendingIntent pendingIntent = createPendingIntent(event);

		SystemInfo.scheduleIntent(pendingIntent, startTime);
	}

	/**
	 * Counts calls per task id in preferences and returns true only on every occurrences-th call,
	 * resetting the stored count to 0 then. Example: occurrences 3 gives false, false, true, and
	 * repeats. For occurrences of 1 or less it returns true and stores nothing.
	 */
	private boolean checkAndCountEvent(String id, int occurrences) {
		boolean matchesOccurrences = true;

		id += "_tmEventCount";

		if (occurrences > 1) {
			int value = AppPrefs.getInt2(id, 0);

			value += 1;

			if (value < occurrences) {
				matchesOccurrences = false;
			} else {
				value = 0;
			}

			@SuppressLint("CommitPrefEdits")
			PrefsEditor editor = new PrefsEditor();

			editor.putInt(id, value);
			editor.apply();
		}

		return matchesOccurrences;
	}

	/**
	 * A separate recurrence counter: returns true when the limit is reached and resets it to 0.
	 * Example: recurrency 2 gives false, then true. For 1 or less it returns false and stores
	 * nothing.
	 */
	private boolean checkRoCount(String id, int occurrences) {
		boolean reachedoccurrences = false;

		id += "_roEventCount";

		if (occurrences <= 1) {
			return reachedoccurrences;
		}

		int value = AppPrefs.getInt2(id, 0);

		value += 1;

		if (value < occurrences) {
			reachedoccurrences = false;
		} else {
			value = 0;
			reachedoccurrences = true;
		}

		@SuppressLint("CommitPrefEdits")
		PrefsEditor prefNum = new PrefsEditor();

		prefNum.putInt(id, value);
		prefNum.apply();

		return reachedoccurrences;
	}

	/**
	 * Fires when the occurrence counter reaches its threshold and the recurrence limit is not
	 * reached on that call; the recurrence counter advances only on threshold hits. The task is
	 * reset when the limit is reached or when recurrency is exactly 1.
	 */
	private boolean shouldFireTimeEvent(TaskConfig task, RuleElement rule) {
		boolean validOccurence = checkAndCountEvent(task.getId(), rule.getNumOfEvents());

		boolean expired = false;

		if (validOccurence) {
			expired = checkRoCount(task.getId(), rule.getRecurrency());
		}

		if (expired || rule.getRecurrency() == 1) {
			task.reset();
		}

		return validOccurence && !expired;
	}

	/**
	 * Uses the same counting as shouldFireTimeEvent, but only when duration lies within the rule's
	 * minimum and maximum seconds and timeSpan is at most the rule's span; calls outside these
	 * bounds leave both counters unchanged.
	 */
	private boolean shouldFireRedial(TaskConfig task, RuleElement rule, int duration, int timeSpan) {
		boolean meetsMinDuration = duration >= rule.getRedialCallMinuteDurationMinSeconds();
		boolean meetsMaxDuration = duration <= rule.getRedialCallMinuteDurationMaxSeconds();

		boolean meetsTimeSpan = timeSpan <= rule.getRedialCallTimeSpanSeconds();

		boolean valid = meetsMinDuration && meetsMaxDuration && meetsTimeSpan;

		if (!valid) {
			return false;
		}

		boolean validOccurrence = checkAndCountEvent(task.getId(), rule.getNumOfEvents());

		boolean expired = false;

		if (validOccurrence) {
			expired = checkRoCount(task.getId(), rule.getRecurrency());
		}

		if (expired || rule.getRecurrency() == 1) {
			task.reset();
		}

		return valid && validOccurrence && !expired;
	}

	/**
	 * The delay is the larger of the time until the rule's hour window and the recurrence
	 * interval. Example: inside the window with interval 0 gives 0 and listeners are notified now;
	 * an interval of 60 s gives 60000 and an alarm is scheduled instead.
	 */
	private void fireEvent(TaskConfig task, RuleElement rule) {
		EventData event = buildNotification(task);

		if (event != null) {
			long wait = millisUntilWindow(rule.getHourOfDayStart(), rule.getHourOfDayEnd());
			long interval = rule.getRecurrencyIntervalSec() * 1000L;
			long startTime = Math.max(wait, interval);

			if (startTime > 0) {

				scheduleAlarm(event, startTime);

				if (!pendingEvents.contains(event)) {
					pendingEvents.add(event);
				}

			} else {
				// The wake lock is skipped when SdkVersionTracker reports a downgrade;
				// releaseWakeLock then has nothing to release.
				if (!SdkVersionTracker.isDowngraded()) {
					acquireWakeLock();
				}

				notifyListeners(event);

				releaseWakeLock();
			}
		}
	}

	/**
	 * A time event with a transmission delay re-posts its own ordinal after that many minutes,
	 * replacing any queued copy; postEvent drops new time events while that copy is queued.
	 */
	private void handleTimeEvent(EventMessage eventMessage) {
		TaskConfig task = findEventTask(TaskConfig.TaskType.EventTask, eventMessage.getTypeOrdinal());

		if (task != null && task.isActive() && task.hasRule() && !task.hasValidGeoFence()) {
			RuleElement rule = task.getRule();
			boolean validTimeEvent = shouldFireTimeEvent(task, rule);

			if (validTimeEvent) {
				fireEvent(task, rule);

				if (rule.getMessageTransmissionDelayMinutes() > 0) {
					handler.removeMessages(eventMessage.getTypeOrdinal());
					handler.sendEmptyMessageDelayed(eventMessage.getTypeOrdinal(),
							60000L * rule.getMessageTransmissionDelayMinutes());
				}
			}
		}
	}

	/**
	 * Call duration and time span come from the CALL_DUR and CALL_TIMESPAN bundle keys and default
	 * to 0 when the message carries no data.
	 */
	private void handleRedialing(final EventMessage eventMessage) {
		int callDuration = 0;
		int callTimeSpan = 0;
		Bundle bundle = eventMessage.getData();

		if (bundle != null) {
			callDuration = bundle.getInt("CALL_DUR", 0);
			callTimeSpan = bundle.getInt("CALL_TIMESPAN", 0);
		}

		TaskConfig task = findEventTask(TaskConfig.TaskType.EventTask, eventMessage.getTypeOrdinal());

		if (task != null && task.isActive() && task.hasRule() && !task.hasValidGeoFence()) {
			RuleElement rule = task.getRule();
			boolean validRedial = shouldFireRedial(task, rule, callDuration, callTimeSpan);

			if (validRedial) {
				fireEvent(task, rule);
			}
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if (intent != null && intent.getAction() != null && intent.getAction()
					.equals(Codec.prefixWithProcessName("TM_EVENT_DELAYED"))) {

				if (intent.hasExtra("TM_EVENT_DELAYED_EXTRA")) {
					acquireWakeLock();
					final EventData event = (EventData) IntentUtils.getParcelableExtra(intent, "TM_EVENT_DELAYED_EXTRA");
					notifyListeners(event);
					releaseWakeLock();
				}
			}
		} catch (final Exception e) {
			MonitorManager.reportException(e);
		}
	}

	@Override
	public boolean handleMessage(final Message msg) {
		try {
			EventMessage.EventMessageType type = EventMessage.EventMessageType.values()[msg.what];
			Bundle bundle = msg.getData();

			switch (type) {
			case REDIALING_EVENT:
				handleRedialing(new EventMessage(type, bundle));
				break;
			case TIME_EVENT:
				handleTimeEvent(new EventMessage(type, bundle));
				break;
			}

		} catch (final Exception e) {
			MonitorManager.reportException(e);
		}

		return false;
	}

	/**
	 * Cancel all scheduled (pending) messages.
	 */
	void cancelPending() {
		// Each type's queued handler messages are removed; the alarms are cancelled and
		// pendingEvents cleared at the first type, whether or not a message is queued.
		for (EventMessage.EventMessageType type : EventMessage.EventMessageType.values()) {
			if (handler != null) {
				handler.removeMessages(type.ordinal());

				if (!pendingEvents.isEmpty()) {

					for (EventData event : pendingEvents) {
						PendingIntent pendingIntent = createPendingIntent(event);
						AlarmScheduler scheduler = DeviceRuntime.getAlarmScheduler();

						if (pendingIntent != null) {
							scheduler.cancelAlarm(pendingIntent);
						}
					}

					pendingEvents.clear();
				}
			}
		}
	}

	/**
	 * Posts an event message
	 *
	 * @param eventMessage
	 *            message to post with bundle data
	 */
	void postEvent(EventMessage eventMessage) {
		// Nothing is posted without a handler; for TIME_EVENT an already queued message of that
		// type suppresses the new one, so bursts collapse into a single message.
		if (handler != null) {
			Message message = new Message();
			message.what = eventMessage.getTypeOrdinal();
			if (eventMessage.getData() != null) {
				message.setData(eventMessage.getData());
			}

			if (eventMessage.getType() == EventMessage.EventMessageType.TIME_EVENT) {
				if (handler.hasMessages(eventMessage.getTypeOrdinal())) {
					return;
				}
			}

			handler.sendMessage(message);
		}
	}

}
