package com.tm.signal;

import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

import androidx.annotation.VisibleForTesting;

public class SignalStrengthParser {

	/**
	 * Index of the token that matched as RSRP last time. It is shared by all calls.
	 */
	private static int last_successful_index = -1;

	/***
	 * Parser to extract the RSRP from the cellsignalstrengthlte object
	 * @param cellSignalStrengthLte LTE signal strength object
	 * @return RSRP value or 99
	 */
	public static int parseLteRsrp(CellSignalStrengthLte cellSignalStrengthLte) {
		// 99 means "no value" throughout this class.
		if(cellSignalStrengthLte == null){
			return 99;
		}
		// Relies on the text holding space-separated tokens such as rsrp=<n>.
		String t = cellSignalStrengthLte.toString();
		if(t != null){
			if(!t.contains("rsrp")){
				return 99;
			}
			String[] sparts = t.split(" ");
			if(sparts == null){
				return 99;
			}
			Integer s_rsrp = 99;

			for(String s : sparts){
				if(s != null && s.contains("rsrp")){
					String[] iparts = s.split("=");
					if(iparts != null){
						if(iparts.length == 2){
							s_rsrp = Integer.parseInt(iparts[1]);
							// Positive readings are negated, e.g. rsrp=105 gives -105.
							if(s_rsrp > 0){
								s_rsrp = s_rsrp * -1;
							}
							break;
						}
					}
				}
			}
			// Kept only for magnitudes 31..199, e.g. -45 is kept and -20 gives 99.
			int i = Math.abs(s_rsrp);
			if(i > 30 && i < 200){
				return s_rsrp;
			}
			return 99;
		}
		return 99;
	}

	/***
	 * Parse the signal strength object to an integer
	 * @param signalStrength signal strength object
	 * @return signal strength number or 99
	 */
	public static int parseSignalStrength(SignalStrength signalStrength) {
		if (signalStrength != null) {
			return parseSignalString(signalStrength.toString());
		}

		return 99;
	}

	/**
	 * Parser to extract the signal strength field
	 *
	 * @param signal signal strength text
	 * @return signal strength number
	 */
	@VisibleForTesting
	static int parseSignalString(final String signal) {
		if (signal == null || signal.isEmpty()) {
			return 99;
		}

		// Commas and semicolons become spaces, so "a,b;c" splits into three tokens.
		final String[] parsedSignal
				= signal.replace(',', ' ')
						.replace(';', ' ')
						.split(" ");

		// try the index that matched last time first
		if (last_successful_index >= 0) {
			// The cached index is used only if its value is a valid RSRP. Otherwise a full search
			// runs.
			int value = parseIntAt(parsedSignal, last_successful_index);

			if (isValidRsrp(value)) {
				return value;
			}
		}

		int index = findSignalIndex(parsedSignal);
		// -1 is stored when nothing is found, so the next call searches again and parseIntAt
		// returns 99.
		last_successful_index = index;

		return parseIntAt(parsedSignal, index);
	}

	/**
	 * Takes the maximum before the minimum. Needs more than 13 tokens and returns the first
	 * integer token within the bounds.
	 */
	public static int parseBoundedInt(String str, int maxValue, int minValue) {
		String[] tokens = str.split(" ");
		if (tokens.length <= 13)
			return 99;

		for (String token : tokens) {
			try {
				int val = Integer.parseInt(token);
				if ((val <= maxValue) && (val >= minValue)) {
					return val;
				}
			} catch (NumberFormatException e) {
				// not a number, try the next token
			}
		}
		return 99;
	}

	/**
	 * Returns a index of the signal parsed from the array of strings
	 *
	 * @param parsedSignal tokens of the signal strength text
	 * @return index of the field containing the signal strength or -1
	 */
	static int findSignalIndex(String[] parsedSignal) {
		if (parsedSignal == null) {
			return -1;
		}

		// Skips the first three tokens and looks for four consecutive tokens valid as RSRP, RSRQ,
		// SNR and quality. Non-numeric tokens throw, and the search moves on.
		for (int i = 3; i < parsedSignal.length - 3; i++) {
			try {
				int rsrp = Integer.parseInt(parsedSignal[i]);
				int rsrq = Integer.parseInt(parsedSignal[i + 1]);
				int snr = Integer.parseInt(parsedSignal[i + 2]);
				int quality = Integer.parseInt(parsedSignal[i + 3]);

				if (isValidRsrp(rsrp)
						&& isValidRsrq(rsrq)
						&& isValidSnr(snr)
						&& isValidQuality(quality)) {
					return i;
				}
			} catch (Exception ex) {
				// next value ...
			}
		}

		return -1;
	}

	private static int parseIntAt(String[] parsedSignal, int index) {
		if ((parsedSignal == null) || (index < 0) || (index >= parsedSignal.length)) {
			return 99;
		}

		try {
			return Integer.parseInt(parsedSignal[index]);
		} catch (Exception e) {
			return 99;
		}
	}

	private static boolean isValidQuality(int value) {
		// Integer.MAX_VALUE is the platform's unavailable marker and is accepted in the optional
		// fields.
		return ((value >= 0) && (value <= 15)) || (value == -1) || (value == Integer.MAX_VALUE);
	}

	private static boolean isValidSnr(int value) {
		// Accepts -200..300, plus -1 and Integer.MAX_VALUE.
		return ((-20 * 10) <= value) && (value <= (30 * 10)) || (value == -1) || (value == Integer.MAX_VALUE);
	}

	private static boolean isValidRsrp(int value) {
		// Accepts -140..-40. No marker value passes, so the RSRP must be a real reading.
		return (-140 <= value) && (value <= -40);
	}

	private static boolean isValidRsrq(int value) {
		return (-20 <= value) && (value <= -3) || (value == Integer.MAX_VALUE);
	}

}
