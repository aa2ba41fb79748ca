/*
 * Captures the radio values of an Android PhysicalChannelConfig, plus a capture time, as an
 * immutable snapshot that can write itself into a Message2. The Factory reads each value from the
 * platform object and stamps the snapshot with SystemInfo.getNowMillis(). handleMessage is the
 * MessageListener hook that copies every value into the message under fixed keys. Equality and
 * hashing cover the timestamp too, so two snapshots of identical channel state taken at different
 * moments are not equal.
 */
package com.tm.signal

import android.annotation.TargetApi
import android.os.Build
import android.telephony.PhysicalChannelConfig
import com.network.apis.SystemInfo
import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * Snapshot of a physical channel configuration that can be written into a message.
 */
class NpPhysicalChannelConfig(
	private val timestamp: Long,
	private val cellBandwidthDownlinkKhz: Int,
	private val cellBandwidthUplinkKhz: Int,

	private val downlinkChannelNumber: Int,
	private val uplinkChannelNumber: Int,
	private val band: Int,

	private val downlinkFrequencyKhz: Int,
	private val uplinkFrequencyKhz: Int,

	private val physicalCellId: Int,
	private val networkType: Int,

	private val connectionStatus: Int
): MessageListener {

	/**
	 * Writes all eleven values. The timestamp goes through putTime and the rest through putInt.
	 * The two bandwidth keys ("downlinkCellBandwKhz", "uplinkCellBandwKhz") do not match the field
	 * names, so anything reading the message must use the keys written here.
	 */
	override fun handleMessage(message: Message2) {
		message.apply {
			putTime("ts", timestamp)
			putInt("downlinkCellBandwKhz", cellBandwidthDownlinkKhz)
			putInt("uplinkCellBandwKhz", cellBandwidthUplinkKhz)
			putInt("downlinkChannelNumber", downlinkChannelNumber)
			putInt("uplinkChannelNumber", uplinkChannelNumber)
			putInt("band", band)
			putInt("downlinkFrequencyKhz", downlinkFrequencyKhz)
			putInt("uplinkFrequencyKhz", uplinkFrequencyKhz)
			putInt("physicalCellId", physicalCellId)
			putInt("networkType", networkType)
			putInt("connectionStatus", connectionStatus)
		}
	}

	/**
	 * Compares every constructor value, including timestamp; keep this field set identical to
	 * hashCode's so that equal objects always hash alike.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NpPhysicalChannelConfig) return false

		if (timestamp != other.timestamp) return false
		if (cellBandwidthDownlinkKhz != other.cellBandwidthDownlinkKhz) return false
		if (cellBandwidthUplinkKhz != other.cellBandwidthUplinkKhz) return false
		if (downlinkChannelNumber != other.downlinkChannelNumber) return false
		if (uplinkChannelNumber != other.uplinkChannelNumber) return false
		if (band != other.band) return false
		if (downlinkFrequencyKhz != other.downlinkFrequencyKhz) return false
		if (uplinkFrequencyKhz != other.uplinkFrequencyKhz) return false
		if (physicalCellId != other.physicalCellId) return false
		if (networkType != other.networkType) return false
		return connectionStatus == other.connectionStatus
	}

	/**
	 * Standard 31-multiplier fold. The Long timestamp contributes through hashCode() and the Int
	 * fields are added directly. Int overflow simply wraps, which is harmless for a hash.
	 */
	override fun hashCode(): Int {
		var result = timestamp.hashCode()
		result = 31 * result + cellBandwidthDownlinkKhz
		result = 31 * result + cellBandwidthUplinkKhz
		result = 31 * result + downlinkChannelNumber
		result = 31 * result + uplinkChannelNumber
		result = 31 * result + band
		result = 31 * result + downlinkFrequencyKhz
		result = 31 * result + uplinkFrequencyKhz
		result = 31 * result + physicalCellId
		result = 31 * result + networkType
		result = 31 * result + connectionStatus
		return result
	}

	/**
	 * The label reads "NPPhysicalChannelConfig" and the timestamp prints as "ts", matching the
	 * message key rather than the class or field name.
	 */
	override fun toString(): String {
		return "NPPhysicalChannelConfig(" +
				"ts=$timestamp, " +
				"cellBandwidthDownlinkKhz=$cellBandwidthDownlinkKhz, " +
				"cellBandwidthUplinkKhz=$cellBandwidthUplinkKhz, " +
				"downlinkChannelNumber=$downlinkChannelNumber, " +
				"uplinkChannelNumber=$uplinkChannelNumber, " +
				"band=$band, " +
				"downlinkFrequencyKhz=$downlinkFrequencyKhz, " +
				"uplinkFrequencyKhz=$uplinkFrequencyKhz, " +
				"physicalCellId=$physicalCellId, " +
				"networkType=$networkType, " +
				"connectionStatus=$connectionStatus" + ")"
	}

	companion object Factory {
		/**
		 * TargetApi only tells lint to treat this method as API S. It adds no runtime check, so
		 * callers must confirm the SDK level before calling. The time is taken when this runs, not
		 * from the config.
		 */
		@TargetApi(Build.VERSION_CODES.S)
		fun fromPhysicalChannelConfig(config: PhysicalChannelConfig) = NpPhysicalChannelConfig(
			SystemInfo.getNowMillis(),

			config.cellBandwidthDownlinkKhz,
			config.cellBandwidthUplinkKhz,
			config.downlinkChannelNumber,
			config.uplinkChannelNumber,
			config.band,
			config.downlinkFrequencyKhz,
			config.uplinkFrequencyKhz,
			config.physicalCellId,
			config.networkType,
			config.connectionStatus
		)

	}
}
