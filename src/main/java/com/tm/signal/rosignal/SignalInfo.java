package com.tm.signal.rosignal;

import android.telephony.CellInfo;
import android.telephony.SignalStrength;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.network.android.NetworkTypeInfo;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot;
import com.tm.device.CellIdentity2;
import com.tm.device.subscription.ConnectionTypes;
import com.tm.message.Message2;

import java.util.HashSet;

/**
 * Represents a signal strength reading with associated metadata.
 * <p>
 * Instances are created via {@link SignalInfoFactory} methods and are immutable
 * except for the OS timestamp and the device info which can be set after construction.
 */
public abstract class SignalInfo {
	/**
	 * Carries a reading plus network, time and cell context. Subclasses supply the level and the
	 * RAT-specific message fields.
	 */
	private final NetworkTypeInfo networkState;
	private final String description;

	/**
	 * Stays -1 unless setOsTimestamp is called, and is serialized as "tsOs" either way.
	 */
	private long osTimestamp = -1;

	/** Timestamp of when this SignalInfo was created. */
	private final long timestamp;

	/** Device/cell information for the signal source. */
	private CellIdentity2 deviceInfo;

	/** Service domain flags associated with the connection. */
	private HashSet<CellSnapshot.ServiceDomain> cellFlags = new HashSet<>();

	/**
	 * Enumeration of supported signal types for monitoring.
	 * <p>
	 * Each type has a key used for serialization.
	 */
	enum SignalType {
		/**
		 * These keys are message field names. GSM and WCDMA intentionally share "sg", so changing
		 * a key changes the serialized output.
		 */
		UNKNOWN("na"),
		GSM("sg"),
		WCDMA("sg"),
		LTE("LTEsig2"),
		CDMA("s1"),
		NR("NRsig"),
		TDSCDMA("TDSCDMAsig");

		private String key;

		SignalType(String key) {
			this.key = key;
		}

		/**
		 * Returns the serialization key for this signal type.
		 *
		 * @return the key string used in message serialization
		 */
		String getKey() {
			return key;
		}
	}

	// ========================================================================
	// Construction
	// ========================================================================

	/**
	 * Constructs a SignalInfo with the given network state and description.
	 *
	 * @param networkTypeInfo the network type information
	 * @param description string description of the signal
	 */
	SignalInfo(NetworkTypeInfo networkTypeInfo, String description) {
		this.networkState = networkTypeInfo;
		this.description = description;

		cellFlags.add(CellSnapshot.ServiceDomain.UNKNOWN);

		// Wall-clock time at construction, not the time the reading was taken by the OS.
		this.timestamp = SystemInfo.getNowMillis();
		deviceInfo = NetworkHelper.getCurrentConnectionInfo();
		// Replaces the set seeded with UNKNOWN above. The flags are derived once from the initial
		// connection info.
		cellFlags = ConnectionTypes.connectionTypes(deviceInfo);
	}

	// ========================================================================
	// Static Factory Methods - Public API
	// ========================================================================

	/**
	 * Returns a SignalInfo without signal data for the current network type.
	 *
	 * @return a SignalInfo for the current device state
	 */
	public static SignalInfo getCurrent() {
		return SignalInfoFactory.createUnknown();
	}

	/**
	 * Constructs a SignalInfo from a CellInfo object.
	 * <p>
	 * Extracts signal metrics based on the specific cell type
	 * (LTE, NR, WCDMA, GSM, TDSCDMA, CDMA).
	 *
	 * @param info the cell info to process
	 * @return a SignalInfo (without signal data if info is null)
	 */
	public static SignalInfo fromCellInfo(CellInfo info) {
		return SignalInfoFactory.fromCellInfo(info);
	}

	/**
	 * Constructs a SignalInfo from a SignalStrength object.
	 * <p>
	 * Uses the current network type to interpret the signal strength.
	 *
	 * @param strength the signal strength (may be null)
	 * @return a SignalInfo representing the signal
	 */
	public static SignalInfo fromSignalStrength(@Nullable SignalStrength strength) {
		return SignalInfoFactory.fromSignalStrength(strength);
	}

	// ========================================================================
	// Mutators
	// ========================================================================

	/**
	 * Sets the OS timestamp from the underlying SignalStrength source.
	 *
	 * @param osTimestamp the timestamp in milliseconds
	 */
	public void setOsTimestamp(long osTimestamp) {
		this.osTimestamp = osTimestamp;
	}

	/**
	 * Sets the device/cell identity information.
	 *
	 * @param deviceInfo the device information
	 */
	public void setDeviceInfo(CellIdentity2 deviceInfo) {
		// Does not recompute cellFlags, which keep reflecting the connection info read at
		// construction.
		this.deviceInfo = deviceInfo;
	}

	// ========================================================================
	// Accessors
	// ========================================================================

	/**
	 * Returns the signal level.
	 * <p>
	 * A value of 99 indicates unavailable/unknown signal.
	 *
	 * @return the signal strength level
	 */
	public abstract int getLevel();

	/**
	 * Returns true if the signal is unavailable or unknown.
	 *
	 * @return true if signal data is not available
	 */
	public abstract boolean isUnavailable();

	/**
	 * Checks if the signal has the specified service domain flag.
	 *
	 * @param flag the service domain flag to check
	 * @return true if the flag is set
	 */
	public boolean hasCellFlag(CellSnapshot.ServiceDomain flag) {
		return this.cellFlags.contains(flag);
	}

	/**
	 * Creates a Message2 representation of this SignalInfo
	 *
	 * @return the created {@link Message2}
	 */
	public Message2 toMessage() {
		var m = new Message2();
		// All fields built by buildMessage are nested under "rosig".
		m.putMessage("rosig", buildMessage());

		return m;
	}

	/**
	 * Subclasses may override this method to populate additional data.
	 *
	 * @return the constructed {@link Message2}
	 */
	@CallSuper
	Message2 buildMessage() {
		var m = new Message2();
		// Subclass overrides call this first and then append their own keys to the returned
		// message.
		m.putTime("ts", timestamp)
				.putLong("tsOs", osTimestamp)
				.putInt("nwt", networkState.getType())
				.putInt("ntraw", networkState.getSubtype())
				.putString("tostring", description);

		return m;
	}

	/**
	 * Returns the device/cell identity information.
	 *
	 * @return the device information
	 */
	public CellIdentity2 getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Returns the network type information.
	 *
	 * @return the network state
	 */
	public NetworkTypeInfo getNetworkState() {
		return networkState;
	}

	/**
	 * Returns the set of service domain flags.
	 *
	 * @return the cell flags
	 */
	public HashSet<CellSnapshot.ServiceDomain> getCellFlags() {
		// Returns the live set, so changes made by the caller affect this instance.
		return cellFlags;
	}

	/**
	 * Returns the timestamp when this SignalInfo was created.
	 *
	 * @return the creation timestamp in milliseconds
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the string description of this signal instance,
	 * taken from the source's string representation.
	 *
	 * @return the string description
	 */
	@Override
	public String toString() {
		// Empty when the instance was built from a null source.
		return description;
	}
}
