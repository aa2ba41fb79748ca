/*
 * Holds the mode, timestamps and last server reply shared by monitor, sender and storage. It
 * flattens them into the braced prefix each heartbeat carries, with the mode as its ordinal and
 * the reply Base64-encoded without line breaks.
 */
package com.tm.hbs;

import android.util.Base64;

class HeartBeatState
{
	long						activationTs			= 0;
	long						deactivationTs			= 0;
	long						lastTransmissionTs		= 0;
	String						lastResponse			= "";
	HeartBeatMonitor.ActivationState	state	= HeartBeatMonitor.ActivationState.INACTIVE;

	String serialize()
	{
		return "hb{v{" + 1 + "}state{" + state.ordinal() +
		       "}aTs{" + activationTs + "}deATs{" + deactivationTs + "}lTransTs{" +
		       lastTransmissionTs + "}lTransResp{" + Base64.encodeToString(lastResponse.getBytes(),
		                                                                   Base64.NO_WRAP) + "}}";
	}
}
