package com.tm.signal.rosignal;

import android.telephony.CellInfo;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot;
import com.tm.signal.SignalTracker;

import java.util.List;

/**
 * Manages signal information from different sources.
 * <p>
 * Receives signal updates from two sources:
 * <ul>
 *   <li><b>SSC (Signal Strength Callback)</b>: From SignalStrength updates</li>
 *   <li><b>CIC (Cell Info Callback)</b>: From CellInfo objects</li>
 * </ul>
 * Uses SignalTracker to determine which source is more reliable for each RAT.
 *
 * @see SignalTracker
 */
public class SignalManager {

	/** Tracker for Signal Strength Callback samples. */
	private SignalTracker sscTracker;

	/** Tracker for Cell Info Callback samples. */
	private SignalTracker cicTracker;

	/** Current best signal by priority. */
	private SignalInfo current;

	/**
	 * Constructs a new SignalManager with empty state.
	 */
	public SignalManager() {
		// SSC starts out trusted and CIC does not. Until the stored flags say otherwise, SSC
		// readings win.
		sscTracker = new SignalTracker(true, "SSC");
		cicTracker = new SignalTracker(false, "CIC");
		current = SignalInfo.getCurrent();
	}

	/**
	 * Processes a CellSnapshot and extracts signal information.
	 * <p>
	 * If the cell has a signal strength and CIC is more reliable
	 * for the current RAT, updates the current signal.
	 *
	 * @param cell the cell snapshot to process
	 */
	private void processCell(CellSnapshot cell) {
		if (cell == null) {
			return;
		}

		var signal = cell.getSignalStrength();
		var ni = NetworkHelper.getNetworkType();
		if (signal != null) {
			// Every cell in a list feeds the CIC tracker as a sample. Cells from one list arrive
			// milliseconds apart, so most round to a 0 s interval and only reset its state.
			applySample(signal, this.cicTracker);
			// The RAT is read from the device's current type, not from the cell. CIC wins only
			// when SSC is disabled and CIC is enabled for that generation.
			if (!sscTracker.isEnabled(ni.getGeneration())
					&& cicTracker.isEnabled(ni.getGeneration())) {
				setCurrent(signal);
			}
		}
	}

	/**
	 * Applies a sample to the specified tracker if it is present.
	 *
	 * @param sig the signal info to apply
	 * @param tracker the tracker to update (may be null)
	 */
	private void applySample(SignalInfo sig, SignalTracker tracker) {
		if (tracker != null) {
			// A level of 99 (unavailable) is passed through as an ordinary sample.
			tracker.onSample(sig.getLevel());
		}
	}

	/**
	 * Sets the current signal info.
	 *
	 * @param signal the signal to set as current
	 */
	private void setCurrent(SignalInfo signal) {
		current = signal;
	}

	/**
	 * Returns the current best signal information.
	 *
	 * @return the current SignalInfo
	 */
	public SignalInfo getCurrent() {
		return current;
	}

	/**
	 * Handler for SignalStrength updates.
	 * <p>
	 * Applies sample to SSC tracker and sets current if:
	 * <ul>
	 *   <li>SSC is enabled for this RAT, OR</li>
	 *   <li>SSC is disabled but CIC is also disabled (fallback)</li>
	 * </ul>
	 *
	 * @param signal the signal info to process
	 */
	public void onSignal(SignalInfo signal) {
		applySample(signal, this.sscTracker);

		var gen = signal.getNetworkState().getGeneration();
		// Equivalent to "unless SSC is disabled and CIC is enabled". The generation comes from the
		// signal's own network state.
		if (sscTracker.isEnabled(gen) || (!sscTracker.isEnabled(gen) && !cicTracker.isEnabled(gen))) {
			setCurrent(signal);
		}
	}

	/**
	 * Updates signal information from CellInfo objects.
	 * <p>
	 * Processes all cells in the list and updates current
	 * if CIC is more reliable for the active RAT.
	 *
	 * @param cells the list of cell infos to process
	 */
	public void updateFromCellInfo(List<CellInfo> cells) {
		if (cells == null) {
			return;
		}

		// Shadows the field of the same name. All snapshots from one list share this timestamp.
		long current = SystemInfo.getNowMillis();

		for (CellInfo ci : cells) {
			processCell(new CellSnapshot(current, ci, CellSnapshot.InitSource.SIGNAL_STRENGTH));
		}
	}
}
