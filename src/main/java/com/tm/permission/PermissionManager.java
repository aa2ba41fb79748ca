/*
 * Keeps an in-memory list of permission entries, one per type when they are added through add,
 * persisted as a scrambled, Base64-encoded JSON array in app prefs. Every state change (add,
 * manual or remote off, update) goes through sendTransmission, which sends the monitor's appended
 * data with a transmission type derived from the entry state. When that transmission's onStart
 * fires, onPermissionUpdated removes switched-off entries, saves, and posts the listener callback
 * to the main scheduler. load must run first to populate the list from prefs.
 */
package com.tm.permission;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.MonitorManager;
import com.tm.permission.PermissionEntry.PermissionState;
import com.tm.permission.PermissionEntry.PermissionType;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.DeviceIds;
import com.tm.scheduling.Schedulers;
import com.tm.transmission.EmptyTransmissionListener;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionRequest;
import com.tm.transmission.TransmissionResult;
import com.tm.util.Codec;
import com.tm.util.NetPerformInitializer.DebugLog;
import com.ixvoza.netperform.StateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionManager {
	/**
	 * Scramble key shared by save and load.
	 */
	private static final long PREFS_ANON_KEY = -8526607216885045059L;
	/**
	 * Remote command codes accepted by handleRemoteCommand and isPersonalizationCommand.
	 */
	private static final long CMD_ANON_TO_ON = 1992022801L;
	private static final long CMD_ANON_TO_ON_RESET = 1992022802L;

	private final List<PermissionEntry> permissions;

	public PermissionManager() {
		permissions = new ArrayList<>();
	}

    /**
     * The transmission type is the inverse of the entry state: ON maps to ANONYMISATION_OFF and
     * both OFF states map to ANONYMISATION_ON, while UPDATED maps to ANONYMISATION_UPDATE.
     */
    private static TransmissionRequest.TransmissionType toAnonymisationType(@NonNull PermissionState state) {
        switch (state) {
            case ON:
                return TransmissionRequest.TransmissionType.ANONYMISATION_OFF;
            case OFF_REMOTE:
            case OFF_MANUAL:
                return TransmissionRequest.TransmissionType.ANONYMISATION_ON;
            case UPDATED:
                return TransmissionRequest.TransmissionType.ANONYMISATION_UPDATE;
            default:
                return TransmissionRequest.TransmissionType.ANONYMISATION_OFF;
        }
    }

	/**
	 * Does nothing when no entry of that type exists; otherwise the stored entry is changed in
	 * place before it is transmitted.
	 */
	private void updateState(PermissionType userOnly, PermissionState offRemote, boolean res, StateListener listener) {
		PermissionEntry entry = findByType(userOnly);
		if(entry != null) {
			entry.state = offRemote;
			entry.hasResult = res;
			sendTransmission(entry, listener);
		}
	}

	private void scheduleCallback(@NonNull final StateListener listener, final PermissionEntry entry) {
		// Listener callbacks are posted to the main scheduler rather than called directly.
		Schedulers.getMainScheduler2().execute(() -> notifyListener(entry, listener));
	}

	private void save() {
		try {
			JSONArray permissions = new JSONArray();
			for (PermissionEntry o : this.permissions) {
				JSONObject obj = o.toJson();
				permissions.put(obj);
			}
			byte[] bytes = permissions.toString().getBytes();
			// load repeats this call with the same key before parsing.
			Codec.scrambleInPlace(bytes, 0, bytes.length, PREFS_ANON_KEY);
			AppPrefs.setAnonModes(Base64.encodeToString(bytes, Base64.NO_WRAP));
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
		}
	}

	private void onPermissionUpdated(@Nullable StateListener listener, PermissionEntry entry) {
		if(entry.pendingData != null && entry.pendingData.length() > 0) {
			entry.pendingData = "";
		}

		PermissionEntry.PermissionState state = entry.state;
		// Switched-off entries are dropped from the list, and when hasResult is set the random
		// device ids are cleared first. Example: CMD_ANON_TO_ON_RESET sets hasResult, so the ids
		// are cleared.
		if (state == PermissionState.OFF_REMOTE || state == PermissionState.OFF_MANUAL) {
			if (entry.hasResult) {
				DeviceIds.clearRandomIds();
			}
			removeByType(entry.type);
		}
		save();
		if(listener != null) {
			scheduleCallback(listener, entry);
		}
	}

	private void removeByType(PermissionEntry.PermissionType type) {
		// Removing through the iterator lets every entry of the type be removed during the loop,
		// not just the first.
		Iterator<PermissionEntry> iterator = permissions.iterator();
		while (iterator.hasNext()) {
			PermissionEntry permission = iterator.next();
			if(permission.type == type) {
				iterator.remove();
			}
		}
	}

	private static void notifyListener(PermissionEntry entry, StateListener listener) {
		PermissionState state = entry.state;
		// UPDATED calls onDeactivated; states not listed here fall through without a callback.
		switch (state) {
			case ON: {
				DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "Personalization enabled");
				listener.onActivated();
				break;
			}
			case OFF_MANUAL:
			case OFF_REMOTE: {
				DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "Personalization disabled");
				listener.onNotPersonalized();
				break;
			}
			case UPDATED: {
				DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "Personalization updated");
				listener.onDeactivated();
				break;
			}
		}
	}

	private void sendTransmission(PermissionEntry e, @Nullable final StateListener listener) {
        PermissionEntry entry = e;
        // The update is applied when the transmission starts, not when it finishes.
        EmptyTransmissionListener tc = new EmptyTransmissionListener() {
            @Override
            public void onStart(@NonNull TransmissionResult result) {
                onPermissionUpdated(listener, entry);
            }
        };
		// The payload is whatever the core appends; with no core, empty data is sent.
		// setStoreOnFailure(true) asks for the request to be kept if sending fails.
		StringBuilder builder = new StringBuilder(50000);
		TmMonitor core = MonitorManager.getCore();
		if(core != null) {
			core.appendTo(builder);
		}
		ServerHelper.startTransmission(new TransmissionRequest(
                tc)
										   .setType(PermissionManager.toAnonymisationType(entry.state))
										   .setData(builder.toString())
										   .setStoreOnFailure(true)
										   .setMode(102)
										   .setPriority(TransmissionRequest.Priority.DEFAULT));
	}

	@Nullable
	public PermissionEntry findByType(PermissionType type) {
		for (PermissionEntry p : permissions) {
			if (p.type == type) {
				return p;
			}
		}
		return null;
	}

	public void load() {
		try {
			String data = AppPrefs.getAnonModes();
			// With nothing stored, the current list is left unchanged.
			if (data == null || data.length() == 0) { return; }
			byte[] bytes = Base64.decode(data.getBytes(), Base64.NO_WRAP);
			Codec.scrambleInPlace(bytes, 0, bytes.length, PREFS_ANON_KEY);
			String json = new String(bytes);
			JSONArray array = new JSONArray(json);
			// The list is cleared only after decoding and parsing succeed, so a corrupt value
			// leaves the previous list and reports the exception. Entries that PermissionFactory
			// rejects are skipped.
			permissions.clear();
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					PermissionEntry entry = PermissionFactory.parse(array.getJSONObject(i));
					if(entry != null) {
						permissions.add(entry);
					}
				}
			}
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
		}
	}

	public void handleRemoteCommand(long code) {
		// Both commands set USER_ONLY to OFF_REMOTE, and the reset variant also sets hasResult so
		// that device ids get cleared. Any other code is ignored.
		if (code == CMD_ANON_TO_ON) {
			updateState(PermissionType.USER_ONLY, PermissionState.OFF_REMOTE, false, null);
		} else if (code == CMD_ANON_TO_ON_RESET) {
			updateState(PermissionType.USER_ONLY, PermissionState.OFF_REMOTE, true, null);
		}
	}

	public void setManualState(PermissionType type, boolean hasResult, StateListener callback) {
		updateState(type, PermissionState.OFF_MANUAL, hasResult, callback);
	}

	public void add(@NonNull PermissionEntry permission, @NonNull StateListener callback) {
		// Replaces any existing entry of the same type, saves immediately, then transmits.
		removeByType(permission.type);
		permissions.add(permission);
		save();
		sendTransmission(permission, callback);
	}

    public void appendState(StringBuilder builder) {
        builder.append("dAM{");
        // With no entries, the OFF_MANUAL ordinal is written as the default state, giving
        // dAM{state{0}}.
        if (!permissions.isEmpty()) {
            for (int i = 0; i < permissions.size(); i++) {
                builder.append("e");
                builder.append(i);
                builder.append(permissions.get(i).describe());
            }
        } else {
            builder.append("state{");
            builder.append(PermissionState.OFF_MANUAL.ordinal());
            builder.append("}");
        }
        builder.append("}");
    }

	public void addIfAbsent(@NonNull PermissionEntry entry, @NonNull StateListener listener) {
		if (!hasType(entry.type)) {
			add(entry, listener);
		}
	}

	public boolean hasType(PermissionType type) {
		return findByType(type) != null;
	}

	public boolean isGranted(PermissionType type) {
		final PermissionEntry entry = findByType(type);
		// Only an existing entry in state ON counts as granted; having no entry means not granted.
		return entry != null && entry.state == PermissionEntry.PermissionState.ON;
	}

	public boolean update(PermissionEntry entry, @Nullable StateListener listener) {
		// Matching uses equals, that is, type and timestamp. The passed entry is set to UPDATED
		// and transmitted, and true is returned on the first match.
		if (entry != null && hasType(entry.type) && !permissions.isEmpty()) {
			for (PermissionEntry p : permissions) {
				if (p.equals(entry)) {
					entry.state = PermissionState.UPDATED;
					sendTransmission(entry, listener);
					return true;
				}
			}
		}
		return false;
	}

    public static boolean isPersonalizationCommand(long cmdCode) {
        return cmdCode == CMD_ANON_TO_ON || cmdCode == CMD_ANON_TO_ON_RESET;
    }
}
