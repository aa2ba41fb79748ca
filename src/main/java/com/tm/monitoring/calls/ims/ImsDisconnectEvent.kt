package com.tm.monitoring.calls.ims

import android.telephony.ims.ImsReasonInfo
import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * One IMS call disconnect cause, as ImsEventMonitor collects it; equal events are kept once.
 */
class ImsDisconnectEvent(
    val timestampMs: Long,
    val reasonInfo: ImsReasonInfo,
    val preciseReason: Int
) : MessageListener {

    override fun handleMessage(message: Message2) {
        message.putTime("ts", timestampMs)
            .putInt("code", reasonInfo.code)
            .putInt("extraCode", reasonInfo.extraCode)
            .putString("extraMsg", reasonInfo.extraMessage)
            .putInt("precise", preciseReason)
    }

    override fun equals(other: Any?): Boolean =
        other is ImsDisconnectEvent && timestampMs == other.timestampMs &&
                preciseReason == other.preciseReason && reasonInfo.code == other.reasonInfo.code &&
                reasonInfo.extraCode == other.reasonInfo.extraCode

    override fun hashCode(): Int = (timestampMs.hashCode() * 31 + reasonInfo.code) * 31 + preciseReason
}
